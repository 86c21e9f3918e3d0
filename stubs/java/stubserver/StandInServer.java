package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The stand-in server: stands in for the platform's servers (the cloud HTTP API, the older
 * "common" HTTP API with its invite, video, news and update addresses, the web page, and the TCP
 * tracking center). JDK only, bound to 127.0.0.1; its data is one JSON file (data.json beside
 * this class) read at start and changed in memory by writes. Every answer is computed by the
 * route classes from the request and that data.
 */
public final class StandInServer {
    /** A route: computes the reply of one path. */
    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    /** A TCP center command: each returned String is one reply frame body (direction 0xF1, same cmd). */
    public interface TcpHandler {
        List<String> handle(TcpSession session, String body) throws Exception;
    }

    private final Map<String, Object> data;
    private final Map<String, Handler> routes = new HashMap<>();
    final Map<Integer, TcpHandler> tcpHandlers = new HashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final List<Socket> tcpSockets = Collections.synchronizedList(new ArrayList<Socket>());
    /** Serves one accepted TCP connection (set by TcpCenter, which owns the framing). */
    Consumer<Socket> tcpConnection;
    private HttpServer http;
    private ServerSocket tcp;

    @SuppressWarnings("unchecked")
    private StandInServer(String dataFile) throws IOException {
        data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        CommonRoutes.register(this);
        CloudRoutes.register(this);
        PersonalRoutes.register(this);
        TcpCenter.register(this);
        MapRoutes.register(this);
        CloudCompanyRoutes.register(this);
    }

    /** Starts the server; 0 = any free port. Binds 127.0.0.1. */
    public static StandInServer start(int httpPort, int tcpPort, String dataFile) throws IOException {
        StandInServer s = new StandInServer(dataFile);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        s.tcp = new ServerSocket(tcpPort, 50, lo);
        Thread t = new Thread(s::acceptLoop, "stand-in tcp center");
        t.setDaemon(true);
        t.start();
        return s;
    }

    /** Start command: [httpPort] [tcpPort] [dataFile]; defaults 18080 18081 stubs/java/stubserver/data.json. */
    public static void main(String[] args) throws IOException {
        int hp = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int tp = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        String file = args.length > 2 ? args[2] : "stubs/java/stubserver/data.json";
        StandInServer s = start(hp, tp, file);
        System.out.println("stand-in server: http://127.0.0.1:" + s.httpPort() + "/  tcp center 127.0.0.1:" + s.tcpPort()
                + "  data " + file);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        synchronized (tcpSockets) {
            for (Socket so : tcpSockets) {
                try {
                    so.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The parsed data file, mutable; synchronize on the server when writing. */
    public Map<String, Object> data() {
        return data;
    }

    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    public void tcp(int cmd, TcpHandler h) {
        tcpHandlers.put(cmd, h);
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                final Socket so = tcp.accept();
                tcpSockets.add(so);
                Thread t = new Thread(() -> {
                    try {
                        if (tcpConnection != null) tcpConnection.accept(so);
                    } finally {
                        tcpSockets.remove(so);
                        try {
                            so.close();
                        } catch (IOException ignored) {
                        }
                    }
                }, "stand-in tcp session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Request req = null;
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            Map<String, String> q = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.size() > 0 && ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), q);
            }
            req = new Request(this, path, q, cookieId(ex.getRequestHeaders().get("Cookie")));
            Handler h = routes.get(path);
            if (h == null) {
                reply = Reply.status(404);
            } else {
                synchronized (this) {
                    reply = h.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500);
        }
        if (req != null && req.newCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + req.newCookie + "; Path=/");
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** The known session id in the Cookie headers: "JSESSIONID=x" or a bare value "x". */
    private String cookieId(List<String> headers) {
        if (headers == null) return null;
        for (String h : headers) {
            for (String part : h.split(";")) {
                String p = part.trim();
                int eq = p.indexOf('=');
                String v = eq < 0 ? p : p.substring(eq + 1);
                if (sessions.containsKey(v)) return v;
            }
        }
        return null;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    // ---- small data helpers for the route classes ----

    /** The list under a top-level key of the data (created empty if absent). */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String key) {
        Object v = data.get(key);
        if (v == null) {
            v = new ArrayList<Map<String, Object>>();
            data.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    /** The map under a top-level key of the data (created empty if absent). */
    @SuppressWarnings("unchecked")
    Map<String, Object> map(String key) {
        Object v = data.get(key);
        if (v == null) {
            v = new LinkedHashMap<String, Object>();
            data.put(key, v);
        }
        return (Map<String, Object>) v;
    }

    /** The first entry of list(key) whose field equals value (compared as text), or null. */
    Map<String, Object> find(String key, String field, String value) {
        if (value == null) return null;
        for (Map<String, Object> m : list(key)) {
            if (value.equals(str(m, field))) return m;
        }
        return null;
    }

    /** A vehicle by its id, or null. */
    Map<String, Object> vehicle(String id) {
        return find("vehicles", "id", id);
    }

    /** The company account whose uid or token is key, or null. */
    Map<String, Object> company(String key) {
        Map<String, Object> c = find("companies", "uid", key);
        return c != null ? c : find("companies", "token", key);
    }

    /** The groups of a company (by uid). */
    List<Map<String, Object>> groupsOf(String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : list("groups")) {
            if (uid.equals(str(g, "company"))) out.add(g);
        }
        return out;
    }

    /** The vehicles an account sees: a company's (key = uid or token) or a personal vehicle (key = vehicle id). */
    List<Map<String, Object>> vehiclesOf(String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> c = company(key);
        if (c != null) {
            for (Map<String, Object> g : groupsOf(str(c, "uid"))) {
                for (Map<String, Object> v : list("vehicles")) {
                    if (str(g, "id").equals(str(v, "group"))) out.add(v);
                }
            }
        } else if (find("personal", "vehId", key) != null && vehicle(key) != null) {
            out.add(vehicle(key));
        }
        return out;
    }

    /** The vehicle with this id if the account key (see vehiclesOf) sees it, else null. */
    Map<String, Object> vehicleOf(String key, String vehId) {
        for (Map<String, Object> v : vehiclesOf(key)) {
            if (str(v, "id").equals(vehId)) return v;
        }
        return null;
    }

    /** Online: driving, parked or alarm (status 1, 2, 4). */
    static boolean online(Map<String, Object> v) {
        long p = lng(v, "status");
        return p == 1 || p == 2 || p == 4;
    }

    /** The vehicle's alarm texts. */
    @SuppressWarnings("unchecked")
    static List<String> alarms(Map<String, Object> v) {
        Object a = v.get("alarms");
        return a instanceof List ? (List<String>) a : new ArrayList<String>();
    }

    /** A field as text ("" when absent); whole numbers without ".0". */
    static String str(Map<String, Object> m, String field) {
        Object v = m == null ? null : m.get(field);
        if (v == null) return "";
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v.toString();
    }

    static double num(Map<String, Object> m, String field) {
        Object v = m.get(field);
        return v instanceof Number ? ((Number) v).doubleValue() : v == null || v.toString().isEmpty() ? 0 : Double.parseDouble(v.toString());
    }

    static long lng(Map<String, Object> m, String field) {
        return (long) num(m, field);
    }
}
