package braromex.gpaddyshare.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Byte helpers for the file frame of SendTask/SendThread and ReceiveThread (big-endian both ways).
 */
public final class ByteUtils {

    public static byte[] sessionToBytes(int session) {
        return intToBytes(session);
    }

    public static byte[] intToBytes(int value) {
        // Big-endian: 1 becomes 00 00 00 01.
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static int bytesToInt(byte[] bytes) {
        // Reads the first 4 bytes. Fewer than 4 throws BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getInt();
    }

    public static byte[] longToBytes(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    /** The UTF-8 text cut or NUL-padded to exactly len bytes. */
    public static byte[] toFixedBytes(String text, int len) {
        // Cutting may split a multi-byte character at the end.
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), len);
    }

    /** The CRC32 of the file's content as 8 bytes. */
    public static byte[] digestPath(String path) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0)
                crc.update(buffer, 0, n);
        }
        // A CRC32 value fits in 32 bits, so the first 4 of these 8 bytes are always 0.
        return longToBytes(crc.getValue());
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
