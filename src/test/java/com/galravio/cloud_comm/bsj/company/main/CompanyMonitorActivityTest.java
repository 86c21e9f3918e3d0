/*
 * Each test starts a fresh server and sets the uid and token a login would leave. It then binds
 * the services through CompanyTestSupport and opens CompanyMonitorActivity, waiting for its first
 * data round. Tests search by plate and select the single result, check how a later round changes
 * markers and the low-power map, pause and resume locating, retry a failed invite, and send an oil
 * cut from ControlActivity that the server records. server.data() is the map the server answers
 * from, so editing it changes later replies.
 */
package com.galravio.cloud_comm.bsj.company.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.personal.monitor.ControlActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;
import stubserver.StandInServer;

/** CompanyMonitorActivity after the company login: search by plate, and the oil cut through ControlActivity answered by the TCP center. */
@RunWith(RobolectricTestRunner.class)
public class CompanyMonitorActivityTest {

    private StandInServer server;
    private ActivityController<CompanyMonitorActivity> controller;
    private CompanyMonitorActivity monitor;

    @Before
    public void setUp() {
        server = TestServer.start();
        // what LoginActivity leaves behind
        Resource.EVUid = "1001";
        Resource.EVToken = "tk1001";
        CompanyTestSupport.bindServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyMonitorActivity.class);
        intent.putExtra("isNoticeClick", false);
        intent.putExtra("plate", "");
        controller = Robolectric.buildActivity(CompanyMonitorActivity.class, intent).setup();
        monitor = controller.get();
        // awaitRound waits until the monitor has finished a data round, so every test starts with
        // vehicles loaded.
        CompanyTestSupport.awaitRound(monitor);
    }

    @Test
    public void searchResultSelectsTheVehicleById() {
        // Vehicle 3004 is found by its plate text and then selected by id; its marker is at
        // latitude 22.4988.
        Marker marker = pick("30004");
        assertEquals(22.4988, marker.getPosition().latitude, 1e-6);
        assertEquals("3004", CompanyMonitorActivity.CarID);
    }

    /** Searches for the text and taps its one result; returns the vehicle marker. */
    private Marker pick(String text) {
        // Opening search and setting the text fills the results popup, which must hold exactly one
        // match.
        monitor.findViewById(R.id.activity_monitor_imageview_search).performClick();
        ((EditText) monitor.findViewById(R.id.activity_monitor_edittext_search)).setText(text);
        PopupWindow results = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = results.getContentView().findViewById(R.id.window_select_listview_select);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The first marker on the map is taken to be the picked vehicle's.
        return CompanyTestSupport.map(monitor).markers.get(0);
    }

    @Test
    public void vehiclePickedBeforeTheFirstRoundStaysShown() {
        // A null tag marks that no round has completed; the pick must survive the empty round
        // delivered next.
        monitor.findViewById(R.id.activity_monitor_imageview_location).setTag(null); // no round completed yet
        pick("30004");
        // An empty round is delivered by hand. Afterwards the location button's tag must be "Peo"
        // and CarID must still be 3004.
        monitor.dataResult.content(1, new JSONArray());
        assertEquals("Peo", monitor.findViewById(R.id.activity_monitor_imageview_location).getTag());
        assertEquals("3004", CompanyMonitorActivity.CarID);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void laterRoundDropsRechargedVehicleAndTakesAlarmWithoutText() {
        // Vehicle 3004 starts in the low-power map; raising its battery to 80 in the server data
        // must remove it after a later round.
        assertTrue(CompanyMonitorActivity.mapLowpower.containsKey("3004"));
        ((Map<String, Object>) vehicle("3004")).put("battery", 80);
        ((Map<String, Object>) vehicle("3002")).put("status", 4); // alarm, with no alarm text
        // Advancing the looper clock by 10 s triggers the next round; idleUntil then waits for its
        // reply, which shows K as "80%".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestServer.idleUntil(() -> "80%".equals(monitor.realData.get("3004").optString("K")));
        assertFalse(CompanyMonitorActivity.mapLowpower.containsKey("3004"));
        Marker marker = pick("30002");
        // Vehicle 3002 now has status 4 and no alarm text; its info window must still begin with
        // the plate line.
        String info = ((TextView) marker.infoWindow.findViewById(R.id.layout_marker_textview_info)).getText().toString();
        assertTrue(info, info.startsWith("车牌：粤B30002"));
    }

    @Test
    public void pausedMonitorStopsLocatingAndResumesIt() {
        // While the activity is paused, a location fix is made available and time is advanced. The
        // button's toast then shows that no position was taken up, so locating had stopped.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5431);
        here.setLongitude(114.0579);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        monitor.findViewById(R.id.activity_monitor_imageview_location).performClick();
        assertEquals("正在获取您的位置", ShadowToast.getTextOfLatestToast());
        // After resume the fix is taken up, and the button gives the other toast.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        monitor.findViewById(R.id.activity_monitor_imageview_location).performClick();
        assertEquals("正在切换人的位置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedInviteIsRetriedAfterAPause() {
        AtomicInteger invites = new AtomicInteger();
        // Every invite now gets HTTP 500; the counter records how many were sent.
        server.route("invite", req -> {
            invites.incrementAndGet();
            return Reply.status(500);
        });
        // The retry is checked with the auto-login preference switched on.
        CommonUtil.setPreferences("cAutoLogin", true);
        monitor.requestInvite("CD22");
        TestServer.idleUntil(() -> invites.get() > 0);
        // One second of idling without moving the looper clock must send no second invite; the
        // retry only comes once the clock advances 10 s.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, invites.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestServer.idleUntil(() -> invites.get() == 2);
    }

    @Test
    public void oilCutThroughControlIsAnsweredByTheCenter() throws Exception {
        // The control button starts ControlActivity; its intent is built into a real activity so
        // the cut button can be clicked.
        monitor.findViewById(R.id.activity_monitor_linear_control).performClick();
        Intent control = shadowOf(monitor).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class, control).setup().get();
        // MapTestSupport.click waits past xUtils' click throttle before tapping.
        MapTestSupport.click(activity.findViewById(R.id.activity_control_cut_tv));
        TestServer.idleUntil(() -> "断油断电指令下发成功".equals(ShadowToast.getTextOfLatestToast()));
        // The TCP center's handling shows in the server data: vehicle 3001's oil field is changed
        // to the expected value.
        assertEquals("已断油断电", vehicle("3001").get("oil"));
    }

    /**
     * Searches the server's vehicles list for a matching id field, returning null when none
     * matches.
     */
    private Map<?, ?> vehicle(String id) {
        for (Object o : (List<?>) server.data().get("vehicles")) {
            if (id.equals(((Map<?, ?>) o).get("id"))) {
                return (Map<?, ?>) o;
            }
        }
        return null;
    }
}
