/*
 * Drives the /skilltree commands through the shared test server and checks, for each one, the
 * number it returns, the line it prints and the player data it changes. The first test runs
 * points, unlock, reset and level on a player, then the failure returns for an unknown tree, an
 * unknown skill and an entity nothing holds. The second registers a Holder so that an entity that
 * is not a player can keep points and have its trees reset.
 */
package io.github.gartetec.akosevilskilltree;

import static io.github.gartetec.akosevilskilltree.TestServer.SERVER;
import static io.github.gartetec.akosevilskilltree.TestServer.healthModifier;
import static io.github.gartetec.akosevilskilltree.TestServer.id;
import static io.github.gartetec.akosevilskilltree.TestServer.player;
import static io.github.gartetec.akosevilskilltree.TestServer.told;
import static io.github.gartetec.akosevilskilltree.TestServer.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class CommandsTest {

    private static final ResourceLocation POINTS = id("test:cmd_points");

    @Test
    void skilltreeCommandsAndTheirFailures() {
        // The single root costs 2 points and grants 1 max health; the reward's modifier id is tree
        // id, skill name and reward index, which is what healthModifier looks for below.
        SkillTree tree = tree("cmd", "{'points': 'test:cmd_points', 'skills': {'s': {'root': true, 'cost': {'points': 2},"
                + " 'rewards': [{'type': 'attribute', 'attribute': 'minecraft:generic.max_health', 'amount': 1}]}}}");
        ServerPlayer p = player("Cmd1");
        // A command that succeeds returns 1, and the leading slash is optional, as the unlock
        // command below shows.
        assertEquals(1, SERVER.run("skilltree points Cmd1 test:cmd_points 5"));
        assertTrue(told("Cmd1 now has 5 test:cmd_points"));

        assertEquals(1, SERVER.run("/skilltree unlock Cmd1 test:cmd s"));
        assertTrue(SkillAPI.isUnlocked(p, tree, tree.skills().get("s")));
        assertTrue(healthModifier(p, "test:cmd/s/0"));
        // The unlock command leaves the 5 points untouched, yet reset below refunds the 2-point
        // cost, so the player ends with 7.
        assertEquals(5, SkillAPI.getPoints(p, POINTS));

        assertEquals(1, SERVER.run("skilltree reset Cmd1 test:cmd"));
        assertFalse(SkillAPI.isUnlocked(p, tree, tree.skills().get("s")));
        assertFalse(healthModifier(p, "test:cmd/s/0"));
        assertEquals(7, SkillAPI.getPoints(p, POINTS));

        // Setting level 3 adds 3 points, 7 + 3 = 10, and the query form without a number returns
        // the level itself as the command result.
        assertEquals(1, SERVER.run("skilltree level Cmd1 test:cmd 3"));
        assertTrue(told("Set test:cmd to level 3 for Cmd1 (+3 points)"));
        assertEquals(10, SkillAPI.getPoints(p, POINTS));
        assertEquals(3, SERVER.run("skilltree level Cmd1 test:cmd"));
        assertTrue(told("test:cmd is level 3 for Cmd1"));

        // Every failure returns 0 and prints its reason instead of throwing.
        assertEquals(0, SERVER.run("skilltree reset Cmd1 test:nope"));
        assertEquals(0, SERVER.run("skilltree level Cmd1 test:nope"));
        assertTrue(told("No such skill tree."));
        assertEquals(0, SERVER.run("skilltree unlock Cmd1 test:cmd nope"));
        assertTrue(told("No such skill."));
        // No holder claims a zombie, so both points and level fail for it.
        SERVER.addEntity("Zombie");
        assertEquals(0, SERVER.run("skilltree points Zombie test:cmd_points 1"));
        assertTrue(told("Zombie has no skill trees."));
        assertEquals(0, SERVER.run("skilltree level Zombie test:cmd"));
    }

    @Test
    void aRegisteredHolderKeepsANonPlayerEntitysTrees() {
        tree("held", "{'skills': {'s': {'root': true}}}");
        Map<ResourceLocation, Integer> points = new HashMap<>();
        // The holder claims only entities named Golem, keeps their points in the local map and
        // refuses every unlock, which is why the unlock command below returns 0.
        SkillTreeCommands.registerHolder(new SkillTreeCommands.Holder() {
            @Override public boolean holds(Entity entity) { return entity.getName().getString().equals("Golem"); }
            @Override public int points(Entity entity, ResourceLocation currency) { return points.getOrDefault(currency, 0); }
            @Override public void addPoints(Entity entity, ResourceLocation currency, int amount) { points.merge(currency, amount, Integer::sum); }
            @Override public void reset(Entity entity, SkillTree tree) { points.clear(); }
            @Override public boolean unlock(Entity entity, SkillTree tree, SkillNode node) { return false; }
        });
        SERVER.addEntity("Golem");
        // The currency test:golem has no tree file; the holder's addPoints still receives the 4.
        assertEquals(1, SERVER.run("skilltree points Golem test:golem 4"));
        assertTrue(told("Golem now has 4 test:golem"));
        assertEquals(0, SERVER.run("skilltree unlock Golem test:held s"));
        assertTrue(told("Golem can't use that tree."));
        assertEquals(1, SERVER.run("skilltree reset Golem test:held"));
        assertTrue(points.isEmpty());
    }
}
