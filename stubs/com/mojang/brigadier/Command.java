// Stand-in for Brigadier's Command (Brigadier is not served here): what a command node runs.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {

    /** Runs the command; the result is the command's result value. */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
