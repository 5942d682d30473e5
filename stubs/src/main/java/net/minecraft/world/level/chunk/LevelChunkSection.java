// Stand-in for the host: 16x16x16 block states of a chunk.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** One section of a chunk, air at first. */
public final class LevelChunkSection {
    private final BlockState[] states = new BlockState[16 * 16 * 16];
    private int nonAir;

    public LevelChunkSection() {
        Arrays.fill(states, Block.byName("air").defaultBlockState());
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    /** The state at these in-section coordinates. */
    public BlockState getBlockState(int x, int y, int z) {
        return states[(y << 8) | (z << 4) | x];
    }

    /** Sets the state at these in-section coordinates. */
    public void setBlockState(int x, int y, int z, BlockState state) {
        int i = (y << 8) | (z << 4) | x;
        nonAir += (state.isAir() ? 0 : 1) - (states[i].isAir() ? 0 : 1);
        states[i] = state;
    }
}
