package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import static stubserver.StandInServer.alarms;
import static stubserver.StandInServer.lng;
import static stubserver.StandInServer.num;
import static stubserver.StandInServer.online;
import static stubserver.StandInServer.str;

/**
 * Part of the stand-in server (stands in for the older platform's HTTP API): "common/&lt;method&gt;"
 * with query parameters, the invite, the video service, the news list, the update check and the
 * web page. Replies are the raw texts the bsj clients parse.
 */
final class CommonRoutes {
    private CommonRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("invite", req -> {
            if (!s.list("invites").contains(req.param("Invite"))) return error("邀请码无效");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("web", "http://127.0.0.1:" + s.httpPort() + "/common/");
            m.put("center", "127.0.0.1:" + s.tcpPort());
            m.put("login", "web/login.png");
            m.put("load", "web/start.png");
            return Reply.json(m);
        });

        // login: a company account answers Uid/Token, a personal plate VehID/Token
        s.route("common/validate", req -> {
            String user = req.param("user"), psw = req.param("psw");
            Map<String, Object> c = s.find("companies", "user", user);
            if (c != null && str(c, "password").equals(psw)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Uid", str(c, "uid"));
                m.put("Token", str(c, "token"));
                m.put("Name", str(c, "name"));
                return Reply.json(m);
            }
            Map<String, Object> p = s.find("personal", "plate", user);
            if (p != null && str(p, "password").equals(psw)) {
                Map<String, Object> v = s.vehicle(str(p, "vehId"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("VehID", str(p, "vehId"));
                m.put("Token", str(p, "token"));
                m.put("Plate", str(v, "plate"));
                m.put("CarType", str(v, "type"));
                return Reply.json(m);
            }
            return error("用户名或密码错误");
        });

        s.route("common/VehGroup", req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : s.groupsOf(String.valueOf(req.param("uid")))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("VehGroupID", str(g, "id"));
                m.put("FVehGroupID", str(g, "parent"));
                m.put("VehGroupName", str(g, "name"));
                out.add(m);
            }
            return out.isEmpty() ? over() : Reply.json(out);
        });

