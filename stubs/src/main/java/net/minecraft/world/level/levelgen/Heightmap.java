// Stand-in for the host: the kinds of height map.
package net.minecraft.world.level.levelgen;

/** Height maps of a chunk. */
public final class Heightmap {
    private Heightmap() {
    }

    /** A kind of height map. */
    public enum Types {
        /**
         * Only WORLD_SURFACE exists here; Minecraft has more kinds.
         */
        WORLD_SURFACE
    }
}
