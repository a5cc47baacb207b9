// Stand-in for Minecraft's Blocks (stubs/: Minecraft is served by no registry): the blocks the mod and the flat
// world use, registered by id for the console.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = register("air", false, false);
    public static final Block STONE = register("stone", true, false);
    public static final Block DEEPSLATE = register("deepslate", true, false);
    public static final Block DIRT = register("dirt", true, false);
    public static final Block GRASS_BLOCK = register("grass_block", true, false);
    public static final Block COBBLESTONE = register("cobblestone", true, false);
    public static final Block GRAVEL = register("gravel", true, false);
    public static final Block SAND = register("sand", true, false);
    public static final Block ANDESITE = register("andesite", true, false);
    public static final Block DIORITE = register("diorite", true, false);
    public static final Block GRANITE = register("granite", true, false);
    public static final Block TUFF = register("tuff", true, false);
    public static final Block BEDROCK = register("bedrock", true, false);
    public static final Block BLUE_ICE = register("blue_ice", true, false);
    public static final Block BARRIER = register("barrier", true, false);
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", true, false);
    public static final Block WATER = register("water", false, true);
    public static final Block LAVA = register("lava", false, true);
    public static final Block FIRE = register("fire", false, false);
    public static final Block SOUL_FIRE = register("soul_fire", false, false);

    /**
     * Each block gets only a name and the solid and fluid flags, with no hardness, sound or other
     * states; in the game a block is registered with its block properties.
     */
    private static Block register(String name, boolean solid, boolean fluid) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), new Block(name, solid, fluid));
    }
}
