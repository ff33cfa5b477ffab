package io.github.gartetec.akosevilskilltree;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The stand-in server with the mod loaded once for the whole test run, as the game does, on a
 * datapack folder that the tests write their trees into.
 */
final class TestServer {

    /**
     * One folder for the whole run. Trees written by one test stay and are reloaded by every later
     * reload.
     */
    static final Path PACK;
    static final MinecraftServer SERVER;

    static {
        try {
            PACK = Files.createTempDirectory("skilltree-pack");
            SERVER = new MinecraftServer(List.of(PACK));
        } catch (Exception e) {
            // A failure here fails the first use of TestServer, and later uses get
            // NoClassDefFoundError.
            throw new IllegalStateException(e);
        }
    }

    private TestServer() {}

    /** JSON with single quotes standing for double ones. */
    static JsonObject json(String text) {
        // Every single quote becomes a double quote, so text passed here can't hold an apostrophe.
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    /** Writes {@code data/test/skill_trees/<name>.json}, single quotes standing for double ones. */
    static Path write(String name, String json) {
        try {
            // The file under data/test gives the tree the id test:<name>.
            Path file = PACK.resolve("data/test/skill_trees/" + name + ".json");
            Files.createDirectories(file.getParent());
            return Files.writeString(file, json.replace('\'', '"'));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the tree, reloads the datapacks and returns the loaded tree. */
    static SkillTree tree(String name, String json) {
        write(name, json);
        // Every written tree is reloaded, not only this one.
        SERVER.reload();
        return SkillTreeManager.get(id("test:" + name), false);
    }

    /** Whether the server printed {@code line}, such as {@code [to Name] message}. */
    static boolean told(String line) {
        return SERVER.printed().contains(line);
    }

    /** Whether the player's max health carries the modifier {@code modifier}. */
    static boolean healthModifier(Player player, String modifier) {
        return player.getAttribute(BuiltInRegistries.ATTRIBUTE.getHolder(id("minecraft:generic.max_health")).orElseThrow())
                .hasModifier(id(modifier));
    }

    /** Logs in a new op player. */
    static ServerPlayer player(String name) {
        // Permission level 4. UnlockTest logs in with 0 and 2 to check who may reset.
        return SERVER.login(name, 4);
    }

    static ResourceLocation id(String id) {
        return ResourceLocation.parse(id);
    }
}
