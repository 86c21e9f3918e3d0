/*
 * Tests the history-track screen and its playback screen. The first test queries a three-hour
 * range for the personal vehicle and checks that the points are split into two trips in the static
 * CloudPathActivity.listNotes. It then opens the first trip and plays it to the end by advancing
 * the looper's clock. The player takes its trip from that static list, so the second test fills
 * the list by hand to cover an empty list and a trip with no points. The last test checks that an
 * end time not after the start is refused at once with a toast.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** History track: the range query, the trips, the playback of one trip, and a refused range. */
@RunWith(RobolectricTestRunner.class)
public class CloudPathActivityTest {

    @Test
    public void personalTrackIsCutIntoTripsAndATripPlays() throws Exception {
        TestServer.start();
        MapTestSupport.loginPersonal();
        // Set after login, so this path has vehicle 2001 in Resource while the extras carry only
        // the plate and type.
        Resource.cloudVehID = 2001;
        // CloudMonitorFragment's extras: no vehId
        CloudPathActivity path = MapTestSupport.start(CloudPathActivity.class, new Intent()
                .putExtra("plate", "粤B20001").putExtra("vehtype", "GH01").putExtra("isCompany", false));
        ListView trips = path.findViewById(R.id.activity_cloud_path_lv);
        // Waiting for the adapter lets the screen's own first load finish before the range is
        // typed over it.
        TestServer.idleUntil(() -> trips.getAdapter() != null);
        ((TextView) path.findViewById(R.id.activity_cloud_path_start_tv)).setText("2026-12-12 07:00");
        ((TextView) path.findViewById(R.id.activity_cloud_path_end_tv)).setText("2026-12-12 10:00");
        MapTestSupport.click(path.findViewById(R.id.activity_cloud_path_query_tv));
        // Each trip is one list row.
        TestServer.idleUntil(() -> trips.getAdapter().getCount() == 2);

        // 08:00-08:20 and, after a 50 min stop, 09:10-09:20
        assertEquals(5, new JSONArray(CloudPathActivity.listNotes.get(0).get("path")).length());
        assertEquals(2, new JSONArray(CloudPathActivity.listNotes.get(1).get("path")).length());
        assertEquals("粤B20001", CloudPathActivity.listNotes.get(0).get("plate"));

        // Tapping row 0 starts the player with index 0 and the vehicle type taken from the extras.
        shadowOf(trips).performItemClick(0);
        Intent play = shadowOf(path).getNextStartedActivity();
        assertEquals(CloudPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("index", -1));
        assertEquals("GH01", play.getStringExtra("vehtype"));

        CloudPlayActivity player = MapTestSupport.start(CloudPlayActivity.class, play);
        AMap map = MapTestSupport.map(player, R.id.activity_play_mapview);
        // The trip is drawn as one polyline holding all 5 of its points.
        TestServer.idleUntil(() -> map.polylines.size() == 1);
        assertEquals(5, map.polylines.get(0).getOptions().getPoints().size());
        // start, end, and the two stopped points (08:00 and 08:20)
        assertEquals(4, map.markers.size());
        // a second marker tapped before the first one's address comes keeps its own record
        Marker first = map.markers.get(0);
        // Both markers are tapped before the looper runs, so two address lookups are pending at
        // once. The first marker must still end up with its own 08:00 time.
        player.onMarkerClick(first);
        player.onMarkerClick(map.markers.get(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.getOptions().getSnippet().contains("时间:2026-12-12 08:00:00\n地址:广东省"));

        MapTestSupport.click(player.findViewById(R.id.activity_play_imageview_play));
        // Seven seconds of looper time is enough to reach 100%. The moving vehicle marker is the
        // last one added and ends on the line's final point, at 08:20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        TextView progress = player.findViewById(R.id.activity_play_textview_seekbar_progress);
        assertEquals("播放进度:100%", progress.getText().toString());
        Marker vehicle = map.markers.get(map.markers.size() - 1);
        List<com.amap.api.maps.model.LatLng> line = map.polylines.get(0).getOptions().getPoints();
        assertEquals(line.get(line.size() - 1).latitude, vehicle.getPosition().latitude, 1e-9);
        assertEquals("时间:2026-12-12 08:20:00", ((TextView) player.findViewById(R.id.activity_play_textview_info_time)).getText().toString());
        // Tapping the moving marker writes its snippet with the current playback time.
        player.onMarkerClick(vehicle);
        assertTrue(vehicle.getOptions().getSnippet().contains("时间:2026-12-12 08:20:00"));
    }

    @Test
    public void aTripWithNoPointsDoesNotHangOrCrash() {
        // no trip at the index (the list is empty): play does nothing
        CloudPathActivity.listNotes.clear();
        // No index is passed, so tapping play with an empty list must simply do nothing.
        CloudPlayActivity none = MapTestSupport.start(CloudPlayActivity.class, new Intent());
        none.findViewById(R.id.activity_play_imageview_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a trip of no points: the drawing dialog closes
        Map<String, String> trip = new HashMap<>();
        // The path "[]" is a trip with zero points. The player must still close its drawing
        // dialog, which the test waits for.
        trip.put("path", "[]");
        CloudPathActivity.listNotes.add(trip);
        MapTestSupport.start(CloudPlayActivity.class, new Intent());
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEndNotAfterTheStartIsRefused() throws Exception {
        TestServer.start();
        MapTestSupport.loginPersonal();
        Resource.cloudVehID = 2001;
        CloudPathActivity path = MapTestSupport.start(CloudPathActivity.class, new Intent().putExtra("plate", "粤B20001"));
        ListView trips = path.findViewById(R.id.activity_cloud_path_lv);
        TestServer.idleUntil(() -> trips.getAdapter() != null);
        ((TextView) path.findViewById(R.id.activity_cloud_path_start_tv)).setText("2026-12-12 09:00");
        ((TextView) path.findViewById(R.id.activity_cloud_path_end_tv)).setText("2026-12-12 08:00");
        MapTestSupport.click(path.findViewById(R.id.activity_cloud_path_query_tv));
        // The toast is checked without idling, so the range is refused on the click itself, before
        // any request.
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
    }
}
