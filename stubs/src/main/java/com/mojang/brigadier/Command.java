// Stand-in for the host: Brigadier's command callback, as the mod calls it.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/** Runs a command. */
@FunctionalInterface
public interface Command<S> {
    /** Runs it with its context; the result counts what it did. */
    int run(CommandContext<S> context);
}
