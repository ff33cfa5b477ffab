// Stand-in for Minecraft's StringTag (Minecraft is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {

    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    /** {@code s} in double quotes, escaped as SNBT. */
    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public int getId() {
        return TAG_STRING;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public String toString() {
        return quote(value);
    }
}
