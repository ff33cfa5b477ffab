// Stand-in for Minecraft's Player (Minecraft is not served here): experience, creative building, an inventory,
// an op level and the vanilla attributes. A client's own player is one of these in a client-side world.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends Entity {

    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;
    private final int permissionLevel;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();

    public Player(String name, Level level, int permissionLevel) {
        super(name, level);
        this.permissionLevel = permissionLevel;
        for (Attribute attribute : BuiltInRegistries.ATTRIBUTE.entries().values()) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
    }

    /** What the player may do; {@code instabuild} is creative mode's free building. */
    public static class Abilities {
        public boolean instabuild;
    }

    /** The main slots and the offhand. */
    public static class Inventory {
        /**
         * An empty list here that grows as stacks are added, unlike vanilla, whose main inventory
         * is 36 fixed slots holding empty stacks and whose offhand is one slot.
         */
        public final List<ItemStack> items = new ArrayList<>();
        public final List<ItemStack> offhand = new ArrayList<>();
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** Whether the player's op level is at least {@code level}. */
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    /** Shows {@code message} in chat, or above the hotbar. */
    public void displayClientMessage(Component message, boolean actionBar) {}

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putInt("XpLevel", experienceLevel);
        // Saved as a double here, while vanilla writes XpP as a float.
        tag.putDouble("XpP", experienceProgress);
        tag.putInt("XpTotal", totalExperience);
        ListTag items = new ListTag();
        // Vanilla also saves each stack's slot number and the offhand stack; this stub saves
        // neither.
        for (ItemStack stack : inventory.items) {
            if (stack.getCount() <= 0) continue;
            CompoundTag item = new CompoundTag();
            item.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            item.putInt("count", stack.getCount());
            items.add(item);
        }
        tag.put("Inventory", items);
        ListTag saved = new ListTag();
        attributes.forEach((attribute, instance) -> {
            CompoundTag a = new CompoundTag();
            a.putString("id", BuiltInRegistries.ATTRIBUTE.getKey(attribute).toString());
            a.putDouble("base", instance.getBaseValue());
            ListTag modifiers = new ListTag();
            for (AttributeModifier m : instance.getModifiers()) {
                CompoundTag modifier = new CompoundTag();
                modifier.putString("id", m.id().toString());
                modifier.putDouble("amount", m.amount());
                modifier.putString("operation", m.operation().name().toLowerCase());
                modifiers.add(modifier);
            }
            if (!modifiers.isEmpty()) a.put("modifiers", modifiers);
            saved.add(a);
        });
        tag.put("attributes", saved);
        return super.saveWithoutId(tag);
    }
}
