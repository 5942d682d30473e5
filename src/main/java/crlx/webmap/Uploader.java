package crlx.webmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the scanned chunks to the map in batches, and pings the server with the
 * player's position.
 */
public final class Uploader {
    private static final Logger LOG = LoggerFactory.getLogger("webmap");
    private static final URI URL = URI.create(UpdateChecker.SITE + "/v5/chunks");
    private static final URI PING_URL = URI.create(UpdateChecker.SITE + "/v5/ping");
    /**
     * A full batch of 64 triggers an early flush; smaller batches wait for the 2 s timer.
     */
    private static final int BATCH_MAX = 64;
    private static final long FLUSH_MS = 2000;
    private static final int RETRIES = 3;
    /** Interval between pings after one went through, even while standing still. */
    private static final long PING_MS = 60_000;
    /** Delay before trying again after a failed ping. */
    private static final long PING_RETRY_MS = 10_000;
    /** How long an OK ping for the same player is trusted before chunks are sent. */
    private static final long PING_VALID_MS = 100_000;
    /** Cap on the chunks that wait while no ping went through. */
    private static final int MAX_WAITING = 4096;

    private final HttpClient client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "webmap-upload");
        t.setDaemon(true);
        return t;
    });

    private final String modVersion;
    private final String mcVersion;
    private final Consumer<String> notify;
    private final Object lock = new Object();
    /**
     * Replaced, not trimmed, under lock; flush and dropExcess copy out and swap in a new list.
     */
    private List<ChunkData> batch = new ArrayList<>();

    /** Kept so the chunks go with the right player and position. */
    private volatile String player = "";
    private volatile int playerX;
    private volatile int playerZ;

    /** Paused until this time after an overload. */
    private volatile long pausedUntil;

    private final UpdateChecker updates;

    /** Player is in a world; pings are only sent then. */
    private volatile boolean playing;
    private volatile long nextPing;
    private volatile boolean pinging;
    /** Time and player name of the last OK ping. */
    private volatile long pingedAt;
    private volatile String pingedAs = "";

    public final AtomicLong sent = new AtomicLong();
    public final AtomicLong accepted = new AtomicLong();
    public final AtomicLong rejected = new AtomicLong();
    public final AtomicLong failed = new AtomicLong();
    public volatile String lastError = "";

    public Uploader(String modVersion, String mcVersion, Consumer<String> notify,
                    UpdateChecker updates) {
        this.modVersion = modVersion;
        this.mcVersion = mcVersion;
        this.updates = updates;
        this.notify = notify;
        // Both tasks share one scheduler thread, so flush, pingIfDue and dropExcess never run at
        // the same time as each other.
        scheduler.scheduleWithFixedDelay(this::flush, FLUSH_MS, FLUSH_MS, TimeUnit.MILLISECONDS);
        scheduler.scheduleWithFixedDelay(this::pingIfDue, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    public void setPlayer(String player, int x, int z) {
        if (!player.equals(this.player)) {
            // Chunks then wait, because pinged() needs a good ping under the new name.
            nextPing = 0; // a new name to announce
        }
        this.player = player;
        this.playerX = x;
        this.playerZ = z;
    }

    public void setPlaying(boolean playing) {
        if (!playing) {
            nextPing = 0; // one right away when it joins again
        }
        this.playing = playing;
    }

    /** How the connection is doing. */
    public String pingStatus() {
        long at = pingedAt;
        if (at == 0) {
            return "no ping yet";
        }
        return "ping " + (System.currentTimeMillis() - at) / 1000 + " s ago";
    }

    /** Chunks waiting to be sent; climbs when no ping goes through. */
    public int queued() {
        synchronized (lock) {
            return batch.size();
        }
    }

    public void submit(ChunkData chunk) {
        boolean full;
        synchronized (lock) {
            batch.add(chunk);
            // The size is read inside the lock; the flush itself runs on the scheduler thread,
            // outside it.
            full = batch.size() >= BATCH_MAX;
        }
        if (full) {
            scheduler.execute(this::flush);
        }
    }

    private void flush() {
        // A paused or nameless uploader keeps the chunks in the batch; nothing is dropped here.
        if (System.currentTimeMillis() < pausedUntil || player.isEmpty()) {
            return; // paused, or no player yet
        }
        if (!pinged()) {
            dropExcess();
            return;
        }
        List<ChunkData> chunks;
        synchronized (lock) {
            if (batch.isEmpty()) {
                return;
            }
            int n = Math.min(batch.size(), BATCH_MAX);
            chunks = new ArrayList<>(batch.subList(0, n));
            // subList is only a view, so both halves are copied before the old list is let go.
            batch = new ArrayList<>(batch.subList(n, batch.size()));
        }
        byte[] body;
        try {
            body = Protocol.encode(player, modVersion, mcVersion, playerX, playerZ, chunks);
        } catch (IOException ex) {
            giveUp(chunks, "encode: " + ex.getMessage());
            return;
        }
        send(chunks, body, RETRIES);
    }

    /** True while the last good ping was for this same player and is recent enough. */
    private boolean pinged() {
        // Both conditions must hold; a good ping for an earlier name does not count.
        return player.equals(pingedAs)
                && System.currentTimeMillis() - pingedAt < PING_VALID_MS;
    }

    /**
     * While no ping has gone through the chunks wait. Past the cap the oldest are
     * dropped and counted as not sent, and forgotten by the cache so they can be
     * sent again later.
     */
    private void dropExcess() {
        List<ChunkData> dropped;
        synchronized (lock) {
            int excess = batch.size() - MAX_WAITING;
            if (excess <= 0) {
                return;
            }
            // The front of the list is the oldest, so with 4100 waiting the first 4 go.
            dropped = new ArrayList<>(batch.subList(0, excess));
            batch = new ArrayList<>(batch.subList(excess, batch.size()));
        }
        giveUp(dropped, "no ping yet");
    }

    /**
     * At most one ping in flight; retries after 10 s until one goes through, and then
     * every minute even when the player stands still.
     */
    private void pingIfDue() {
        String name = player;
        long now = System.currentTimeMillis();
        // The pinging flag keeps a slow ping from overlapping the next check a second later.
        if (!playing || name.isEmpty() || pinging || now < nextPing) {
            return;
        }
        byte[] body;
        try {
            body = Protocol.encodePing(name, modVersion, mcVersion, playerX, playerZ);
        } catch (IOException ex) {
            // An encode failure retries like a failed request, after 10 s.
            nextPing = now + PING_RETRY_MS;
            return;
        }
        HttpRequest request = HttpRequest.newBuilder(PING_URL)
                .timeout(Duration.ofSeconds(20))
                .header("Content-Type", "application/octet-stream")
                .header("Content-Encoding", "gzip")
                .header("User-Agent", "webmap/" + modVersion + " (mc " + mcVersion + ")")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body))
                .build();
        // Set before sending and cleared in the callback on every outcome.
        pinging = true;
        client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .whenComplete((resp, error) -> {
                    long t = System.currentTimeMillis();
                    pinging = false;
                    // resp is null when error is set, so error must be tested first.
                    if (error != null || resp.statusCode() != 200) {
                        lastError = "ping: " + (error != null ? error.getMessage() : "HTTP " + resp.statusCode());
                        nextPing = t + PING_RETRY_MS;
                    } else {
                        // Name and time come from the moment the ping was sent and answered, not
                        // from the current player.
                        pingedAs = name;
                        pingedAt = t;
                        nextPing = t + PING_MS;
                        JsonObject json = parse(resp.body());
                        if (json != null) {
                            announce(json);
                        }
                    }
                });
    }

    private void send(List<ChunkData> chunks, byte[] body, int retries) {
        HttpRequest request = HttpRequest.newBuilder(URL)
                .timeout(Duration.ofSeconds(20))
                .header("Content-Type", "application/octet-stream")
                .header("Content-Encoding", "gzip")
                .header("User-Agent", "webmap/" + modVersion + " (mc " + mcVersion + ")")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body))
                .build();
        client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .whenComplete((resp, error) -> {
                    if (error != null) {
                        if (retries > 0) {
                            // Waits 2 s, 4 s, then 8 s for RETRIES = 3; after the fourth failed
                            // try the chunks are given up.
                            long delay = (long) (1000 * Math.pow(2, RETRIES - retries + 1));
                            // The same body is sent again; it is not re-encoded with a newer
                            // position.
                            scheduler.schedule(() -> send(chunks, body, retries - 1),
                                    delay, TimeUnit.MILLISECONDS);
                        } else {
                            giveUp(chunks, error.getMessage());
                        }
                        return;
                    }
                    // Counts every batch the server answered, whatever the status.
                    sent.addAndGet(chunks.size());
                    JsonObject json = parse(resp.body());
                    if (resp.statusCode() == 429) {
                        long wait = json != null && json.has("retryAfterMs")
                                ? json.get("retryAfterMs").getAsLong() : 10000;
                        pausedUntil = System.currentTimeMillis() + wait;
                        // The batch is not retried; it is forgotten so the chunks can be scanned
                        // and sent again after the pause.
                        giveUp(chunks, "server busy, pausing " + wait / 1000 + " s");
                    } else if (resp.statusCode() == 200 && json != null) {
                        accepted.addAndGet(json.has("accepted") ? json.get("accepted").getAsLong() : 0);
                        rejected.addAndGet(json.has("rejected") ? json.get("rejected").getAsLong() : 0);
                        announce(json);
                    } else {
                        giveUp(chunks, "HTTP " + resp.statusCode());
                    }
                });
    }

    private void announce(JsonObject json) {
        // An empty message is not shown.
        if (json.has("message") && !json.get("message").getAsString().isEmpty()) {
            notify.accept(json.get("message").getAsString());
        }
        if (json.has("latest")) {
            updates.offer(json.get("latest").getAsString(),
                    json.has("url") ? json.get("url").getAsString() : null);
        }
    }

    private void giveUp(List<ChunkData> chunks, String why) {
        failed.addAndGet(chunks.size());
        lastError = why;
        LOG.warn("webmap: {} chunks not sent ({})", chunks.size(), why);
        // They did not reach the server, so they may be sent again.
        for (ChunkData chunk : chunks) {
            // forget only clears entries whose hash still matches.
            ChunkCache.forget(chunk.key(), chunk.hash());
        }
    }

    private static JsonObject parse(String body) {
        try {
            // Returns null for invalid JSON and for a body that is not an object.
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * True when {@code candidate} is a strictly newer version than {@code current},
     * comparing the dot-separated numbers in order ("0.5.0" > "0.4.9"). Anything from
     * the first "+" or "-" on is ignored; parts that are not numbers count as 0.
     */
    static boolean newer(String candidate, String current) {
        // "0.5.0-beta" and "0.5.0" compare equal, so neither is newer than the other.
        String[] x = candidate.split("[+-]")[0].split("\\.");
        String[] y = current.split("[+-]")[0].split("\\.");
        // A missing part counts as 0, so "0.5" equals "0.5.0".
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseOr0(x[i]) : 0;
            int q = i < y.length ? parseOr0(y[i]) : 0;
            if (p != q) {
                // Parts compare as numbers: "1.10" is newer than "1.9".
                return p > q;
            }
        }
        return false;
    }

    private static int parseOr0(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
