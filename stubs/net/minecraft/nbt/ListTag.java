// Stand-in for Minecraft's ListTag (Minecraft is not served here): a list of tags of one kind.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Unlike Minecraft's ListTag, this stub lets elements of different kinds mix.
 */
public class ListTag extends ArrayList<Tag> implements Tag {

    static ListTag read(DataInput in) throws IOException {
        int type = in.readByte();
        ListTag list = new ListTag();
        for (int i = in.readInt(); i > 0; i--) list.add(Tag.read(type, in));
        return list;
    }

    @Override
    public int getId() {
        return TAG_LIST;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(isEmpty() ? 0 : get(0).getId());
        out.writeInt(size());
        for (Tag tag : this) tag.write(out);
    }
}
