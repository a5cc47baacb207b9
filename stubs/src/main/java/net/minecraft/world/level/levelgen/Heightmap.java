// Stand-in for Minecraft's Heightmap (stubs/: Minecraft is served by no registry).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /** MOTION_BLOCKING: the highest block that is solid or holds a fluid. */
    public enum Types { MOTION_BLOCKING }
}
