// Stand-in for Brigadier's SuggestionsBuilder (Brigadier is not served here): collects completions of the typed rest.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {

    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    /** What has been typed of the argument so far. */
    public String getRemaining() {
        return remaining;
    }

    /** Adds one completion. */
    public SuggestionsBuilder suggest(String text) {
        result.add(text);
        return this;
    }

    /** The completions collected. */
    public CompletableFuture<List<String>> buildFuture() {
        return CompletableFuture.completedFuture(List.copyOf(result));
    }
}
