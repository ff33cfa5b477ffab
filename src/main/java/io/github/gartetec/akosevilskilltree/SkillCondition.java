package io.github.gartetec.akosevilskilltree;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * A requirement tested against a {@link Player}.
 *
 * <p>Register new types with {@link #register(String, Function)}. Built-in types ({@code level},
 * {@code skill}, {@code points}, {@code all}, {@code any}, {@code not}) are registered in
 * {@link #registerBuiltins()}.</p>
 */
public interface SkillCondition {

    boolean test(Player player);

    /**
     * The tooltip line for this condition. When {@code player} is supplied, the line may be worded
     * with their data. Falls back to {@link #describe()}.
     */
    default Component describe(Player player) { return describe(); }

    /** The tooltip line for this condition without a player. */
    Component describe();

    /** Serialize back to the JSON form {@link #parse} reads. */
    JsonObject toJson();

    /** Registered parsers, keyed by the JSON {@code type} field. */
    Map<String, Function<JsonObject, SkillCondition>> PARSERS = new HashMap<>();

    /** Register a condition parser for {@code type} — the API hook for third-party condition types. */
    static void register(String type, Function<JsonObject, SkillCondition> parser) {
        // A later registration for the same type replaces the earlier parser, built-ins included.
        PARSERS.put(type, parser);
    }

    /**
     * Parse the JSON into a condition, honoring an optional {@code label} that overrides its
     * description.
     *
     * <p>Throws on an unrecognized {@code type}.</p>
     */
    static SkillCondition parse(JsonObject json) {
        // A missing type field makes get return null, so getAsString throws.
        String type = json.get("type").getAsString();
        Function<JsonObject, SkillCondition> parser = PARSERS.get(type);
        if (parser == null) throw new IllegalArgumentException("Unknown skill condition type " + type);
        SkillCondition inner = parser.apply(json);
        // The label wrapper does not override describe(Player). The default falls back to
        // describe(), so any per-player wording of the inner condition is replaced by the label.
        if (!json.has("label")) return inner;
        Component label = SkillNode.readText(json.get("label"));
        return new SkillCondition() {
            @Override public boolean test(Player player) { return inner.test(player); }
            @Override public Component describe() { return label; }
            // Returns the parsed object itself, label included, so re-parsing the output yields
            // the same labelled condition.
            @Override public JsonObject toJson() { return json; }
        };
    }

    /** Register the built-in condition types. */
    static void registerBuiltins() {
        register("level", json -> {
            // Inclusive: a player at exactly the given level passes.
            int level = json.get("level").getAsInt();
            return new Simple(json, p -> p.experienceLevel >= level,
                    Component.translatable("akosevilskilltree.skill.condition.level", level));
        });

        register("skill", json -> {
            ResourceLocation tree = ResourceLocation.parse(json.get("tree").getAsString());
            String skill = json.get("skill").getAsString();
            return new Simple(json, p -> {
                SkillStorage s = SkillAPI.getStorage(p);
                return s != null && s.isUnlocked(tree, skill);
            }, Component.translatable("akosevilskilltree.skill.condition.skill", skill));
        });

        register("points", json -> {
            ResourceLocation currency = ResourceLocation.parse(json.get("currency").getAsString());
            // min defaults to 1, so the bare form means "has at least one point".
            int min = json.has("min") ? json.get("min").getAsInt() : 1;
            return new Simple(json, p -> SkillAPI.getPoints(p, currency) >= min,
                    Component.translatable("akosevilskilltree.skill.condition.points", min,
                            Component.translatable(
                                    currency.getNamespace() + ".points." + currency.getPath())));
        });

        register("all", json -> group(json, true));

        register("any", json -> group(json, false));

        register("not", json -> {
            SkillCondition inner = parse(json.getAsJsonObject("condition"));
            // The inner description is always taken without a player, so per-player wording is not
            // used inside not.
            return new Simple(json, p -> !inner.test(p),
                    Component.translatable("akosevilskilltree.skill.condition.not", inner.describe()));
        });
    }

    /** An AND ({@code all}) or OR group over the {@code conditions} array. */
    private static SkillCondition group(JsonObject json, boolean all) {
        List<SkillCondition> parts = new ArrayList<>();
        // Nested parts go through parse, so one unknown nested type makes the whole group throw.
        for (JsonElement e : json.getAsJsonArray("conditions")) parts.add(parse(e.getAsJsonObject()));
        return new SkillCondition() {
            @Override public boolean test(Player player) {
                // Stops at the first part that decides the group.
                for (SkillCondition c : parts) if (c.test(player) != all) return !all;
                return all;
            }

            @Override public Component describe() { return join(null); }
            @Override public Component describe(Player player) { return join(player); }

            private Component join(Player player) {
                MutableComponent out = Component.empty();
                for (int i = 0; i < parts.size(); i++) {
                    // The separators are literal English text, not translation keys.
                    if (i > 0) out.append(Component.literal(all ? " and " : " or "));
                    out.append(player == null ? parts.get(i).describe() : parts.get(i).describe(player));
                }
                return out;
            }

            @Override public JsonObject toJson() { return json; }
        };
    }

    /** A condition backed by a predicate and a fixed description, optionally worded per player. */
    final class Simple implements SkillCondition {
        private final JsonObject json;
        private final Predicate<Player> test;
        private final Component description;
        @Nullable
        private final Function<Player, Component> perPlayer;

        public Simple(JsonObject json, Predicate<Player> test, Component description) {
            this(json, test, description, null);
        }

        public Simple(JsonObject json, Predicate<Player> test, Component description,
                @Nullable Function<Player, Component> perPlayer) {
            this.json = json;
            this.test = test;
            this.description = description;
            this.perPlayer = perPlayer;
        }

        @Override public Component describe(Player player) {
            // Per-player wording is used only when both the function and a player are present.
            return perPlayer != null && player != null ? perPlayer.apply(player) : description;
        }

        @Override public boolean test(Player player) { return test.test(player); }
        @Override public Component describe() { return description; }
        @Override public JsonObject toJson() { return json; }
    }
}
