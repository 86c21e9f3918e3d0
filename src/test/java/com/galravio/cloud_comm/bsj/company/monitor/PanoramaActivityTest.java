/*
 * Starts PanoramaActivity through MapTestSupport with the extras the monitors send, then checks
 * the single marker, its title, and a camera centred on the same point. It then waits for the
 * address line to drop its loading suffix and checks that the line begins with the plate.
 */
package com.galravio.cloud_comm.bsj.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Street view: the point with the plate and its address. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaActivityTest {

    @Test
    public void showsThePointWithPlateAndAddress() {
        // the monitors' extras: lon, lat as text (GCJ-02), plate
        PanoramaActivity a = MapTestSupport.start(PanoramaActivity.class, new Intent()
                .putExtra("lon", "114.062817").putExtra("lat", "22.540386").putExtra("plate", "粤B30001"));
        AMap map = MapTestSupport.map(a, R.id.activity_panorama_mv);
        assertEquals(1, map.markers.size());
        Marker marker = map.markers.get(0);
        // The text extras, once parsed, must equal this point exactly; LatLng takes latitude
        // first, while the extras give lon and lat separately.
        LatLng point = new LatLng(22.540386, 114.062817);
        assertEquals(point, marker.getPosition());
        assertEquals("粤B30001", marker.getTitle());
        assertEquals(point, map.getCameraPosition().target);
        TextView address = a.findViewById(R.id.activity_panorama_address_tv);
        // The address line ends with "正在获取..." while the lookup runs, and then reads as the plate,
        // two spaces and "地址：" followed by the address.
        TestServer.idleUntil(() -> !address.getText().toString().endsWith("正在获取..."));
        assertTrue(address.getText().toString().startsWith("粤B30001  地址："));
    }
}
