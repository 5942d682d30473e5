package crlx.webmap;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's settings, kept as {@code webmap.json} in the loader's config folder.
 */
public final class Settings {
    private static final Logger LOG = LoggerFactory.getLogger("webmap");
    private static final Gson GSON = new Gson();

    /** Whether chunks are uploaded. */
    public boolean enabled = true;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("webmap.json");
    }

    /** Reads the settings; the defaults when the file is missing or unreadable. */
    public static Settings load() {
        try (Reader in = Files.newBufferedReader(file())) {
            Settings settings = GSON.fromJson(in, Settings.class);
            return settings != null ? settings : new Settings();
        } catch (IOException | RuntimeException ex) {
            return new Settings();
        }
    }

    /** Writes the settings, creating the config folder. */
    public void save() {
        try {
            Files.createDirectories(file().getParent());
            try (Writer out = Files.newBufferedWriter(file())) {
                GSON.toJson(this, out);
            }
        } catch (IOException ex) {
            LOG.warn("webmap: settings not saved: {}", ex.getMessage());
        }
    }

    /** The friendly version of the loaded mod with this id, or "unknown". */
    public static String modVersion(String id) {
        return FabricLoader.getInstance().getModContainer(id)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }
}
