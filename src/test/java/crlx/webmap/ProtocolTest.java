package crlx.webmap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

/** The bytes that go to the map server. */
class ProtocolTest {
    private static byte[] gunzip(byte[] body) throws IOException {
        return new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
    }

    @Test
    void batchHasHeaderPaletteInFirstSeenOrderAndHeightDifferences() throws IOException {
        ChunkData chunk = new ChunkData(-1, 2);
        Arrays.fill(chunk.blocks, "clay");
        chunk.blocks[0] = "sand";
        chunk.blocks[1] = "dirt";
        Arrays.fill(chunk.heights, (short) 72);
        chunk.heights[0] = 70;
        Arrays.fill(chunk.heights, 1, 16, (short) 69);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.writeBytes(new byte[] {'W', 'M', 5, 2, 'A', 'l', 3, '0', '.', '5', 4, '1', '.', '2', '1',
            5, (byte) 0xD8, 0x04, 3, 4, 's', 'a', 'n', 'd', 4, 'd', 'i', 'r', 't', 4, 'c', 'l', 'a', 'y',
            1, 1, 4, 0, 1});
        expected.writeBytes(filled(254, 2));
        // 70 is 6 over 64, 69 one under its left, 72 two over the column above it.
        expected.writeBytes(new byte[] {12, 1});
        expected.writeBytes(filled(14, 0));
        expected.write(4);
        expected.writeBytes(filled(240, 0));
        assertArrayEquals(expected.toByteArray(), gunzip(Protocol.encode("Al", "0.5", "1.21", -3, 300, List.of(chunk))));
    }

    @Test
    void pingHasHeaderNamesAndPosition() throws IOException {
        assertArrayEquals(new byte[] {'W', 'P', 5, 2, 'A', 'l', 3, '0', '.', '5', 4, '1', '.', '2', '1', 3, 4},
                gunzip(Protocol.encodePing("Al", "0.5", "1.21", -2, 2)));
    }

    private static byte[] filled(int n, int value) {
        byte[] bytes = new byte[n];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }
}
