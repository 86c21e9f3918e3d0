/*
 * Robolectric tests of screens reached from the home page, each built directly with the extras or
 * stored preferences its launcher supplies, with the server started before every test. They cover
 * the news pager and its detail web view, and nearby services with and without a location fix.
 * They also cover violation queries with correct, missing and wrong car data, the parking
 * countdown through ParkingTimeService with pause and expiry, and the static guide lists including
 * the emergency dial. Two helpers read a TextView's text and one field of a list row.
 */
package com.galravio.cloud_comm.bsj.personal.homepage;

import static com.galravio.cloud_comm.MapTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.main.BaseFragment;
import com.galravio.cloud_comm.bsj.personal.service.ParkingTimeService;
import com.galravio.cloud_comm.bsj.personal.setting.WriteCarInfoActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The home page's screens, started as CloudHomePageFragment / HomePageFragment start them. */
@RunWith(RobolectricTestRunner.class)
public class HomepageScreensTest {
    /**
     * The Robolectric application, used for permissions, location, resources and started-service
     * checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test gets a running server, since several screens wait on server replies.
        TestServer.start();
        ParkingTimeActivity.isPlaySound = true; // a static the parking tests switch off
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Adapter items are maps; String.valueOf turns a missing key into the text "null", so the
     * assertion message shows it instead of throwing.
     */
    private static String row(ListView lv, int i, String key) {
        return String.valueOf(((Map<?, ?>) lv.getAdapter().getItem(i)).get(key));
    }

    @Test
    public void newsPageOpensItsLinkInTheDetailScreen() {
        Map<String, String> news = new HashMap<>();
        news.put("title", "冬季行车安全提示");
        news.put("link", "http://127.0.0.1/web/news1.html");
        news.put("imageUrl", "http://127.0.0.1/web/news1.png");
        List<BaseFragment> pages = new ArrayList<>();
        // A page built from a plain URL string, the ad page, beside one built from a news map.
        pages.add(new NewsFragment("http://127.0.0.1/web/ad.png"));
        pages.add(new NewsFragment(news));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsAdapter adapter = new NewsAdapter(host.getSupportFragmentManager(), pages);
        assertEquals(2, adapter.getCount());
        // Attaches page 1, the news page, to the host's content view so its title and image views
        // exist.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, adapter.getItem(1)).commitNow();
        assertEquals("冬季行车安全提示", ((TextView) host.findViewById(R.id.homepage_fragment_news_tv)).getText().toString());
        click(host.findViewById(R.id.homepage_fragment_news_iv));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailActvity.class.getName(), next.getComponent().getClassName());

