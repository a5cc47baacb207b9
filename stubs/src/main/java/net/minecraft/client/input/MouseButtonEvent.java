// Stand-in for Minecraft's MouseButtonEvent (stubs/: Minecraft is served by no registry): a click at a point.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
