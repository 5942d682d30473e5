// Stand-in for the host: a loaded chunk of 24 sections from y = -64.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A chunk with its level and position. */
public final class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[24];

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    /** The section that holds this y. */
    public int getSectionIndex(int y) {
        return (y + 64) >> 4;
    }

    /** The y of the highest non-air block of the column, or -65 where there is none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Scans down from y = 319 on every call and ignores type; unlike Minecraft, x and z must
        // already be 0 to 15, as no & 15 is applied.
        for (int y = -64 + sections.length * 16 - 1; y >= -64; y--) {
            if (!sections[getSectionIndex(y)].getBlockState(x, y & 15, z).isAir()) return y;
        }
        return -65;
    }

    /** Sets a block by its coordinates in this chunk. */
    public void setBlockState(int x, int y, int z, BlockState state) {
        sections[getSectionIndex(y)].setBlockState(x, y & 15, z, state);
    }
}
