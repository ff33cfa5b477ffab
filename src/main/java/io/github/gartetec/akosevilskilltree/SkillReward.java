/*
 * Turns reward JSON into objects that add and remove an effect on a server player, choosing a
 * parser from the shared PARSERS map by the "type" field. registerBuiltins has to run before parse
 * meets an "attribute" reward, or parse throws for that type. The attribute reward keys its
 * modifier by the unique id handed to parse, so apply adds at most one modifier per id and revoke
 * removes exactly that one.
 */
package io.github.gartetec.akosevilskilltree;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * A reward that can be applied to and revoked from a player. The built-in "attribute"
 * type adds an attribute modifier under the reward's unique id. Custom types can be
 * added with {@code register}.
 */
public interface SkillReward {

    /** type id → parser(json, uniqueId). */
    Map<String, BiFunction<JsonObject, ResourceLocation, SkillReward>> PARSERS = new HashMap<>();

    void apply(ServerPlayer player);

    void revoke(ServerPlayer player);

    /** Tooltip line ("+15% maximum health"). */
    Component describe();

    /** The original json of this reward. */
    JsonObject toJson();

    /**
     * A second registration under the same type name replaces the first, because put overwrites.
     */
    static void register(String type, BiFunction<JsonObject, ResourceLocation, SkillReward> parser) {
        PARSERS.put(type, parser);
    }

    /**
     * The uniqueId goes to the parser unchanged; an unregistered type throws
     * IllegalArgumentException rather than skipping the reward.
     */
    static SkillReward parse(JsonObject json, ResourceLocation uniqueId) {
        String type = json.get("type").getAsString();
        BiFunction<JsonObject, ResourceLocation, SkillReward> parser = PARSERS.get(type);
        if (parser == null) throw new IllegalArgumentException("Unknown skill reward type " + type);
        return parser.apply(json, uniqueId);
    }

    static void registerBuiltins() {
        register("attribute", (json, uid) -> {
            ResourceLocation attrId = ResourceLocation.parse(json.get("attribute").getAsString());
            double amount = json.get("amount").getAsDouble();
            // The operation name is upper-cased, so "add_multiplied_base" becomes
            // ADD_MULTIPLIED_BASE; an unknown name makes valueOf throw, and a missing field means
            // ADD_VALUE.
            AttributeModifier.Operation op = json.has("operation")
                    ? AttributeModifier.Operation.valueOf(json.get("operation").getAsString().toUpperCase(Locale.ROOT))
                    : AttributeModifier.Operation.ADD_VALUE;
            return new SkillReward() {
                private AttributeInstance instance(ServerPlayer player) {
                    Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE.getHolder(attrId).orElse(null);
                    return holder == null ? null : player.getAttribute(holder);
                }

                @Override
                public void apply(ServerPlayer player) {
                    AttributeInstance inst = instance(player);
                    // The uid check makes apply repeatable, so calling it again for an applied
                    // reward adds no second modifier; an unregistered attribute id leaves inst
                    // null and nothing happens.
                    if (inst == null || inst.hasModifier(uid)) return;
                    inst.addPermanentModifier(new AttributeModifier(uid, amount, op));
                }

                @Override
                public void revoke(ServerPlayer player) {
                    AttributeInstance inst = instance(player);
                    if (inst != null) inst.removeModifier(uid);
                }

                @Override
                public Component describe() {
                    String sign = amount >= 0 ? "+" : "";
                    // ADD_VALUE shows the raw amount, other operations show it times 100 as a
                    // percent: 2.0 with ADD_VALUE gives "+2", 0.5 with ADD_MULTIPLIED_BASE gives
                    // "+50%"; negatives get no "+" because the number carries its own minus.
                    String value = op == AttributeModifier.Operation.ADD_VALUE
                            ? sign + trim(amount) : sign + trim(amount * 100) + "%";
                    return Component.translatable("akosevilskilltree.skill.reward.attribute",
                            value, Component.translatable("attribute.name." + attrId.getPath()));
                }

                @Override
                public JsonObject toJson() {
                    return json;
                }
            };
        });
    }

    /**
     * Whole numbers print without decimals (50.0 gives "50"), anything else with one decimal place
     * (12.34 gives "12.3").
     */
    private static String trim(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.format("%.1f", v);
    }
}
