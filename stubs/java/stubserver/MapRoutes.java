package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.CloudRoutes.fail;
import static stubserver.CloudRoutes.ok;
import static stubserver.CloudRoutes.okMsg;
import static stubserver.CloudRoutes.own;
import static stubserver.StandInServer.lng;
import static stubserver.StandInServer.num;
import static stubserver.StandInServer.str;

/**
 * Part of the stand-in server (stands in for the cloud platform's HTTP API): the calls of the map
 * screens — track, fence, base-station fix, alarm records, vehicle search, low battery. Every
 * vehicle is checked against the session's account like CloudRoutes does.
 */
final class MapRoutes {
    /** Battery at or below this (%) counts as low. */
    static final long LOW_POWER = 30;

    private MapRoutes() {
    }

    static void register(final StandInServer s) {
        // track points of a vehicle inside [startTime, endTime] ("yyyy-MM-dd HH:mm:ss"), in time order
        s.route("app/App/QueryTrack.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            if (v == null) return fail("无权查看该车辆");
            String from = req.param("startTime"), to = req.param("endTime");
            if (!range(from, to)) return fail("查询时间错误");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : inRange(s.list("tracks"), str(v, "id"), from, to)) {
                boolean moving = num(p, "speed") > 0;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("a", num(p, "lat"));
                m.put("o", num(p, "lng"));
                m.put("t", str(p, "time"));
                m.put("s", str(p, "speed"));
                m.put("g", str(p, "mileage"));
                m.put("i", "1");
                m.put("e", moving ? "0" : "1");
                m.put("x", moving ? 1L : 2L);
                m.put("d", lng(p, "heading"));
                out.add(m);
            }
            return ok(out);
        });

        // the vehicle's circular fence {Radius, Longitude, Latitude} (WGS-84), or obj null
        s.route("app/App/QueryFence.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            if (v == null) return fail("无权查看该车辆");
            Map<String, Object> f = s.find("fences", "veh", str(v, "id"));
            if (f == null) return ok(null);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Radius", lng(f, "Radius"));
            m.put("Longitude", num(f, "Longitude"));
            m.put("Latitude", num(f, "Latitude"));
            return ok(m);
        });
        s.route("app/App/SaveFence.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            if (v == null) return fail("无权操作该车辆");
            String lon = req.param("longitude"), lat = req.param("latitude"), radius = req.param("radius");
            if (!number(lon) || !number(lat) || radius == null || !radius.matches("\\d+")) return fail("围栏参数错误");
            Map<String, Object> f = s.find("fences", "veh", str(v, "id"));
            if (f == null) {
                f = new LinkedHashMap<>();
                f.put("veh", str(v, "id"));
                s.list("fences").add(f);
            }
            f.put("Radius", Long.parseLong(radius));
            f.put("Longitude", Double.parseDouble(lon));
            f.put("Latitude", Double.parseDouble(lat));
            return okMsg("设置围栏成功");
        });
        s.route("app/App/DeleteFence.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            if (v == null) return fail("无权操作该车辆");
            for (Iterator<Map<String, Object>> it = s.list("fences").iterator(); it.hasNext(); ) {
                if (str(v, "id").equals(str(it.next(), "veh"))) {
                    it.remove();
                    return okMsg("取消围栏成功");
                }
            }
            return fail("该车没有设置围栏");
        });

        // the fix of a base station (cell = VEH.r "mcc,mnc,lac,ci") of the vehicle: {i, j, radius}
        s.route("app/App/QueryBaseStation.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            if (v == null) return fail("无权查看该车辆");
            Map<String, Object> b = s.find("baseStations", "cell", req.param("cell"));
            if (b == null) return fail("未查询到基站位置");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("i", num(b, "lng"));
            m.put("j", num(b, "lat"));
            m.put("radius", lng(b, "radius"));
            return ok(m);
        });

        // alarm records of a vehicle in [startTime, endTime], oldest first: a plate, b group, c time, d speed, e type
        s.route("app/App/QueryAlarmRecord.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            if (v == null) return fail("无权查看该车辆");
            String from = req.param("startTime"), to = req.param("endTime");
            if (!range(from, to)) return fail("查询时间错误");
            Map<String, Object> g = s.find("groups", "id", str(v, "group"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : inRange(s.list("alarmRecords"), str(v, "id"), from, to)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("a", str(v, "plate"));
                m.put("b", str(g, "name"));
                m.put("c", str(r, "time"));
                m.put("d", str(r, "speed"));
                m.put("e", str(r, "type"));
                out.add(m);
            }
            return ok(out);
        });

        // the account's vehicles whose plate (type 1), terminal id (2) or SIM (3) contains the keyword
        s.route("app/App/SearchVehicle.json", req -> {
            String key = CloudRoutes.account(s, req);
            if (key == null) return fail("登录已失效，请重新登录");
            String kw = String.valueOf(req.param("keyword")).trim();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : s.vehiclesOf(key)) {
                long type = str(v, "plate").contains(kw) ? 1 : str(v, "id").contains(kw) ? 2 : str(v, "sim").contains(kw) ? 3 : 0;
                if (kw.isEmpty() || type == 0) continue;
                Map<String, Object> m = row(v);
                m.put("type", type);
                out.add(m);
            }
            return ok(out);
        });

        // the account's vehicles with battery at or below LOW_POWER %, lowest first
        s.route("app/App/QueryLowPower.json", req -> {
            String key = CloudRoutes.account(s, req);
            if (key == null) return fail("登录已失效，请重新登录");
            List<Map<String, Object>> low = new ArrayList<>();
            for (Map<String, Object> v : s.vehiclesOf(key)) {
                if (lng(v, "status") != 0 && lng(v, "battery") <= LOW_POWER) low.add(v);
            }
            low.sort((a, b) -> Long.compare(lng(a, "battery"), lng(b, "battery")));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : low) {
                Map<String, Object> m = row(v);
                m.put("lastPower", lng(v, "battery"));
                out.add(m);
            }
            return ok(out);
        });
    }

    /** A list row of a vehicle: vehicleId, plate, vehicleStatus (the cloud state p). */
    private static Map<String, Object> row(Map<String, Object> v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("vehicleId", str(v, "id"));
        m.put("plate", str(v, "plate"));
        m.put("vehicleStatus", str(v, "status"));
        return m;
    }

    /** Both times "yyyy-MM-dd HH:mm:ss" and the start before the end. */
    private static boolean range(String from, String to) {
        String f = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
        return from != null && to != null && from.matches(f) && to.matches(f) && from.compareTo(to) < 0;
    }

    /** The entries of a vehicle ("veh") whose "time" lies in [from, to], in time order. */
    private static List<Map<String, Object>> inRange(List<Map<String, Object>> list, String veh, String from, String to) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) {
            String t = str(m, "time");
            if (veh.equals(str(m, "veh")) && t.compareTo(from) >= 0 && t.compareTo(to) <= 0) out.add(m);
        }
        out.sort((a, b) -> str(a, "time").compareTo(str(b, "time")));
        return out;
    }

    private static boolean number(String s) {
        return s != null && s.matches("-?\\d+(\\.\\d+)?");
    }
}
