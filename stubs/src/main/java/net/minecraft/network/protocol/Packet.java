// Stand-in for Minecraft's Packet (stubs/: Minecraft is served by no registry): a vanilla packet.
package net.minecraft.network.protocol;

public interface Packet {
}
