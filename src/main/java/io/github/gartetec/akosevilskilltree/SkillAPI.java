package io.github.gartetec.akosevilskilltree;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntToDoubleFunction;
import java.util.function.ToDoubleFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Public entry point for other mods: register chance functions and progress costs, read and write
 * player progress, and query or drive unlocks programmatically.
 *
 * <p>Methods taking a {@link ServerPlayer} change state and are server-side; the read methods
 * ({@link #isUnlocked}, {@link #requirementsMet}, …) take any {@link Player}.</p>
 */
public final class SkillAPI {

    private SkillAPI() {}

    /** A single requirement line for the Requirements tab: text + whether it is currently met. */
    public record Requirement(Component text, boolean met) {}

    // ---- chance providers -----------------------------------------------------------

    private static final Map<ResourceLocation, ToDoubleFunction<Player>> CHANCES = new ConcurrentHashMap<>();

    /** Default progress needed for one point when no cost function or formula applies. */
    public static final double PROGRESS_PER_POINT = 100.0;
    
    /** Register an in-code chance provider under {@code id}. */
    public static void registerChance(ResourceLocation id, ToDoubleFunction<Player> chance) {
        // A later registration for the same id replaces the earlier one. ConcurrentHashMap rejects
        // a null id or provider.
        CHANCES.put(id, chance);
    }

    /** @return the registered chance provider for {@code id}, or {@code null} if none. */
    @Nullable
    public static ToDoubleFunction<Player> chanceProvider(ResourceLocation id) {
        return CHANCES.get(id);
    }

    // ---- read -----------------------------------------------------------------------

    /** @return {@code true} if {@code skill} on {@code tree} has already been rolled (awakened) for this player. */
    public static boolean isRolled(Player player, ResourceLocation tree, String skill) {
        SkillStorage s = getStorage(player);
        return s != null && s.isRolled(tree, skill);
    }

    /** Server-side: mark {@code skill} as rolled so it is never rolled again. */
    public static void markRolled(ServerPlayer player, ResourceLocation tree, String skill) {
        SkillStorage s = getStorage(player);
        if (s != null) {
            s.setRolled(tree, skill);
        }
    }

    /** @return the player's {@link SkillStorage}, or {@code null} when {@code player} is null. */
    public static SkillStorage getStorage(Player player) {
        return player == null ? null : SkillStorage.of(player);
    }

    // ---- shops & currencies ---------------------------------------------------------

    /** @return the spendable points the player has of {@code currency}. */
    public static int getPoints(Player player, ResourceLocation currency) {
        SkillStorage s = getStorage(player);
        return s == null ? 0 : s.getPoints(currency);
    }

    // ---- progress -------------------------------------------------------------------

    /** Progress cost functions registered via {@link #registerProgressCost}, keyed by points id. */
    private static final Map<ResourceLocation, IntToDoubleFunction> PROGRESS_COSTS = new ConcurrentHashMap<>();

    /**
     * Register the progress cost of the points kind {@code currency}. A registered function takes
     * precedence over any tree's {@link SkillTree#progressFormula()}.
     *
     * <p>The function maps the number of points already earned to the progress needed for the
     * next one.</p>
     */
    public static void registerProgressCost(ResourceLocation currency, IntToDoubleFunction cost) {
        PROGRESS_COSTS.put(currency, cost);
    }

    /**
     * The progress cost function for {@code currency} on the given side: a registered cost function
     * if any, else the progress formula of the first tree whose {@link SkillTree#pointsId()} is
     * {@code currency} and that has one, else a flat {@link #PROGRESS_PER_POINT}.
     */
    public static IntToDoubleFunction progressCost(ResourceLocation currency, boolean client) {
        IntToDoubleFunction coded = PROGRESS_COSTS.get(currency);
        // A registered cost function always wins over any tree formula.
        if (coded != null) return coded;
        for (SkillTree tree : client ? SkillTreeManager.clientTrees() : SkillTreeManager.serverTrees()) {
            if (!tree.pointsId().equals(currency)) continue;
            Formula f = tree.progressFormula();
            // Trees with this currency but no formula are skipped, so a later tree's formula can
            // still apply. Tree order decides which formula wins.
            if (f != null) return f::cost;
        }
        return n -> PROGRESS_PER_POINT;
    }

    /**
     * The progress needed for the player's next point of {@code currency}, based on how many they
     * have earned so far. Floored at 1.
     */
    public static double progressNeeded(Player player, ResourceLocation currency) {
        SkillStorage s = getStorage(player);
        int n = s == null ? 0 : s.getEarned(currency);
        // The floor keeps the cost positive: a formula returning 0 or -5 yields 1. player must be
        // non-null here even though a null storage is tolerated.
        return Math.max(1, progressCost(currency, player.level().isClientSide()).applyAsDouble(n));
    }

    /**
     * How many points of {@code currency} the player has ever earned, as opposed to
     * {@link #getPoints} (what they can still spend).
     */
    public static int getEarned(Player player, ResourceLocation currency) {
        SkillStorage s = getStorage(player);
        return s == null ? 0 : s.getEarned(currency);
    }

    /**
     * Server-side: set the earned count and current progress of {@code currency} directly, then
     * sync the player's storage.
     */
    public static void setEarned(ServerPlayer player, ResourceLocation currency, int earned, double progress) {
        SkillStorage s = getStorage(player);
        if (s == null) return;
        s.setEarned(currency, earned);
        // Progress is stored as given, not converted into points against the progress cost.
        s.setProgress(currency, progress);
        SkillStorage.sync(player);
    }

    /** @return the current progress toward the next point of {@code currency}. */
    public static double getProgress(Player player, ResourceLocation currency) {
        SkillStorage s = getStorage(player);
        return s == null ? 0 : s.getProgress(currency);
    }

    /**
     * Add progress of {@code currency}, converting it into points by the currency's progress cost.
     * Non-positive amounts are ignored.
     *
     * @return the value reported by {@link SkillStorage#addProgress}.
     */
    public static int addProgress(ServerPlayer player, ResourceLocation currency, double amount) {
        SkillStorage s = getStorage(player);
        if (s == null || amount <= 0) return 0;
        // false selects the server tree list for the formula lookup.
        return s.addProgress(currency, amount, progressCost(currency, false));
    }

    /** Add progress once to each points kind of the trees available to {@code player}. */
    public static void addProgressToAvailable(ServerPlayer player, double amount) {
        if (amount <= 0) return;
        Set<ResourceLocation> credited = new HashSet<>();
        for (SkillTree tree : SkillTreeManager.serverTrees()) {
            // Set.add returns false for a repeated points id, so trees sharing a currency credit
            // it once. The availability check comes first, so an unavailable tree does not use up
            // the currency for a later available one.
            if (tree.isAvailable(player) && credited.add(tree.pointsId())) addProgress(player, tree.pointsId(), amount);
        }
    }

    /** Grant (or take, if negative) {@code amount} points of {@code currency}. */
    public static void addPoints(ServerPlayer player, ResourceLocation currency, int amount) {
        SkillStorage s = getStorage(player);
        // A zero amount is skipped without a log line.
        if (s == null || amount == 0) return;
        s.addPoints(currency, amount);
        AkosEvilSkillTree.LOG.debug("{} {} {} points ({} now)",
                player.getName().getString(), amount > 0 ? "gained" : "lost", currency, s.getPoints(currency));
    }

    // ---- reachability ---------------------------------------------------------------

    public static boolean isUnlocked(Player player, SkillTree tree, SkillNode node) {
        SkillStorage s = getStorage(player);
        return s != null && s.isUnlocked(tree.id(), node.id());
    }

    /**
     * Whether the node can be reached through the graph - structural only, no condition/branch checks.
     *
     * <p>A node is reachable if ANY of its parents is unlocked - parents form an OR. Root nodes
     * (root:true or no parents) are always reachable.</p>
     */
    public static boolean isReachable(Player player, SkillTree tree, SkillNode node) {
        // Roots are reachable even when the player has no storage.
        if (node.root() || node.parents().isEmpty()) return true;
        SkillStorage s = getStorage(player);
        if (s == null) return false;
        for (String p : node.parents()) if (s.isUnlocked(tree.id(), p)) return true;
        return false;
    }

    /**
     * Whether the node should be drawn on the tree at all.
     *
     * <p>{@code hidden_until} conditions must all pass first. After that, roots and
     * {@code always_visible} nodes are always drawn; other nodes are drawn once they are unlocked,
     * or once any parent is unlocked and itself visible.</p>
     */
    public static boolean isVisible(Player player, SkillTree tree, SkillNode node) {
        // hidden_until is checked before the root and always_visible shortcuts, so it can hide
        // even root nodes.
        for (SkillCondition c : node.hiddenUntil()) if (!c.test(player)) return false;
        if (node.root() || node.parents().isEmpty() || node.alwaysVisible()) return true;
        SkillStorage s = getStorage(player);
        if (s == null) return false;
        if (s.isUnlocked(tree.id(), node.id())) return true; // an unlocked node stays visible
        for (String p : node.parents()) {
            SkillNode parent = tree.skills().get(p);
            // The recursive call only runs for an unlocked parent. That call returns at the
            // unlocked check above unless the parent's own hidden_until fails, so recursion goes
            // at most one level deep. A parent id missing from the tree counts as visible.
            if (s.isUnlocked(tree.id(), p) && (parent == null || isVisible(player, tree, parent))) return true;
        }
        return false;
    }

    // ---- requirements ---------------------------------------------------------------

    /** All unmet/met lines shown under "Requirements": parents, conditions, branch, points, XP and items. */
    public static List<Requirement> requirements(Player player, SkillTree tree, SkillNode node) {
        List<Requirement> out = new ArrayList<>();

        if (!node.root() && !node.parents().isEmpty()) {
            List<Component> names = new ArrayList<>();
            for (String p : node.parents()) {
                SkillNode parent = tree.skills().get(p);
                names.add(parent == null ? Component.literal(p) : parent.title());
            }
            // One parent keeps its own Component. Several are flattened to plain strings joined by
            // " / ".
            Component joined = names.size() == 1 ? names.get(0)
                    : Component.literal(String.join(" / ", names.stream().map(Component::getString).toList()));
            out.add(new Requirement(
                    Component.translatable("akosevilskilltree.skill.req.parent", joined),
                    isReachable(player, tree, node)));
        }

        for (SkillCondition c : node.conditions()) {
            out.add(new Requirement(c.describe(player), c.test(player)));
        }

        // Branch exclusion: once another node of the same branch is unlocked, this one is blocked.
        String branch = node.branch();
        if (branch != null) {
            // A taken branch adds a line that is never met, so requirementsMet and canUnlock fail
            // for every other node of that branch.
            SkillNode taken = branchTaken(player, tree, branch, node);
            if (taken != null) {
                out.add(new Requirement(Component.translatable(
                        "akosevilskilltree.skill.req.branch", taken.title()), false));
            }
        }

        if (node.cost().points() > 0) {
            int have = getPoints(player, tree.pointsId());
            out.add(new Requirement(Component.translatable("akosevilskilltree.skill.req.points",
                    node.cost().points(), have, tree.pointsName()), have >= node.cost().points()));
        }
        if (node.cost().xpLevels() > 0) {
            out.add(new Requirement(Component.translatable("akosevilskilltree.skill.req.xp",
                    node.cost().xpLevels(), XpMath.costOfLevels(node.cost().xpLevels()), XpMath.totalPoints(player)),
                    XpMath.canAfford(player, node.cost().xpLevels())));
        }
        for (SkillNode.ItemRequirement item : node.cost().items()) {
            int have = count(player, item);
            out.add(new Requirement(Component.translatable("akosevilskilltree.skill.req.item",
                    item.count(), item.displayName(), have), have >= item.count()));
        }
        return out;
    }

    /**
     * The node other than {@code except} that is already unlocked in {@code branch} on
     * {@code tree}, or {@code null} if there is none.
     */
    @Nullable
    public static SkillNode branchTaken(Player player, SkillTree tree, String branch, SkillNode except) {
        SkillStorage s = getStorage(player);
        if (s == null) return null;
        for (SkillNode other : tree.skills().values()) {
            if (other != except && branch.equals(other.branch()) && s.isUnlocked(tree.id(), other.id())) {
                return other;
            }
        }
        return null;
    }

    /** True if the node can be bought: not display-only, not an awaken node, and every requirement met. */
    public static boolean canUnlock(Player player, SkillTree tree, SkillNode node) {
        // Awaken nodes are never bought; tickAuto is their only unlock path.
        if (node.displayOnly() || node.awaken() != null) return false;
        return requirementsMet(player, tree, node);
    }

    /**
     * True if the node is not yet unlocked, its tree is available, and every requirement line is
     * met - regardless of whether the node can be bought directly.
     */
    public static boolean requirementsMet(Player player, SkillTree tree, SkillNode node) {
        // The unlocked check is what stops tickAuto from re-rolling and unlock from buying a node
        // twice.
        if (isUnlocked(player, tree, node) || !tree.isAvailable(player)) return false;
        for (Requirement r : requirements(player, tree, node)) if (!r.met()) return false;
        return true;
    }

    /**
     * Server-side: try to unlock. Deducts the cost (points always, XP and items unless creative),
     * then grants the rewards or — if the node has a {@code chance} and the roll fails — applies
     * its fail rewards and message. Returns whether the skill was acquired.
     */
    public static boolean unlock(ServerPlayer player, SkillTree tree, SkillNode node) {
        // Rechecked on the server, so a stale client view cannot unlock a node whose requirements
        // no longer hold.
        if (!canUnlock(player, tree, node)) {
            player.displayClientMessage(Component.translatable("akosevilskilltree.skill.cannot")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        SkillStorage s = getStorage(player);
        if (s == null) return false;

        // The cost is taken before the chance roll and is not returned on a miss.
        pay(player, s, tree, node);

        // Chance unlock: the cost is always spent. On failure the node stays locked and can be
        // tried again.
        if (node.chance() != null && player.getRandom().nextDouble() >= node.chance().get(player)) {
            miss(player, tree, node);
            return false;
        }
        grant(player, s, tree, node);
        return true;
    }

    /** Take the node's costs — XP and items are free in creative. Shared by {@link #unlock} and the awaken roll. */
    private static void pay(ServerPlayer player, SkillStorage s, SkillTree tree, SkillNode node) {
        if (node.cost().points() > 0) s.addPoints(tree.pointsId(), -node.cost().points());
        // Creative players still pay points; only XP and items are skipped.
        if (player.getAbilities().instabuild) return;
        if (node.cost().xpLevels() > 0) XpMath.take(player, node.cost().xpLevels());
        for (SkillNode.ItemRequirement item : node.cost().items()) take(player, item, item.count());
    }

    /** Mark the node unlocked and apply its rewards, announcing the acquisition. */
    private static void grant(ServerPlayer player, SkillStorage s, SkillTree tree, SkillNode node) {
        s.setUnlocked(tree.id(), node.id(), true);
        for (SkillReward r : node.rewards()) r.apply(player);
        if (node.successMessage() != null) {
            player.sendSystemMessage(node.successMessage().copy().withStyle(ChatFormatting.GOLD));
        } else {
            player.displayClientMessage(Component.translatable("akosevilskilltree.skill.unlocked", node.title())
                    .withStyle(ChatFormatting.GREEN), true);
        }
        AkosEvilSkillTree.LOG.debug("{} unlocked {}/{}", player.getName().getString(), tree.id(), node.id());
        // setUnlocked above must run first so that this node is skipped by syncGrantedNodes. Nodes
        // unlocked there are not charged.
        syncGrantedNodes(player, grantKeys(node));
    }

    /** A failed chance or awaken roll: applies the fail rewards and sends the fail message. */
    private static void miss(ServerPlayer player, SkillTree tree, SkillNode node) {
        for (SkillReward r : node.failRewards()) r.apply(player);
        player.sendSystemMessage((node.failMessage() != null
                        ? node.failMessage().copy()
                        : Component.translatable("akosevilskilltree.skill.missed", node.title()))
                .withStyle(ChatFormatting.GRAY));
        AkosEvilSkillTree.LOG.debug("{} missed the roll for {}/{}", player.getName().getString(), tree.id(), node.id());
    }

    /**
     * Auto-unlock ticker: mark {@code achieved_when} nodes unlocked, and roll each not-yet-rolled
     * {@code awaken} node once its requirements are met — on success paying its costs and
     * granting its rewards (a roll is never retried, so a miss is permanent). Run on a tick.
     */
    public static void tickAuto(ServerPlayer player) {
        SkillStorage s = getStorage(player);
        if (s == null) return;
        for (SkillTree tree : SkillTreeManager.serverTrees()) {
            if (!tree.isAvailable(player)) continue;
            for (SkillNode node : tree.skills().values()) {
                if (s.isUnlocked(tree.id(), node.id())) continue;

                if (!node.achievedWhen().isEmpty()) {
                    boolean all = true;
                    // Does not stop at the first failure, so every condition is tested on each
                    // tick.
                    for (SkillCondition c : node.achievedWhen()) if (!c.test(player)) all = false;
                    if (all) {
                        s.setUnlocked(tree.id(), node.id(), true);
                        // achieved_when unlocks ignore parents, branch and cost. They send no
                        // message and do not run syncGrantedNodes.
                        for (SkillReward r : node.rewards()) r.apply(player);
                        AkosEvilSkillTree.LOG.debug("{} achieved {}/{}", player.getName().getString(), tree.id(), node.id());
                        // An achieved node skips the awaken check for the rest of this tick.
                        continue;
                    }
                }

                // Roll only when it is actually rollable (unrolled, and requirements met), so a node
                // is rolled exactly once — never retried.
                if (node.awaken() != null && !s.isRolled(tree.id(), node.id())
                        && requirementsMet(player, tree, node)) {
                    // The node is marked rolled before the random draw, so a success, a miss or an
                    // exception inside the rewards all leave it rolled. requirementsMet already
                    // returned false for unlocked nodes and unavailable trees, so this point is
                    // reached at most once per node.
                    s.setRolled(tree.id(), node.id());
                    if (player.getRandom().nextDouble() < node.awaken().get(player)) {
                        // Awaken nodes pay only on success. A plain chance unlock in unlock pays
                        // before the roll, whatever the outcome.
                        pay(player, s, tree, node);
                        grant(player, s, tree, node);
                    } else if (!node.failRewards().isEmpty() || node.failMessage() != null) {
                        miss(player, tree, node);
                    }
                }
            }
        }
    }

    /** Small notes shown on the tooltip: a chance, an awaken roll, or a display-only marker. */
    public static List<Component> notes(Player player, SkillTree tree, SkillNode node) {
        List<Component> out = new ArrayList<>();
        boolean unlocked = isUnlocked(player, tree, node);
        if (node.chance() != null && !unlocked) {
            out.add(Component.translatable("akosevilskilltree.skill.note.chance", percent(node.chance().get(player)))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        // Rolled but still locked can only mean a missed awaken roll, which is permanent.
        if (node.awaken() != null && !unlocked) {
            if (isRolled(player, tree.id(), node.id())) {
                out.add(Component.translatable("akosevilskilltree.skill.note.not_awakened").withStyle(ChatFormatting.DARK_GRAY));
            } else {
                out.add(Component.translatable("akosevilskilltree.skill.note.awaken", percent(node.awaken().get(player)))
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        }
        if (node.displayOnly() && !unlocked) {
            out.add(Component.translatable("akosevilskilltree.skill.note.display_only").withStyle(ChatFormatting.DARK_AQUA));
        }
        return out;
    }

    /**
     * Render a 0..1 chance as a percentage for the tooltip: whole values and values of 10 or more
     * as integers ("25", "95"), other values below 10 with one decimal ("0.6").
     */
    private static String percent(double chance) {
        // Clamped to 0..1 first. Examples: 0.25 -> "25", 0.05 -> "5", 0.006 -> "0.6", 1.5 ->
        // "100".
        double p = Math.max(0, Math.min(1, chance)) * 100;
        if (p >= 10 || p == Math.floor(p)) return String.valueOf(Math.round(p));
        // String.format uses the default locale, so the decimal separator may differ between
        // locales.
        return String.format("%.1f", p);
    }

    /** The keys this node's rewards grant — {@code ability:<id>} or {@code spell:<id>}. */
    private static Set<String> grantKeys(SkillNode node) {
        Set<String> keys = new HashSet<>();
        for (SkillReward r : node.rewards()) {
            JsonObject j = r.toJson();
            // Rewards whose JSON lacks a type, or whose type is neither ability nor spell, add no
            // key.
            if (!j.has("type")) continue;
            String type = j.get("type").getAsString();
            if (type.equals("ability") && j.has("ability")) {
                keys.add("ability:" + j.get("ability").getAsString());
            } else if (type.equals("spell") && j.has("spell")) {
                keys.add("spell:" + j.get("spell").getAsString());
            }
        }
        return keys;
    }

    /**
     * Server-side: after {@code granted} keys have been given to the player, unlock every other
     * not-yet-unlocked node whose rewards consist only of those keys. Nothing is charged.
     */
    public static void syncGrantedNodes(ServerPlayer player, Set<String> granted) {
        if (granted.isEmpty()) return;
        SkillStorage s = getStorage(player);
        if (s == null) return;
        for (SkillTree tree : SkillTreeManager.serverTrees()) {
            for (SkillNode node : tree.skills().values()) {
                // Nodes without rewards must be skipped here. Their key set is empty, sizes 0 == 0
                // match, and containsAll of an empty set is always true, so every such node would
                // unlock.
                if (node.rewards().isEmpty() || s.isUnlocked(tree.id(), node.id())) continue;
                Set<String> keys = grantKeys(node);
                // keys is a set, so two rewards granting the same key also make the sizes differ.
                // Such a node is never auto-unlocked.
                if (keys.size() != node.rewards().size()) continue; // node has rewards beyond ability/spell grants
                if (granted.containsAll(keys)) {
                    s.setUnlocked(tree.id(), node.id(), true);
                    player.displayClientMessage(Component.translatable(
                            "akosevilskilltree.skill.granted_elsewhere", node.title()).withStyle(ChatFormatting.GRAY), false);
                    AkosEvilSkillTree.LOG.debug("{} auto-unlocked {}/{} (granted elsewhere)",
                            player.getName().getString(), tree.id(), node.id());
                }
            }
        }
    }

    /** Server-side: reset the player's tree (revokes rewards of every unlocked node, refunds its points). */
    public static void reset(ServerPlayer player, SkillTree tree) {
        SkillStorage s = getStorage(player);
        if (s == null) return;
        int refund = 0;
        // Iterates a snapshot, so changes to the storage during revoke cannot disturb the loop.
        for (String id : new ArrayList<>(s.getUnlocked(tree.id()))) {
            SkillNode node = tree.skills().get(id);
            // Ids no longer defined in the tree are cleared by clearTree below but are neither
            // revoked nor refunded.
            if (node == null) continue;
            for (SkillReward r : node.rewards()) r.revoke(player);
            // Only the points cost is refunded; XP and items are not. The sum includes every
            // unlocked node of the tree, also those unlocked by achieved_when or syncGrantedNodes.
            refund += node.cost().points();
        }
        s.clearTree(tree.id());
        // Points are only added back when something was refunded.
        if (refund > 0) s.addPoints(tree.pointsId(), refund);
        AkosEvilSkillTree.LOG.debug("{} reset {} (refund {})", player.getName().getString(), tree.id(), refund);
    }

    /** Re-apply the rewards of every already-unlocked node so runtime state is restored. */
    public static void reapplyRewards(ServerPlayer player) {
        SkillStorage s = getStorage(player);
        if (s == null) return;
        for (SkillTree tree : SkillTreeManager.serverTrees()) {
            for (String id : s.getUnlocked(tree.id())) {
                SkillNode node = tree.skills().get(id);
                if (node != null) for (SkillReward r : node.rewards()) r.apply(player);
            }
        }
    }

    // ---- inventory helpers ----------------------------------------------------------

    private static int count(Player player, SkillNode.ItemRequirement of) {
        int n = 0;
        // Counts the main inventory and offhand only; armor slots are ignored.
        for (ItemStack stack : player.getInventory().items) if (of.matches(stack)) n += stack.getCount();
        for (ItemStack stack : player.getInventory().offhand) if (of.matches(stack)) n += stack.getCount();
        return n;
    }

    private static void take(Player player, SkillNode.ItemRequirement of, int count) {
        int remaining = count;
        // Main inventory is drained before the offhand. With fewer matching items than count, all
        // matching ones are removed and the rest is left unpaid.
        for (ItemStack stack : player.getInventory().items) {
            if (remaining <= 0) break;
            if (!of.matches(stack)) continue;
            int t = Math.min(remaining, stack.getCount());
            stack.shrink(t);
            remaining -= t;
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (remaining <= 0) break;
            if (!of.matches(stack)) continue;
            int t = Math.min(remaining, stack.getCount());
            stack.shrink(t);
            remaining -= t;
        }
    }
}
