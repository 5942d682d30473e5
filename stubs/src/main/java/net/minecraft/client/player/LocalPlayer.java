// Stand-in for the host: the player on this client, whose chat prints on standard output.
package net.minecraft.client.player;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

/** The player: a name and a block position. */
public final class LocalPlayer {
    private final String name;
    public volatile int x;
    public volatile int z;

    public LocalPlayer(String name) {
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public int getBlockX() {
        return x;
    }

    public int getBlockZ() {
        return z;
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(x >> 4, z >> 4);
    }

    /** Shows a message in chat. */
    public void sendSystemMessage(Component message) {
        // Prints to standard output here instead of adding the message to the chat screen.
        Main.chat(message);
    }
}
