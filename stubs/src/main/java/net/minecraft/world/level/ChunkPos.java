// Stand-in for the host: a chunk position.
package net.minecraft.world.level;

/** A chunk position. */
public record ChunkPos(int x, int z) {
    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }
}
