// Stand-in for Minecraft's InteractionResult (stubs/: Minecraft is served by no registry).
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS }
