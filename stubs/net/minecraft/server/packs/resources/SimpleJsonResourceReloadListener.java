// Stand-in for Minecraft's SimpleJsonResourceReloadListener (Minecraft is not served here): reads every
// data/<namespace>/<directory>/<path>.json of the datapack folders, keyed <namespace>:<path>, logs and skips a
// file that is not JSON, and hands the map to apply.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resources,
                                  ProfilerFiller profiler);

    /** Reads the JSON files of the datapacks and applies them. */
    public void reload(ResourceManager resources) {
        Map<ResourceLocation, JsonElement> objects = new HashMap<>();
        for (Path pack : resources.packs()) {
            Path data = pack.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.sorted().toList()) {
                    Path dir = namespace.resolve(directory);
                    if (Files.isDirectory(dir)) read(namespace.getFileName().toString(), dir, objects);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Reading and apply run together on the caller's thread here, while Minecraft prepares on
        // a background executor first; the profiler passed does nothing.
        apply(objects, resources, new ProfilerFiller() {});
    }

    private void read(String namespace, Path dir, Map<ResourceLocation, JsonElement> objects) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(f -> f.toString().endsWith(".json")).sorted().toList();
        }
        for (Path file : files) {
            String path = dir.relativize(file).toString().replace('\\', '/');
            try (Reader reader = Files.newBufferedReader(file)) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path.substring(0, path.length() - 5));
                objects.put(id, gson.fromJson(reader, JsonElement.class));
            } catch (JsonParseException | IllegalArgumentException e) {
                LOGGER.error("Couldn't parse data file {} from {}", namespace + ":" + path, file, e);
            }
        }
    }
}
