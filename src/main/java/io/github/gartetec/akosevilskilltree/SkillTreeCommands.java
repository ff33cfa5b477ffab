/*
 * Registers the /skilltree admin command with four branches: points, reset, unlock and level. Each
 * handler first resolves its target entity. Players are served through SkillAPI and their
 * SkillStorage. Any other entity goes to the first registered Holder that claims it, and an entity
 * that no holder claims gets a failure message. Tree names, currency names and skill names are
 * suggested from the server-side trees in SkillTreeManager. Handlers return 1 on success and 0 on
 * failure, except the level query, which returns the level itself.
 */
package io.github.gartetec.akosevilskilltree;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

public final class SkillTreeCommands {

    private SkillTreeCommands() {}

    // Storage strategies for non-player entities, registered via registerHolder().
    private final static List<Holder> HOLDERS = new ArrayList<>();

    /** Compat hook: a custom entity-storage strategy registers here. */
    public static void registerHolder(Holder holder) {
        // Holders are appended and never removed. Because holderOf returns the first match, an
        // earlier registration wins when two holders claim the same entity.
        HOLDERS.add(holder);
    }

    /**
     * A linear scan in registration order. It returns null when no holder claims the entity, and
     * every caller turns that into notHeld.
     */
    @Nullable
    private static Holder holderOf(Entity e) {
        for (Holder h : HOLDERS) {
            if (h.holds(e)) {
                return h;
            }
        }
        return null;
    }

    /**
     * Only subscribes a listener. The command tree itself is built each time RegisterCommandsEvent
     * fires, using that event's dispatcher.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> register(event.getDispatcher()));
    }

    /**
     * The "target" argument is declared as a single entity. If the selector matches nothing,
     * getEntity throws CommandSyntaxException, and Brigadier reports it to the sender before any
     * handler logic runs.
     */
    private static Entity target(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return EntityArgument.getEntity(ctx, "target");
    }

    /**
     * Returning 0 makes Brigadier count the run as failed, which matters to callers that read the
     * result, such as execute store.
     */
    private static int notHeld(CommandContext<CommandSourceStack> ctx, Entity e) {
        ctx.getSource().sendFailure(Component.literal(e.getName().getString() + " has no skill trees."));
        return 0;
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every branch needs gamemaster permission. The target kind also differs by branch:
        // points, reset and unlock accept any entity and fall back to Holders, while level accepts
        // only players.
        dispatcher.register(Commands.literal("skilltree")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))

