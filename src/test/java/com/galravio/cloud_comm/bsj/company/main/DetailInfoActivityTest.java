package com.galravio.cloud_comm.bsj.company.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.service.DetailService;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StandInServer;

/** DetailInfoActivity as CompanyMonitorActivity starts it: the detail the TCP center computes (0x03), and the retry popup. */
@RunWith(RobolectricTestRunner.class)
public class DetailInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // start() copies this into the "loginTcp" extra as "1,<uid>", so a test that needs another
        // uid must set it before calling start().
        Resource.EVUid = "1001";
        // Robolectric binds a service only to a binder it is given: hand it the real DetailService
        Intent intent = new Intent(app, DetailService.class);
        // setupService creates the service, and its onBind binder is registered for this intent,
        // so the activity's bindService connects to this instance.
        DetailService service = Robolectric.setupService(DetailService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DetailService.class), service.onBind(intent));
    }

    private DetailInfoActivity start(String vehicleId) {
        Intent intent = new Intent(app, DetailInfoActivity.class);
        intent.putExtra("loginTcp", "1," + Resource.EVUid);
        intent.putExtra("vehicleid", vehicleId);
        intent.putExtra("plate", "粤B30001");
        intent.putExtra("ele", "95%");
        // setup() takes the activity through create, start and resume, so the detail request is
        // already under way when this returns.
        return Robolectric.buildActivity(DetailInfoActivity.class, intent).setup().get();
    }

    /**
     * Scans the server's "vehicles" fixture for the record with this id and returns null if none
     * matches, which would make the field checks fail with a NullPointerException.
     */
    private Map<?, ?> vehicle(String id) {
        for (Object o : (List<?>) server.data().get("vehicles")) {
            if (id.equals(((Map<?, ?>) o).get("id"))) {
                return (Map<?, ?>) o;
            }
        }
        return null;
    }

    private static String text(DetailInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCentersDetail() {
        DetailInfoActivity a = start("3001");
        // The vehicle number shows "--" until the detail arrives, so waiting for it to change
        // waits for the center's answer.
        TestServer.idleUntil(() -> !text(a, R.id.detail_vehicle_number).equals("--"));
        Map<?, ?> v = vehicle("3001");
        assertEquals("粤B30001", text(a, R.id.detail_plate));
        assertEquals("3001", text(a, R.id.detail_vehicle_number));
        assertEquals(v.get("name"), text(a, R.id.detail_vehicle_name));
        assertEquals(v.get("sim"), text(a, R.id.detail_termainl_number));
        assertEquals(v.get("time"), text(a, R.id.detail_location_time));
        // A fixture battery read as 95.0 prints as "95.0"; stripping ".0" and adding "%" gives the
        // shown "95%".
        assertEquals(String.valueOf(v.get("battery")).replace(".0", "") + "%", text(a, R.id.detail_state_location_ele));
        assertEquals(" 超速报警", text(a, R.id.detail_alarm_info));
    }

    @Test
    public void refusedLoginShowsTheRetryPopup() {
        // "1,9999" is the login that SocketTCPTest shows the center refusing with key 1.
        Resource.EVUid = "9999";
        DetailInfoActivity a = start("3001");
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        // Retrying through the popup's request button must produce a new popup, since the login is
        // still refused, while the vehicle number stays at "--".
        first.getWindow().findViewById(R.id.prompt_request).performClick();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("--", text(a, R.id.detail_vehicle_number));
    }
}
