// Stand-in for Brigadier's CommandContext (Brigadier is not served here): the source and the parsed arguments.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {

    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    /** Who runs the command. */
    public S getSource() {
        return source;
    }

    /** The parsed value of the argument {@code name}. */
    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        return type.cast(value);
    }
}
