/*
 * A consumable item that resets the user's nation. On the server it removes the player's entry
 * from NationState and from EasyMove.nationCache, uses up one stone, and tells the client to open
 * the nation GUI.
 */
package com.example.item;

import com.example.EasyMove;
import com.example.NationPayloads;
import com.example.NationState;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class RebirthStoneItem extends Item {
    public RebirthStoneItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // All effects run on the server only, while the client side does nothing but still reports
        // SUCCESS.
        if (!level.isClientSide()) {
            UUID uuid = player.getUUID();
            NationState.removeNation(level.getServer(), uuid);
            // The cache must be cleared as well, because both mixins read the nation only from
            // nationCache; otherwise the mob immunity and mining bonus would remain.
            EasyMove.nationCache.remove(uuid);
            player.getItemInHand(hand).shrink(1);
            // Only a ServerPlayer has a connection the payload can be sent on.
            if (player instanceof ServerPlayer sp) { ServerPlayNetworking.send(sp, new NationPayloads.OpenNationGuiPayload()); }
        }
        return InteractionResult.SUCCESS;
    }
}
