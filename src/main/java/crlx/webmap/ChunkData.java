package crlx.webmap;

/** Terrain of one chunk: the surface block and its height, per column. */
public final class ChunkData {
    public static final int COLUMNS = 16 * 16;

    public final int x;
    public final int z;
    /** Surface block id per column, in rows of 16. */
    public final String[] blocks = new String[COLUMNS];
    /** Surface height per column. */
    public final short[] heights = new short[COLUMNS];

    public ChunkData(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public long key() {
        return key(x, z);
    }

    public static long key(int x, int z) {
        // x fills the high 32 bits and z the low 32; z is masked so a negative z does not
        // sign-extend over x. x = 1, z = -1 gives 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /**
     * Checksum of everything this chunk contributes to the map, so a re-scan can tell
     * a chunk that is unchanged from one that really changed.
     */
    public long hash() {
        // Every column must have a block id set, since each one is hashed.
        long h = 0xCBF29CE484222325L; // fnv-1a offset basis, signed
        for (int i = 0; i < COLUMNS; i++) {
            h = (h ^ blocks[i].hashCode()) * 0x100000001B3L;
            // Height goes in as a separate step so that the same block at another height gives
            // another hash.
            h = (h ^ heights[i]) * 0x100000001B3L;
        }
        return h;
    }
}
