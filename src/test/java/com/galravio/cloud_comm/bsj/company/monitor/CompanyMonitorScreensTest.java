package com.galravio.cloud_comm.bsj.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.main.CompanyMonitorActivity;
import com.galravio.cloud_comm.bsj.widget.MyPullUpListView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The older platform's alarm records (Install), track query to playback (History), and A5 settings (WakeUp), started with their callers' extras. */
@RunWith(RobolectricTestRunner.class)
public class CompanyMonitorScreensTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        Resource.EVUid = "1001";
        Resource.EVToken = "tk1001";
    }

    /** Opens the alarm records of vehicle 3001 and asks for 2026-12-12 through the custom range. */
    private static AlarmRecordActivity records() {
        // The plate and vehicle id extras are what the screen shows and queries with; the plate is
        // checked right after setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmRecordActivity.class);
        intent.putExtra("vehicle", "粤B30001");
        intent.putExtra("vehid", "3001");
        AlarmRecordActivity a = Robolectric.buildActivity(AlarmRecordActivity.class, intent).setup().get();
        assertEquals("粤B30001", ((TextView) a.findViewById(R.id.activity_alarmrecord_vehicle)).getText().toString());
        MapTestSupport.click(a.findViewById(R.id.activity_alarmrecord_ivdate));
        // The date icon opens a popup window of presets; its custom option opens a second popup,
        // which is fetched again as the latest popup.
        View dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        dates.findViewById(R.id.layout_selectdate_custom).performClick();
        View range = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) range.findViewById(R.id.window_date_textview_startdate)).setText("2026-12-12");
        ((TextView) range.findViewById(R.id.window_date_textview_starttime)).setText("00:00");
        ((TextView) range.findViewById(R.id.window_date_textview_enddate)).setText("2026-12-12");
        ((TextView) range.findViewById(R.id.window_date_textview_endtime)).setText("23:59");
        range.findViewById(R.id.window_date_textview_sure).performClick();
        ListView list = a.findViewById(R.id.activity_alarmrecord_listview);
        // Callers receive the activity only after the list has rows, so they can read the adapter
        // without waiting again.
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return a;
    }

    @Test
    public void alarmRecordsOfTheChosenRange() throws Exception {
        AlarmRecordActivity a = records();
        ListView list = a.findViewById(R.id.activity_alarmrecord_listview);
        // the vehicle's two alarms of that day, newest first
        assertEquals(2, list.getAdapter().getCount());
        // The adapter items are JSONObjects; item 0 is the newest alarm of that day.
        assertEquals("2026-12-12 09:05:00", ((JSONObject) list.getAdapter().getItem(0)).optString("Time"));
        assertEquals("超速报警", ((JSONObject) list.getAdapter().getItem(1)).optString("AlarmType"));

        // root groups "100" and "10": one is part of the other's text
        a.setList(a, new JSONArray("[{\"VehGroupID\":\"101\",\"FVehGroupID\":\"100\"},"
                + "{\"VehGroupID\":\"11\",\"FVehGroupID\":\"10\"}]"), new JSONArray());
        // The expected 2 entries check that each root group is counted once, even though "10" is
        // contained in the text of "100".
        assertEquals(2, a.arrayemu.length());
    }

    @Test
    public void anotherVehicleAfterAFullPageShowsItsOwnFirstPage() throws Exception {
        // Padding the fixture with 50 copies of its first alarm lets the first vehicle's query
        // fill a full page, which is the state the test name starts from.
        @SuppressWarnings("unchecked")
        List<Object> alarms = (List<Object>) server.data().get("alarmRecords");
        for (int i = 0; i < 50; i++) {
            alarms.add(alarms.get(0));
        }
        AlarmRecordActivity a = records();
        MyPullUpListView list = a.findViewById(R.id.activity_alarmrecord_listview);
        // Choosing vehicle 3004 through the plate picker; idling runs the work that this choice
        // posts.
        a.emuPlate.content(1, "3004", "粤B30004");
        shadowOf(Looper.getMainLooper()).idle();
        // Reporting an idle scroll to the pull-up list triggers its load, and the first row must
        // then be 3004's own first record.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestServer.idleUntil(() -> !list.getAdapter().isEmpty());
        assertEquals("低电报警", ((JSONObject) list.getAdapter().getItem(0)).optString("AlarmType"));
    }

    @Test
    public void trackQueryToPlayback() throws Exception {
        // as the personal monitor starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PathActivity.class);
        // Uid and token come as extras here, as the personal monitor passes them, instead of from
        // Resource.
        intent.putExtra("vehicleid", "2001");
        intent.putExtra("plate", "粤B20001");
        intent.putExtra("uid", "2001");
        intent.putExtra("token", "tk2001");
        PathActivity path = Robolectric.buildActivity(PathActivity.class, intent).setup().get();
        pick(path, R.id.activity_path_start_tv, 0, 0);
        pick(path, R.id.activity_path_end_tv, 23, 59);
        MapTestSupport.click(path.findViewById(R.id.activity_path_query_tv));
        ListView trips = path.findViewById(R.id.activity_path_listview);
        // The day holds two trips in the fixture; clicking row 0 starts PlayActivity with index 0.
        TestServer.idleUntil(() -> trips.getAdapter() != null && trips.getAdapter().getCount() == 2);
        trips.performItemClick(null, 0, 0);
        Intent play = shadowOf(path).getNextStartedActivity();
        assertEquals(0, play.getIntExtra("index", -1));

        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AMap map = ((MapView) player.findViewById(R.id.activity_play_mapview)).getMap();
        // The trip's track becomes one polyline of 5 points, plus start and end markers.
        assertEquals(5, map.polylines.get(0).getOptions().getPoints().size());
        assertEquals(2, map.markers.size()); // start and end
        player.findViewById(R.id.activity_play_imageview_play).performClick();
        // Advancing the main looper 1500 ms after play moves the playback along: the time label
        // shows 08:05:00, and a third marker, at index 2, sits at latitude 22.533.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("时间:2026-12-12 08:05:00",
                ((TextView) player.findViewById(R.id.activity_play_textview_info_time)).getText().toString());
        assertEquals(22.533, map.markers.get(2).getPosition().latitude, 1e-6);
    }

    @Test
    public void playWithoutATrackStaysOpen() {
        // listNotes is static and read by PlayActivity: index 0 holds null and index 1 an empty
        // map, which is a trip with no track.
        PathActivity.listNotes.clear();
        PathActivity.listNotes.add(null);
        PathActivity.listNotes.add(new HashMap<>());
        Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        // A first start with no "index" extra must set up without throwing before the extra is
        // added.
        Robolectric.buildActivity(PlayActivity.class, play).setup();
        play.putExtra("index", 1);
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        player.findViewById(R.id.activity_play_imageview_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing play on the empty trip toasts 没有轨迹信息 and does not close the screen.
        assertEquals("没有轨迹信息", ShadowToast.getTextOfLatestToast());
    }

    /** Sets one end of the range to 2026-12-12 h:m through the date and time dialogs. */
    private static void pick(PathActivity path, int id, int hour, int minute) throws InterruptedException {
        MapTestSupport.click(path.findViewById(id));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December.
        date.updateDate(2026, 11, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog appears only after the date dialog's positive click is handled, so the
        // looper is idled before fetching it.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monitorSettingsLoadedAndSaved() throws Exception {
        // CarID is static and selects vehicle 3004, whose settings the screen loads.
        CompanyMonitorActivity.CarID = "3004";
        MonitorSettingActivity a = Robolectric.buildActivity(MonitorSettingActivity.class).setup().get();
        // The send button becomes enabled once the settings have loaded, so it is used as the
        // signal to wait for.
        TestServer.idleUntil(() -> a.findViewById(R.id.activity_monitor_setting_send_A5_setting_btn).isEnabled());
        // *R:0800,1800*W:1,135,0900 and 60
        assertTrue(((CheckBox) a.findViewById(R.id.activity_monitor_setting_clock_second_cb)).isChecked());
        assertEquals("18:00", ((TextView) a.findViewById(R.id.activity_monitor_setting_second_click_tv)).getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.activity_monitor_setting_wednesday_cb)).isChecked());
        assertEquals("60", ((EditText) a.findViewById(R.id.activity_monitor_setting_timer_et)).getText().toString());

        ((EditText) a.findViewById(R.id.activity_monitor_setting_timer_et)).setText("30");
        MapTestSupport.click(a.findViewById(R.id.activity_monitor_setting_send_A5_setting_btn));
        TestServer.idleUntil(() -> "发送A5回传指令成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<?, ?> saved = null;
        // The loop keeps the last "wakeUp" entry for 3004, which is the one just saved.
        for (Object o : (List<?>) server.data().get("wakeUp")) {
            if ("3004".equals(((Map<?, ?>) o).get("veh"))) saved = (Map<?, ?>) o;
        }
        assertEquals("*R:0800,1800*W:1,135,0900", saved.get("AwakenTime"));
        assertEquals("30", saved.get("BackInterval"));
    }
}
