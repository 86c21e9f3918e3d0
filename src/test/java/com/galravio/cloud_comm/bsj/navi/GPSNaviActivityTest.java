/*
 * Robolectric test of GPSNaviActivity started with a person and a vehicle position. It waits for
 * the planned route between them and fires the speech engine's init callback by hand. It then
 * broadcasts a moved vehicle to force a new route and simulates a phone fix at the vehicle to
 * reach the arrival state. Two helpers read the last spoken text and the route's end point.
 */
package com.galravio.cloud_comm.bsj.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Navigation: the route person -> vehicle, spoken guidance, re-planning when the vehicle moves, arrival. */
@RunWith(RobolectricTestRunner.class)
public class GPSNaviActivityTest {

    @Test
    public void routesToTheVehicleSpeaksAndReplansWhenItMoves() {
        // Location permission is granted before start, so the activity can receive the fix later
        // fed by simulateLocation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LatLng peo = new LatLng(22.5400, 114.0500);
        LatLng car = new LatLng(22.5431, 114.0579);
        // NaviOverviewActivity's extras
        GPSNaviActivity a = MapTestSupport.start(GPSNaviActivity.class, new Intent().putExtra("peoLatLng", peo).putExtra("vehLatlng", car));
        AMap map = MapTestSupport.map(a, R.id.activity_gps_navi_view);
        TextView info = a.findViewById(R.id.activity_gps_navi_info_tv);
        // The info text begins with the route summary only after planning finishes; the route
        // points are read after that.
        TestServer.idleUntil(() -> info.getText().toString().startsWith("全程约"));
        List<LatLng> route = map.polylines.get(0).getOptions().getPoints();
        assertEquals(peo, route.get(0));
        assertEquals(car, route.get(route.size() - 1));

        // the speech engine is ready; the monitor: the vehicle moved more than 1000 m
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        LatLng moved = new LatLng(22.5600, 114.0700);
        a.sendBroadcast(new Intent("com.galravio.update_diatance_broadcast_action").setPackage(a.getPackageName())
                .putExtra("naviVehLatLng", moved).putExtra("naviPeoLatLng", peo));
        // Requiring exactly one polyline ending at the moved point shows the old route was
        // replaced, not drawn alongside the new one.
        TestServer.idleUntil(() -> map.polylines.size() == 1 && moved.equals(last(map)));
        TestServer.idleUntil(() -> spoken().startsWith("开始导航，全程约"));

        // the phone's fix reaches the vehicle
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(moved.latitude);
        here.setLongitude(moved.longitude);
        // A current timestamp keeps the simulated fix recent.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Five seconds of looper time let the location callback and the arrival check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("已到达车辆附近", info.getText().toString());
        assertTrue(spoken().startsWith("已到达"));
    }

    /**
     * Returns the last text spoken by the newest TTS instance, or an empty string when there is
     * none or nothing was spoken, so startsWith can be polled without a null check.
     */
    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        String text = tts == null ? null : shadowOf(tts).getLastSpokenText();
        return text == null ? "" : text;
    }

    /**
     * Reads the end point of the first polyline, the route's destination.
     */
    private static LatLng last(AMap map) {
        List<LatLng> points = map.polylines.get(0).getOptions().getPoints();
        return points.get(points.size() - 1);
    }
}
