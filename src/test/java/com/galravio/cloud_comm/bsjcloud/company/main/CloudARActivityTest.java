package com.galravio.cloud_comm.bsjcloud.company.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Alarm history: a vehicle's records over a range, another vehicle found by the search. */
@RunWith(RobolectricTestRunner.class)
public class CloudARActivityTest {

    /**
     * Writes the range straight into the start and end text views without using a picker. The
     * range spans the two days holding the server's alarms for these vehicles.
     */
    private static void range(CloudARActivity a) {
        ((TextView) a.findViewById(R.id.activity_cloud_ar_start_tv)).setText("2026-12-11 00:00");
        ((TextView) a.findViewById(R.id.activity_cloud_ar_end_tv)).setText("2026-12-12 23:59");
    }

    @Test
    public void recordsOfTheVehicleAndOfOneFoundBySearch() throws Exception {
        TestServer.start();
        MapTestSupport.loginCompany();
        // CloudMonitorActivity's extras
        CloudARActivity a = MapTestSupport.start(CloudARActivity.class,
                new Intent().putExtra("vehicle", "粤B30001").putExtra("vehid", "3001"));
        ListView records = a.findViewById(R.id.activity_cloud_ar_record_lv);
        // Waits for the load started at launch so that the query below comes after it.
        TestServer.idleUntil(() -> records.getAdapter() != null);
        range(a);
        MapTestSupport.click(a.findViewById(R.id.activity_cloud_ar_query_tv));
        // Vehicle 3001 has two records in the range.
        TestServer.idleUntil(() -> records.getAdapter().getCount() == 2);
        // newest first
        View row = records.getAdapter().getView(0, null, records);
        assertEquals("2026-12-12 09:05:00", ((TextView) row.findViewById(R.id.alarmdetail_item_tvtime)).getText().toString());
        assertEquals("超速报警", ((TextView) row.findViewById(R.id.alarmdetail_item_tvalarmtype)).getText().toString());

        ((EditText) a.findViewById(R.id.activity_cloud_ar_search_et)).setText("13800003002");
        MapTestSupport.click(a.findViewById(R.id.activity_cloud_ar_search_tv));
        ListView found = a.findViewById(R.id.activity_cloud_ar_search_lv);
        TestServer.idleUntil(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("3002", ((JSONObject) found.getAdapter().getItem(0)).optString("vehicleId"));
        // Picking the match puts its plate in the vehicle view and loads that vehicle's records,
        // which hold one alarm.
        found.getAdapter().getView(0, null, found).performClick();
        assertEquals("粤B30002", ((TextView) a.findViewById(R.id.activity_cloud_ar_vehicle_tv)).getText().toString());
        TestServer.idleUntil(() -> records.getAdapter().getCount() == 1);
        assertEquals("振动报警", ((TextView) records.getAdapter().getView(0, null, records)
                .findViewById(R.id.alarmdetail_item_tvalarmtype)).getText().toString());
    }

    @Test
    public void withoutAVehicleItAsksForOne() throws Exception {
        TestServer.start();
        // With no vehicle extras the query stops at a toast, and the records list is left without
        // an adapter.
        CloudARActivity a = MapTestSupport.start(CloudARActivity.class, new Intent());
        MapTestSupport.click(a.findViewById(R.id.activity_cloud_ar_query_tv));
        assertEquals("请先搜索选择车辆", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ListView) a.findViewById(R.id.activity_cloud_ar_record_lv)).getAdapter());
    }
}
