// Stand-in for the host: the client's level, which is also its own chunk source here.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/** The level the client plays in, with its loaded chunks. */
public final class ClientLevel extends Level {
    /** Loaded chunks by their position. */
    public final Map<ChunkPos, LevelChunk> chunks = new ConcurrentHashMap<>();

    public ClientLevel(Difficulty difficulty, ResourceLocation dimension) {
        super(difficulty, dimension);
    }

    /**
     * Returns the level itself here; Minecraft returns a separate ClientChunkCache.
     */
    public ClientLevel getChunkSource() {
        return this;
    }

    /** A loaded chunk, or null; never loads one. */
    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(new ChunkPos(x, z));
    }
}
