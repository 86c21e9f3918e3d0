package stubserver;

import java.util.Map;

/** Part of the stand-in server (stands in for the platform's servers): one HTTP request. */
public final class Request {
    public final String path;
    public final Map<String, String> query;
    final StandInServer server;
    final String cookieId;
    String newCookie;

    Request(StandInServer server, String path, Map<String, String> query, String cookieId) {
        this.server = server;
        this.path = path;
        this.query = query;
        this.cookieId = cookieId;
    }

    /** The decoded query (or form) parameter, or null. */
    public String param(String name) {
        return query.get(name);
    }

    /** The account/vehicle key stored for this client's session cookie, or null. */
    public String session() {
        if (newCookie != null) return server.sessions.get(newCookie);
        return cookieId == null ? null : server.sessions.get(cookieId);
    }

    /** Starts a session holding key; the reply sets the cookie JSESSIONID=&lt;random&gt;. */
    public void setSession(String key) {
        newCookie = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
        server.sessions.put(newCookie, key);
    }
}
