package stubserver;

import java.nio.charset.StandardCharsets;

/** Part of the stand-in server (stands in for the platform's servers): one HTTP answer. */
public final class Reply {
    final int code;
    final byte[] body;
    final String contentType;

    private Reply(int code, byte[] body, String contentType) {
        this.code = code;
        this.body = body;
        this.contentType = contentType;
    }

    /** Map/List/... written as JSON. */
    public static Reply json(Object value) {
        return new Reply(200, Json.write(value).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** Plain UTF-8 text (also raw JSON text). */
    public static Reply text(String s) {
        return new Reply(200, s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    public static Reply bytes(byte[] b, String contentType) {
        return new Reply(200, b, contentType);
    }

    /** An empty answer with this status code. */
    public static Reply status(int code) {
        return new Reply(code, new byte[0], "text/plain; charset=utf-8");
    }
}