        // getForApp: the personal vehicle as one object; else the company's vehicles, paged by index
        s.route("common/Vehicle", req -> {
            String uid = String.valueOf(req.param("uid"));
            if (req.param("getForApp") != null) {
                Map<String, Object> p = s.find("personal", "vehId", uid);
                if (p == null || !str(p, "token").equals(req.param("token"))) return over();
                Map<String, Object> row = vehicleRow(s.vehicle(uid));
                row.put("B", row.get("F"));
                row.put("H", str(s.vehicle(uid), "remark"));
                return Reply.json(row);
            }
            Map<String, Object> c = s.company(uid);
            if (c == null || !str(c, "token").equals(req.param("token"))) return over();
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> v : s.vehiclesOf(uid)) rows.add(vehicleRow(v));
            List<Object> page = page(rows, req.param("index"), (int) lng(s.data(), "vehiclePageSize"));
            return page.isEmpty() ? over() : Reply.json(page);
        });

        // alarm records of a vehicle (or a group's vehicles) in [from, to], newest first, paged by index
        s.route("common/Install", req -> {
            String uid = String.valueOf(req.param("uid")), id = String.valueOf(req.param("id"));
            List<String> ids = new ArrayList<>();
            for (Map<String, Object> v : s.vehiclesOf(uid)) {
                if ("true".equals(req.param("isGroup")) ? id.equals(str(v, "group")) : id.equals(str(v, "id"))) {
                    ids.add(str(v, "id"));
                }
            }
            List<Map<String, Object>> recs = new ArrayList<>();
            for (Map<String, Object> r : s.list("alarmRecords")) {
                if (ids.contains(str(r, "veh")) && inRange(str(r, "time"), req.param("from"), req.param("to"))) recs.add(r);
            }
            recs.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> r : recs) {
                Map<String, Object> v = s.vehicle(str(r, "veh"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("VehID", str(v, "id"));
                m.put("Plate", str(v, "plate"));
                m.put("AlarmType", str(r, "type"));
                m.put("Time", str(r, "time"));
                m.put("Speed", str(r, "speed"));
                rows.add(m);
            }
            List<Object> page = page(rows, req.param("index"), (int) lng(s.data(), "alarmPageSize"));
            return page.isEmpty() ? over() : Reply.json(page);
        });

        // A5 wake-up settings: read, or write when AwakenTime/BackInterval are present
        s.route("common/WakeUp", req -> {
            String vehid = req.param("vehid");
            if (s.vehicleOf(String.valueOf(req.param("uid")), vehid) == null) return error("无此车辆");
            Map<String, Object> w = s.find("wakeUp", "veh", vehid);
            if (req.param("AwakenTime") != null || req.param("BackInterval") != null) {
                if (w == null) {
                    w = new LinkedHashMap<>();
                    w.put("veh", vehid);
                    s.list("wakeUp").add(w);
                }
                if (req.param("AwakenTime") != null) w.put("AwakenTime", req.param("AwakenTime"));
                if (req.param("BackInterval") != null) w.put("BackInterval", req.param("BackInterval"));
                return Reply.text("true");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("TimeBackInterval", w == null ? "0" : str(w, "BackInterval"));
            m.put("AwakenTime", w == null ? "" : str(w, "AwakenTime"));
            return Reply.json(m);
        });

        // circular fence of a vehicle (uid = vehicle id): getcircle, deleteCircle, or set
        s.route("common/Circle", req -> {
            String id = req.param("uid");
            if (s.vehicle(id) == null) return Reply.text("false");
            Map<String, Object> f = s.find("fences", "veh", id);
            if (req.param("getcircle") != null) {
                if (f == null) return Reply.text("null");
                Map<String, Object> m = new LinkedHashMap<>(f);
                m.remove("veh");
                return Reply.json(m);
            }
            if (req.param("deleteCircle") != null) {
                return Reply.text(String.valueOf(f != null && s.list("fences").remove(f)));
            }
            if (req.param("radius") == null || req.param("longitude") == null || req.param("latitude") == null) {
                return Reply.text("false");
            }
            if (f == null) {
                f = new LinkedHashMap<>();
                f.put("veh", id);
                s.list("fences").add(f);
            }
            f.put("Radius", Long.parseLong(req.param("radius")));
            f.put("Longitude", Double.parseDouble(req.param("longitude")));
            f.put("Latitude", Double.parseDouble(req.param("latitude")));
            return Reply.text("true");
        });

        // track points of a vehicle in [from, to] (params uid, token, id, from, to), oldest first
        s.route("common/History", req -> {
            String id = req.param("id");
            Map<String, Object> v = s.vehicleOf(String.valueOf(req.param("uid")), id);
            List<Object> pts = new ArrayList<>();
            for (Map<String, Object> t : v == null ? Collections.<Map<String, Object>>emptyList() : s.list("tracks")) {
                if (!id.equals(str(t, "veh")) || !inRange(str(t, "time"), req.param("from"), req.param("to"))) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Latitude", num(t, "lat"));
                m.put("Longitude", num(t, "lng"));
                m.put("Time", str(t, "time"));
                m.put("Velocity", str(t, "speed"));
                m.put("RunMile", str(t, "mileage"));
                m.put("Component", (num(t, "speed") > 0 ? "ACC开" : "ACC关") + " 已定位");
                m.put("Angle", str(t, "heading"));
                m.put("Id", id);
                pts.add(m);
            }
            pts.sort((a, b) -> String.valueOf(((Map<?, ?>) a).get("Time")).compareTo(String.valueOf(((Map<?, ?>) b).get("Time"))));
            return pts.isEmpty() ? over() : Reply.json(pts);
        });

        // video: cmdType 1 open channel devChn, 2 close, 3 heartbeat; the device is found by SIM
        s.route("video/", req -> {
            Map<String, Object> v = s.find("vehicles", "sim", req.param("simID"));
            String chn = String.valueOf(req.param("devChn"));
            String cmd = String.valueOf(req.param("cmdType"));
            if (v == null || req.param("sessionID") == null) return Reply.text("fail:no such device");
            if ("3".equals(cmd)) return Reply.text("heartbeat ok:" + req.param("sessionID"));
            if ("2".equals(cmd)) return Reply.text("close ok:" + chn);
            if (!online(v)) return Reply.text("open fail:device 3G not online " + chn);
            int n = Integer.parseInt(chn);
            if (n < 1 || n > lng(v, "cameras")) return Reply.text("open fail:no camera " + chn);
            return Reply.text("open ok:http://127.0.0.1:" + s.httpPort() + "/video/" + str(v, "sim") + "_" + chn + ".m3u8");
        });

        // news of a type, paged by page/limit; links are absolute on this server
        s.route("news/api", req -> {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> n : s.list("news")) {
                if (req.param("type") != null && !req.param("type").equals(str(n, "type"))) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("title", str(n, "title"));
                m.put("docurl", "http://127.0.0.1:" + s.httpPort() + "/" + str(n, "docurl"));
                m.put("imgurl", "http://127.0.0.1:" + s.httpPort() + "/" + str(n, "imgurl"));
                all.add(m);
            }
            int limit = req.param("limit") == null ? 20 : Integer.parseInt(req.param("limit"));
            int pageNo = req.param("page") == null ? 1 : Integer.parseInt(req.param("page"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("list", page(all, String.valueOf(pageNo - 1), limit));
            return Reply.json(m);
        });
        for (Map<String, Object> n : s.list("news")) {
            final String title = str(n, "title");
            s.route(str(n, "docurl"), req -> Reply.bytes(html(title, "<h1>" + title + "</h1>"), "text/html; charset=utf-8"));
            s.route(str(n, "imgurl"), req -> Reply.bytes(png(title.hashCode()), "image/png"));
        }

        s.route("update/", req -> {
            Map<String, Object> u = s.map("update");
            return Reply.text("<address>" + str(u, "name") + "," + str(u, "version") + ",http://127.0.0.1:"
                    + s.httpPort() + "/" + str(u, "apk") + "</address>");
        });
        // the file the update answer names: a few bytes, not a signed package
        s.route(str(s.map("update"), "apk"), req -> Reply.bytes("stand-in update".getBytes("UTF-8"), "application/vnd.android.package-archive"));

        // the page WebActivity shows in its DWebView (dsbridge v3 calls)
        s.route("web/index.html", req -> Reply.bytes(html("车联网", "<h3>车联网</h3><div id=\"msg\"></div>\n<script>\n"
                + "function call(m,a){return window._dsbridge?window._dsbridge.call(m,JSON.stringify({data:a})):null;}\n"
                + "window._dsf={personBack:function(){return true;},PageGoBack:function(){return history.length>1;},"
                + "upgradeCallBack:function(v){document.getElementById('msg').innerText=v;}};\n"
                + "window.onload=function(){call('WebViewfinish','');};\n</script>"), "text/html; charset=utf-8"));
    }

    /** Push registration (http/Push/AppRegister.json, old and cloud clients): stores alias, account, device and mask. */
    static Reply pushRegister(StandInServer s, Request req) {
        String account = req.param("vehicleId") != null ? req.param("vehicleId") : req.param("userId");
        Map<String, Object> m = new LinkedHashMap<>();
        if (req.param("id") == null || req.param("id").isEmpty() || account == null
                || (s.vehicle(account) == null && s.company(account) == null)) {
            m.put("ret", "FAIL");
            m.put("msg", "注册失败：账号不存在");
            return Reply.json(m);
        }
        Map<String, Object> r = s.find("push", "id", req.param("id"));
        if (r == null) {
            r = new LinkedHashMap<>();
            s.list("push").add(r);
        }
        r.put("id", req.param("id"));
        r.put("account", account);
        r.put("imei", String.valueOf(req.param("imei")));
        r.put("mask", String.valueOf(req.param("mask")));
        r.put("platform", String.valueOf(req.param("platform")));
        m.put("ret", "OK");
        m.put("msg", "注册成功");
        return Reply.json(m);
    }

    /** A company vehicle row of the old API (A id ... G cameras, Status "alarm,gps,acc"). */
    static Map<String, Object> vehicleRow(Map<String, Object> v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("A", str(v, "id"));
        m.put("B", str(v, "name"));
        m.put("C", str(v, "plate"));
        m.put("D", str(v, "type"));
        m.put("E", str(v, "group"));
        m.put("F", str(v, "sim"));
        m.put("G", str(v, "cameras"));
        m.put("Status", statusDigits(v)[0] + "," + statusDigits(v)[1] + "," + statusDigits(v)[2]);
        m.put("Alarm", alarms(v).toString().replace(" ", ""));
        m.put("Time", str(v, "time"));
        return m;
    }

    /** {alarm, gps/online, acc} as 0/1. */
    static int[] statusDigits(Map<String, Object> v) {
        int alarm = lng(v, "status") == 4 || !alarms(v).isEmpty() ? 1 : 0;
        return new int[]{online(v) ? alarm : 0, online(v) ? 1 : 0, online(v) ? (int) lng(v, "acc") : 0};
    }

    static boolean inRange(String time, String from, String to) {
        return (from == null || time.compareTo(from) >= 0) && (to == null || time.compareTo(to) <= 0);
    }

    static List<Object> page(List<Object> rows, String index, int size) {
        int i = index == null || index.isEmpty() ? 0 : Integer.parseInt(index);
        int from = Math.min(rows.size(), i * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static Reply over() {
        return Reply.text("{\"IsOver\":true}");
    }

    static Reply error(String msg) {
        return Reply.text("{\"ErrorCode\":0,\"Message\":" + Json.write(msg) + "}");
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A small solid PNG (placeholder picture). */
    static byte[] png(int seed) throws java.io.IOException {
        BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(seed & 0x7f7f7f | 0x404040));
        g.fillRect(0, 0, 64, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
