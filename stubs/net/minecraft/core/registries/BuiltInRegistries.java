// Stand-in for Minecraft's BuiltInRegistries (Minecraft is not served here): a few vanilla items, the
// minecraft:logs tag over the logs among them, and a few vanilla attributes with their 1.21.1 ids and defaults.
package net.minecraft.core.registries;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {

    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>();

    static {
        for (String id : new String[] {"paper", "book", "diamond", "iron_ingot", "feather", "stick",
                "oak_log", "birch_log", "spruce_log"}) {
            ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item(id));
        }
        ITEM.tag(ResourceLocation.withDefaultNamespace("logs"), Set.of(item("oak_log"), item("birch_log"), item("spruce_log")));

        attribute("generic.max_health", 20);
        attribute("generic.movement_speed", 0.1);
        attribute("generic.attack_damage", 1);
        attribute("generic.armor", 0);
        attribute("generic.luck", 0);
    }

    private BuiltInRegistries() {}

    /** The vanilla item {@code minecraft:<id>}. */
    public static Item item(String id) {
        return ITEM.getOptional(ResourceLocation.withDefaultNamespace(id)).orElseThrow();
    }

    private static void attribute(String id, double defaultValue) {
        ATTRIBUTE.register(ResourceLocation.withDefaultNamespace(id), new Attribute(defaultValue));
    }
}
