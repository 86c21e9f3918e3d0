/*
 * Drives the fence screen against the server's "fences" records. A vehicle with no fence gets a
 * 200 m circle on its marker. The seek bar rescales that circle, the set button writes a record
 * and swaps in the delete button, and delete removes the record. The position broadcast moves the
 * vehicle marker but leaves a saved fence where it is. Once the fence is deleted, the circle is
 * re-centred on the vehicle's new position. The second test checks that a fence already on the
 * server is drawn with its stored radius and offers delete.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** Fence: the vehicle and its circle, radius, save and delete on the server, the monitor's position broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CloudEnclosureActivityTest {

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fence(StandInServer server, String veh) {
        // Scans the server's fence records and returns the first whose "veh" equals the id, or
        // null. The test waits on this both for a save (non-null) and for a delete (null).
        for (Map<String, Object> f : (List<Map<String, Object>>) server.data().get("fences")) {
            if (veh.equals(f.get("veh"))) return f;
        }
        return null;
    }

    @Test
    public void setsAndDeletesTheFenceAndFollowsTheVehicle() throws Exception {
        StandInServer server = TestServer.start();
        MapTestSupport.loginCompany();
        String veh = MapTestSupport.vehicle("3002");
        CloudEnclosureActivity a = MapTestSupport.start(CloudEnclosureActivity.class, new Intent().putExtra("vehicleInfo", veh));
        AMap map = MapTestSupport.map(a, R.id.activity_enclosure_map);
        TestServer.idleUntil(() -> map.circles.size() == 1);
        // no fence yet: a 200 m circle on the vehicle, "设置围栏" offered
        LatLng vehicle = map.markers.get(0).getPosition();
        assertEquals(vehicle, map.circles.get(0).getCenter());
        assertEquals(200, map.circles.get(0).getRadius(), 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_enclosure_tvsetting).getVisibility());

        ((SeekBar) a.findViewById(R.id.activity_enclosure_sbprogress)).setProgress(10);
        // The circle follows the seek bar immediately, before any save. This 380 is the value that
        // must then reach the server.
        assertEquals(380, map.circles.get(0).getRadius(), 0);
        MapTestSupport.click(a.findViewById(R.id.activity_enclosure_tvsetting));
        TestServer.idleUntil(() -> fence(server, "3002") != null);
        // The record holds a Long, and assertEquals(Object, Object) would not match an Integer
        // 380.
        assertEquals(380L, fence(server, "3002").get("Radius"));
        // The value is read through Number, so the check works whatever numeric type the record
        // stores.
        assertEquals(113.8123, ((Number) fence(server, "3002").get("Longitude")).doubleValue(), 1e-9);
        // After a save the buttons swap: delete is shown and set is hidden.
        TestServer.idleUntil(() -> a.findViewById(R.id.activity_enclosure_tvdelete).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.activity_enclosure_tvsetting).getVisibility());

        // the monitor's 10 s broadcast: the vehicle moved; a saved fence stays put
        JSONObject moved = new JSONObject(veh).put("i", 113.8200).put("j", 22.7100);
        a.sendBroadcast(new Intent("com.galravio.enclosure_broadcast_action").putExtra("vehicleInfo", moved.toString()));
        // Waiting until the marker has moved proves the broadcast was handled before the circle is
        // checked.
        TestServer.idleUntil(() -> !vehicle.equals(map.markers.get(0).getPosition()));
        Circle circle = map.circles.get(0);
        assertEquals(vehicle, circle.getCenter());

        MapTestSupport.click(a.findViewById(R.id.activity_enclosure_tvdelete));
        TestServer.idleUntil(() -> fence(server, "3002") == null);
        TestServer.idleUntil(() -> a.findViewById(R.id.activity_enclosure_tvsetting).getVisibility() == View.VISIBLE);
        // After the delete, the circle leaves the old spot and sits on the moved marker.
        assertNotEquals(vehicle, map.circles.get(0).getCenter());
        assertEquals(map.markers.get(0).getPosition(), map.circles.get(0).getCenter());
    }

    @Test
    public void aSavedFenceIsShownWithItsRadius() throws Exception {
        TestServer.start();
        // This is a personal login; vehicle 2001 is already stored on the server with a fence.
        MapTestSupport.loginPersonal();
        // CloudMonitorFragment's extra: 2001 has a 500 m fence
        CloudEnclosureActivity a = MapTestSupport.start(CloudEnclosureActivity.class,
                new Intent().putExtra("vehicleInfo", MapTestSupport.vehicle("2001")));
        AMap map = MapTestSupport.map(a, R.id.activity_enclosure_map);
        TestServer.idleUntil(() -> map.circles.size() == 1);
        assertEquals(500, map.circles.get(0).getRadius(), 0);
        // A stored fence shows delete straight away.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_enclosure_tvdelete).getVisibility());
    }
}
