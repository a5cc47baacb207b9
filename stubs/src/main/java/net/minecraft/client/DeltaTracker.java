// Stand-in for Minecraft's DeltaTracker (stubs/: Minecraft is served by no registry): the frame's tick progress,
// handed to HUD elements.
package net.minecraft.client;

public interface DeltaTracker {
}
