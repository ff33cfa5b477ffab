// Stand-in for Minecraft's Registries (Minecraft is not served here): the registry a tag key belongs to.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class Registries {

    public static final Registry<Item> ITEM = BuiltInRegistries.ITEM;

    private Registries() {}
}
