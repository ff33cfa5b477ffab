// Stand-in for Brigadier's StringArgumentType (Brigadier is not served here): a single unquoted word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {}

    /** One word of the characters Brigadier allows unquoted. */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    /** The string argument {@code name}. */
    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (!word.matches("[0-9A-Za-z_\\-.+]+")) throw new CommandSyntaxException("Invalid word '" + word + "'");
        return word;
    }
}
