// Stand-in for Brigadier's CommandDispatcher (Brigadier is not served here): walks the registered command tree
// word by word, honours requirements, and runs the command of the node the input ends at.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /** Adds a top-level command. */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    /** Parses {@code input} and runs it as {@code source}; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> options = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> option : options) {
                if (!option.getRequirement().test(source)) continue;
                try {
                    Object value = option.parse(word);
                    if (value == null) continue;
                    if (option instanceof RequiredArgumentBuilder<?, ?> argument) arguments.put(argument.getName(), value);
                    next = option;
                    break;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) {
                if (error != null) throw error;
                throw new CommandSyntaxException(node == null
                        ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command");
            }
            node = next;
            options = node.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
