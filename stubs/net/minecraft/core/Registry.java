// Stand-in for Minecraft's Registry (Minecraft is not served here): values by id, and tags over them.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {

    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
    private final Map<ResourceLocation, Set<T>> tags = new LinkedHashMap<>();

    /** Adds {@code value} under {@code id}. */
    public <V extends T> V register(ResourceLocation id, V value) {
        entries.put(id, value);
        return value;
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(entries.get(id));
    }

    public Optional<Holder<T>> getHolder(ResourceLocation id) {
        return getOptional(id).map(value -> () -> value);
    }

    /** The id of {@code value}, or {@code null} when it is not registered. */
    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    public Map<ResourceLocation, T> entries() {
        return entries;
    }

    /** The values in tag {@code id}; empty for an unknown tag. */
    public Set<T> getTag(ResourceLocation id) {
        return tags.getOrDefault(id, Set.of());
    }

    /** Sets the values of tag {@code id}. */
    public void tag(ResourceLocation id, Set<T> values) {
        tags.put(id, values);
    }
}
