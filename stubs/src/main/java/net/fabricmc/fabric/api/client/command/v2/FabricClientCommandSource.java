// Stand-in for the host: Fabric API's source of a client command.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

/** Who runs a client command. */
public interface FabricClientCommandSource {
    /** Shows the command's answer in chat. */
    void sendFeedback(Component message);
}
