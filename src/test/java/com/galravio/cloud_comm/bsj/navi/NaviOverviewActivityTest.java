/*
 * Robolectric test of NaviOverviewActivity started with person and car positions and a vehicle
 * state. It checks the two markers, the distance text and the fetched address. Then it sends the
 * car-info broadcast with a moved car and checks the marker, the distance unit and the camera.
 * Finally it starts navigation and checks the positions handed to GPSNaviActivity.
 */
package com.galravio.cloud_comm.bsj.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chase overview: car and person on the map, distance, address, live update, start of navigation. */
@RunWith(RobolectricTestRunner.class)
public class NaviOverviewActivityTest {

    @Test
    public void showsCarAndPersonFollowsUpdatesAndStartsNavigation() throws Exception {
        LatLng peo = new LatLng(22.5400, 114.0500);
        LatLng car = new LatLng(22.5431, 114.0579);
        // the monitors' extras
        NaviOverviewActivity a = MapTestSupport.start(NaviOverviewActivity.class, new Intent()
                .putExtra("peoLatLng", peo).putExtra("vehLatlng", car).putExtra("naviVehState", "1"));
        AMap map = MapTestSupport.map(a, R.id.activity_navi_overview_mv);
        // The car marker is added first and the person's second, so index 0 is the car.
        assertEquals(2, map.markers.size());
        assertEquals(car, map.markers.get(0).getPosition());
        assertEquals(peo, map.markers.get(1).getPosition());
        TextView distance = a.findViewById(R.id.activity_navi_overview_distance_tv);
        // Positions this close give a distance in metres, matched as a decimal number.
        assertTrue(distance.getText().toString().matches("人车相距约[0-9.]+米"));
        TextView address = a.findViewById(R.id.activity_navi_overview_address_tv);
        // The prefix 地址： is three characters, so a longer text means the address itself has been
        // filled in.
        TestServer.idleUntil(() -> address.getText().length() > 3);
        assertTrue(address.getText().toString().startsWith("地址："));

        // the monitor's update: the car moved about 5.6 km
        LatLng moved = new LatLng(22.5900, 114.0800);
        a.sendBroadcast(new Intent("com.galravio.update_carinfo_broadcast_action").setPackage(a.getPackageName())
                .putExtra("naviVehLatLng", moved).putExtra("naviPeoLatLng", peo).putExtra("naviVehState", "2"));
        TestServer.idleUntil(() -> moved.equals(map.markers.get(0).getPosition()));
        // At about 5.6 km the distance is shown in kilometres rather than metres.
        assertTrue(distance.getText().toString().endsWith("公里"));
        LatLng target = map.getCameraPosition().target;
        // The camera is centred between person and car, so its latitude lies between theirs.
        assertTrue(target.latitude > peo.latitude && target.latitude < moved.latitude);

        // The GPS provider is turned on before pressing start; the assertions then expect the
        // navigation screen to open.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MapTestSupport.click(a.findViewById(R.id.activity_navi_overview_start_tv));
        Intent navi = shadowOf(a).getNextStartedActivity();
        assertEquals(GPSNaviActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals(peo, navi.getParcelableExtra("peoLatLng"));
        // The car position passed on is the moved one from the broadcast, not the starting extra.
        assertEquals(moved, navi.getParcelableExtra("vehLatlng"));
    }
}
