/*
 * Checks how progress turns into points under a tree's progress_formula, and how the server tick
 * unlocks nodes whose achieved_when holds and rolls each awaken chance only once. The static luck
 * field is read by the registered chance when the roll happens, so setting it before each tick
 * decides the result.
 */
package io.github.gartetec.akosevilskilltree;

import static io.github.gartetec.akosevilskilltree.TestServer.SERVER;
import static io.github.gartetec.akosevilskilltree.TestServer.healthModifier;
import static io.github.gartetec.akosevilskilltree.TestServer.id;
import static io.github.gartetec.akosevilskilltree.TestServer.player;
import static io.github.gartetec.akosevilskilltree.TestServer.tree;
import static io.github.gartetec.akosevilskilltree.TestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ProgressAndTickTest {

    /**
     * Read by the test:luck chance each time it is rolled.
     */
    private static double luck;

    @Test
    void progressTurnsIntoPointsByTheFormulaKeepingTheRemainder() {
        // test:closed's tree needs level 99, so progress given to available trees skips it;
        // progress_twin declares the same currency as the formula tree but has no formula of its
        // own.
        write("progress_closed", "{'points': 'test:closed', 'conditions': [{'type': 'level', 'level': 99}]}");
        write("progress_twin", "{'points': 'test:progress'}");
        tree("progress", "{'points': 'test:progress', 'progress_formula': '10 * (n + 1)'}");
        ResourceLocation points = id("test:progress");
        ServerPlayer p = player("Progress1");
        // With 10 * (n + 1), the first point costs 10 and the second 20: 35 buys two with 5 left,
        // and the third needs 30.
        assertEquals(2, SkillAPI.addProgress(p, points, 35));
        assertEquals(2, SkillAPI.getPoints(p, points));
        assertEquals(5, SkillAPI.getProgress(p, points), 1e-9);
        assertEquals(30, SkillAPI.progressNeeded(p, points));

        // 5 + 25 = 30 pays for the third point exactly and leaves 0; the fourth then costs 40,
        // which the client copy reports as well.
        SkillAPI.addProgressToAvailable(p, 25);
        assertEquals(3, SkillAPI.getEarned(p, points));
        assertEquals(0, SkillAPI.getProgress(p, points), 1e-9);
        assertEquals(40, SkillAPI.progressNeeded(p.client, points));
        assertEquals(0, SkillAPI.getProgress(p, id("test:closed")));
    }

    @Test
    void theTickUnlocksAchievedNodesAndRollsAwakenNodesOnce() {
        SkillAPI.registerChance(id("test:luck"), p -> luck);
        // achieved is not a root and is unlocked by its level 3 condition; awakened is a root with
        // an awaken chance and a cost of 1 point.
        SkillTree tree = tree("tick", "{'points': 'test:tick', 'skills': {"
                + "'achieved': {'achieved_when': [{'type': 'level', 'level': 3}], 'rewards': [{'type': 'attribute',"
                + "  'attribute': 'minecraft:generic.max_health', 'amount': 1}]},"
                + "'awakened': {'root': true, 'awaken': {'chance': 'test:luck'}, 'cost': {'points': 1}}}}");
        ServerPlayer unlucky = player("Tick1");
        SkillAPI.addPoints(unlucky, id("test:tick"), 1);
        luck = 0;
        // With luck 0 the roll misses, yet it is marked as rolled.
        SERVER.tick(20);
        assertTrue(SkillAPI.isRolled(unlucky, tree.id(), "awakened"));
        assertFalse(SkillAPI.isUnlocked(unlucky, tree, tree.skills().get("achieved")));

        // Raising the level and the luck: Tick1 already rolled, so it is not rolled again and
        // keeps its point, while Tick2's first roll hits and spends its point.
        unlucky.setExperienceLevels(3);
        luck = 1;
        ServerPlayer lucky = player("Tick2");
        SkillAPI.addPoints(lucky, id("test:tick"), 1);
        SERVER.tick(20);
        assertTrue(SkillAPI.isUnlocked(unlucky, tree, tree.skills().get("achieved")));
        assertTrue(healthModifier(unlucky, "test:tick/achieved/0"));
        assertFalse(SkillAPI.isUnlocked(unlucky, tree, tree.skills().get("awakened")));
        assertEquals(1, SkillAPI.getPoints(unlucky, id("test:tick")));
        assertTrue(SkillAPI.isUnlocked(lucky, tree, tree.skills().get("awakened")));
        assertEquals(0, SkillAPI.getPoints(lucky, id("test:tick")));
    }
}
