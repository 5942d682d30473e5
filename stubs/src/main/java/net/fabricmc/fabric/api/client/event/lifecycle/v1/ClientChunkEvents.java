// Stand-in for the host: Fabric API's client chunk events.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/** Chunks that the server sends to the client. */
public final class ClientChunkEvents {
    private ClientChunkEvents() {
    }

    /** Fired when a chunk has loaded. */
    public static final Event<Load> CHUNK_LOAD = new Event<>();

    /** Listens for loaded chunks. */
    @FunctionalInterface
    public interface Load {
        void onChunkLoad(ClientLevel level, LevelChunk chunk);
    }
}
