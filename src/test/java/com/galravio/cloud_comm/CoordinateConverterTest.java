package com.galravio.cloud_comm;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The converter CloudMonitorActivity uses for device fixes: WGS-84 to GCJ-02. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateConverterTest {
    @Test
    public void convertsAGpsPointInShenzhenToGcj02() {
        CoordinateConverter converter = new CoordinateConverter(RuntimeEnvironment.getApplication());
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(22.543099, 114.057868));
        LatLng gcj = converter.convert();
        // reference value from an independent WGS-84 -> GCJ-02 implementation
        assertEquals(22.540381757783795, gcj.latitude, 1e-7);
        assertEquals(114.06298196110272, gcj.longitude, 1e-7);
    }
}
