// Stand-in for Minecraft's Pose (stubs/: Minecraft is served by no registry).
package net.minecraft.world.entity;

public enum Pose { STANDING, SITTING }
