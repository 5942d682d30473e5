// Stand-in for the host: Fabric Loader's view of the loaded mods and the config folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** The loader; the launcher adds the mods it finds. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The game's config folder: config/ under the working folder. */
    public Path getConfigDir() {
        // Relative to the working folder and never created here, unlike Fabric Loader, which
        // resolves it under the game folder.
        return Path.of("config");
    }

    /** The loaded mod with this id. */
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Records a loaded mod with its version. */
    public void addMod(String id, String version) {
        mods.put(id, new ModContainer(new Metadata(new Version(version))));
    }

    /** A loaded mod. */
    public record ModContainer(Metadata getMetadata) {
    }

    /** What a mod says of itself. */
    public record Metadata(Version getVersion) {
    }

    /** A mod's version. */
    public record Version(String getFriendlyString) {
    }
}
