package crlx.webmap;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;

/** Starts the mod as the host's launcher does, plays lines and reads what they print. */
final class Host {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    private Host() {
    }

    /** Points the mod at the site and starts it with no saved settings. */
    static void start(String site) throws Exception {
        System.setProperty("webmap.site", site);
        Files.deleteIfExists(Path.of("config", "webmap.json"));
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        Main.start();
    }

    /** Everything printed since the start. */
    static String printed() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Plays the lines and gives what they printed. */
    static String run(String... lines) throws InterruptedException {
        int from = printed().length();
        for (String line : lines) {
            Main.run(line);
        }
        return printed().substring(from);
    }

    /** Ticks and asks for the status until it fits twice in a row, for 20 s at the most; gives the last status. */
    static String await(Predicate<String> fits) throws InterruptedException {
        String status = "";
        for (int i = 0, held = 0; i < 100 && held < 2; i++) {
            Thread.sleep(200);
            Main.tick();
            status = run("/webmap status");
            held = fits.test(status) ? held + 1 : 0;
        }
        return status;
    }

    /** The waiting chunks that a status counts. */
    static int waiting(String status) {
        Matcher m = Pattern.compile("waiting (\\d+)").matcher(status);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }
}
