// Stand-in for the host: a block position.
package net.minecraft.core;

/** A block position. */
public class BlockPos {
    /**
     * No getters expose these here, unlike Minecraft's getX, getY and getZ.
     */
    protected int x;
    protected int y;
    protected int z;

    /** A position that can be moved. */
    public static final class MutableBlockPos extends BlockPos {
        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
