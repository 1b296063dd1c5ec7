// Stand-in for Brigadier (small working replacement): com.mojang.brigadier.context.CommandContext.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Needs the boxed class, so int.class fails here; Brigadier maps primitives to their
        // wrappers.
        if (!clazz.isInstance(v)) throw new IllegalArgumentException("Argument '" + name + "' is not a " + clazz);
        return clazz.cast(v);
    }
}
