/*
 * Runs SkillAPI unlocks on one tree loaded once in @BeforeAll: paying points, experience and
 * items, the permission needed to reset, parents read as any-of, one node per branch, a missed
 * chance, and creative mode. rich() gives each player the same stock: 5 points, level 10, 4 logs
 * split between the main inventory and the offhand, and one diamond.
 */
package io.github.gartetec.akosevilskilltree;

import static io.github.gartetec.akosevilskilltree.TestServer.SERVER;
import static io.github.gartetec.akosevilskilltree.TestServer.healthModifier;
import static io.github.gartetec.akosevilskilltree.TestServer.id;
import static io.github.gartetec.akosevilskilltree.TestServer.told;
import static io.github.gartetec.akosevilskilltree.TestServer.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UnlockTest {

    /**
     * A 2 max health reward, used both as root's reward and as lucky's fail reward.
     */
    private static final String HEALTH = "[{'type': 'attribute', 'attribute': 'minecraft:generic.max_health', 'amount': 2}]";
    private static final ResourceLocation POINTS = id("test:unlock_points");
    private static SkillTree tree;

    @BeforeAll
    static void load() {
        // root costs 1 point, 2 levels, 3 logs by tag and one diamond with no count given. left
        // and right share the branch side. left lists locked as a parent, but locked needs left,
        // so left opens only through root. lucky has chance 0, so it never succeeds.
        tree = tree("unlock", "{'points': 'test:unlock_points', 'skills': {"
                + "'root': {'root': true, 'rewards': " + HEALTH + ", 'cost': {'points': 1, 'xp_levels': 2,"
                + "  'items': [{'tag': 'minecraft:logs', 'count': 3}, {'item': 'minecraft:diamond'}]}},"
                + "'left': {'parents': ['locked', 'root'], 'branch': 'side'},"
                + "'right': {'parents': ['root'], 'branch': 'side'},"
                + "'locked': {'parents': ['left'], 'cost': {'points': 1}},"
                + "'lucky': {'root': true, 'chance': 0, 'cost': {'points': 1}, 'fail_rewards': " + HEALTH
                + ", 'fail_message': 'Unlucky'}}}");
    }

    /**
     * The permission level goes to login: 0 for a plain player, 2 for the one allowed to reset.
     */
    private static ServerPlayer rich(String name, int permissionLevel) {
        ServerPlayer p = SERVER.login(name, permissionLevel);
        SkillAPI.addPoints(p, POINTS, 5);
        p.setExperienceLevels(10);
        // The logs are split, two in the main inventory and two in the offhand, so the 3-log cost
        // must draw from both; one log is left afterwards.
        p.getInventory().items.add(new ItemStack(BuiltInRegistries.item("oak_log"), 2));
        p.getInventory().offhand.add(new ItemStack(BuiltInRegistries.item("birch_log"), 2));
        p.getInventory().items.add(new ItemStack(BuiltInRegistries.item("diamond"), 1));
        return p;
    }

    /**
     * Sums the main inventory and the offhand, where rich() puts its items.
     */
    private static int count(ServerPlayer p, String item) {
        int n = 0;
        for (ItemStack s : p.getInventory().items) if (s.getItem() == BuiltInRegistries.item(item)) n += s.getCount();
        for (ItemStack s : p.getInventory().offhand) if (s.getItem() == BuiltInRegistries.item(item)) n += s.getCount();
        return n;
    }

    private static boolean unlocked(ServerPlayer p, String skill) {
        return SkillAPI.isUnlocked(p, tree, tree.skills().get(skill));
    }

    @Test
    void clientUnlockPaysGrantsAndAnnounces() {
        ServerPlayer p = rich("Unlock1", 0);
        // The client command sends the request as that player; locked's parent left is not
        // unlocked, so the request is refused.
        SERVER.run("client Unlock1 unlock test:unlock locked");
        assertTrue(told("[to Unlock1] You cannot unlock this skill yet"));
        assertFalse(unlocked(p, "locked"));

        SERVER.run("client Unlock1 unlock test:unlock root");
        assertTrue(unlocked(p, "root"));
        assertTrue(told("[to Unlock1] Unlocked root"));
        assertEquals(4, SkillAPI.getPoints(p, POINTS));
        // The 2-level cost is charged as pointsForLevel(2) experience points, taken from the
        // player's total at level 10.
        assertEquals(XpMath.pointsForLevel(10) - XpMath.pointsForLevel(2), XpMath.totalPoints(p));
        assertEquals(1, count(p, "oak_log") + count(p, "birch_log"));
        // The diamond entry has no count, and the single diamond is used up, so the count defaults
        // to 1.
        assertEquals(0, count(p, "diamond"));
        assertTrue(healthModifier(p, "test:unlock/root/0"));

        // A permission-0 player's reset request is refused and root stays; the level-2 player's
        // reset removes root, refunds the point (back to 5) and removes the reward.
        SERVER.run("client Unlock1 reset test:unlock");
        assertTrue(unlocked(p, "root"));
        ServerPlayer op = rich("Unlock2", 2);
        SERVER.run("client Unlock2 unlock test:unlock root");
        SERVER.run("client Unlock2 reset test:unlock");
        assertFalse(unlocked(op, "root"));
        assertEquals(5, SkillAPI.getPoints(op, POINTS));
        assertFalse(healthModifier(op, "test:unlock/root/0"));
    }

    @Test
    void parentsAreAnOrAndABranchTakesOneNode() {
        ServerPlayer p = rich("Unlock3", 0);
        // left is not reachable yet, since neither of its parents is unlocked.
        assertFalse(SkillAPI.isReachable(p, tree, tree.skills().get("left")));
        SkillAPI.unlock(p, tree, tree.skills().get("root"));
        assertTrue(SkillAPI.isReachable(p, tree, tree.skills().get("left")));
        assertTrue(SkillAPI.unlock(p, tree, tree.skills().get("left")));

        // right shares the branch side with the now unlocked left, so it is refused, and one unmet
        // requirement line names the path that was taken.
        assertFalse(SkillAPI.unlock(p, tree, tree.skills().get("right")));
        assertTrue(SkillAPI.requirements(p, tree, tree.skills().get("right")).stream()
                .anyMatch(r -> !r.met() && r.text().getString().equals("Another path of this branch is taken: left")));
    }

    @Test
    void aMissedChanceSpendsTheCostAndAppliesTheFailRewards() {
        ServerPlayer p = rich("Unlock4", 0);
        // The chance fails, yet the 1-point cost is spent (5 to 4), the fail reward is applied
        // under the id .../fail/0 and the fail_message is sent.
        assertFalse(SkillAPI.unlock(p, tree, tree.skills().get("lucky")));
        assertFalse(unlocked(p, "lucky"));
        assertEquals(4, SkillAPI.getPoints(p, POINTS));
        assertTrue(healthModifier(p, "test:unlock/lucky/fail/0"));
        assertTrue(told("[to Unlock4] Unlucky"));
    }

    @Test
    void creativePaysPointsButNoExperienceOrItems() {
        ServerPlayer p = rich("Unlock5", 0);
        // instabuild makes the player creative: the point is still charged, but the levels and the
        // items are not.
        p.getAbilities().instabuild = true;
        assertTrue(SkillAPI.unlock(p, tree, tree.skills().get("root")));
        assertEquals(4, SkillAPI.getPoints(p, POINTS));
        assertEquals(10, p.experienceLevel);
        assertEquals(4, count(p, "oak_log") + count(p, "birch_log"));
        assertEquals(1, count(p, "diamond"));
    }
}
