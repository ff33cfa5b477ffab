// Stand-in for Minecraft's HolderLookup (Minecraft is not served here): only the Provider handed to NBT serializers.
package net.minecraft.core;

/**
 * Provider has no methods here, unlike Minecraft's, which looks up registries.
 */
public interface HolderLookup {

    /** The registries a serializer may look values up in. */
    interface Provider {}
}
