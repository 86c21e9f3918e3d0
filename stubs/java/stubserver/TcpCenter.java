/*
 * Registers handlers for commands 0x00 to 0x05 on the server and answers each TCP socket. serve
 * reads frames with MakePackage.readFrame and takes the command from byte 6. It skips unregistered
 * commands, and any command other than login until a login succeeds. It runs the handler while
 * holding the server's lock, then writes each reply string as its own frame from the center. A
 * refused login ends the connection after its "0" reply. The stored login body decides, through
 * account and own, which vehicles the later commands can see or change.
 */
package stubserver;

import com.galravio.cloud_comm.bsj.company.net.MakePackage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.StandInServer.alarms;
import static stubserver.StandInServer.lng;
import static stubserver.StandInServer.num;
import static stubserver.StandInServer.online;
import static stubserver.StandInServer.str;

/**
 * Part of the stand-in server (stands in for the older platform's TCP tracking center): frames
 * as the project's own bsj.company.net.MakePackage builds them; login 0x01, heartbeat 0x00,
 * real-time 0x02, detail 0x03, oil/power control 0x04, fence alarm cancel 0x05.
 */
final class TcpCenter {
    private TcpCenter() {
    }

    static void register(final StandInServer s) {
        s.tcpConnection = so -> serve(s, so);

        // login: "1,<company uid>" or "2,<vehicle id>"
        s.tcp(0x01, (session, body) -> {
            boolean ok = !account(s, body).isEmpty() || (body.startsWith("1,") && s.company(body.substring(2)) != null);
            session.login = ok ? body : null;
            return Collections.singletonList(ok ? "1" : "0");
        });

        s.tcp(0x00, (session, body) -> Collections.singletonList(""));

        // real-time round: the logged-in account's located vehicles, some records a frame, then an empty frame
        s.tcp(0x02, (session, body) -> {
            List<Object> recs = new ArrayList<>();
            for (Map<String, Object> v : account(s, session.login)) {
                if (lng(v, "status") != 0) recs.add(realtime(v));
            }
            List<String> frames = new ArrayList<>();
            int per = (int) Math.max(1, lng(s.data(), "realtimePerFrame"));
            for (int i = 0; i < recs.size(); i += per) {
                frames.add(Json.write(recs.subList(i, Math.min(recs.size(), i + per))));
            }
            frames.add("");
            return frames;
        });

        // detail of one vehicle: [vehicle[5], location[8], state[9], alarm[n]] of "label=value"
        s.tcp(0x03, (session, body) -> {
            Map<String, Object> v = own(s, session, body.trim());
            if (v == null) return Collections.singletonList("");
            boolean on = online(v);
            int[] st = CommonRoutes.statusDigits(v);
            List<Object> veh = list("车辆编号=" + str(v, "id"), "车辆类型=" + str(v, "kind"), "终端类型=" + str(v, "type"),
                    "车辆名称=" + str(v, "name"), "终端号码=" + str(v, "sim"));
            List<Object> loc = list("定位时间=" + str(v, "time"), "经度=" + num(v, "lng"), "纬度=" + num(v, "lat"),
                    "速度=" + str(v, "speed") + "km/h", "方向=" + direction((int) lng(v, "heading")),
                    "里程=" + mileage(s, str(v, "id")), "海拔=", "行驶状态=" + (!on ? "离线" : num(v, "speed") > 0 ? "行驶" : "停车"));
            List<Object> state = list("ACC=" + (st[2] == 1 ? "开" : "关"), "定位=" + (on ? "已定位" : "未定位"),
                    "功能=" + (lng(v, "cameras") > 0 ? "视频" : "定位"), "车辆状态=" + (!on ? "离线" : st[0] == 1 ? "报警" : "在线"),
                    "定位方式=" + fixName(str(v, "fix")), "载重=", "油路=" + (str(v, "oil").contains("断") ? "断开" : "正常"),
                    "电路=" + (str(v, "oil").contains("断") ? "断开" : "正常"), "电量=" + str(v, "battery") + "%");
            List<Object> alarm = new ArrayList<>();
            for (String a : alarms(v)) alarm.add("报警=" + a);
            return Collections.singletonList(Json.write(list(veh, loc, state, alarm)));
        });

        // oil/power: "<vehId>,1," cut, "<vehId>,2," restore; the text after the last comma is shown
        s.tcp(0x04, (session, body) -> {
            String[] p = body.split(",");
            Map<String, Object> v = own(s, session, p[0]);
            String op = p.length > 1 ? p[1] : "";
            String msg;
            if (v == null) msg = "无此车辆";
            else if (!online(v)) msg = "车辆不在线，指令下发失败";
            else if (!"1".equals(op) && !"2".equals(op)) msg = "指令错误";
            else {
                v.put("oil", "1".equals(op) ? "已断油断电" : "已恢复油电");
                v.put("oilTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                msg = "1".equals(op) ? "断油断电指令下发成功" : "恢复油电指令下发成功";
            }
            return Collections.singletonList(p[0] + "," + op + "," + msg);
        });

        // cancel the fence (area) alarm of a vehicle: "1,<vehId>" done, "0,<vehId>" refused
        s.tcp(0x05, (session, body) -> {
            Map<String, Object> v = own(s, session, body.trim());
            if (v == null) return Collections.singletonList("0," + body.trim());
            alarms(v).removeIf(a -> a.contains("区域") || a.contains("围栏"));
            return Collections.singletonList("1," + body.trim());
        });
    }

    private static void serve(StandInServer s, Socket so) {
        TcpSession session = new TcpSession();
        MakePackage mp = new MakePackage();
        try {
            InputStream in = so.getInputStream();
            OutputStream out = so.getOutputStream();
            byte[] frame;
            while ((frame = MakePackage.readFrame(in)) != null) {
                int cmd = frame[6] & 0xff;
                StandInServer.TcpHandler h = s.tcpHandlers.get(cmd);
                if (h == null || (cmd != 0x01 && session.login == null)) continue;
                List<String> replies;
                synchronized (s) {
                    replies = h.handle(session, mp.parseBytes(frame));
                }
                for (String r : replies) out.write(mp.generalPackage(MakePackage.FROM_CENTER, cmd, r));
                out.flush();
                if (cmd == 0x01 && session.login == null) return;
            }
        } catch (Exception e) {
            if (!(e instanceof IOException)) e.printStackTrace();
        }
    }

    /** The vehicles of a login body "1,&lt;uid&gt;" / "2,&lt;vehicle id&gt;" (empty if none). */
    private static List<Map<String, Object>> account(StandInServer s, String login) {
        if (login == null || login.length() < 3 || login.charAt(1) != ',') return new ArrayList<>();
        String key = login.substring(2);
        if (login.startsWith("1,")) return s.company(key) != null ? s.vehiclesOf(key) : new ArrayList<Map<String, Object>>();
        Map<String, Object> v = s.vehicle(key);
        return v == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(Collections.singletonList(v));
    }

    /** The vehicle with this id if the session's account has it, else null. */
    private static Map<String, Object> own(StandInServer s, TcpSession session, String vehId) {
        for (Map<String, Object> v : account(s, session.login)) {
            if (str(v, "id").equals(vehId)) return v;
        }
        return null;
    }

    /** A real-time record, keys A..K. */
    static Map<String, Object> realtime(Map<String, Object> v) {
        int[] st = CommonRoutes.statusDigits(v);
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("A", str(v, "time"));
        m.put("B", num(v, "lng"));
        m.put("C", num(v, "lat"));
        m.put("D", str(v, "speed"));
        m.put("E", lng(v, "heading"));
        m.put("F", str(v, "id"));
        m.put("G", (st[0] << 8) | (st[1] << 4) | st[2]);
        m.put("H", "[" + String.join(",", alarms(v)) + "]");
        if (!str(v, "oilTime").isEmpty()) m.put("I", str(v, "oil") + "[" + str(v, "oilTime") + ",]");
        m.put("J", "1".equals(str(v, "fix")) ? "1" : "2".equals(str(v, "fix")) ? "5" : "4");
        m.put("K", str(v, "battery") + "%");
        return m;
    }

    private static String mileage(StandInServer s, String vehId) {
        String km = "-1";
        for (Map<String, Object> t : s.list("tracks")) {
            if (vehId.equals(str(t, "veh"))) km = str(t, "mileage");
        }
        return km + "Km";
    }

    private static String direction(int deg) {
        String[] names = {"正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北"};
        return names[((deg + 22) % 360) / 45];
    }

    private static String fixName(String fix) {
        return "1".equals(fix) ? "GPS" : "2".equals(fix) ? "Wifi" : "基站";
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, items);
        return l;
    }
}
