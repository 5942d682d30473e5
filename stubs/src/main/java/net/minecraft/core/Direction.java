// Stand-in for the host: directions, with only the axes the mod measures.
package net.minecraft.core;

/** Directions in the world. */
public final class Direction {
    private Direction() {
    }

    /** A horizontal axis. */
    public enum Axis {
        /**
         * No Y axis here, unlike Minecraft.
         */
        X, Z
    }
}
