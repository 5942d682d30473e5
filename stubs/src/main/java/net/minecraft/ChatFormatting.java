// Stand-in for the host: Minecraft's chat colours, as the mod uses them.
package net.minecraft;

/** A chat colour. */
public enum ChatFormatting {
    /**
     * Only GREEN exists here; Minecraft defines many more colours and formats.
     */
    GREEN
}
