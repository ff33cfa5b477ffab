/*
 * Turns one JSON object into an immutable skill tree, filling a default for every optional
 * presentation and currency field. Conditions and nodes are parsed through SkillCondition and
 * SkillNode. The raw JSON is kept in the record, so SkillTreeManager can send it to clients
 * unchanged and they can parse it again. The progress formula is not stored but read from that
 * JSON on each call. A tree is available to a player only when all of its parsed conditions pass.
 */
package io.github.gartetec.akosevilskilltree;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * A skill tree loaded from a datapack file. Pure data — the node graph plus presentation
 * (title, icon, background), its point currency and availability conditions.
 */
public record SkillTree(
        ResourceLocation id,
        Component title,
        ItemStack icon,
        ResourceLocation background,
        ResourceLocation pointsId,
        Component pointsName,
        List<SkillCondition> conditions,
        /** Node id to node, in JSON order. */
        Map<String, SkillNode> skills,
        JsonObject json) {

    /**
     * Exceptions from Gson (for example "icon" given as an object instead of a string) or from the
     * nested parsers are not caught here. They reach the caller, and SkillTreeManager logs them
     * and skips the whole tree.
     */
    public static SkillTree parse(ResourceLocation id, JsonObject json) {
        // With no title, the id path is shown, so a tree with id mymod:combat is titled "combat".
        Component title = json.has("title") ? SkillNode.readText(json.get("title")) : Component.literal(id.getPath());
        ItemStack icon = json.has("icon")
                ? SkillNode.readItem(json.get("icon").getAsString()) : new ItemStack(Items.BOOK);
        ResourceLocation background = json.has("background")
                ? ResourceLocation.parse(json.get("background").getAsString())
                : ResourceLocation.withDefaultNamespace("textures/gui/advancements/backgrounds/stone.png");
        // The default point id is "<tree>_points" — one bucket for the whole tree.
        ResourceLocation points = json.has("points")
                ? ResourceLocation.parse(json.get("points").getAsString())
                : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_points");
        Component pointsName = json.has("points_name")
                ? SkillNode.readText(json.get("points_name")) : Component.literal("Points");

        // Each element of "conditions" must be a JSON object, or getAsJsonObject throws and the
        // whole tree fails to parse.
        List<SkillCondition> conditions = new ArrayList<>();
        if (json.has("conditions")) {
            for (JsonElement e : json.getAsJsonArray("conditions")) {
                conditions.add(SkillCondition.parse(e.getAsJsonObject()));
            }
        }

        // A LinkedHashMap keeps the nodes in JSON key order. Each node gets the tree id and its
        // own key as its identity.
        Map<String, SkillNode> skills = new LinkedHashMap<>();
        if (json.has("skills")) {
            for (var e : json.getAsJsonObject("skills").entrySet()) {
                skills.put(e.getKey(), SkillNode.parse(id, e.getKey(), e.getValue().getAsJsonObject()));
            }
        }
        return new SkillTree(id, title, icon, background, points, pointsName, conditions, skills, json);
    }

    /**
     * The formula is parsed again on every call. It returns null both when "progress_formula" is
     * absent and when Formula.of rejects it with IllegalArgumentException. In the second case the
     * message is logged with the tree id. Other exception types are not caught.
     */
    @Nullable
    public Formula progressFormula() {
        if (!json.has("progress_formula")) {
            return null;
        }
        try {
            return Formula.of(json.get("progress_formula").getAsString());
        } catch (IllegalArgumentException e) {
            AkosEvilSkillTree.LOG.error("Skill tree {}: {}", id, e.getMessage());
            return null;
        }
    }

    /** True if every condition passes. */
    public boolean isAvailable(Player player) {
        // An empty condition list makes the tree available. The loop stops at the first condition
        // that fails.
        for (SkillCondition c : conditions) {
            if (!c.test(player)) {
                return false;
            }
        }
        return true;
    }
}
