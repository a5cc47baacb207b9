// Stand-in for Minecraft's BuiltInRegistries (stubs/: Minecraft is served by no registry).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>("item");
    public static final Registry<Block> BLOCK = new Registry<>("block");
}
