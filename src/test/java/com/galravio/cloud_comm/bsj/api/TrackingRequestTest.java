/*
 * Runs TrackingRequest against the server from TestServer. First an invite request returns, in its
 * "web" field, the base URL then used for the older API's validate call. Second, a request made
 * with no active network fails at once with the network message and no reply.
 */
package com.galravio.cloud_comm.bsj.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TrackingRequest against the stand-in server: invite, then the older API at the address it names; no network. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRequestTest {
    /**
     * Set by the success and error callbacks; each wait idles the looper until one of them is
     * non-null.
     */
    private String reply, error;

    @Test
    public void inviteThenValidateAtTheAddressTheInviteNames() throws Exception {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> invite = new HashMap<>();
        invite.put("Invite", "CD22");
        TrackingRequest.sendInviteRequest(context, invite, r -> reply = r, e -> error = e);
        TestServer.idleUntil(() -> reply != null || error != null);
        assertNull(error);
        // Later sendRequest calls go to the address in TRACKING_COMMON_URL, so it is replaced by
        // the one the invite reply names.
        TrackingApiConfig.TRACKING_COMMON_URL = new JSONObject(reply).getString("web");

        // Cleared so the wait below can tell the second reply from the first.
        reply = null;
        Map<String, String> login = new HashMap<>();
        login.put("user", "fleet01");
        login.put("psw", "123456");
        TrackingRequest.sendRequest(context, "validate", login, r -> reply = r, e -> error = e);
        TestServer.idleUntil(() -> reply != null || error != null);
        assertNull(error);
        assertEquals("1001", new JSONObject(reply).getString("Uid"));
    }

    @Test
    public void noNetworkGivesTheNetworkMessage() {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // With no active network info the request fails synchronously, so the error is checked
        // without idling the looper.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        TrackingRequest.sendRequest(context, "validate", new HashMap<String, String>(),
                r -> reply = r, e -> error = e);
        assertEquals("网络异常，请确认您的网络是否正常", error);
        assertNull(reply);
    }
}
