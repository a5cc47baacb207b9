// Stand-in for Minecraft's ByteBufCodecs (stubs/: Minecraft is served by no registry): codecs of plain values.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override public String decode(FriendlyByteBuf buf) { return buf.readUtf(); }
        @Override public void encode(FriendlyByteBuf buf, String value) { buf.writeUtf(value); }
    };

    public static final StreamCodec<FriendlyByteBuf, Long> LONG = new StreamCodec<>() {
        @Override public Long decode(FriendlyByteBuf buf) { return buf.readLong(); }
        @Override public void encode(FriendlyByteBuf buf, Long value) { buf.writeLong(value); }
    };
}
