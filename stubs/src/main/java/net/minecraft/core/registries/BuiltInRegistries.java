// Stand-in for the host: the block registry, naming each block by its registry path.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** The game's registries. */
public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    public static final Blocks BLOCK = new Blocks();

    /** The block registry. */
    public static final class Blocks {
        /** The registry name of a block. */
        public ResourceLocation getKey(Block block) {
            // Any name ever passed to Block.byName counts as registered here.
            return block.key;
        }
    }
}
