// Stand-in for Minecraft's ResourceLocation (Minecraft is not served here): a checked namespace:path id.
package net.minecraft.resources;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

public final class ResourceLocation {

    /** Writes the id as its {@code namespace:path} string. */
    public static final StreamCodec<FriendlyByteBuf, ResourceLocation> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> buf.writeUtf(id.toString()), buf -> parse(buf.readUtf()));

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+")) {
            // Minecraft throws ResourceLocationException for a bad id; this stub throws
            // IllegalArgumentException, which is what tryParse catches.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!path.matches("[a-z0-9_.\\-/]+")) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** {@code namespace:path}, or {@code minecraft:path} without a colon; throws when not valid. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        // Unlike Minecraft, which reads ":stone" as minecraft:stone, a leading colon here leaves
        // an empty namespace that the constructor rejects.
        return colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    /** As {@link #parse}, or {@code null} when not valid. */
    @Nullable
    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
