package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StandInServer.lng;
import static stubserver.StandInServer.str;

/**
 * Part of the stand-in server (stands in for the cloud platform's HTTP API): the calls only the
 * personal screens make: the alarm messages of one kind, the feedback, the violation query and the
 * insurance company and type lists.
 */
final class PersonalRoutes {
    private PersonalRoutes() {
    }

    static void register(final StandInServer s) {
        // vid (the session's vehicle), type = the screen title (超速提醒...) -> its alarms of that kind, newest first
        s.route("app/AppSingle/getAlarmRecord.json", req -> {
            String vid = req.param("vid");
            if (CloudRoutes.own(s, req, vid) == null) return fail("登录已失效，请重新登录");
            String kind = alarmType(req.param("type"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> a : s.list("alarmRecords")) {
                if (vid.equals(str(a, "veh")) && str(a, "type").equals(kind)) found.add(a);
            }
            found.sort((x, y) -> str(y, "time").compareTo(str(x, "time")));
            List<Object> obj = new ArrayList<>();
            for (Map<String, Object> a : found) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("time", str(a, "time"));
                m.put("content", kind + (lng(a, "speed") > 0 ? "，速度" + lng(a, "speed") + "km/h" : ""));
                obj.add(m);
            }
            return ok(obj);
        });

        // vid, content -> stored with the time
        s.route("app/AppSingle/addFeedback.json", req -> {
            String content = req.param("content");
            if (content == null || content.trim().isEmpty()) return fail("反馈内容不能为空");
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("vid", req.param("vid"));
            f.put("content", content);
            f.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.list("feedback").add(f);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("flag", 1);
            m.put("msg", "提交成功，感谢您的反馈");
            return Reply.json(m);
        });

        // plate, engineNo, frameNo -> the violations of that car; numbers that don't match the plate fail
        s.route("app/AppSingle/queryIllegal.json", req -> {
            Map<String, Object> car = s.find("illegal", "plate", req.param("plate"));
            if (car == null) return ok(new ArrayList<Object>());
            if (!str(car, "engineNo").equalsIgnoreCase(String.valueOf(req.param("engineNo")))
                    || !str(car, "frameNo").equalsIgnoreCase(String.valueOf(req.param("frameNo")))) {
                return fail("车辆信息不匹配，请核对发动机号和车架号");
            }
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> obj = new ArrayList<>((List<Map<String, Object>>) car.get("records"));
            obj.sort((x, y) -> str(y, "time").compareTo(str(x, "time")));
            return ok(obj);
        });

        s.route("http/ClientCd149/GetInsuranceCompany.json", req -> ok(s.list("insuranceCompanies")));
        s.route("http/ClientCd149/GetInsuranceType.json", req -> ok(s.list("insuranceTypes")));
    }

    /** The alarm type stored in alarmRecords for a message screen title. */
    private static String alarmType(String title) {
        if ("低电压提醒".equals(title)) return "低电报警";
        if ("防拆除提醒".equals(title)) return "拆除报警";
        return String.valueOf(title).replace("提醒", "报警");
    }

    private static Reply ok(Object obj) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 1);
        m.put("obj", obj);
        return Reply.json(m);
    }

    private static Reply fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 0);
        m.put("msg", msg);
        return Reply.json(m);
    }
}
