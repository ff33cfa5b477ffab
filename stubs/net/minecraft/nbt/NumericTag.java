// Stand-in for Minecraft's IntTag and DoubleTag (Minecraft is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {

    private final Number value;

    /** An int tag for an {@link Integer}, else a double tag. */
    public NumericTag(Number value) {
        this.value = value;
    }

    public Number value() {
        return value;
    }

    @Override
    public int getId() {
        return value instanceof Integer ? TAG_INT : TAG_DOUBLE;
    }

    @Override
    public String getAsString() {
        return String.valueOf(value);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        if (value instanceof Integer i) out.writeInt(i); else out.writeDouble(value.doubleValue());
    }

    @Override
    public String toString() {
        return value instanceof Integer ? getAsString() : value + "d";
    }
}
