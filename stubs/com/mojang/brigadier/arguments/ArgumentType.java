// Stand-in for Brigadier's ArgumentType (Brigadier is not served here): parses one word of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {

    /** Parses {@code word}, or throws the error Brigadier reports for it. */
    T parse(String word) throws CommandSyntaxException;
}
