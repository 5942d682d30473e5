package crlx.webmap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/** The scan thread between loaded chunks and the uploader. */
class ScanQueueTest {
    private static ChunkData chunk(int x, int z, String block) {
        ChunkData chunk = new ChunkData(x, z);
        Arrays.fill(chunk.blocks, block);
        return chunk;
    }

    @Test
    void reAddedReplacesWaitingAndNullOrSentIsNotHandedOn() throws InterruptedException {
        Uploader uploader = new Uploader("0.5.0", "1.21", msg -> { }, new UpdateChecker("0.5.0", "1.21"));
        CountDownLatch gate = new CountDownLatch(1);
        List<ChunkData> scanned = new CopyOnWriteArrayList<>();
        ScanQueue<ChunkData> queue = new ScanQueue<>(c -> {
            try {
                gate.await();
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
            scanned.add(c);
            return c.x == 2 ? null : c;
        }, uploader);
        ChunkData first = chunk(9, 9, "stone");
        queue.add(9, 9, first);
        while (queue.size() > 0) Thread.sleep(10);
        ChunkData replaced = chunk(1, 1, "sand");
        queue.add(1, 1, chunk(1, 1, "dirt"));
        queue.add(1, 1, replaced);
        ChunkData empty = chunk(2, 2, "stone");
        ChunkData again = chunk(9, 9, "stone");
        ChunkData last = chunk(4, 4, "stone");
        queue.add(2, 2, empty);
        queue.add(9, 9, again);
        queue.add(4, 4, last);
        gate.countDown();
        for (int i = 0; i < 500 && uploader.queued() < 3; i++) Thread.sleep(10);
        assertEquals(List.of(first, replaced, empty, again, last), scanned);
        assertEquals(3, uploader.queued());
    }
}
