package stubserver;

import java.util.Map;

import static stubserver.StandInServer.str;

/**
 * Part of the stand-in server (stands in for the cloud platform's HTTP API): the vehicle-info
 * change of CloudChangeInfoActivity. app/App/updateVehInfo.json?vehicleId&plate sets the plate of
 * one of the session account's vehicles (and of the personal login bound to it); the plate must be
 * non-empty and not another vehicle's.
 */
final class CloudCompanyRoutes {
    private CloudCompanyRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("app/App/updateVehInfo.json", req -> {
            String plate = req.param("plate") == null ? "" : req.param("plate").trim();
            synchronized (s) {
                Map<String, Object> v = CloudRoutes.own(s, req, req.param("vehicleId"));
                if (v == null) return CloudRoutes.fail("无权修改该车辆");
                if (plate.isEmpty()) return CloudRoutes.fail("请输入车牌号");
                Map<String, Object> other = s.find("vehicles", "plate", plate);
                if (other != null && other != v) return CloudRoutes.fail("该车牌号已存在");
                Map<String, Object> p = s.find("personal", "vehId", str(v, "id"));
                if (p != null) p.put("plate", plate);
                v.put("plate", plate);
            }
            return CloudRoutes.okMsg("修改成功");
        });
    }
}
