/*
 * Sets up the client when the mod loads: it registers seven rebindable ability keys under one
 * settings category, starts the movement handler, attaches the ability HUD after the hotbar, and
 * installs three packet receivers. Server messages flow into shared static state: the nation
 * packets write MovementHandler.clientNation, and the cooldown packet feeds AbilityHudOverlay,
 * which the HUD callback draws each frame. The key fields stay null until onInitializeClient runs,
 * so nothing may read them earlier.
 */
package com.example;

import com.example.client.AbilityHudOverlay;
import com.example.client.MovementHandler;
import com.example.client.NationSelectScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class EasyMoveClient implements ClientModInitializer {
    /**
     * Created during class initialization, before onInitializeClient builds any KeyMapping that
     * refers to it, so all seven keys land in the same "emove" category on the controls screen.
     */
    public static final KeyMapping.Category EMOVE_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("emove", "main")
    );

    /**
     * Public static so code outside this class can read them; each holds the instance that
     * KeyMappingHelper returns at registration.
     */
    public static KeyMapping abilityLeftAlt;
    public static KeyMapping abilityRightAlt;
    public static KeyMapping abilityMiddleClick;
    public static KeyMapping abilityG;
    public static KeyMapping abilityZ;
    public static KeyMapping abilityV;
    public static KeyMapping abilityDodge;

    @Override
    public void onInitializeClient() {
        // The string is the translation key for the label; the key constant is only a default that
        // the player can rebind.
        abilityLeftAlt = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.emove.ability_1", InputConstants.Type.KEYSYM, InputConstants.KEY_LALT, EMOVE_CATEGORY
        ));
        abilityRightAlt = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.emove.ability_2", InputConstants.Type.KEYSYM, InputConstants.KEY_RALT, EMOVE_CATEGORY
        ));
        abilityMiddleClick = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.emove.ability_3", InputConstants.Type.MOUSE, 2, EMOVE_CATEGORY
        ));
        abilityG = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.emove.ability_g", InputConstants.Type.KEYSYM, InputConstants.KEY_G, EMOVE_CATEGORY
        ));
        abilityZ = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.emove.ability_z", InputConstants.Type.KEYSYM, InputConstants.KEY_Z, EMOVE_CATEGORY
        ));
        abilityV = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.emove.ability_v", InputConstants.Type.KEYSYM, InputConstants.KEY_V, EMOVE_CATEGORY
        ));
        abilityDodge = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.emove.ability_dodge", InputConstants.Type.KEYSYM, InputConstants.KEY_X, EMOVE_CATEGORY
        ));

        MovementHandler.init();

        // execute() queues the screen change as a task on the client rather than opening it inside
        // the packet callback. The server sends this only to a player without a nation, so the
        // client's nation is cleared too.
        ClientPlayNetworking.registerGlobalReceiver(
                NationPayloads.OpenNationGuiPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> {
                        MovementHandler.clientNation = null;
                        ctx.client().setScreen(new NationSelectScreen());
                })
        );

        // Attached after the hotbar element, so the overlay is drawn on top of it; the tick
        // counter argument is not used.
        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR, Identifier.fromNamespaceAndPath("emove", "ability_hud"),
                (graphics, tickCounter) -> {
                    AbilityHudOverlay.render(graphics, Minecraft.getInstance());
                });

        ClientPlayNetworking.registerGlobalReceiver(
                NationPayloads.SyncNationPayload.TYPE,
                (payload, ctx) -> MovementHandler.clientNation = payload.nation()
        );

        // The ability key and the millisecond duration reach the overlay exactly as decoded.
        ClientPlayNetworking.registerGlobalReceiver(
                NationPayloads.CooldownSyncPayload.TYPE,
                (payload, ctx) -> AbilityHudOverlay.startCooldown(payload.abilityKey(), payload.cooldownMs())
        );
    }
}
