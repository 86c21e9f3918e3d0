/*
 * Opens the base-station screen for vehicle 3002 after a company login and checks what the map and
 * the address line show once the fix arrives. The cell is drawn as a 600 m circle, and the second
 * marker and the camera target must sit on that circle's centre. The address is filled later by
 * its own lookup, so it is polled until the loading text is gone.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base-station fix: the vehicle, the located cell with its radius, the address. */
@RunWith(RobolectricTestRunner.class)
public class CloudBaseStationActivityTest {

    @Test
    public void showsTheVehicleAndItsBaseStationFix() throws Exception {
        TestServer.start();
        MapTestSupport.loginCompany();
        // CloudMonitorActivity's extra: 3002 reports a base-station fix (key r)
        CloudBaseStationActivity a = MapTestSupport.start(CloudBaseStationActivity.class,
                new Intent().putExtra("vehicleInfo", MapTestSupport.vehicle("3002")));
        AMap map = MapTestSupport.map(a, R.id.activity_cloud_base_station_mv);
        // The fix is drawn asynchronously, so the test waits for its one circle before reading any
        // map state.
        TestServer.idleUntil(() -> map.circles.size() == 1);
        // Two markers: the vehicle comes first, titled with its plate, and the located cell comes
        // second.
        assertEquals(2, map.markers.size());
        assertEquals("粤B30002", map.markers.get(0).getTitle());
        LatLng fix = map.circles.get(0).getCenter();
        assertEquals(600, map.circles.get(0).getRadius(), 0);
        assertEquals(fix, map.markers.get(1).getPosition());
        // the cell 22.7024,113.8151 (WGS-84) drawn in GCJ-02, a few hundred metres off
        assertEquals(22.7024, fix.latitude, 0.01);
        assertEquals(113.8151, fix.longitude, 0.01);
        assertEquals(fix, map.getCameraPosition().target);
        TextView address = a.findViewById(R.id.activity_cloud_base_station_address_tv);
        // Only the prefix is checked, because the address body depends on the lookup's reply.
        TestServer.idleUntil(() -> !address.getText().toString().endsWith("正在获取..."));
        assertTrue(address.getText().toString().startsWith("基站定位地址："));
    }
}
