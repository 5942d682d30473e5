package crlx.webmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import mapserver.MapServer;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The jobs that run through the map server: upload, ping, server messages and the update notice. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerTest {
    private static MapServer server;
    private static String site;

    @BeforeAll
    static void start() throws Exception {
        server = MapServer.start(0, "0.6.0", "Welcome to the map", Integer.MAX_VALUE);
        site = "http://127.0.0.1:" + server.port();
        Host.start(site);
    }

    @Test
    @Order(1)
    void chunksWaitForAPingThenGoUpScannedToTheirTopVisibleBlocks() throws InterruptedException {
        Host.run("join play.6b6t.org Alex", "chunk 0 0 oak_fence 71", "chunk 1 0 water 62", "chunk 2 0 glass 80");
        String waiting = Host.run("/webmap status");
        assertTrue(waiting.contains("sent 0") && waiting.contains("no ping yet"), waiting);
        String status = Host.await(s -> s.contains("accepted 3"));
        assertTrue(status.contains("sent 3, accepted 3, rejected 0, failed 0 | waiting 0 | ping "), status);
        assertEquals(new MapServer.Chunk(Collections.nCopies(256, "stone"), Collections.nCopies(256, 70)),
                server.chunks.get(List.of(0, 0)));
        assertEquals(new MapServer.Chunk(Collections.nCopies(256, "water"), Collections.nCopies(256, 62)),
                server.chunks.get(List.of(1, 0)));
        assertEquals(Collections.nCopies(256, 79), server.chunks.get(List.of(2, 0)).heights());
    }

    @Test
    @Order(2)
    void newVersionNoticeOnceAfterAHundredTicks() throws InterruptedException {
        Host.run("leave", "tick 1", "join play.6b6t.org Alex");
        String notice = "[chat] [webmap] A new version of the mod is out: 0.6.0 (you have 0.5.0). Click here to"
                + " download it, then replace the old .jar in your mods folder. -> " + site + "/download/0.6.0";
        int from = Host.printed().length();
        for (int i = 0; i < 99; i++) {
            Main.tick();
        }
        assertFalse(Host.printed().substring(from).contains("new version"));
        for (int i = 0; i < 100; i++) {
            Main.tick();
        }
        assertEquals(notice, Host.printed().substring(from).trim());
    }

    @Test
    void serverMessageReachesChatOnce() {
        String chat = Host.printed();
        assertTrue(chat.contains("[chat] [webmap] Welcome to the map"));
        assertEquals(chat.indexOf("Welcome"), chat.lastIndexOf("Welcome"));
    }

    @Test
    void olderVersionKeepsTheNewerOneAndSpanishNotice() {
        UpdateChecker updates = new UpdateChecker("0.5.0", "1.21.10");
        updates.offer("0.7.0", site + "/download/0.7.0");
        updates.offer("0.6.0", site + "/download/0.6.0");
        StringBuilder shown = new StringBuilder();
        updates.maybeShow("es_es", (text, url) -> shown.append(text).append(" -> ").append(url));
        updates.maybeShow("es_es", (text, url) -> shown.append(text));
        assertEquals("[webmap] Hay una versi\u00f3n nueva del mod: 0.7.0 (tienes 0.5.0). Pulsa aqu\u00ed para"
                + " descargarla y sustituye el .jar antiguo de tu carpeta mods. -> " + site + "/download/0.7.0",
                shown.toString());
    }
}
