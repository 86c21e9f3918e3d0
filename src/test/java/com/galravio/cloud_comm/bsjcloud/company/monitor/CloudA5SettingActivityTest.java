/*
 * Drives the A5 settings screen against the test server. It logs in as a company user and opens
 * the screen for vehicle 3004 with the monitor's extras. Once the interval field is filled from
 * the server's reply, it checks each control against the stored settings. It then picks a third
 * alarm time through the time dialog, enables it, changes the interval and saves. Last, it reads
 * the server's wakeUp entry for 3004 to see what was written.
 */
package com.galravio.cloud_comm.bsjcloud.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/** A5 settings: loaded from A5PassBackInfoQuery, a time picked, saved through backSet. */
@RunWith(RobolectricTestRunner.class)
public class CloudA5SettingActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void loadsPicksATimeAndSaves() throws Exception {
        StandInServer server = TestServer.start();
        MapTestSupport.loginCompany();
        // CloudMonitorActivity's extras
        CloudA5SettingActivity a = MapTestSupport.start(CloudA5SettingActivity.class,
                new Intent().putExtra("vehid", "3004").putExtra("isRealTimeData", true));
        EditText interval = a.findViewById(R.id.activity_cloudmonitor_setting_timer_et);
        // Loading is asynchronous: the interval text stays empty until the reply arrives, so a
        // non-zero length is the readiness signal.
        TestServer.idleUntil(() -> interval.getText().length() > 0);
        // "*R:0800,1800*W:1,135,0900", interval 60
        assertEquals("60", interval.getText().toString());
        assertTrue(((RadioButton) a.findViewById(R.id.activity_cloudmonitor_setting_clock_open_rb)).isChecked());
        assertEquals("08:00", ((TextView) a.findViewById(R.id.activity_cloudmonitor_setting_first_click_tv)).getText().toString());
        assertEquals("18:00", ((TextView) a.findViewById(R.id.activity_cloudmonitor_setting_second_click_tv)).getText().toString());
        assertFalse(((CheckBox) a.findViewById(R.id.activity_cloudmonitor_setting_clock_third_cb)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.activity_cloudmonitor_setting_wednesday_cb)).isChecked());
        assertEquals("09:00", ((TextView) a.findViewById(R.id.activity_cloudmonitor_setting_week_time_click_tv)).getText().toString());

        // third alarm: the picker opens at 12:30, OK writes it
        MapTestSupport.click(a.findViewById(R.id.activity_cloudmonitor_setting_third_click_tv));
        // The OK view of the most recent dialog, the time picker the click above opened, accepts
        // its preset time.
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_monitor_setting_select_time_sure_tv).performClick();
        assertEquals("12:30", ((TextView) a.findViewById(R.id.activity_cloudmonitor_setting_third_click_tv)).getText().toString());
        ((CheckBox) a.findViewById(R.id.activity_cloudmonitor_setting_clock_third_cb)).setChecked(true);
        interval.setText("5");

        MapTestSupport.click(a.findViewById(R.id.activity_cloudmonitor_setting_send_A5_setting_btn));
        Map<String, Object> wake = null;
        // Keeps the last wakeUp entry whose veh is 3004. That map is then watched, because the
        // save reaches the server asynchronously.
        for (Object o : (Iterable<Object>) server.data().get("wakeUp")) {
            if ("3004".equals(((Map<String, Object>) o).get("veh"))) wake = (Map<String, Object>) o;
        }
        Map<String, Object> w = wake;
        // The "5" typed above is stored zero-padded to three digits as "005". The third time, now
        // enabled, is appended to the R list as 1230.
        TestServer.idleUntil(() -> "005".equals(w.get("BackInterval")));
        assertEquals("*R:0800,1800,1230*W:1,135,0900", w.get("AwakenTime"));
    }
}
