// Stand-in for Minecraft's FriendlyByteBuf (Minecraft is not served here): a byte buffer that is written once,
// then read back from its bytes, with the length-prefixed UTF-8 strings and binary NBT that payloads use.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import static java.nio.charset.StandardCharsets.UTF_8;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {

    private static final int MAX_STRING_LENGTH = 32767;

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(written);
    private final DataInputStream in;

    /** An empty buffer to write to. */
    public FriendlyByteBuf() {
        this.in = null;
    }

    /** A buffer that reads {@code bytes}. */
    public FriendlyByteBuf(byte[] bytes) {
        this.in = new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /** What has been written. */
    public byte[] toByteArray() {
        return written.toByteArray();
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, MAX_STRING_LENGTH);
    }

    /** Writes {@code s}; refuses a string longer than {@code maxLength} characters. */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(UTF_8);
        return io(() -> {
            out.writeInt(bytes.length);
            out.write(bytes);
            return this;
        });
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    /** Reads a string; refuses one longer than {@code maxLength} characters. */
    public String readUtf(int maxLength) {
        String s = io(() -> new String(in.readNBytes(in.readInt()), UTF_8));
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed ("
                    + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        return io(() -> {
            tag.write(out);
            return this;
        });
    }

    public CompoundTag readNbt() {
        return io(() -> (CompoundTag) Tag.read(Tag.TAG_COMPOUND, in));
    }

    private interface IO<T> {
        T run() throws IOException;
    }

    private static <T> T io(IO<T> action) {
        try {
            return action.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
