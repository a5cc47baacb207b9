// Stand-in for Minecraft's LevelResource (stubs/: Minecraft is served by no registry): a place in the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
