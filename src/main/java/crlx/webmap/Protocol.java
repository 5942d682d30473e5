package crlx.webmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The exact bytes the mod sends to the map server, gzip-compressed.
 *
 * Numbers inside the body are LEB128 varints. The columns of a chunk are in a fixed
 * order, and the heights are sent as the difference from the previous column (or
 * from the first column of the previous row at the start of a row); on a flat field
 * that is mostly zeros and packs to almost nothing.
 */
public final class Protocol {
    private Protocol() {
    }

    /**
     * The two magic characters go out as single bytes through raw().
     */
    private static final String MAGIC_MAP = "WM";
    private static final String MAGIC_PING = "WP";
    private static final int VERSION = 5;

    /** A position update with no chunks. */
    public static byte[] encodePing(String player, String modVersion, String mcVersion,
                                    int px, int pz) throws IOException {
        Out out = new Out(64);
        out.raw(MAGIC_PING.charAt(0));
        out.raw(MAGIC_PING.charAt(1));
        out.raw(VERSION);
        out.string(player);
        out.string(modVersion);
        out.string(mcVersion);
        out.svarint(px);
        out.svarint(pz);
        return gzip(out);
    }

    public static byte[] encode(String player, String modVersion, String mcVersion,
                                int px, int pz, List<ChunkData> chunks) throws IOException {
        // Starting size is only a guess to limit regrowth; the buffer grows past it.
        Out out = new Out(chunks.size() * 400 + 256);
        out.raw(MAGIC_MAP.charAt(0));
        out.raw(MAGIC_MAP.charAt(1));
        out.raw(VERSION);

        out.string(player);
        out.string(modVersion);
        out.string(mcVersion);
        out.svarint(px);
        out.svarint(pz);

        // The distinct block ids, in first-seen order.
        Map<String, Integer> palette = new HashMap<>();
        for (ChunkData chunk : chunks) {
            for (String id : chunk.blocks) {
                // Each new id gets the next index, so indices run from 0 without gaps and follow
                // first-seen order. The palette is rebuilt per call, so indices mean something
                // only inside one body.
                palette.putIfAbsent(id, palette.size());
            }
        }
        String[] names = new String[palette.size()];
        // Places every name at its index, so names is written out in index order.
        palette.forEach((id, index) -> names[index] = id);
        out.uvarint(names.length);
        for (String id : names) {
            out.string(id);
        }

        out.uvarint(chunks.size());
        for (ChunkData chunk : chunks) {
            out.svarint(chunk.x);
            out.svarint(chunk.z);

            for (int i = 0; i < ChunkData.COLUMNS; i++) {
                // Every block id is in the palette, filled above from these same chunks.
                out.uvarint(palette.get(chunk.blocks[i]));
            }
            // Height difference against the previous column, the start of the
            // previous row at a row start, or 64 for the very first column.
            for (int i = 0; i < ChunkData.COLUMNS; i++) {
                int above;
                if (i == 0) {
                    // Fixed baseline for the first column of every chunk.
                    above = 64;
                } else if (i % 16 == 0) {
                    // Column 16 compares with column 0, the one directly above it in the previous
                    // row.
                    above = chunk.heights[i - 16];
                } else {
                    above = chunk.heights[i - 1];
                }
                // Heights 70, 71, 71 after a baseline of 64 go out as 6, 1, 0.
                out.svarint(chunk.heights[i] - above);
            }

            // Trailing empty field.
            out.uvarint(0);
        }
        return gzip(out);
    }

    private static byte[] gzip(Out out) throws IOException {
        ByteArrayOutputStream gz = new ByteArrayOutputStream(out.size() / 3 + 64);
        // The stream has to be closed before toByteArray, or the gzip trailer is missing.
        try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
            // buf is the internal array and may be longer than the data; only the first size()
            // bytes count.
            z.write(out.buf(), 0, out.size());
        }
        return gz.toByteArray();
    }

    private static final class Out extends ByteArrayOutputStream {
        Out(int size) {
            super(size);
        }

        byte[] buf() {
            return buf;
        }

        void raw(int b) {
            write(b);
        }

        void uvarint(long v) {
            while ((v & ~0x7FL) != 0) {
                // Low 7 bits first, high bit set while more follow: 300 becomes 0xAC 0x02.
                write((int) ((v & 0x7F) | 0x80));
                v >>>= 7;
            }
            write((int) v);
        }

        // zigzag, as in protocol-buffers
        void svarint(long v) {
            // Maps 0, -1, 1, -2 to 0, 1, 2, 3, so small negative numbers stay one byte.
            uvarint((v << 1) ^ (v >> 63));
        }

        void string(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            // Length is in UTF-8 bytes, not in characters.
            uvarint(b.length);
            write(b, 0, b.length);
        }
    }
}
