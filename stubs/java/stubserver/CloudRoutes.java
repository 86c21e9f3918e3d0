package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static stubserver.StandInServer.alarms;
import static stubserver.StandInServer.lng;
import static stubserver.StandInServer.num;
import static stubserver.StandInServer.str;

/**
 * Part of the stand-in server (stands in for the cloud platform's HTTP API): TRACKING_HTTP_URL +
 * "login/...", "app/App/...", "app/AppSingle/...", "http/...". Replies are {"flag":1,"obj":...}
 * or {"flag":0,"msg":...} as the bsjcloud clients read them. The account is the session cookie
 * set at login (or the loginToken parameter of a web login).
 */
final class CloudRoutes {
    private CloudRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("login/AppLogin/login.json", req -> {
            Map<String, Object> c = s.find("companies", "user", req.param("user"));
            if (c == null || !str(c, "password").equals(req.param("psw"))) return fail("用户名或密码错误");
            req.setSession(str(c, "uid"));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("name", str(c, "user"));
            o.put("password", str(c, "password"));
            o.put("userId", lng(c, "uid"));
            o.put("accountType", lng(c, "accountType"));
            o.put("isOffOil", lng(c, "isOffOil"));
            return ok(o);
        });

        s.route("login/AppSingleLogin/login.json", req -> {
            Map<String, Object> p = s.find("personal", "plate", req.param("plate"));
            if (p == null || !str(p, "password").equals(req.param("psw"))) return fail("车牌号或密码错误");
            req.setSession(str(p, "vehId"));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("VehID", lng(p, "vehId"));
            o.put("CarType", str(s.vehicle(str(p, "vehId")), "type"));
            return ok(o);
        });

