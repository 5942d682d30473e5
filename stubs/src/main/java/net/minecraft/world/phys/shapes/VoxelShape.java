// Stand-in for the host: a collision box, spanning the same bounds on X and Z.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

/** A box from min to max on both horizontal axes, in block units. */
public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(0, 0);

    private final double min;
    private final double max;

    public VoxelShape(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public boolean isEmpty() {
        return max <= min;
    }

    /**
     * The same bound on every axis and a single box here, unlike Minecraft's shapes.
     */
    public double min(Direction.Axis axis) {
        return min;
    }

    public double max(Direction.Axis axis) {
        return max;
    }
}
