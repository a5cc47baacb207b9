// Stand-in for Minecraft's InteractionHand (stubs/: Minecraft is served by no registry).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
