// Stand-in for Minecraft's CompoundTag (Minecraft is not served here): named tags, printed as SNBT.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.put(key, Tag.read(type, in));
        }
        return tag;
    }

    public void put(String key, Tag value) {
        tags.put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, new NumericTag(value));
    }

    public void putDouble(String key, double value) {
        put(key, new NumericTag(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    /** The compound under {@code key}, or an empty one. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under {@code key} if its elements are of kind {@code type}, else an empty list. */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).getId() == type) ? l : new ListTag();
    }

    /** The number under {@code key}, or 0. */
    public int getInt(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value().intValue() : 0;
    }

    /** The number under {@code key}, or 0. */
    public double getDouble(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value().doubleValue() : 0;
    }

    @Override
    public int getId() {
        return TAG_COMPOUND;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.quote(e.getKey())) + ": " + e.getValue())
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
