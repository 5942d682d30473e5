package crlx.webmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs that start in the host, with no map server listening. */
class ClientTest {
    @BeforeAll
    static void start() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Host.start("http://127.0.0.1:" + closed);
    }

    @Test
    void toggleSaysSoAndANewLoadKeepsIt() throws InterruptedException {
        assertEquals("[chat] Webmap is now disabled", Host.run("/webmap").trim());
        assertFalse(Settings.load().enabled);
        assertEquals("[chat] Webmap is now enabled", Host.run("/webmap").trim());
        assertTrue(Settings.load().enabled);
    }

    @Test
    void loadsThroughFabricModJsonAndStatusShowsVersionStateCountersAndPing() throws InterruptedException {
        assertEquals("1.21.10", Settings.modVersion("minecraft"));
        assertTrue(Host.run("/webmap status").matches("\\[chat] Webmap 0\\.5\\.0 enabled \\| sent 0, accepted 0,"
                + " rejected 0, failed 0 \\| waiting \\d+ \\| no ping yet.*\\s*"));
    }

    @Test
    void chunkIsScannedOnlyOnSixBSixTHardOverworldWhileEnabled() throws InterruptedException {
        int before = Host.waiting(Host.run("/webmap status"));
        Host.run("join example.org Steve", "chunk 5 5 grass_block 70",
                "join play.6b6t.org Steve normal", "chunk 5 5 grass_block 70",
                "join play.6b6t.org Steve hard the_nether", "chunk 5 5 grass_block 70",
                "join play.6b6t.org Steve", "/webmap", "chunk 5 5 grass_block 70", "/webmap");
        assertEquals(before, Host.waiting(Host.run("/webmap status")));
        Host.run("chunk 6 5 grass_block 70");
        assertEquals(before + 1, Host.waiting(Host.await(s -> Host.waiting(s) == before + 1)));
    }

    @Test
    void rescanQueuesChangedChunksAroundThePlayer() throws InterruptedException {
        int before = Host.waiting(Host.run("/webmap status"));
        Host.run("join play.6b6t.org Steve", "chunk 0 0 grass_block 70", "chunk 1 0 grass_block 70",
                "chunk 9 0 grass_block 70");
        Host.await(s -> Host.waiting(s) == before + 3);
        // The changes come with no event; chunk 9 is past the radius of 8 around the player.
        Host.run("setblock 3 70 3 sand", "setblock 147 70 3 sand");
        for (int i = 0; i < 1200; i++) {
            Main.tick();
        }
        assertEquals(before + 4, Host.waiting(Host.await(s -> Host.waiting(s) == before + 4)));
    }
}
