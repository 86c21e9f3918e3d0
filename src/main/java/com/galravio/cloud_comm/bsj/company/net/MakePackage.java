package com.galravio.cloud_comm.bsj.company.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Builds and reads the frames of the TCP tracking center (JDK classes only, so the stand-in
 * server's TCP center uses it too).
 * <pre>
 * byte 0        start mark 0x5A
 * bytes 1..4    length of the whole frame, big-endian (body length + 9)
 * byte 5        direction: 0xF0 client to center, 0xF1 center to client
 * byte 6        command
 * bytes 7..n-3  body text, GBK
 * byte n-2      check byte: XOR of bytes 1..n-3
 * byte n-1      end mark 0xA5
 * </pre>
 */
public class MakePackage {
    public static final int START = 0x5A;
    public static final int END = 0xA5;
    public static final int TO_CENTER = 0xF0;
    public static final int FROM_CENTER = 0xF1;
    /** Bytes of a frame that are not body. */
    public static final int OVERHEAD = 9;
    /**
     * The body is always GBK, both ways; other text would not round-trip.
     */
    private static final Charset GBK = Charset.forName("GBK");

    public MakePackage() {
    }

    /** A frame from the client to the center. */
    public byte[] generalPackage(int cmd, String body) {
        return generalPackage(TO_CENTER, cmd, body);
    }

    /** A frame with the given direction (TO_CENTER or FROM_CENTER). */
    public byte[] generalPackage(int direction, int cmd, String body) {
        // A null body gives an empty body, which makes a 9-byte frame.
        byte[] text = body == null ? new byte[0] : body.getBytes(GBK);
        // The length counts the whole frame; for example, a body "1" of one byte gives 10.
        int n = text.length + OVERHEAD;
        byte[] f = new byte[n];
        f[0] = (byte) START;
        f[1] = (byte) (n >>> 24);
        f[2] = (byte) (n >>> 16);
        f[3] = (byte) (n >>> 8);
        f[4] = (byte) n;
        f[5] = (byte) direction;
        // Only the low 8 bits of cmd and direction are kept.
        f[6] = (byte) cmd;
        System.arraycopy(text, 0, f, 7, text.length);
        // The check byte is computed after the body is copied in, and it covers length, direction,
        // command and body, not the marks.
        f[n - 2] = check(f, n);
        f[n - 1] = (byte) END;
        return f;
    }

    /** The body text of a whole frame. */
    public String parseBytes(byte[] frame) {
        // Expects a whole frame: the body is its length minus 9 bytes, starting after the command
        // byte.
        return new String(frame, 7, frame.length - OVERHEAD, GBK);
    }

    /**
     * Reads the next whole frame from a byte stream, by its length field. Returns null when the
     * stream ends between frames; throws EOFException when it ends inside one, IOException when
     * the marks or the check byte are wrong.
     */
    public static byte[] readFrame(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            return null;
        }
        if (b != START) {
            throw new IOException("frame start mark expected, got " + b);
        }
        byte[] head = new byte[4];
        readFully(in, head, 0, 4);
        int n = ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
        // Under 9 bytes cannot hold the marks. The 16 MiB cap keeps a corrupt length from
        // allocating a huge array.
        if (n < OVERHEAD || n > (1 << 24)) {
            throw new IOException("bad frame length " + n);
        }
        byte[] f = new byte[n];
        // The start mark was already consumed, so it is put back here to keep the offsets and the
        // check the same as in built frames.
        f[0] = (byte) START;
        System.arraycopy(head, 0, f, 1, 4);
        readFully(in, f, 5, n - 5);
        // The end mark is compared unsigned because 0xA5 is negative as a byte; both sides of the
        // check comparison are bytes.
        if ((f[n - 1] & 0xff) != END || f[n - 2] != check(f, n)) {
            throw new IOException("bad frame end or check byte");
        }
        return f;
    }

    private static byte check(byte[] f, int n) {
        byte c = 0;
        for (int i = 1; i < n - 2; i++) {
            c ^= f[i];
        }
        return c;
    }

    private static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            // read may return fewer bytes than asked for, so this loops until len is filled.
            int r = in.read(b, off, len);
            if (r < 0) {
                throw new EOFException("stream ended inside a frame");
            }
            off += r;
            len -= r;
        }
    }
}
