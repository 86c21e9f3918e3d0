package com.galravio.cloud_comm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test help of the map screens: cloud calls through CloudRequest (so the session cookie is the app's), starting a screen with its caller's extras. */
public final class MapTestSupport {
    private MapTestSupport() {
    }

    /** One cloud GET through CloudRequest; returns the reply text. */
    public static JSONObject get(String path, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        // keyValues alternate key, value, key, value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        // A one-element array lets the lambdas store the result. Success and error share the slot,
        // so an error text is also parsed as JSON.
        final String[] reply = new String[1];
        CloudRequest.sendRecordRequest(RuntimeEnvironment.getApplication(), path, params, r -> reply[0] = r, e -> reply[0] = e);
        // Fails the test if neither callback runs within 10 s.
        TestServer.idleUntil(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }

    /** Logs the company account in (the session the company monitor has); cookies of earlier tests' servers are dropped first. */
    public static void loginCompany() throws Exception {
        // Cookies of a server from an earlier test (another port) are cleared, so this login's
        // session is the only one held.
        DbCookieStore.INSTANCE.removeAll();
        // The login must answer with flag 1, or every later call would run without a session.
        assertEquals(1, get("login/AppLogin/login.json", "user", "fleet01", "psw", "123456", "appType", "1038").optInt("flag"));
    }

    /** Logs the personal account of vehicle 2001 in (the session the personal monitor has). */
    public static void loginPersonal() throws Exception {
        DbCookieStore.INSTANCE.removeAll();
        assertEquals(1, get("login/AppSingleLogin/login.json", "plate", "粤B20001", "psw", "123456").optInt("flag"));
    }

    /** The vehicle's JSON as the monitor holds it (app/App/QueryVehicleInfo.json). */
    public static String vehicle(String id) throws Exception {
        return get("app/App/QueryVehicleInfo.json", "vehicleId", id).getJSONObject("obj").toString();
    }

    public static <T extends Activity> T start(Class<T> type, Intent extras) {
        // The caller's intent is copied, so its extras are kept and the intent itself is left
        // unchanged.
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap on an @Event view: xUtils drops a click that comes within 300 ms of the previous one, as a hand never does. */
    public static void click(View view) {
        try {
            // 350 ms clears xUtils' 300 ms window between clicks. On interrupt the flag is
            // restored and the click still happens.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
    }

    public static AMap map(Activity activity, int mapViewId) {
        View v = activity.findViewById(mapViewId);
        // Throws ClassCastException if the id is not a MapView, and NullPointerException if the id
        // is not on the screen.
        return ((MapView) v).getMap();
    }
}
