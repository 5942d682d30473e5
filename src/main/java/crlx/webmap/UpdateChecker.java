/*
 * Asks the map server whether a newer mod version exists and remembers the newest one reported.
 * checkAsync sends a GET with both versions in the query; on a 200 reply it reads the JSON fields
 * "latest" and "url" and passes them to offer, which Uploader also calls with fields from its
 * replies. offer keeps a version only if it is newer than both the installed version and any
 * version already recorded. maybeShow then shows it at most once per instance, with a help-page
 * link if no download link was kept.
 */
package crlx.webmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the server whether a newer version than this one is out, for this game
 * version. A new one is shown at most once per client run.
 */
public final class UpdateChecker {
    private static final Logger LOG = LoggerFactory.getLogger("webmap");
    /**
     * The webmap.site system property overrides the default; Uploader builds its endpoints from
     * this value, and offer accepts only links under it.
     */
    static final String SITE = System.getProperty("webmap.site", "https://map.webmap.example");

    /** Shows the message together with its download link. */
    public interface Display {
        void show(String message, String url);
    }

    private final String modVersion;
    private final String mcVersion;

    private final HttpClient client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /**
     * These fields are volatile because offer writes them from HTTP reply callbacks or the upload
     * thread, while maybeShow reads them from its caller's thread.
     */
    private volatile String latest;
    private volatile String url;
    private volatile boolean shown;

    public UpdateChecker(String modVersion, String mcVersion) {
        this.modVersion = modVersion;
        this.mcVersion = mcVersion;
    }

    public void checkAsync() {
        // Both values are URL-encoded so a '+' in the mod version, as in "0.4.9+1.20", becomes %2B
        // instead of being read as a space.
        URI uri = URI.create(SITE + "/v5/version?mc=" + enc(mcVersion) + "&v=" + enc(modVersion));
        HttpRequest request = HttpRequest.newBuilder(uri)
                .timeout(Duration.ofSeconds(15))
                .header("User-Agent", "webmap/" + modVersion + " (mc " + mcVersion + ")")
                .GET()
                .build();
        client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(resp -> {
                    // Any status other than 200 is ignored and nothing is recorded.
                    if (resp.statusCode() != 200) {
                        return;
                    }
                    try {
                        JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
                        // str gives null for a missing or JSON-null key, and offer returns early
                        // on a null version.
                        offer(str(json, "latest"), str(json, "url"));
                    } catch (RuntimeException ex) {
                        LOG.debug("webmap: bad version reply", ex);
                    }
                })
                .exceptionally(ex -> {
                    // Network failures end up here and are only logged.
                    LOG.debug("webmap: version check failed: {}", ex.getMessage());
                    return null;
                });
    }

    /** Records a newer version reported by the server. */
    public void offer(String version, String downloadUrl) {
        // With modVersion "0.4.9" and nothing recorded, "0.5.0" is recorded; a second "0.5.0" is
        // then ignored because it is not newer than latest.
        if (version == null || version.isEmpty() || !Uploader.newer(version, modVersion)
                || latest != null && !Uploader.newer(version, latest)) {
            return;
        }
        latest = version;
        // The link comes from the server; it is only kept if it points to the site.
        if (downloadUrl != null && downloadUrl.startsWith(SITE + "/")) {
            // If the link fails the check, url keeps its earlier value, possibly null.
            url = downloadUrl;
        }
    }

    public String latest() {
        return latest;
    }

    public String current() {
        // Drops the build suffix, so "0.4.9+1.20" becomes "0.4.9".
        return modVersion.split("\\+")[0];
    }

    /** Shows it once per client run, in the given language. */
    public void maybeShow(String lang, Display display) {
        if (shown || latest == null) {
            return;
        }
        shown = true;
        display.show(message(lang), url != null ? url : SITE + "/help");
    }

    String message(String lang) {
        // Any language code starting with "es", such as "es_es", gets Spanish; null or anything
        // else gets English.
        if (lang != null && lang.startsWith("es")) {
            return "[webmap] Hay una versi\u00f3n nueva del mod: " + latest
                    + " (tienes " + current() + "). Pulsa aqu\u00ed para descargarla"
                    + " y sustituye el .jar antiguo de tu carpeta mods.";
        }
        return "[webmap] A new version of the mod is out: " + latest
                + " (you have " + current() + "). Click here to download it,"
                + " then replace the old .jar in your mods folder.";
    }

    private static String str(JsonObject json, String key) {
        // A value that cannot be read as a string throws, and the catch in checkAsync logs it.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
