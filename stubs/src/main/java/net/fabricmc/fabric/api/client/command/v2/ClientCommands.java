// Stand-in for the host: Fabric API's builders of client commands.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/** Builders of client commands. */
public final class ClientCommands {
    private ClientCommands() {
    }

    /** A command word. */
    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }
}
