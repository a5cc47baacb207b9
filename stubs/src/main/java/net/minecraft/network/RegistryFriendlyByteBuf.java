// Stand-in for Minecraft's RegistryFriendlyByteBuf (stubs/: Minecraft is served by no registry): the play-phase buffer.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() { super(); }
    public RegistryFriendlyByteBuf(byte[] data) { super(data); }
}