        s.route("app/App/QueryVehicleInfo.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            return v == null ? fail("无权查看该车辆或登录已失效") : ok(veh(s, v));
        });

        // for the company vehicle service: the account's groups, its vehicles (of a group and its subgroups,
        // or matching a keyword in plate / SIM / name), its current alarms
        s.route("app/App/getVehGroup.json", req -> {
            String key = account(s, req);
            if (key == null) return fail("登录已失效，请重新登录");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : groups(s, key)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("vehGroupName", str(g, "name"));
                m.put("vehGroupID", str(g, "id"));
                m.put("fVehGroupID", str(g, "parent"));
                out.add(m);
            }
            return ok(out);
        });
        s.route("app/App/getVehInfo.json", req -> {
            String key = account(s, req);
            if (key == null) return fail("登录已失效，请重新登录");
            String group = req.param("vehGroupID"), kw = req.param("keyword");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : s.vehiclesOf(key)) {
                if (group != null && !group.isEmpty() && !under(s, str(v, "group"), group)) continue;
                if (kw != null && !kw.isEmpty() && !(str(v, "plate") + " " + str(v, "sim") + " " + str(v, "name")).contains(kw)) continue;
                out.add(veh(s, v));
            }
            return ok(out);
        });
        s.route("app/App/getAlarmInfo.json", req -> {
            String key = account(s, req);
            if (key == null) return fail("登录已失效，请重新登录");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : s.vehiclesOf(key)) {
                if (alarms(v).isEmpty()) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("P", str(v, "plate"));
                m.put("T", String.join(",", alarms(v)) + " " + str(v, "time"));
                m.put("V", str(v, "id"));
                out.add(m);
            }
            return ok(out);
        });

        s.route("http/CarVehicle/GetRealTimeByVehListState.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            if (v == null) return fail("无权查看该车辆");
            List<Object> out = new ArrayList<>();
            for (Object id : related(v)) {
                Map<String, Object> r = s.vehicle(String.valueOf(id));
                if (r != null) out.add(veh(s, r));
            }
            return ok(out);
        });

        // oil/power (company): commandType OFFOIL | ONOIL
        s.route("app/App/commandDown.json", req -> oil(s, req));

        // device commands: A5MSET, INTERVAL, ACARSET (company); AUDIOBACK, PHOTOGRAPH, NAMED, PHONELISTEN (personal)
        s.route("app/App/CommandDown.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            if (v == null) return fail("无权操作该车辆");
            String type = String.valueOf(req.param("commandType"));
            String msg = String.valueOf(req.param("commandMsg"));
            switch (type) {
                case "OFFOIL":
                case "ONOIL":
                    return oil(s, req);
                case "A5MSET": {
                    String[] p = msg.split("\\|");
                    int t = p[0].matches("\\d+") ? Integer.parseInt(p[0]) : 0;
                    if (t < 1 || t > 255 || p.length < 2) return fail("回传时间应为1-255");
                    Map<String, Object> a = new LinkedHashMap<>();
                    a.put("time", p[0]);
                    a.put("mode", Long.parseLong(p[1]));
                    v.put("a5m", a);
                    break;
                }
                case "INTERVAL": {
                    String t = msg.replace("|", "");
                    if (!t.matches("\\d+")) return fail("回传间隔应为数字");
                    v.put("interval", t);
                    break;
                }
                case "ACARSET": {
                    String[] p = msg.split(",", -1);
                    Map<String, Object> a = new LinkedHashMap<>();
                    a.put("btIsOn", p[0].trim());
                    a.put("alarmCount", p.length > 1 ? p[1].trim() : "");
                    a.put("alarmInterval", p.length > 2 ? p[2].trim() : "");
                    v.put("acar", a);
                    break;
                }
                case "AUDIOBACK":
                case "PHOTOGRAPH":
                case "NAMED":
                case "PHONELISTEN": {
                    if (!StandInServer.online(v)) return fail("车辆不在线");
                    Map<String, Object> cmd = new LinkedHashMap<>();
                    cmd.put("veh", str(v, "id"));
                    cmd.put("nowTime", String.valueOf(req.param("nowTime")));
                    cmd.put("type", type);
                    cmd.put("msg", type.equals("PHOTOGRAPH") ? String.valueOf(req.param("shootId")) : msg);
                    cmd.put("polls", 0L);
                    // Nothing reaches a device here: the command is only queued, for
                    // PollCmdAudiImg to count polls on. On the platform the command goes to the
                    // vehicle's device.
                    s.list("commands").add(cmd);
                    break;
                }
                default:
                    return fail("指令类型错误");
            }
            return okMsg("下发指令成功");
        });

        // progress of an audio/photo command: 1 executing, 2 uploading, then 3 audio / 5 image ready (file stored)
        s.route("app/App/PollCmdAudiImg.json", req -> {
            Map<String, Object> cmd = null;
            for (Map<String, Object> c : s.list("commands")) {
                if (str(c, "veh").equals(req.param("vehicleId")) && str(c, "nowTime").equals(req.param("nowTime"))
                        && str(c, "type").equals("2".equals(req.param("multiType")) ? "PHOTOGRAPH" : "AUDIOBACK")) cmd = c;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("flag", 1L);
            if (cmd == null) {
                m.put("obj", "8");
                return Reply.json(m);
            }
            // Progress follows the number of polls, not a device. The first poll gives 1 and the
            // second 2. Later polls give 2 until pollType is "2", then 3 or 5, and a file is
            // stored. The platform reports what the device has done.
            long polls = lng(cmd, "polls") + 1;
            cmd.put("polls", polls);
            boolean image = str(cmd, "type").equals("PHOTOGRAPH");
            if (polls == 1) m.put("obj", "1");
            else if (polls == 2 || !"2".equals(req.param("pollType"))) m.put("obj", "2");
            else {
                if (!cmd.containsKey("file")) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("veh", str(cmd, "veh"));
                    f.put("kind", image ? "image" : "audio");
                    f.put("crateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    f.put("size", image ? "2KB" : str(cmd, "msg").split(",").length > 1 ? str(cmd, "msg").split(",")[1] + "s" : "1s");
                    s.list("media").add(f);
                    cmd.put("file", f.get("crateTime"));
                }
                m.put("obj", image ? "5" : "3");
            }
            return Reply.json(m);
        });

        s.route("app/App/ImgFileInfoList.json", req -> {
            Map<String, Object> m = files(s, req, "image");
            if (m == null) return fail("无权查看该车辆");
            m.put("list", m.remove("obj"));
            return Reply.json(m);
        });
        s.route("app/App/AudioInfoList.json", req -> {
            Map<String, Object> m = files(s, req, "audio");
            return m == null ? fail("无权查看该车辆") : Reply.json(m);
        });
        s.route("app/App/GetImgFileStream.json", req -> {
            Map<String, Object> f = file(s, req, "image");
            // The picture is generated from the file's crateTime. It is not one a device took, as
            // on the platform.
            return f == null ? Reply.status(404) : Reply.bytes(CommonRoutes.png(str(f, "crateTime").hashCode()), "image/png");
        });
        s.route("app/App/GetAudioInfo.json", req -> {
            Map<String, Object> f = file(s, req, "audio");
            if (f == null) return Reply.status(404);
            // The body is the AMR header followed by filler bytes, not a recording as on the
            // platform.
            byte[] amr = new byte[6 + 50 * Math.max(1, Integer.parseInt(str(f, "size").replaceAll("\\D", "0")))];
            System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
            Arrays.fill(amr, 6, amr.length, (byte) 0x7C);
            return Reply.bytes(amr, "audio/amr");
        });

        // car expense records of one month: per type a share and the details
        s.route("app/AppSingle/getTrackRecord.json", req -> {
            String vid = req.param("vid");
            if (own(s, req, vid) == null) return fail("登录已失效，请重新登录");
            String month = String.valueOf(req.param("time"));
            Map<String, List<Object>> byType = new LinkedHashMap<>();
            Map<String, Double> sum = new LinkedHashMap<>();
            double total = 0;
            for (Map<String, Object> e : s.list("expenses")) {
                if (!vid.equals(str(e, "veh")) || !str(e, "insertTime").startsWith(month)) continue;
                String type = str(e, "type");
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("type", type);
                d.put("money", e.get("money"));
                d.put("insertTime", str(e, "insertTime"));
                d.put("remark", str(e, "remark"));
                byType.computeIfAbsent(type, k -> new ArrayList<>()).add(d);
                sum.put(type, sum.getOrDefault(type, 0.0) + num(e, "money"));
                total += num(e, "money");
            }
            List<Object> obj = new ArrayList<>();
            for (Map.Entry<String, List<Object>> t : byType.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Type", t.getKey());
                m.put("Ratio", String.format("%.1f%%", 100 * sum.get(t.getKey()) / total));
                m.put("Detail", t.getValue());
                obj.add(m);
            }
            return ok(obj);
        });
        s.route("app/AppSingle/addTrackRecord.json", req -> {
            String vid = req.param("vid");
            if (own(s, req, vid) == null) return fail("登录已失效，请重新登录");
            if (!Arrays.asList("加油", "保险", "购物", "维修", "其他").contains(req.param("type"))) return fail("请选择消费类型");
            String money = String.valueOf(req.param("money"));
            if (!money.matches("\\d+(\\.\\d+)?")) return fail("请输入正确的金额");
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("veh", vid);
            e.put("type", req.param("type"));
            e.put("money", money.contains(".") ? (Object) Double.valueOf(money) : (Object) Long.valueOf(money));
            e.put("insertTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            e.put("remark", req.param("remark") == null ? "" : req.param("remark"));
            s.list("expenses").add(e);
            return okMsg("添加成功");
        });

        s.route("app/AppSingle/modifyPwd.json", req -> {
            Map<String, Object> p = s.find("personal", "vehId", req.param("vid"));
            if (p == null || own(s, req, req.param("vid")) == null) return fail("登录已失效，请重新登录");
            if (!str(p, "password").equals(req.param("oldPwd"))) return fail("原密码错误");
            if (req.param("newPwd") == null || req.param("newPwd").isEmpty()) return fail("新密码不能为空");
            p.put("password", req.param("newPwd"));
            return okMsg("密码修改成功，请重新登录");
        });

        s.route("app/AppSingle/GetGroupNote.json", req -> {
            Map<String, Object> g = group(s, req);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("notice", str(g, "notice"));
            return g == null ? fail("登录已失效，请重新登录") : ok(o);
        });
        s.route("app/AppSingle/GetGroupInfo.json", req -> {
            Map<String, Object> g = group(s, req);
            if (g == null) return fail("登录已失效，请重新登录");
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("groupName", str(g, "name"));
            o.put("phone", str(g, "phone"));
            return ok(o);
        });

        // reminder numbers of the session's vehicle: days left on the insurance, days and km to the next service
        s.route("app/AppSingle/GetInsuranceAndMaintainWarn.json", req -> {
            String key = account(s, req);
            Map<String, Object> ins = key == null ? null : s.find("insurance", "veh", key);
            if (key == null) return fail("登录已失效，请重新登录");
            Map<String, Object> o = new LinkedHashMap<>();
            if (ins != null) {
                Map<String, Object> i = sub(ins, "insurance"), mt = sub(ins, "maintain");
                o.put("insuranceDay", days(str(ins, "insuranceEnd")));
                o.put("remindSetting", lng(i, "remindSetting"));
                o.put("maintainDay", days(str(mt, "nextDate")));
                o.put("maintainMileage", lng(mt, "nextMileage") - lng(s.vehicle(key), "mileage"));
            }
            return ok(o);
        });

        s.route("http/ClientCd149/GetInsuranceAndMaintain.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            if (v == null) return fail("无权查看该车辆");
            Map<String, Object> ins = s.find("insurance", "veh", str(v, "id"));
            Map<String, Object> o = new LinkedHashMap<>();
            if (ins != null) {
                o.put("insurance", sub(ins, "insurance"));
                o.put("maintain", sub(ins, "maintain"));
            }
            return ok(o);
        });

        s.route("http/Push/AppRegister.json", req -> CommonRoutes.pushRegister(s, req));

        s.route("http/Monitor/QueryA5MSetInfo.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            if (v == null) return fail("无权查看该车辆");
            Map<String, Object> a = sub(v, "a5m");
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("mode", a.containsKey("mode") ? lng(a, "mode") : 0L);
            o.put("time", str(a, "time"));
            return ok(o);
        });
        s.route("http/Monitor/QueryIntervalTime.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            return v == null ? fail("无权查看该车辆") : ok(str(v, "interval"));
        });
        s.route("http/Monitor/QueryAcarSetInfo.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehicleId"));
            return v == null ? fail("无权查看该车辆") : ok(sub(v, "acar"));
        });

        // A5 wake-up settings (the same records as the older API's WakeUp)
        s.route("app/App/A5PassBackInfoQuery.json", req -> {
            Map<String, Object> v = own(s, req, req.param("id"));
            if (v == null) return fail("无权查看该车辆");
            Map<String, Object> w = s.find("wakeUp", "veh", str(v, "id"));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("TimeBackInterval", w == null ? "0" : str(w, "BackInterval"));
            o.put("AwakenTime", w == null ? "*R" : str(w, "AwakenTime"));
            return ok(o);
        });
        s.route("app/App/backSet.json", req -> {
            Map<String, Object> v = own(s, req, req.param("vehId"));
            if (v == null) return fail("无权操作该车辆");
            if (req.param("AwakenTime") == null || !String.valueOf(req.param("BackInterval")).matches("\\d+")) return fail("参数错误");
            Map<String, Object> w = s.find("wakeUp", "veh", str(v, "id"));
            if (w == null) {
                w = new LinkedHashMap<>();
                w.put("veh", str(v, "id"));
                s.list("wakeUp").add(w);
            }
            w.put("AwakenTime", req.param("AwakenTime"));
            w.put("BackInterval", req.param("BackInterval"));
            return okMsg("设置成功");
        });
    }

    /** Oil/power cut (OFFOIL) or restore (ONOIL) of vehicleId; sets the vehicle's "oil". */
    private static Reply oil(StandInServer s, Request req) {
        Map<String, Object> v = own(s, req, req.param("vehicleId"));
        Map<String, Object> c = s.company(String.valueOf(account(s, req)));
        String type = String.valueOf(req.param("commandType"));
        if (v == null) return fail("无权操作该车辆");
        if (c != null && lng(c, "isOffOil") == 0) return fail("该账号无断油电权限");
        if (!StandInServer.online(v)) return fail("车辆不在线，指令下发失败");
        if (!type.equals("OFFOIL") && !type.equals("ONOIL")) return fail("指令类型错误");
        v.put("oil", type.equals("OFFOIL") ? "已断油断电" : "已恢复油电");
        v.put("oilTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        return okMsg(type.equals("OFFOIL") ? "断油断电指令已下发" : "恢复油电指令已下发");
    }

    /** The account key of the request: the session's, else the one whose token is the loginToken parameter. */
    static String account(StandInServer s, Request req) {
        if (req.session() != null) return req.session();
        String t = req.param("loginToken");
        if (t == null) return null;
        Map<String, Object> c = s.find("companies", "token", t);
        if (c != null) return str(c, "uid");
        Map<String, Object> p = s.find("personal", "token", t);
        return p == null ? null : str(p, "vehId");
    }

    /** The vehicle with this id if the request's account sees it, else null. */
    static Map<String, Object> own(StandInServer s, Request req, String vehId) {
        String key = account(s, req);
        return key == null ? null : s.vehicleOf(key, vehId);
    }

    /** The groups an account sees: a company's, or a personal vehicle's own group. */
    private static List<Map<String, Object>> groups(StandInServer s, String key) {
        if (s.company(key) != null) return s.groupsOf(key);
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> g = s.find("groups", "id", str(s.vehicle(key), "group"));
        if (g != null) out.add(g);
        return out;
    }

    /** Whether group id is the group top or one of its subgroups. */
    private static boolean under(StandInServer s, String id, String top) {
        for (int depth = 0; id != null && !id.isEmpty() && depth < 20; depth++) {
            if (id.equals(top)) return true;
            Map<String, Object> g = s.find("groups", "id", id);
            id = g == null ? null : str(g, "parent");
        }
        return false;
    }

    /** The group of the session's account: a personal vehicle's group, or a company's top group. */
    private static Map<String, Object> group(StandInServer s, Request req) {
        String key = account(s, req);
        if (key == null) return null;
        if (s.company(key) != null) {
            for (Map<String, Object> g : s.groupsOf(key)) if ("-1".equals(str(g, "parent"))) return g;
            return null;
        }
        return s.find("groups", "id", str(s.vehicle(key), "group"));
    }

    /** {flag:1, obj:[{crateTime,size}]} of the vehicle's files of a kind, newest first; null if not the account's. */
    private static Map<String, Object> files(StandInServer s, Request req, String kind) {
        Map<String, Object> v = own(s, req, req.param("vehicleId"));
        if (v == null) return null;
        List<Map<String, Object>> fs = new ArrayList<>();
        for (Map<String, Object> f : s.list("media")) {
            if (kind.equals(str(f, "kind")) && str(v, "id").equals(str(f, "veh"))) fs.add(f);
        }
        fs.sort((a, b) -> str(b, "crateTime").compareTo(str(a, "crateTime")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : fs) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("crateTime", str(f, "crateTime"));
            m.put("size", str(f, "size"));
            out.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 1L);
        m.put("obj", out);
        return m;
    }

    private static Map<String, Object> file(StandInServer s, Request req, String kind) {
        Map<String, Object> v = own(s, req, req.param("vehicleId"));
        for (Map<String, Object> f : s.list("media")) {
            if (v != null && kind.equals(str(f, "kind")) && str(v, "id").equals(str(f, "veh"))
                    && str(f, "crateTime").equals(req.param("fileId"))) return f;
        }
        return null;
    }

    /** A vehicle in the cloud short keys (a..p, r, PT, car). */
    static Map<String, Object> veh(StandInServer s, Map<String, Object> v) {
        long p = lng(v, "status");
        long fixMs = ms(str(v, "time"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("a", lng(v, "id"));
        m.put("c", str(v, "plate"));
        m.put("d", str(v, "type"));
        m.put("e", lng(v, "group"));
        String g;
        if (p == 0) g = "从未上线";
        else if (p == 1) g = "行驶：" + str(v, "speed") + "km/h";
        else if (p == 2) g = "停车：" + duration(System.currentTimeMillis() - fixMs);
        else if (p == 3) g = String.valueOf(Math.max(0, System.currentTimeMillis() - fixMs));
        else if (p == 4) g = "报警：" + String.join(",", alarms(v));
        else g = "服务到期：" + str(v, "expire");
        m.put("g", g);
        m.put("h", str(v, "signal"));
        m.put("i", p == 0 ? 0.0 : num(v, "lng"));
        m.put("j", p == 0 ? 0.0 : num(v, "lat"));
        m.put("k", lng(v, "speed"));
        if (!alarms(v).isEmpty()) m.put("l", String.join(",", alarms(v)));
        m.put("m", lng(v, "heading"));
        m.put("n", p == 0 ? "0" : str(v, "fix"));
        m.put("o", lng(v, "battery"));
        m.put("p", p);
        if ("3".equals(str(v, "fix")) || "4".equals(str(v, "fix"))) m.put("r", "460,0,9520," + str(v, "id"));
        if (p != 0) m.put("PT", String.valueOf(fixMs));
        m.put("car", (long) related(v).size());
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> related(Map<String, Object> v) {
        Object r = v.get("related");
        return r instanceof List ? (List<Object>) r : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sub(Map<String, Object> m, String key) {
        Object o = m == null ? null : m.get(key);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    static long ms(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Whole days from today to a date "yyyy-MM-dd" (negative when past). */
    private static long days(String date) {
        try {
            long d = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
            long today = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getTime();
            return Math.round((d - today) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String duration(long ms) {
        long min = TimeUnit.MILLISECONDS.toMinutes(Math.max(0, ms));
        return min >= 1440 ? min / 1440 + "天" + min % 1440 / 60 + "小时" : min >= 60 ? min / 60 + "小时" + min % 60 + "分" : min + "分钟";
    }

    static Reply ok(Object obj) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 1L);
        m.put("obj", obj);
        return Reply.json(m);
    }

    static Reply okMsg(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 1L);
        m.put("msg", msg);
        return Reply.json(m);
    }

    static Reply fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 0L);
        m.put("msg", msg);
        return Reply.json(m);
    }
}
