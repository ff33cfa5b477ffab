package io.github.gartetec.akosevilskilltree;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Vanilla experience maths: converting between levels and experience points.
 */
public final class XpMath {

    private XpMath() {}

    /** Points needed to go from {@code level} to {@code level + 1}. */
    public static int pointsToNext(int level) {
        // Examples: level 0 needs 7 points, level 15 needs 37, and level 30 needs 112.
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        if (level >= 15) {
            return 37 + (level - 15) * 5;
        }
        return 7 + level * 2;
    }

    /** Total points needed to reach {@code level} from 0 — the vanilla cumulative curve. */
    public static long pointsForLevel(int level) {
        // Negative levels count as 0. Check at level 16: 256 + 96 = 352. Level 17: 722.5 - 688.5 +
        // 360 = 394, which is 352 plus pointsToNext(16) = 42.
        long l = Math.max(0, level);
        if (l <= 16) {
            return l * l + 6 * l;
        }
        if (l <= 31) {
            return (long) Math.floor(2.5 * l * l - 40.5 * l + 360);
        }
        return (long) Math.floor(4.5 * l * l - 162.5 * l + 2220);
    }

    /** The point cost of a whole number of levels. */
    public static long costOfLevels(int levels) {
        // Levels are counted from 0, not from the player's current level. Five levels always cost
        // pointsForLevel(5) = 55.
        return pointsForLevel(levels);
    }

    /** A player's total earned points, read straight from their vanilla level + progress. */
    public static long totalPoints(Player player) {
        // Progress is the fraction of the current level's span. It is scaled by that span and
        // rounded to whole points.
        return pointsForLevel(player.experienceLevel)
                + Math.round(player.experienceProgress * pointsToNext(player.experienceLevel));
    }

    /** Whether the player can afford {@code levels} worth of points (instant build bypasses). */
    public static boolean canAfford(Player player, int levels) {
        // Zero or negative levels are always affordable.
        return levels <= 0 || player.getAbilities().instabuild || totalPoints(player) >= costOfLevels(levels);
    }

    /** Takes the points worth of {@code levels} from the player. */
    public static void take(ServerPlayer player, int levels) {
        if (levels <= 0 || player.getAbilities().instabuild) {
            return;
        }
        // The total is clamped at zero, so it never goes negative even if the cost exceeds it.
        setTotal(player, Math.max(0, totalPoints(player) - costOfLevels(levels)));
    }

    /** Give points to the player. */
    public static void give(ServerPlayer player, int levels) {
        if (levels <= 0 || player.getAbilities().instabuild) {
            return;
        }
        setTotal(player, totalPoints(player) + costOfLevels(levels));
    }

    /** Sets the player's total points, splitting it back into vanilla level + progress. */
    public static void setTotal(ServerPlayer player, long total) {
        int level = 0;
        // Linear search for the highest level whose cumulative total fits. The level never goes
        // past 21863.
        while (level < 21863 && pointsForLevel(level + 1) <= total) {
            level++;
        }
        long into = total - pointsForLevel(level);
        player.setExperienceLevels(level);
        // The remainder is capped one below the level's span, so it never rolls over into the next
        // level.
        player.setExperiencePoints((int) Math.max(0, Math.min(into, pointsToNext(level) - 1)));
        // The stored total is clamped to int range, since the total here is a long.
        player.totalExperience = (int) Math.min(Integer.MAX_VALUE, total);
    }

    /** Human-readable cost of {@code levels}, in levels and raw experience. */
    public static String describe(int levels) {
        return levels + " levels' worth (" + costOfLevels(levels) + " xp)";
    }
}
