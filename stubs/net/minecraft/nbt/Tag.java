// Stand-in for Minecraft's NBT Tag (Minecraft is not served here): the tag kinds the mod and host use,
// written and read in binary NBT form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {

    int TAG_INT = 3;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    int getId();

    String getAsString();

    void write(DataOutput out) throws IOException;

    /** Reads a tag of kind {@code id}. */
    static Tag read(int id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_INT -> new NumericTag(in.readInt());
            case TAG_DOUBLE -> new NumericTag(in.readDouble());
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_LIST -> ListTag.read(in);
            case TAG_COMPOUND -> CompoundTag.read(in);
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
