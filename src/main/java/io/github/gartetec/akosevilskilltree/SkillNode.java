package io.github.gartetec.akosevilskilltree;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * One skill in the tree, parsed from a JSON object:
 * <pre>
 * {
 *   "title": "Agility I", "description": "+3% speed",
 *   "icon": "minecraft:feather",
 *   "x": 1, "y": 0,
 *   "root": false,
 *   "parents": ["movement"],
 *   "cost": { "points": 1, "items": [{"tag": "minecraft:logs", "count": 8}], "xp_levels": 0 },
 *   "rewards": [{"type": "attribute", "attribute": "minecraft:movement_speed", "operation": "add_multiplied_base", "amount": 0.03}]
 * }
 * </pre>
 */
public record SkillNode(String id, Component title, Component description, ItemStack icon,
                        int x, int y, boolean root, List<String> parents, Cost cost, List<SkillCondition> conditions,
                        List<SkillReward> rewards, String frame, List<SkillCondition> hiddenUntil, JsonObject json,
                        boolean alwaysVisible, boolean displayOnly, List<SkillCondition> achievedWhen,
                        @Nullable Chance chance, @Nullable Chance awaken,
                        List<SkillReward> failRewards,
                        @Nullable Component successMessage, @Nullable Component failMessage) {

    /**
     * Cost of unlocking: points, experience levels and required items.
     */
    public record Cost(int points, int xpLevels, List<ItemRequirement> items) {}

    /**
     * A required item: either one concrete {@code stack}, or — when {@code tag} is set — any item
     * matching that {@code namespace:tag}. {@code name} overrides the shown name for a
     * tag requirement ("oak logs" instead of "logs").
     */
    public record ItemRequirement(ItemStack stack, int count, @Nullable TagKey<Item> tag,
                                  @Nullable Component name) {

        public ItemRequirement(ItemStack stack, int count) {
            this(stack, count, null, null);
        }

        /** Whether an inventory stack satisfies this requirement. */
        public boolean matches(ItemStack other) {
            // A tag takes precedence over the stack. Without a tag, only the item type is
            // compared, not the count, so the caller has to check count.
            return tag != null ? other.is(tag) : ItemStack.isSameItem(other, stack);
        }

        /** The name to show: the override if set, else the stack's own name. */
        public Component displayName() {
            return name != null ? name : stack.getHoverName();
        }

        public @Nullable TagKey<Item> tag() { return tag; }

        public @Nullable Component name() { return name; }
    }

    /**
     * An unlock chance: {@code fixed} is the base probability; when {@code provider} is set it
     * names a registered chance provider whose value is used instead.
     */
    public record Chance(double fixed, @Nullable ResourceLocation provider) {

        /** The chance right now — from the provider if one is registered, else the fixed value. */
        public double get(Player player) {
            if (provider == null) return fixed;
            ToDoubleFunction<Player> f = SkillAPI.chanceProvider(provider);
            // An unregistered provider falls back to fixed. For a chance parsed from a provider
            // id, fixed is 0.0, so that chance comes out as 0.
            return f == null ? fixed : f.applyAsDouble(player);
        }

        /** Parses a chance field: a number is a fixed chance, an id string names a chance provider. */
        static Chance parse(JsonElement e) {
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
                return new Chance(e.getAsDouble(), null);
            }
            // Anything that isn't a number is read as a provider id. An object or array, or a
            // malformed id, throws here instead of defaulting.
            return new Chance(0.0, ResourceLocation.parse(e.getAsString()));
        }

        public @Nullable ResourceLocation provider() { return provider; }
    }

    /** The optional "branch" field of the node's JSON. */
    @Nullable
    public String branch() {
        // This is read from the stored JSON on every call, not cached. A non-string value throws.
        return json.has("branch") ? json.get("branch").getAsString() : null;
    }

    /**
     * Absent fields take defaults, but a present field of the wrong JSON type throws, so one bad
     * node fails the whole parse.
     */
    public static SkillNode parse(ResourceLocation tree, String id, JsonObject json) {
        Component title = json.has("title") ? readText(json.get("title")) : Component.literal(id);
        Component description = json.has("description") ? readText(json.get("description")) : Component.empty();
        // readItem never throws; an unknown or malformed icon id becomes paper.
        ItemStack icon = json.has("icon") ? readItem(json.get("icon").getAsString()) : new ItemStack(Items.PAPER);
        int x = json.has("x") ? json.get("x").getAsInt() : 0;
        int y = json.has("y") ? json.get("y").getAsInt() : 0;
        boolean root = json.has("root") && json.get("root").getAsBoolean();

        List<String> parents = new ArrayList<>();
        if (json.has("parents")) {
            for (JsonElement e : json.getAsJsonArray("parents")) parents.add(e.getAsString());
        }

        int points = 0;
        int levels = 0;
        List<ItemRequirement> items = new ArrayList<>();
        if (json.has("cost")) {
            JsonObject c = json.getAsJsonObject("cost");
            if (c.has("points")) points = c.get("points").getAsInt();
            if (c.has("xp_levels")) levels = c.get("xp_levels").getAsInt();
            if (c.has("items")) {
                for (JsonElement e : c.getAsJsonArray("items")) {
                    JsonObject o = e.getAsJsonObject();
                    // The count defaults to 1 and is not clamped, so 0 or negative values pass
                    // through as written.
                    int count = o.has("count") ? o.get("count").getAsInt() : 1;
                    if (o.has("tag")) {
                        // namespace:tag — any item matching the tag satisfies it (logs, stone, …)
                        TagKey<Item> tag = TagKey.create(Registries.ITEM,
                                ResourceLocation.parse(o.get("tag").getAsString()));
                        // "item" (optional) is the item shown for the tag
                        ItemStack shown = o.has("item") ? readItem(o.get("item").getAsString())
                                : new ItemStack(Items.PAPER);
                        // "name" (optional) overrides that display name: "oak logs" instead of "logs"
                        items.add(new ItemRequirement(shown, count, tag,
                                o.has("name") ? readText(o.get("name")) : null));
                    } else {
                        // A requirement without "tag" must have "item"; if it is missing, o.get
                        // returns null and this throws.
                        items.add(new ItemRequirement(readItem(o.get("item").getAsString()), count));
                    }
                }
            }
        }

        List<SkillCondition> conditions = new ArrayList<>();
        if (json.has("conditions")) {
            for (JsonElement e : json.getAsJsonArray("conditions")) {
                conditions.add(SkillCondition.parse(e.getAsJsonObject()));
            }
        }

        List<SkillReward> rewards = new ArrayList<>();
        if (json.has("rewards")) {
            JsonArray arr = json.getAsJsonArray("rewards");
            // Ids depend on array position, e.g. tree "mymod:combat", skill "agility_1", index 0
            // gives "mymod:combat/agility_1/0". Reordering the array changes which id each reward
            // uses. The skill id must be valid in a resource path, or this throws.
            for (int i = 0; i < arr.size(); i++) {
                // each reward gets its own unique id (tree/skill/index)
                rewards.add(SkillReward.parse(arr.get(i).getAsJsonObject(),
                        ResourceLocation.fromNamespaceAndPath(tree.getNamespace(),
                                tree.getPath() + "/" + id + "/" + i)));
            }
        }

        String frame = json.has("frame") ? json.get("frame").getAsString() : "task";
        List<SkillCondition> hiddenUntil = new ArrayList<>();
        if (json.has("hidden_until")) {
            for (JsonElement e : json.getAsJsonArray("hidden_until")) {
                hiddenUntil.add(SkillCondition.parse(e.getAsJsonObject()));
            }
        }
        boolean alwaysVisible = json.has("always_visible") && json.get("always_visible").getAsBoolean();

        boolean displayOnly = json.has("display_only") && json.get("display_only").getAsBoolean();
        List<SkillCondition> achievedWhen = new ArrayList<>();
        if (json.has("achieved_when")) {
            for (JsonElement e : json.getAsJsonArray("achieved_when")) {
                achievedWhen.add(SkillCondition.parse(e.getAsJsonObject()));
            }
        }

        Chance chance = json.has("chance") ? Chance.parse(json.get("chance")) : null;
        // "awaken": {"chance": <number | provider id>} — optional second chance; only its
        // "chance" field is parsed here.
        Chance awaken = json.has("awaken")
                ? Chance.parse(json.getAsJsonObject("awaken").get("chance")) : null;
        // Rewards for a failed roll, each with its own unique id (tree/skill/fail/index).
        List<SkillReward> failRewards = new ArrayList<>();
        if (json.has("fail_rewards")) {
            JsonArray arr = json.getAsJsonArray("fail_rewards");
            // The "/fail/" segment keeps these ids apart from regular reward ids at the same
            // index: ".../0" vs ".../fail/0".
            for (int i = 0; i < arr.size(); i++) {
                failRewards.add(SkillReward.parse(arr.get(i).getAsJsonObject(),
                        ResourceLocation.fromNamespaceAndPath(tree.getNamespace(),
                                tree.getPath() + "/" + id + "/fail/" + i)));
            }
        }
        Component success = json.has("success_message") ? readText(json.get("success_message")) : null;
        Component fail = json.has("fail_message") ? readText(json.get("fail_message")) : null;
        // The raw JSON is kept so that fields like "branch" can still be read after parsing.
        return new SkillNode(id, title, description, icon, x, y, root, parents,
                new Cost(points, levels, items), conditions, rewards, frame, hiddenUntil, json,
                alwaysVisible, displayOnly, achievedWhen, chance, awaken, failRewards,
                success, fail);
    }

    /**
     * A JSON text: either a plain string (kept literal)
     * or a {@code {"translate": "..."}} object for a translation key.
     */
    static Component readText(JsonElement e) {
        // An object without "translate" falls through to getAsString, which throws for objects.
        if (e.isJsonObject() && e.getAsJsonObject().has("translate")) {
            return Component.translatable(e.getAsJsonObject().get("translate").getAsString());
        }
        return Component.literal(e.getAsString());
    }

    static ItemStack readItem(String id) {
        // tryParse returns null instead of throwing, so a malformed id and an unknown item both
        // end up as paper.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return new ItemStack(Items.PAPER);
        return new ItemStack(BuiltInRegistries.ITEM.getOptional(rl).orElse(Items.PAPER));
    }

    public @Nullable Chance chance() { return chance; }

    public @Nullable Chance awaken() { return awaken; }

    public @Nullable Component successMessage() { return successMessage; }

    public @Nullable Component failMessage() { return failMessage; }
}
