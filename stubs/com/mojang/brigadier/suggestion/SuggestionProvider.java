// Stand-in for Brigadier's SuggestionProvider (Brigadier is not served here): completions for an argument.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.concurrent.CompletableFuture;

@FunctionalInterface
public interface SuggestionProvider<S> {

    /** The completions of {@code builder}'s remaining text. */
    CompletableFuture<List<String>> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;
}
