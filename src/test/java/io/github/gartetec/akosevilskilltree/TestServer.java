package io.github.gartetec.akosevilskilltree;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The stand-in server with the mod loaded once for the whole test run, as the game does, on a
 * datapack folder that the tests write their trees into.
 */
final class TestServer {

    static final Path PACK;
    static final MinecraftServer SERVER;

    static {
        try {
            PACK = Files.createTempDirectory("skilltree-pack");
            SERVER = new MinecraftServer(List.of(PACK));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private TestServer() {}

    /** Writes {@code data/test/skill_trees/<name>.json} (single quotes stand for double) and reloads. */
    static ResourceLocation tree(String name, String json) {
        try {
            Path file = PACK.resolve("data/test/skill_trees/" + name + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, json.replace('\'', '"'));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        SERVER.reload();
        return ResourceLocation.fromNamespaceAndPath("test", name);
    }

    /** Logs in a new op player. */
    static ServerPlayer player(String name) {
        return SERVER.login(name, 4);
    }

    static ResourceLocation id(String id) {
        return ResourceLocation.parse(id);
    }
}
