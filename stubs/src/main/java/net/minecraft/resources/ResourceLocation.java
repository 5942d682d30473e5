// Stand-in for the host: a registry name, in the minecraft namespace.
package net.minecraft.resources;

/** A registry name by its path. */
public record ResourceLocation(String getPath) {
}
