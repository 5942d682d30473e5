package crlx.webmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans chunks one by one on its own thread, so the game never waits on it.
 *
 * Pending chunks are keyed by their coordinates: a newer chunk with the same
 * coordinates replaces the one waiting, and past the cap the oldest is dropped.
 */
public final class ScanQueue<C> {
    private static final Logger LOG = LoggerFactory.getLogger("webmap");

    /** Cap on pending chunks. */
    private static final int MAX = 4096;

    private final Map<Long, C> pending = new LinkedHashMap<>();
    private final Function<C, ChunkData> scanner;
    private final Uploader uploader;

    public ScanQueue(Function<C, ChunkData> scanner, Uploader uploader) {
        this.scanner = scanner;
        this.uploader = uploader;
        // Daemon thread, so it never keeps the game from exiting; it is never stopped here.
        Thread thread = new Thread(this::loop, "webmap-scan");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public void add(int x, int z, C chunk) {
        synchronized (pending) {
            // Removing first sends a re-added key to the back, since a plain put on an existing
            // key keeps its old place.
            pending.remove(ChunkData.key(x, z));
            pending.put(ChunkData.key(x, z), chunk);
            // Only one entry is added per call, so dropping one keeps the size at MAX.
            if (pending.size() > MAX) {
                Iterator<Long> it = pending.keySet().iterator();
                it.next();
                it.remove();
            }
            // Wakes the single scan thread if it is waiting.
            pending.notify();
        }
    }

    public int size() {
        synchronized (pending) {
            return pending.size();
        }
    }

    private void loop() {
        while (true) {
            C chunk;
            synchronized (pending) {
                while (pending.isEmpty()) {
                    try {
                        pending.wait();
                    } catch (InterruptedException ex) {
                        // An interrupt ends the thread for good.
                        return;
                    }
                }
                // Takes the oldest pending chunk, then scans it outside the lock so add() never
                // waits on a scan.
                Iterator<C> it = pending.values().iterator();
                chunk = it.next();
                it.remove();
            }
            try {
                ChunkData data = scanner.apply(chunk);
                // shouldSend records the chunk as sent before it is uploaded; the uploader undoes
                // that with forget() if the upload fails.
                if (data != null && ChunkCache.shouldSend(data.key(), data.hash())) {
                    uploader.submit(data);
                }
            } catch (RuntimeException ex) {
                LOG.debug("webmap: scan failed", ex);
            }
        }
    }
}