                .then(Commands.literal("points")
                        .then(Commands.argument("target", EntityArgument.entity())
                                .then(Commands.argument("currency", ResourceLocationArgument.id())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggestResource(
                                                SkillTreeManager.serverTrees().stream().map(SkillTree::pointsId).distinct(), b))
                                        .then(Commands.argument("amount", IntegerArgumentType.integer())
                                                // Routes to the player's storage or the entity's holder.
                                                .executes(ctx -> {
                                                    // The currency is not checked against any tree. Any
                                                    // id is accepted, and the suggestions only list the
                                                    // distinct pointsIds of loaded trees. The amount is
                                                    // unbounded, so negative values reach addPoints
                                                    // unchanged.
                                                    Entity e = target(ctx);
                                                    ResourceLocation currency = ResourceLocationArgument.getId(ctx, "currency");
                                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                                    int now;
                                                    if (e instanceof ServerPlayer p) {
                                                        SkillAPI.addPoints(p, currency, amount);
                                                        // The balance is read back after adding, so the
                                                        // message shows the resulting total. For example, 10
                                                        // points plus an amount of 5 reports "now has 15".
                                                        now = SkillAPI.getPoints(p, currency);
                                                    } else {
                                                        Holder h = holderOf(e);
                                                        if (h == null) {
                                                            return notHeld(ctx, e);
                                                        }
                                                        h.addPoints(e, currency, amount);
                                                        now = h.points(e, currency);
                                                    }
                                                    // Passing true to sendSuccess also broadcasts the
                                                    // message to other operators. The query in showLevel
                                                    // passes false.
                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                            e.getName().getString() + " now has " + now + " " + currency), true);
                                                    return 1;
                                                })))))

                .then(Commands.literal("reset")
                        .then(Commands.argument("target", EntityArgument.entity())
                                .then(Commands.argument("tree", ResourceLocationArgument.id())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggestResource(
                                                SkillTreeManager.serverTrees().stream().map(SkillTree::id), b))
                                        .executes(ctx -> {
                                            Entity e = target(ctx);
                                            // Trees are looked up in the server map. An unknown
                                            // tree id fails before the target is touched.
                                            SkillTree tree = SkillTreeManager.get(ResourceLocationArgument.getId(ctx, "tree"), false);
                                            if (tree == null) {
                                                ctx.getSource().sendFailure(Component.literal("No such skill tree."));
                                                return 0;
                                            }
                                            if (e instanceof ServerPlayer p) {
                                                // Players are reset through SkillAPI. Other entities
                                                // are handed to their holder, which does its own
                                                // reset.
                                                SkillAPI.reset(p, tree);
                                            } else {
                                                Holder h = holderOf(e);
                                                if (h == null) {
                                                    return notHeld(ctx, e);
                                                }
                                                h.reset(e, tree);
                                            }
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "Reset " + tree.id() + " for " + e.getName().getString()), true);
                                            return 1;
                                        }))))

                .then(Commands.literal("unlock")
                        .then(Commands.argument("target", EntityArgument.entity())
                                .then(Commands.argument("tree", ResourceLocationArgument.id())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggestResource(
                                                SkillTreeManager.serverTrees().stream().map(SkillTree::id), b))
                                        .then(Commands.argument("skill", StringArgumentType.word())
                                                .suggests((ctx, b) -> {
                                                    // Skill names are suggested only after the tree
                                                    // argument names a loaded tree. An unknown tree
                                                    // gives an empty suggestion list.
                                                    SkillTree tree = SkillTreeManager.get(ResourceLocationArgument.getId(ctx, "tree"), false);
                                                    return SharedSuggestionProvider.suggest(
                                                            tree == null ? List.<String>of() : tree.skills().keySet(), b);
                                                })
                                                // Skips conditions and costs: sets the state and applies rewards.
                                                .executes(ctx -> {
                                                    Entity e = target(ctx);
                                                    SkillTree tree = SkillTreeManager.get(ResourceLocationArgument.getId(ctx, "tree"), false);
                                                    // An unknown tree and an unknown skill in a known
                                                    // tree both end in the same "No such skill."
                                                    // message.
                                                    SkillNode node = tree == null ? null : tree.skills().get(StringArgumentType.getString(ctx, "skill"));
                                                    if (node == null) {
                                                        ctx.getSource().sendFailure(Component.literal("No such skill."));
                                                        return 0;
                                                    }
                                                    if (e instanceof ServerPlayer p) {
                                                        // When the player has no storage, no unlock state is
                                                        // recorded, but the rewards below are still applied.
                                                        SkillStorage storage = SkillAPI.getStorage(p);
                                                        if (storage != null) {
                                                            storage.setUnlocked(tree.id(), node.id(), true);
                                                        }
                                                        // Rewards are applied every time this command runs,
                                                        // even if the node was already unlocked. Running it
                                                        // twice for the same node applies its rewards twice.
                                                        for (SkillReward r : node.rewards()) {
                                                            r.apply(p);
                                                        }
                                                    } else {
                                                        Holder h = holderOf(e);
                                                        if (h == null) {
                                                            return notHeld(ctx, e);
                                                        }
                                                        // For non-players, the holder decides both the
                                                        // unlock and any rewards. A false return is reported
                                                        // as the entity being unable to use the tree.
                                                        if (!h.unlock(e, tree, node)) {
                                                            ctx.getSource().sendFailure(Component.literal(
                                                                    e.getName().getString() + " can't use that tree."));
                                                            return 0;
                                                        }
                                                    }
                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                            "Unlocked " + node.id() + " for " + e.getName().getString()), true);
                                                    return 1;
                                                })))))

                .then(Commands.literal("level")
                        .then(Commands.argument("target", EntityArgument.player())
                                .then(Commands.argument("tree", ResourceLocationArgument.id())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggestResource(
                                                SkillTreeManager.serverTrees().stream().map(SkillTree::id), b))
                                        .executes(ctx -> showLevel(ctx))
                                        .then(Commands.argument("level", IntegerArgumentType.integer(0, 10000))
                                                .executes(ctx -> setLevel(ctx)))))));
    }

    /**
     * Reports the failure itself, so callers only need to return 0 when this gives null.
     */
    @Nullable
    private static SkillTree tree(CommandContext<CommandSourceStack> ctx) {
        SkillTree tree = SkillTreeManager.get(ResourceLocationArgument.getId(ctx, "tree"), false);
        if (tree == null) {
            ctx.getSource().sendFailure(Component.literal("No such skill tree."));
        }
        return tree;
    }

    /** Current level of the tree's currency. */
    private static int showLevel(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // Reads the earned total of the tree's currency and returns it as the command result. A
        // player at level 0 therefore gives the same result, 0, as a failed lookup.
        ServerPlayer p = EntityArgument.getPlayer(ctx, "target");
        SkillTree tree = tree(ctx);
        if (tree == null) {
            return 0;
        }
        int level = SkillAPI.getEarned(p, tree.pointsId());
        ctx.getSource().sendSuccess(() -> Component.literal(
                tree.id() + " is level " + level + " for " + p.getName().getString()), false);
        return level;
    }

    /** Set the tree's currency to an exact value, granting any points needed to hit it. */
    private static int setLevel(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // Worked example: with 3 earned and a requested level of 5, addPoints grants 2, the earned
        // total is set to 5, and the message ends with "(+2 points)". Lowering from 5 to 2 grants
        // nothing and takes no points back; only the earned total drops to 2.
        ServerPlayer p = EntityArgument.getPlayer(ctx, "target");
        SkillTree tree = tree(ctx);
        if (tree == null) {
            return 0;
        }
        int level = IntegerArgumentType.getInteger(ctx, "level");
        ResourceLocation currency = tree.pointsId();
        int before = SkillAPI.getEarned(p, currency);
        // Points are only granted when raising the level.
        if (level > before) {
            SkillAPI.addPoints(p, currency, level - before);
        }
        // This runs whether the level went up or down. It overwrites the earned total, even though
        // addPoints may already have changed it.
        SkillAPI.setEarned(p, currency, level, 0.0);
        // Called only after both the grant and setEarned, so it sees the final values.
        SkillAPI.tickAuto(p);
        ctx.getSource().sendSuccess(() -> Component.literal("Set " + tree.id() + " to level " + level
                + " for " + p.getName().getString()
                + (level > before ? " (+" + (level - before) + " points)" : "")), true);
        return 1;
    }

    /** A storage strategy for non-player entities. */
    public interface Holder {

        /**
         * Decides whether this holder claims an entity. The first holder that returns true handles
         * every command for that entity.
         */
        boolean holds(Entity entity);

        /**
         * Read right after addPoints, so it should reflect the amount just added. The result is
         * shown in the points message.
         */
        int points(Entity entity, ResourceLocation currency);

        void addPoints(Entity entity, ResourceLocation currency, int amount);

        /**
         * Only called after the tree id has resolved, so the tree is never null here.
         */
        void reset(Entity entity, SkillTree tree);

        /**
         * Return false when the entity cannot use this tree, and the command then fails. Unlike
         * the player path, the command applies no rewards itself, so the holder must do so if
         * wanted.
         */
        boolean unlock(Entity entity, SkillTree tree, SkillNode node);
    }

}
