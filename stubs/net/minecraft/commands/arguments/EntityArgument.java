// Stand-in for Minecraft's EntityArgument (Minecraft is not served here): an entity or player named by its name,
// found when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityArgument implements ArgumentType<String> {

    private EntityArgument() {}

    public static EntityArgument entity() {
        return new EntityArgument();
    }

    /**
     * Same as entity() here; Minecraft's targets one player only.
     */
    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Entity entity = context.getSource().getServer().findEntity(context.getArgument(name, String.class));
        if (entity == null) throw new CommandSyntaxException("No entity was found");
        return entity;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        if (context.getSource().getServer().findEntity(context.getArgument(name, String.class)) instanceof ServerPlayer p) {
            return p;
        }
        throw new CommandSyntaxException("No player was found");
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // Plain names only in this stub; Minecraft also accepts selectors like @p and UUIDs.
        if (!word.matches("[A-Za-z0-9_]{1,16}")) throw new CommandSyntaxException("Invalid name or UUID");
        return word;
    }
}
