package com.galravio.cloud_comm.bsjcloud.personal;

import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Test helper of the cloud personal screens: the personal login the screens run after. */
final class CloudLogin {
    private CloudLogin() {
    }

    /** Logs in as CloudPersonFragment does (session cookie kept by CloudRequest) and sets Resource.cloudVehID. */
    static void login(String plate, String psw, int vehId) {
        Map<String, String> params = new HashMap<>();
        params.put("plate", plate);
        params.put("psw", psw);
        params.put("appType", "1038");
        final String[] reply = new String[1];
        CloudRequest.sendRecordRequest(RuntimeEnvironment.getApplication(), "login/AppSingleLogin/login.json", params,
                r -> reply[0] = r, e -> reply[0] = e);
        TestServer.idleUntil(() -> reply[0] != null);
        Resource.cloudVehID = vehId;
        Resource.cloudCph = plate;
    }
}
