package crlx.webmap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** What was sent, and when it goes again. */
class ChunkCacheTest {
    @Test
    void unchangedWaitsChangedGoesAndForgetClearsOnlyItsHash() {
        ChunkCache.clear();
        assertTrue(ChunkCache.shouldSend(7, 1));
        assertFalse(ChunkCache.shouldSend(7, 1));
        assertTrue(ChunkCache.shouldSend(7, 2));
        ChunkCache.forget(7, 1);
        assertFalse(ChunkCache.shouldSend(7, 2));
        ChunkCache.forget(7, 2);
        assertTrue(ChunkCache.shouldSend(7, 2));
    }
}
