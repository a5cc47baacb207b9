// Stand-in for Minecraft's Item (stubs/: Minecraft is served by no registry): an item kind with its registry id.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    private final ResourceKey<Item> id;

    public Item(Properties properties) { this.id = Objects.requireNonNull(properties.id, "Item id not set"); }

    /** Using an item does nothing unless the item says otherwise. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** The registry id, e.g. "minecraft:diamond_sword". */
    @Override public String toString() { return id.identifier().toString(); }

    public static class Properties {
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
    }
}
