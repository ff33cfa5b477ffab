// Stand-in for Brigadier's RequiredArgumentBuilder (Brigadier is not served here): a named, typed argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {

    private final String name;
    private final ArgumentType<T> type;
    private SuggestionProvider<S> suggestions;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    /** Sets the completions offered for this argument. */
    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        // Kept but never read in this stub, unlike Brigadier, whose built node uses it for
        // completions.
        this.suggestions = provider;
        return this;
    }

    public String getName() {
        return name;
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    public Object parse(String word) throws CommandSyntaxException {
        return type.parse(word);
    }
}
