// Stand-in for Minecraft's FriendlyByteBuf (stubs/: Minecraft is served by no registry): the bytes of one packet,
// written then read back in order.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final DataInputStream in;

    /** An empty buffer to write into. */
    public FriendlyByteBuf() { in = null; }

    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] data) { in = new DataInputStream(new ByteArrayInputStream(data)); }

    public byte[] toByteArray() { return bytes.toByteArray(); }

    public int readableBytes() {
        try { return in == null ? 0 : in.available(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeUtf(String s) {
        try { out.writeUTF(s); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String readUtf() {
        try { return in.readUTF(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeLong(long v) {
        try { out.writeLong(v); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public long readLong() {
        try { return in.readLong(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
