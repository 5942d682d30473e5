// Stand-in for the host: a block, known by its registry path, with a collision box made from that name.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block; one object for each name. */
public final class Block {
    private static final Map<String, Block> BY_NAME = new ConcurrentHashMap<>();
    /** Blocks one walks through. */
    private static final Set<String> NO_BOX = Set.of("air", "water", "lava", "short_grass", "tall_grass",
            "fern", "dandelion", "poppy", "torch", "wall_torch");

    public final ResourceLocation key;
    private final BlockState state;

    private Block(String path) {
        key = new ResourceLocation(path);
        // Boxes come from the name alone, with no connections: fences, walls and panes are a post
        // from 0.375 to 0.625 on both axes.
        VoxelShape box = NO_BOX.contains(path) ? VoxelShape.EMPTY
                : path.endsWith("_fence") || path.endsWith("_wall") || path.endsWith("_pane")
                ? new VoxelShape(0.375, 0.625) : new VoxelShape(0, 1);
        state = new BlockState(this, box);
    }

    /** The block with this registry path. */
    public static Block byName(String path) {
        return BY_NAME.computeIfAbsent(path, Block::new);
    }

    public BlockState defaultBlockState() {
        return state;
    }
}
