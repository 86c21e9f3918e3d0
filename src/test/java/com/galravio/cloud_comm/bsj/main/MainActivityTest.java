/*
 * Robolectric tests of the personal side after login. One shared helper drives LoginActivity
 * against the server and builds the MainActivity it launches, with HTdataService registered for
 * binding. A second helper opens the monitor tab and returns the first vehicle marker once it has
 * a position. One test checks HTdataService's polling through its respond listener and counts live
 * TCP reader threads to see connections open and close. The other walks from the home page through
 * the monitor map, push registration and fragment removal. Both helpers are public static so other
 * test classes reuse the same login flow.
 */
package com.galravio.cloud_comm.bsj.main;

import static com.galravio.cloud_comm.MapTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.data.DataProvider;
import com.galravio.cloud_comm.bsj.personal.fragment.HomePageFragment;
import com.galravio.cloud_comm.bsj.personal.service.HTdataService;
import com.galravio.cloud_comm.bsj.personal.setting.PushSettingActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The personal login of LoginActivity (server started), then the MainActivity it starts (HTdataService bindable). */
    public static MainActivity loginPersonal() {
        // Registers DataProvider under the app's authority before any activity starts, so content
        // queries made during login resolve to it.
        Robolectric.setupContentProvider(DataProvider.class, "com.galravio.cloud_comm");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the login screen to the personal form first; the plate and password fields
        // filled next belong to that form.
        click(login.findViewById(R.id.activity_login_personal_tv));
        ((EditText) login.findViewById(R.id.activity_login_personal_plate_et)).setText("粤B20001");
        ((EditText) login.findViewById(R.id.activity_login_personal_password_et)).setText("123456");
        click(login.findViewById(R.id.activity_login_personal_btn));
        // The click starts a network login, so the test waits for LoginActivity to finish itself
        // rather than asserting at once.
        TestServer.idleUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and its binder registered for HTdataService's component before
        // MainActivity is built, so a bindService call made during setup receives this instance.
        HTdataService service = Robolectric.buildService(HTdataService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HTdataService.class), service.onBind(null));
        // Built from the captured intent so MainActivity sees the extras the login put on it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Opens the monitor tab and waits for the vehicle marker drawn from HTdataService's record. */
    public static Marker showMonitor(MainActivity main) {
        click(main.findViewById(R.id.tab_monitor_bt));
        // Drains the main looper so the tab switch and its fragment work complete before the map
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AMap map = ((TextureMapView) main.findViewById(R.id.activity_monitor_mapview)).getMap();
        // Waits for both a marker and a position on it, since the list may be non-empty before the
        // first marker has been placed.
        TestServer.idleUntil(() -> !map.markers.isEmpty() && map.markers.get(0).getPosition() != null);
        return map.markers.get(0);
    }

    /**
     * Counts live threads named SocketTCP-read, used as the number of open TCP connections; a
     * thread that has exited is not counted.
     */
    private static long readers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("SocketTCP-read")).count();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void realTimeDataPollsOnOneConnection() throws Exception {
        StandInServer server = TestServer.start();
        Resource.VehID = "2001";
        Resource.Token = "tk2001";
        // Only create() runs; the test then waits for the first reply after a listener is set.
        ServiceController<HTdataService> service = Robolectric.buildService(HTdataService.class).create();
        List<JSONObject> got = new ArrayList<>();
        service.get().setRespondListener((status, data) -> got.add(data));
        TestServer.idleUntil(() -> got.size() == 1);
        // Baseline reader count while the first connection is open.
        long open = readers();
        // a second listener: the first connection is closed and its pending poll replaced
        service.get().setRespondListener((status, data) -> got.add(data));
        // got.size() == 2 shows the new listener got a reply, and an unchanged reader count shows
        // the connection count did not grow when the listener changed.
        TestServer.idleUntil(() -> got.size() == 2 && readers() == open);
        // Advancing 31 s of looper time must yield exactly one further reply, giving three.
        idleThenSettle(31);
        assertEquals(3, got.size());
        // a round without a position (an empty reply) keeps the polling going
        Map<String, Object> veh = ((List<Map<String, Object>>) server.data().get("vehicles")).get(0);
        // With status 0 the next 31 s round adds nothing to got, yet after status is set back to 1
        // the following round reaches four.
        veh.put("status", 0);
        idleThenSettle(31);
        veh.put("status", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestServer.idleUntil(() -> got.size() == 4);
        // stopping the service closes its connection
        long before = readers();
        service.destroy();
        // Compared with the count taken just before destroy, so other live readers don't affect
        // the check; exactly one fewer reader means this service's connection closed.
        TestServer.idleUntil(() -> readers() == before - 1);
    }

    /**
     * Advances the main looper's clock so scheduled polls fire, sleeps half a second of real time
     * so the background socket threads can answer, then idles again to run the callbacks they
     * posted.
     */
    private static void idleThenSettle(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void personalLoginShowsHomePageAndMonitorMarker() {
        StandInServer server = TestServer.start();
        MainActivity main = loginPersonal();
        // The content container holds the home page fragment right after login.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomePageFragment);
        // the query tile is not open yet: a notice, no screen
        click(main.findViewById(R.id.homepage_query_iv));
        // A null next activity means the tile click launched no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Waiting for a title in the stored newsList preference makes sure the news fetch is done
        // before the pager is counted.
        TestServer.idleUntil(() -> ((String) CommonUtil.getPreference("newsList", String.class)).contains("title"));
        // the ad page the invite names and the three news pages
        assertEquals(4, ((ViewPager) main.findViewById(R.id.homepage_news_fragment_vp)).getAdapter().getCount());

        Marker marker = showMonitor(main);
        // The expected coordinates, angle and speed come from the server's vehicle record.
        assertEquals(22.543099, marker.getPosition().latitude, 1e-6);
        assertEquals(114.057868, marker.getPosition().longitude, 1e-6);
        assertEquals(270f, marker.getRotateAngle(), 0f);
        // The info window text must name the logged-in plate and the speed.
        String info = ((TextView) marker.infoWindow.findViewById(R.id.marker_infowindow_info)).getText().toString();
        assertTrue(info, info.contains("车牌:粤B20001") && info.contains("速度:36"));
        // The base title shows the monitor heading while that tab is shown.
        assertEquals("监控中心", ((TextView) main.findViewById(R.id.activity_base_title1_tv)).getText().toString());

        click(main.findViewById(R.id.activity_base_right1_tv));
        Intent push = shadowOf(main).getNextStartedActivity();
        assertEquals(PushSettingActivity.class.getName(), push.getComponent().getClassName());
        // push is registered under the logged-in vehicle
        PushSettingActivity settings = Robolectric.buildActivity(PushSettingActivity.class, push).setup().get();
        click(settings.findViewById(R.id.activity_push_register_iv));
        // Waits until the registration flag in preferences turns true.
        TestServer.idleUntil(() -> (boolean) CommonUtil.getPreference("isPushState", Boolean.class));
        // The account registered with the server is the vehicle id 2001, not the plate typed at
        // login.
        assertEquals("2001", ((Map<?, ?>) ((List<?>) server.data().get("push")).get(0)).get("account"));

        // the home page removed: its carousel stops turning
        ViewPager news = main.findViewById(R.id.homepage_news_fragment_vp);
        // Removes the first fragment in the manager, expected to be the home page; commitNow runs
        // it synchronously so the teardown happens before the page is sampled. The ViewPager was
        // fetched beforehand because it leaves the view tree with its fragment.
        main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager().getFragments().get(0)).commitNow();
        int page = news.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time with no page change means the carousel's scheduled turns
        // stopped with the fragment.
        assertEquals(page, news.getCurrentItem());
    }
}
