// Stand-in for Minecraft's SharedSuggestionProvider (Minecraft is not served here): completions that start with
// what has been typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {

    static CompletableFuture<List<String>> suggest(Iterable<String> values, SuggestionsBuilder builder) {
        for (String value : values) if (value.startsWith(builder.getRemaining())) builder.suggest(value);
        return builder.buildFuture();
    }

    static CompletableFuture<List<String>> suggestResource(Stream<ResourceLocation> ids, SuggestionsBuilder builder) {
        return suggest(ids.map(ResourceLocation::toString).toList(), builder);
    }
}
