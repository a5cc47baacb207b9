// Stand-in for Minecraft's EntitySpawnReason (stubs/: Minecraft is served by no registry).
package net.minecraft.world.entity;

public enum EntitySpawnReason { TRIGGERED }
