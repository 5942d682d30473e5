package crlx.webmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers what was already sent so the server does not get the same chunk twice.
 * An unchanged chunk is sent again after 30 minutes. The oldest entries are dropped
 * once the cache is full.
 */
public final class ChunkCache {
    /**
     * Static-only holder; never instantiated.
     */
    private ChunkCache() {
    }

    private static final int MAX_ENTRIES = 16384;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long REFRESH_MS = 30 * 60 * 1000L;

    private record Sent(long hash, long at) {
    }

    /**
     * Access order is on, so every get or put moves a key to the end and eviction drops the key
     * looked up least recently, not the one inserted first.
     */
    private static final Map<Long, Sent> SENT = new LinkedHashMap<>(2048, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Sent> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    /**
     * True when the chunk should be sent now; it is then remembered. A chunk whose
     * terrain hash did not change is not sent again for 30 minutes.
     */
    public static synchronized boolean shouldSend(long key, long hash) {
        long now = System.currentTimeMillis();
        Sent previous = SENT.get(key);
        // A changed hash is sent at once, whatever its age.
        if (previous != null && previous.hash == hash && now - previous.at < REFRESH_MS) {
            return false;
        }
        SENT.put(key, new Sent(hash, now));
        return true;
    }

    /**
     * Undoes a remembered send when it did not reach the server. Otherwise a chunk
     * that was not really sent would not be sent again for another 30 minutes.
     */
    public static synchronized void forget(long key, long hash) {
        Sent entry = SENT.get(key);
        // Only the matching hash is removed, so a newer send of a changed chunk stays remembered.
        if (entry != null && entry.hash == hash) {
            SENT.remove(key);
        }
    }

    public static synchronized void clear() {
        SENT.clear();
    }
}
