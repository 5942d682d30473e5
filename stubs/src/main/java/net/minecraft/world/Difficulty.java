// Stand-in for the host: the game's difficulties.
package net.minecraft.world;

/** A level's difficulty. */
public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
