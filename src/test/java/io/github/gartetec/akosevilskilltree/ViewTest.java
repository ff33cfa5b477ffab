/*
 * Checks what a player is shown: which nodes are visible, the requirement lines with their met
 * flags, the notes about chances and rolls, and how conditions combine and describe themselves.
 * Nodes are marked unlocked straight through SkillStorage.setUnlocked, so neither costs nor
 * rewards come into play.
 */
package io.github.gartetec.akosevilskilltree;

import static io.github.gartetec.akosevilskilltree.TestServer.json;
import static io.github.gartetec.akosevilskilltree.TestServer.player;
import static io.github.gartetec.akosevilskilltree.TestServer.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ViewTest {

    @Test
    void visibilityFollowsHiddenUntilAlwaysVisibleAndVisibleParents() {
        // shown is always_visible, secret is hidden until level 5, child and behind hang under
        // root and secret, and taken also hangs under secret so it can show being unlocked itself.
        SkillTree tree = tree("view", "{'skills': {'root': {'root': true},"
                + "'secret': {'root': true, 'hidden_until': [{'type': 'level', 'level': 5}]},"
                + "'child': {'parents': ['root']}, 'shown': {'parents': ['root'], 'always_visible': true},"
                + "'behind': {'parents': ['secret']}, 'taken': {'parents': ['secret']}}}");
        ServerPlayer p = player("View1");
        assertTrue(SkillAPI.isVisible(p, tree, tree.skills().get("shown")));
        // child stays hidden until its parent root is unlocked.
        assertFalse(SkillAPI.isVisible(p, tree, tree.skills().get("child")));
        assertFalse(SkillAPI.isVisible(p, tree, tree.skills().get("secret")));
        SkillStorage.of(p).setUnlocked(tree.id(), "root", true);
        SkillStorage.of(p).setUnlocked(tree.id(), "secret", true);
        assertTrue(SkillAPI.isVisible(p, tree, tree.skills().get("child")));
        // secret is unlocked but still below level 5, so its child behind stays hidden.
        assertFalse(SkillAPI.isVisible(p, tree, tree.skills().get("behind")));
        SkillStorage.of(p).setUnlocked(tree.id(), "taken", true);
        // taken shows because it is unlocked itself, even though its parent secret is still
        // hidden.
        assertTrue(SkillAPI.isVisible(p, tree, tree.skills().get("taken")));
        p.setExperienceLevels(5);
        assertTrue(SkillAPI.isVisible(p, tree, tree.skills().get("behind")));
    }

    @Test
    void requirementLinesTellWhatIsMetAndNotesTellTheRolls() {
        // points_name 'Stars' labels the points line. node has two parents, a level condition and
        // three kinds of cost; odds has a success chance of 0.25, an awaken chance of 0.006 and is
        // display_only.
        SkillTree tree = tree("requirements", "{'points_name': 'Stars', 'skills': {'a': {'root': true}, 'b': {'root': true},"
                + "'node': {'parents': ['a', 'b'], 'conditions': [{'type': 'level', 'level': 3}],"
                + "  'cost': {'points': 2, 'xp_levels': 1, 'items': [{'item': 'minecraft:diamond', 'count': 2}]}},"
                + "'odds': {'root': true, 'chance': 0.25, 'awaken': {'chance': 0.006}, 'display_only': true}}}");
        ServerPlayer p = player("View2");
        SkillNode node = tree.skills().get("node");
        // The lines come in this order: parents, conditions, points, experience, items. The
        // one-level experience cost is shown as 7 xp, the points needed to reach level 1.
        assertEquals(List.of("Requires a / b: false", "Experience level 3 or higher: false", "2 Stars (you have 0): false",
                "1 levels' worth of experience, 7 xp (you have 0): false", "2 x Diamond (you have 0): false"), lines(p, tree, node));

        // Unlocking only b meets the parent line, since the parents are read as any-of.
        SkillStorage.of(p).setUnlocked(tree.id(), "b", true);
        SkillAPI.addPoints(p, tree.pointsId(), 2);
        p.setExperienceLevels(3);
        p.getInventory().items.add(new ItemStack(BuiltInRegistries.item("diamond"), 2));
        assertTrue(lines(p, tree, node).stream().allMatch(l -> l.endsWith(": true")));
        assertTrue(SkillAPI.canUnlock(p, tree, node));

        SkillNode odds = tree.skills().get("odds");
        // 0.25 is shown as 25% and 0.006 as 0.6%; once the node is marked rolled, the awaken note
        // becomes "Did not awaken".
        assertEquals(List.of("25% chance to succeed", "0.6% chance to awaken", "Display only"), texts(SkillAPI.notes(p, tree, odds)));
        SkillAPI.markRolled(p, tree.id(), "odds");
        assertEquals("Did not awaken", texts(SkillAPI.notes(p, tree, odds)).get(1));
    }

    @Test
    void conditionsCombineAndALabelRenamesThem() {
        // all(level >= 2, any(level >= 9, not level >= 5)) holds for levels 2 to 4 and from 9 on,
        // which is the expected array below.
        SkillCondition c = SkillCondition.parse(json("{'type': 'all', 'conditions': [{'type': 'level', 'level': 2},"
                + "{'type': 'any', 'conditions': [{'type': 'level', 'level': 9},"
                + "{'type': 'not', 'condition': {'type': 'level', 'level': 5}}]}]}"));
        ServerPlayer p = player("View3");
        boolean[] expected = {false, false, true, true, true, false, false, false, false, true};
        for (int level = 0; level < expected.length; level++) {
            p.setExperienceLevels(level);
            assertEquals(expected[level], c.test(p), "level " + level);
        }
        // The description joins the parts with "and" and "or" without brackets and puts "Not: "
        // before a negated condition.
        assertEquals("Experience level 2 or higher and Experience level 9 or higher or Not: Experience level 5 or higher",
                c.describe(p).getString());

        // A label replaces the description but leaves the test itself unchanged.
        SkillCondition labelled = SkillCondition.parse(json("{'type': 'level', 'level': 1, 'label': 'Be level one'}"));
        assertEquals("Be level one", labelled.describe(p).getString());
        assertTrue(labelled.test(p));
        // An unknown condition type throws IllegalArgumentException when it is parsed.
        assertThrows(IllegalArgumentException.class, () -> SkillCondition.parse(json("{'type': 'no_such_type'}")));
    }

    /**
     * Renders each requirement as "text: met", so one list compares every line and its flag
     * together.
     */
    private static List<String> lines(ServerPlayer p, SkillTree tree, SkillNode node) {
        return SkillAPI.requirements(p, tree, node).stream().map(r -> r.text().getString() + ": " + r.met()).toList();
    }

    private static List<String> texts(List<Component> components) {
        return components.stream().map(Component::getString).toList();
    }
}
