package crlx.webmap;

/**
 * The pure decisions of the mod.
 */
public final class Rules {
    private Rules() {
    }

    /** Only chunks within these limits are sent. */
    public static boolean inRange(int chunkX, int chunkZ) {
        // Both bounds are inclusive: 4096 chunks on each axis, centred just below zero.
        return chunkX >= -2048 && chunkX <= 2047 && chunkZ >= -2048 && chunkZ <= 2047;
    }

    /** True when the server address belongs to 6b6t. */
    public static boolean isSixBSixT(String address) {
        // Matches anywhere in the string, so any address containing it counts; null is false.
        return address != null && address.contains("6b6t.org");
    }
    /**
     * Fluids and surface snow always paint their own colour.
     */
    public static boolean alwaysVisible(String path) {
        return path.equals("water") || path.equals("lava") || path.equals("snow");
    }

    /**
     * Beds and glass never paint.
     */
    public static boolean neverVisible(String path) {
        // "glass" with no underscore also matches plain glass and any id ending in it.
        return path.endsWith("_bed") || path.endsWith("glass");
    }

    /**
     * True when a shape covers more than three quarters of the block on both axes.
     */
    public static boolean wideEnough(double sizeX, double sizeZ) {
        // Strictly greater: exactly 0.75 on either axis is not wide enough.
        return sizeX > 0.75 && sizeZ > 0.75;
    }

    /** Radius of the periodic re-scan around the player. */
    public static final int RESCAN_RADIUS = 8;

    /** How often the re-scan starts, in ticks. */
    public static final int RESCAN_TICKS = 60 * 20;
}
