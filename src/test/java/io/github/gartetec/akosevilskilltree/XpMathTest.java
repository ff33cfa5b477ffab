/*
 * Checks XpMath against the vanilla experience curve at three levels, then drives one test player
 * through setTotal, take and give in turn, so each assertion depends on the state the previous
 * call left.
 */
package io.github.gartetec.akosevilskilltree;

import static io.github.gartetec.akosevilskilltree.TestServer.player;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class XpMathTest {

    @Test
    void takeGiveAndSetTotalFollowTheVanillaCurve() {
        assertEquals(352, XpMath.pointsForLevel(16));
        // Level 17 moves to the middle formula: 2.5·17² − 40.5·17 + 360 = 394, whereas level 16
        // still follows 16² + 6·16 = 352.
        assertEquals(394, XpMath.pointsForLevel(17));
        assertEquals(1628, XpMath.pointsForLevel(32));
        ServerPlayer p = player("Xp1");
        XpMath.setTotal(p, 400);
        assertEquals(17, p.experienceLevel);
        // 400 is 6 points past the 394 needed for level 17, and level 17 spans 5·17 − 38 = 47
        // points, so progress is 6/47.
        assertEquals(6 / 47f, p.experienceProgress, 1e-6);
        assertEquals(400, XpMath.totalPoints(p));

        XpMath.take(p, 10);
        assertEquals(240, XpMath.totalPoints(p));
        XpMath.take(p, 20);
        // Only 240 points were left, so this take ends at zero rather than a negative total.
        assertEquals(0, XpMath.totalPoints(p));
        XpMath.give(p, 32);
        assertEquals(32, p.experienceLevel);
        // 1628 equals pointsForLevel(32) above, so giving from zero lands exactly at the start of
        // level 32.
        assertEquals(1628, p.totalExperience);
    }
}
