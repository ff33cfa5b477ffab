// Stand-in for Minecraft's Item (Minecraft is not served here): an item type with its English name.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {

    private final Component name;

    /** An item whose name is made from its id: {@code oak_log} is "Oak Log". */
    public Item(String id) {
        this.name = Component.literal(Arrays.stream(id.split("_"))
                .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" ")));
    }

    public Component getName() {
        return name;
    }

    @Override
    public Item asItem() {
        return this;
    }
}
