/*
 * Covers the datapack loader, client sync and persistence. A bad tree file is logged and skipped
 * while good ones load, and a reload reads edits into both the server and the client copies. The
 * client's copy of the player data follows the server's after each change. Storage comes back the
 * same after an NBT round trip, and rewards are applied again on login and respawn. nbt() compares
 * two storages by their serialized text.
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
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class LoadingAndSyncTest {

    /**
     * One root with a max-health reward, so the modifier shows whether its reward is in force.
     */
    private static final String KEPT = "{'title': 'Kept', 'points': 'test:kept', 'skills': {'s': {'root': true,"
            + " 'rewards': [{'type': 'attribute', 'attribute': 'minecraft:generic.max_health', 'amount': 1}]}}}";

    @Test
    void goodTreesLoadBadOnesAreLoggedAndSkippedAndReloadReadsEdits() throws Exception {
        // System.err is swapped to capture the loader's log and put back in finally, and the
        // broken file is deleted so that it no longer sits in the shared pack for later reloads.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        // The unknown condition type makes this tree bad; the tree() call below runs the reload
        // that reads both files.
        Path broken = write("broken", "{'conditions': [{'type': 'no_such_type'}]}");
        try {
            tree("edited", "{'title': 'Before'}");
        } finally {
            System.setErr(err);
            Files.delete(broken);
        }
        // A bad tree is absent rather than partly loaded.
        assertNull(SkillTreeManager.get(id("test:broken"), false));
        assertTrue(log.toString().contains("Bad skill tree test:broken"), log.toString());
        assertEquals("Before", SkillTreeManager.get(id("test:edited"), false).title().getString());

        write("edited", "{'title': 'After'}");
        // The reload command reads the edit; passing true asks for the client's copy, which must
        // change too.
        SERVER.run("reload");
        assertEquals("After", SkillTreeManager.get(id("test:edited"), false).title().getString());
        assertEquals("After", SkillTreeManager.get(id("test:edited"), true).title().getString());
    }

    @Test
    void clientHoldsTheTreesAndFollowsThePlayerData() {
        SkillTree tree = tree("synced", "{'points': 'test:synced', 'skills': {'s': {'root': true}}}");
        ServerPlayer p = player("Sync1");
        // true selects the client-side copy of the tree.
        assertEquals(tree.json(), SkillTreeManager.get(tree.id(), true).json());
        // p.client is the client player paired with p; its storage must match the server's from
        // login on.
        assertEquals(nbt(p), nbt(p.client));

        SkillAPI.addPoints(p, id("test:synced"), 4);
        SkillAPI.unlock(p, tree, tree.skills().get("s"));
        // The client sees the new points and unlock without any sync call in the test.
        assertEquals(4, SkillAPI.getPoints(p.client, id("test:synced")));
        assertTrue(SkillAPI.isUnlocked(p.client, tree, tree.skills().get("s")));
        assertEquals(nbt(p), nbt(p.client));
    }

    @Test
    void dataSurvivesSerializationAndRewardsComeBackOnLoginAndRespawn() {
        SkillTree tree = tree("kept", KEPT);
        ServerPlayer p = player("Kept1");
        // Progress, an unlock and a rolled mark give the round trip each of these kinds of data to
        // carry.
        SkillAPI.addProgress(p, id("test:kept"), 250);
        SkillAPI.unlock(p, tree, tree.skills().get("s"));
        SkillAPI.markRolled(p, tree.id(), "s");
        SkillStorage copy = new SkillStorage();
        copy.deserializeNBT(p.registryAccess(), SkillStorage.of(p).serializeNBT(p.registryAccess()));
        assertEquals(nbt(p), copy.serializeNBT(p.registryAccess()).toString());

        // reset removes the reward; setUnlocked then marks s in storage alone, without applying
        // the reward, so the modifier stays absent until the login event applies it again.
        SkillAPI.reset(p, tree);
        SkillStorage.of(p).setUnlocked(tree.id(), "s", true);
        assertFalse(healthModifier(p, "test:kept/s/0"));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertTrue(healthModifier(p, "test:kept/s/0"));

        // Respawning yields a new player object, which must keep both the modifier and the same
        // stored data.
        ServerPlayer respawned = SERVER.respawn(p);
        assertTrue(healthModifier(respawned, "test:kept/s/0"));
        assertEquals(nbt(p), nbt(respawned));
    }

    private static String nbt(Player player) {
        return SkillStorage.of(player).serializeNBT(player.registryAccess()).toString();
    }
}
