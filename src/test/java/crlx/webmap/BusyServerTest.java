package crlx.webmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mapserver.MapServer;
import org.junit.jupiter.api.Test;

/** A map server past its limit of chunks in a minute. */
class BusyServerTest {
    @Test
    void busyServerPausesAndForgetsTheBatch() throws Exception {
        Host.start("http://127.0.0.1:" + MapServer.start(0, "0.5.0", "", 1).port());
        Host.run("join play.6b6t.org Alex", "chunk 0 0 stone 70", "chunk 1 0 stone 70");
        String status = Host.await(s -> s.contains("failed 2"));
        assertTrue(status.contains("sent 2, accepted 0, rejected 0, failed 2 | waiting 0 | ping ")
                && status.contains("last error: server busy, pausing "), status);
        Host.run("chunk 0 0 stone 70");
        assertEquals(1, Host.waiting(Host.await(s -> Host.waiting(s) == 1)));
    }
}
