package crlx.webmap;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

/** A map server that answers chunks with an error status. */
class FailServerTest {
    @Test
    void otherStatusGivesTheBatchUpAtOnce() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            int status = ex.getRequestURI().getPath().equals("/v5/chunks") ? 500 : 200;
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        http.start();
        Host.start("http://127.0.0.1:" + http.getAddress().getPort());
        Host.run("join play.6b6t.org Alex", "chunk 0 0 stone 70");
        String status = Host.await(s -> s.contains("failed 1"));
        assertTrue(status.contains("sent 1, accepted 0, rejected 0, failed 1") && status.endsWith("last error: HTTP 500\n"),
                status);
    }
}
