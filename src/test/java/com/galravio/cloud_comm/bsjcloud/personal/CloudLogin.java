package com.galravio.cloud_comm.bsjcloud.personal;

import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.bsj.application.Resource;

/** Test helper of the cloud personal screens: the personal login the screens run after. */
final class CloudLogin {
    private CloudLogin() {
    }

    /** Logs in as CloudPersonFragment does (session cookie kept by CloudRequest) and sets Resource.cloudVehID. */
    static void login(String plate, String psw, int vehId) {
        try {
            // A failed login request fails the test at once, instead of leaving the screens
            // without a session.
            MapTestSupport.get("login/AppSingleLogin/login.json", "plate", plate, "psw", psw, "appType", "1038");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // These are static, so they keep the last login's values until set again.
        Resource.cloudVehID = vehId;
        Resource.cloudCph = plate;
    }
}
