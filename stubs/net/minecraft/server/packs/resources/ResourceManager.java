// Stand-in for Minecraft's ResourceManager (Minecraft is not served here): the datapack folders of a reload.
package net.minecraft.server.packs.resources;

import java.nio.file.Path;
import java.util.List;

/** @param packs the datapack folders, each holding {@code data/<namespace>/...} */
public record ResourceManager(List<Path> packs) {}
