/*
 * Calls GeoCoder with a point and a CoderResult callback, idles the main looper so the callback
 * can run, and checks what the callback received. answer holds the address and adCode from the
 * last callback.
 */
package com.galravio.cloud_comm.bsj.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GeoCoder answers on the main looper: the place's address, or null where nothing is known. */
@RunWith(RobolectricTestRunner.class)
public class GeoCoderTest {
    private final String[] answer = new String[2];
    private boolean called;

    private void geocode(LatLng point) {
        new GeoCoder(RuntimeEnvironment.getApplication(), point, new CoderResult() {
            @Override
            public void address(String address, String adCode) {
                called = true;
                answer[0] = address;
                answer[1] = adCode;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Failing when the callback never ran keeps a test from passing on the default nulls in
        // answer.
        assertTrue(called);
    }

    @Test
    public void givesTheAddressOfThePlaceAtThePoint() {
        geocode(new LatLng(22.5406, 114.0631));
        assertEquals("广东省深圳市福田区深南大道4001号", answer[0]);
        assertEquals("440304", answer[1]);
    }

    @Test
    public void givesNullWhereNoPlaceIsKnown() {
        // The test expects no address for this point, so the callback must still run but with a
        // null address.
        geocode(new LatLng(0.5, 160.0));
        assertNull(answer[0]);
    }
}
