// Stand-in for the host: a block state, here one for each block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block in place, with its collision box. */
public final class BlockState {
    private final Block block;
    private final VoxelShape shape;

    public BlockState(Block block, VoxelShape shape) {
        this.block = block;
        this.shape = shape;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block.key.getPath().equals("air");
    }

    /** The collision box, the same at every position here. */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        // Level and pos are ignored, and each block has one state, so shapes never vary.
        return shape;
    }
}
