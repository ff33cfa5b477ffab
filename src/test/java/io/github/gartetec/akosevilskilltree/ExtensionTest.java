/*
 * Checks that outside code can extend the mod: a condition type, a reward type and a chance
 * provider registered at run time all take part in unlocks. A second test checks that applying an
 * attribute reward twice leaves a single modifier, which one revoke then removes.
 */
package io.github.gartetec.akosevilskilltree;

import static io.github.gartetec.akosevilskilltree.TestServer.healthModifier;
import static io.github.gartetec.akosevilskilltree.TestServer.id;
import static io.github.gartetec.akosevilskilltree.TestServer.json;
import static io.github.gartetec.akosevilskilltree.TestServer.player;
import static io.github.gartetec.akosevilskilltree.TestServer.told;
import static io.github.gartetec.akosevilskilltree.TestServer.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ExtensionTest {

    /**
     * Static and shared by both tests; each entry reads "playerName:ability".
     */
    private static final List<String> ABILITIES = new ArrayList<>();

    /** An outside mod's reward type: grants a named ability. */
    private static SkillReward ability(JsonObject json) {
        // apply adds one entry and revoke removes one matching entry, so the list counts how many
        // times the reward is in force.
        String key = json.get("ability").getAsString();
        return new SkillReward() {
            @Override public void apply(ServerPlayer player) { ABILITIES.add(player.getName().getString() + ":" + key); }
            @Override public void revoke(ServerPlayer player) { ABILITIES.remove(player.getName().getString() + ":" + key); }
            @Override public Component describe() { return Component.literal(key); }
            @Override public JsonObject toJson() { return json; }
        };
    }

    @Test
    void outsideConditionsRewardsAndChancesTakeEffect() {
        // The named condition passes only for the player whose name equals the JSON's name field.
        SkillCondition.register("named", json -> new SkillCondition.Simple(json,
                p -> p.getName().getString().equals(json.get("name").getAsString()), Component.literal("named")));
        SkillReward.register("ability", (json, uid) -> ability(json));
        // The chance is 1 for Ext1 and 0 for anyone else.
        SkillAPI.registerChance(id("test:by_name"), p -> p.getName().getString().equals("Ext1") ? 1 : 0);
        // also_dash has a parent that does not exist, so it can't be reached, yet it carries the
        // same reward as dash.
        SkillTree tree = tree("extension", "{'skills': {"
                + "'dash': {'root': true, 'conditions': [{'type': 'named', 'name': 'Ext1'}],"
                + "  'rewards': [{'type': 'ability', 'ability': 'dash'}]},"
                + "'also_dash': {'parents': ['nothing'], 'rewards': [{'type': 'ability', 'ability': 'dash'}]},"
                + "'gamble': {'root': true, 'chance': 'test:by_name'}}}");
        ServerPlayer one = player("Ext1");
        ServerPlayer two = player("Ext2");
        // Ext2 fails the named condition and then has a 0 chance, so neither node unlocks and
        // nothing is added to the list.
        assertFalse(SkillAPI.unlock(two, tree, tree.skills().get("dash")));
        assertFalse(SkillAPI.unlock(two, tree, tree.skills().get("gamble")));
        assertTrue(SkillAPI.unlock(one, tree, tree.skills().get("gamble")));
        assertTrue(SkillAPI.unlock(one, tree, tree.skills().get("dash")));
        // One entry shows that the reward ran once for Ext1, even though also_dash, which carries
        // the same reward, ends up unlocked and announced as well.
        assertEquals(List.of("Ext1:dash"), ABILITIES);
        assertTrue(SkillAPI.isUnlocked(one, tree, tree.skills().get("also_dash")));
        assertTrue(told("[to Ext1] also_dash was granted elsewhere and is now unlocked"));
    }

    @Test
    void anAttributeRewardAppliedTwiceIsOneModifierUntilRevoked() {
        // The id given to parse becomes the modifier id checked below.
        SkillReward reward = SkillReward.parse(json("{'type': 'attribute', 'attribute': 'minecraft:generic.max_health',"
                + " 'amount': 0.5, 'operation': 'add_multiplied_base'}"), id("test:twice"));
        ServerPlayer p = player("Ext3");
        // The second apply must not stack a second modifier; one revoke removes it completely.
        reward.apply(p);
        reward.apply(p);
        assertTrue(healthModifier(p, "test:twice"));
        reward.revoke(p);
        assertFalse(healthModifier(p, "test:twice"));
        // An amount of 0.5 with add_multiplied_base is described as +50% followed by the
        // attribute's name key.
        assertEquals("+50% attribute.name.generic.max_health", reward.describe().getString());
    }
}
