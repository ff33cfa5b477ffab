// Stand-in for Minecraft's ItemStack (Minecraft is not served here): an item and a count.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.item == b.item;
    }

    public Item getItem() {
        return item;
    }

    /** Whether the item is in {@code tag}. */
    public boolean is(TagKey<Item> tag) {
        return tag.registry().getTag(tag.location()).contains(item);
    }

    public Component getHoverName() {
        return item.getName();
    }

    public int getCount() {
        return count;
    }

    public void shrink(int amount) {
        count = Math.max(0, count - amount);
    }
}
