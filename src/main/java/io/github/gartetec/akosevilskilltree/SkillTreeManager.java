/*
 * Reloads skill trees from every datapack's skill_trees JSON files, replacing the server-side map
 * on each reload. When a datapack sync happens, the raw JSON of all server trees is joined into
 * one string and sent to one player or to all. The client turns it back into its own map through
 * receive. After the payload is sent, each affected player's storage is synced and their rewards
 * reapplied. Both maps are static and keyed by tree id. init must run first, so the built-in
 * condition and reward types are registered and the static handlers are on the event bus.
 */
package io.github.gartetec.akosevilskilltree;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.gartetec.akosevilskilltree.network.S2CSkillTreesPayload;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Loads skill trees from {@code data/<namespace>/skill_trees/*.json} and mirrors them to
 * clients over {@link S2CSkillTreesPayload}. The server and client keep separate copies.
 */
public final class SkillTreeManager extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();
    private static final String FOLDER = "skill_trees";

    /**
     * Insertion order is kept, so serverTrees, the command suggestions and serialize all follow
     * the order in which files were loaded.
     */
    private static final Map<ResourceLocation, SkillTree> SERVER = new LinkedHashMap<>();
    private static final Map<ResourceLocation, SkillTree> CLIENT = new LinkedHashMap<>();

    /**
     * Instances are only created by onAddReloadListeners, one per AddReloadListenerEvent.
     */
    private SkillTreeManager() {
        super(GSON, FOLDER);
    }

    public static void init() {
        // Built-in condition and reward types.
        SkillCondition.registerBuiltins();
        SkillReward.registerBuiltins();
        NeoForge.EVENT_BUS.register(SkillTreeManager.class);
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new SkillTreeManager());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // One payload is built and shared by every recipient.
        S2CSkillTreesPayload payload = new S2CSkillTreesPayload(serialize());
        // A player is present when one player is being synced. A null player means a reload, and
        // then every online player is updated.
        if (event.getPlayer() != null) {
            PacketDistributor.sendToPlayer(event.getPlayer(), payload);
            ServerPlayer p = event.getPlayer();
            SkillStorage.sync(p);
            // Reapply rewards from the loaded trees.
            SkillAPI.reapplyRewards(p);
        } else {
            PacketDistributor.sendToAllPlayers(payload);
            for (ServerPlayer p : event.getPlayerList().getPlayers()) {
                SkillStorage.sync(p);
                SkillAPI.reapplyRewards(p);
            }
        }
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resources,
                         ProfilerFiller profiler) {
        // The map is cleared first, so trees removed from datapacks disappear. A tree that fails
        // to parse is logged and skipped, and any earlier loaded copy of it is gone as well. The
        // logged count covers only the trees that parsed.
        SERVER.clear();
        for (Map.Entry<ResourceLocation, JsonElement> e : objects.entrySet()) {
            try {
                SERVER.put(e.getKey(), SkillTree.parse(e.getKey(), e.getValue().getAsJsonObject()));
            } catch (Exception ex) {
                AkosEvilSkillTree.LOG.error("Bad skill tree {}", e.getKey(), ex);
            }
        }
        AkosEvilSkillTree.LOG.info("Loaded {} skill trees", SERVER.size());
    }

    // --- sync ---

    public static String serialize() {
        // Produces an object keyed by full tree id, whose values are each tree's original JSON,
        // for example {"mymod:combat":{...}}.
        JsonObject root = new JsonObject();
        SERVER.forEach((id, tree) -> root.add(id.toString(), tree.json()));
        return root.toString();
    }

    /**
     * The client map is emptied before the new data is parsed. A tree that fails to parse is
     * logged and left out, and the other trees still load.
     */
    public static void receive(String json) {
        CLIENT.clear();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            ResourceLocation id = ResourceLocation.parse(e.getKey());
            try {
                CLIENT.put(id, SkillTree.parse(id, e.getValue().getAsJsonObject()));
            } catch (Exception ex) {
                AkosEvilSkillTree.LOG.error("Bad synced skill tree {}", id, ex);
            }
        }
    }

    // --- access ---

    public static Collection<SkillTree> serverTrees() {
        // Returns a read-only view, not a copy, so it shows whatever the latest reload loaded.
        return Collections.unmodifiableCollection(SERVER.values());
    }

    public static Collection<SkillTree> clientTrees() {
        return Collections.unmodifiableCollection(CLIENT.values());
    }

    /**
     * Returns null for an unknown id. clientSide chooses between the client map and the server
     * map.
     */
    public static SkillTree get(ResourceLocation id, boolean clientSide) {
        return (clientSide ? CLIENT : SERVER).get(id);
    }
}
