// Stand-in for Minecraft's Items (Minecraft is not served here): the vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {

    public static final Item PAPER = BuiltInRegistries.item("paper");
    public static final Item BOOK = BuiltInRegistries.item("book");

    private Items() {}
}
