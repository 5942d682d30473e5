// Stand-in for the host: a level, with its difficulty and dimension.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;

/** A level. */
public class Level {
    public static final ResourceLocation OVERWORLD = new ResourceLocation("overworld");

    private final Difficulty difficulty;
    private final ResourceLocation dimension;

    public Level(Difficulty difficulty, ResourceLocation dimension) {
        this.difficulty = difficulty;
        // A ResourceLocation here, not Minecraft's ResourceKey; an equal name becomes OVERWORLD
        // itself, so == comparisons match.
        this.dimension = dimension.equals(OVERWORLD) ? OVERWORLD : dimension;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public ResourceLocation dimension() {
        return dimension;
    }
}