        NewsDetailActvity detail = Robolectric.buildActivity(NewsDetailActvity.class, next).setup().get();
        // The detail screen loads the news link from the map, not its image URL.
        assertEquals("http://127.0.0.1/web/news1.html", shadowOf((WebView) detail.findViewById(R.id.activity_news_detail_wv)).getLastLoadedUrl());
    }

    @Test
    public void aroundServiceListsThatKindNearestFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5431);
        here.setLongitude(114.0579);
        here.setTime(System.currentTimeMillis());
        // The fix is simulated before the activity starts so a location is already there when it
        // looks for one.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AroundServiceActivity a = Robolectric.buildActivity(AroundServiceActivity.class,
                new Intent(app, AroundServiceActivity.class).putExtra("type", "加油站")).setup().get();
        ListView lv = a.findViewById(R.id.activity_around_service_lv);
        // Waits for the server reply that sets the adapter.
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        assertTrue(lv.getAdapter().getCount() > 0);
        // Nearest first: the first row must be the station closest to the fix.
        assertTrue(row(lv, 0, "title"), row(lv, 0, "title").startsWith("福田加油站"));
        // The header repeats the row count, with the type in it.
        assertEquals("附近共" + lv.getAdapter().getCount() + "个加油站", text(a, R.id.activity_around_service_tv));
    }

    @Test
    public void aroundServiceWithoutAFixSaysSo() {
        AroundServiceActivity a = Robolectric.buildActivity(AroundServiceActivity.class,
                new Intent(app, AroundServiceActivity.class).putExtra("type", "停车场")).setup().get();
        // No permission and no fix here; after idling the list still has no adapter and the header
        // mentions positioning.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ((ListView) a.findViewById(R.id.activity_around_service_lv)).getAdapter());
        assertTrue(text(a, R.id.activity_around_service_tv).contains("定位"));
    }

    @Test
    public void illegalQueryShowsTheStoredCarsViolations() {
        // Plate, engine and frame numbers stored as preferences act as the saved car.
        CommonUtil.setPreferences("car_number", "粤B20001");
        CommonUtil.setPreferences("engine_number", "E2001");
        CommonUtil.setPreferences("class_number", "F2001");
        IllegalQueryActivity a = Robolectric.buildActivity(IllegalQueryActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.activity_illegal_query_lv);
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        // The summary totals two violations, 300 yuan and 5 points from the server's records.
        assertEquals("共2条违章，罚款300元，扣5分", text(a, R.id.activity_illegal_query_result_tv));
        // Rows are titled with the date first.
        assertTrue(row(lv, 0, "title"), row(lv, 0, "title").startsWith("2026-12-01"));
    }

    @Test
    public void illegalQueryAsksForTheCarAndRefusesWrongNumbers() {
        IllegalQueryActivity a = Robolectric.buildActivity(IllegalQueryActivity.class).setup().get();
        // Without stored car data the screen opens WriteCarInfoActivity at once and shows a prompt
        // in place of a plate.
        assertEquals(WriteCarInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先完善车辆资料 >", text(a, R.id.activity_illegal_query_car_tv));

        CommonUtil.setPreferences("car_number", "粤B20001");
        // An engine number that does not match the record, so the server's reply reports a
        // mismatch.
        CommonUtil.setPreferences("engine_number", "E0000");
        CommonUtil.setPreferences("class_number", "F2001");
        IllegalQueryActivity b = Robolectric.buildActivity(IllegalQueryActivity.class).setup().get();
        TestServer.idleUntil(() -> text(b, R.id.activity_illegal_query_result_tv).contains("不匹配"));
    }

    @Test
    public void parkingCountsDownAndPauses() {
        ParkingTimeActivity a = Robolectric.buildActivity(ParkingTimeActivity.class).setup().get();
        ((NumberPicker) a.findViewById(R.id.activity_parking_time_np)).setValue(2);
        // Unchecking sound clears the static flag, so no ringtone plays at expiry.
        click(a.findViewById(R.id.activity_parking_time_sound_cb));
        assertEquals(false, ParkingTimeActivity.isPlaySound);
        click(a.findViewById(R.id.activity_parking_time_start_btn));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(120, started.getIntExtra("time", 0));

        // Robolectric only records the started service, so the test creates and starts it with the
        // captured intent.
        Robolectric.buildService(ParkingTimeService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String left = text(a, R.id.activity_parking_time_left_tv);
        // 120 s minus 3 s leaves 1:57, hence the 01:5 prefix.
        assertTrue(left, left.startsWith("01:5"));

        click(a.findViewById(R.id.activity_parking_time_pause_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Pause sets the service's static flag and the label switches to the paused text.
        assertTrue(ParkingTimeService.isClickPause);
        assertEquals("已暂停", text(a, R.id.activity_parking_time_left_tv));
        // Restores the static for later tests in the same process.
        ParkingTimeActivity.isPlaySound = true;
    }

    @Test
    public void parkingStopsAtZero() {
        ParkingTimeActivity a = Robolectric.buildActivity(ParkingTimeActivity.class).setup().get();
        ((NumberPicker) a.findViewById(R.id.activity_parking_time_np)).setValue(1);
        click(a.findViewById(R.id.activity_parking_time_sound_cb)); // no ringtone here
        click(a.findViewById(R.id.activity_parking_time_start_btn));
        ServiceController<ParkingTimeService> service = Robolectric.buildService(ParkingTimeService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(63));
        assertEquals("00:00", text(a, R.id.activity_parking_time_left_tv));

        // the alarm dismissed, a new countdown on the running service can still be paused
        click(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_sure_tv));
        click(a.findViewById(R.id.activity_parking_time_start_btn));
        // The new countdown is delivered to the already created service rather than a new one.
        service.startCommand(0, 2);
        click(a.findViewById(R.id.activity_parking_time_pause_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ParkingTimeService.isClickPause);
    }

    @Test
    public void guidesShowTheirArrays() {
        CarKnowledgeActivity fuel = Robolectric.buildActivity(CarKnowledgeActivity.class, new Intent(app, CarKnowledgeActivity.class)
                .putExtra("title", "省油宝典").putExtra("index", 1)).setup().get();
        assertEquals("省油宝典", text(fuel, R.id.activity_base_title1_tv));
        assertEquals(app.getResources().getStringArray(R.array.knowledge_fuel)[0],
                ((ListView) fuel.findViewById(R.id.activity_guide_lv)).getAdapter().getItem(0));
        // The insurance and accident screens fill the same list id with every entry of their
        // arrays.
        assertEquals(app.getResources().getStringArray(R.array.insure_guide).length,
                ((ListView) Robolectric.buildActivity(InsureActvity.class).setup().get().findViewById(R.id.activity_guide_lv)).getAdapter().getCount());
        assertEquals(app.getResources().getStringArray(R.array.accident_steps).length,
                ((ListView) Robolectric.buildActivity(AccidentActivity.class).setup().get().findViewById(R.id.activity_guide_lv)).getAdapter().getCount());

        EmergencyActivity sos = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        ListView lv = sos.findViewById(R.id.activity_guide_lv);
        // Item 1 in the emergency list maps to 120; ACTION_DIAL with a tel: URI opens the dialer
        // without placing a call.
        shadowOf(lv).performItemClick(1);
        Intent dial = shadowOf(sos).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:120", dial.getDataString());
    }
}
