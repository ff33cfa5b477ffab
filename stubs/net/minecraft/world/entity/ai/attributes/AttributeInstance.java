// Stand-in for Minecraft's AttributeInstance (Minecraft is not served here): one entity's attribute, its base value
// and its modifiers by id.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {

    /**
     * Final, with no setBaseValue or getValue, unlike Minecraft's; modifiers are only stored.
     */
    private final double baseValue;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.baseValue = attribute.getDefaultValue();
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifiers.containsKey(id);
    }

    /** Adds {@code modifier}; as in vanilla, its id must not be taken. */
    public void addPermanentModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void removeModifier(ResourceLocation id) {
        modifiers.remove(id);
    }

    public double getBaseValue() {
        return baseValue;
    }

    public Collection<AttributeModifier> getModifiers() {
        return modifiers.values();
    }
}
