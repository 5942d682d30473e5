// Stand-in for the host: Brigadier's command context, holding only its source.
package com.mojang.brigadier.context;

/** What a running command sees. */
public final class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    /** Who runs the command. */
    public S getSource() {
        return source;
    }
}
