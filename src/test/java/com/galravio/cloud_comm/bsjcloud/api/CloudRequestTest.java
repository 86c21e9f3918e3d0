package com.galravio.cloud_comm.bsjcloud.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galravio.cloud_comm.TestServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CloudRequest against the stand-in server: replies, the session cookie, no network. */
@RunWith(RobolectricTestRunner.class)
public class CloudRequestTest {
    private String reply, error;

    @Test
    public void loginReplyReachesListenerAndItsCookieIsSentNext() throws Exception {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("plate", "粤B20001");
        params.put("psw", "123456");
        CloudRequest.sendRecordRequest(context, "login/AppSingleLogin/login.json", params,
                r -> reply = r, e -> error = e);
        // The callbacks run once the server replies, so the test waits until either field is set.
        TestServer.idleUntil(() -> reply != null || error != null);
        assertNull(error);
        assertEquals(2001, new JSONObject(reply).optJSONObject("obj").optInt("VehID"));
        // The session id from the login reply is kept in the static result_cookies.
        assertTrue(CloudRequest.result_cookies.startsWith("JSESSIONID="));

        // the group info answers only for a known session: the login's cookie must come along
        reply = null;
        CloudRequest.sendRecordRequest(context, "app/AppSingle/GetGroupInfo.json", null,
                r -> reply = r, e -> error = e);
        TestServer.idleUntil(() -> reply != null || error != null);
        assertNull(error);
        assertEquals(1, new JSONObject(reply).optInt("flag"));
    }

    @Test
    public void noNetworkGivesTheNetworkMessage() {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the error is asserted straight after the call with no idleUntil.
        // The callback has therefore run before sendRecordRequest returns.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        CloudRequest.sendRecordRequest(context, "app/AppSingle/GetGroupInfo.json", null,
                r -> reply = r, e -> error = e);
        assertEquals("网络异常，请确认您的网络是否正常", error);
        assertNull(reply);
    }
}
