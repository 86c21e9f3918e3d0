/*
 * Checks the low-battery picker of the company monitor. It waits until the list adapter is set,
 * then checks two exits. A tapped row finishes the screen with RESULT_OK and that row's vehicle
 * id. Backing out still finishes with a result intent whose FromVehid is empty.
 */
package com.galravio.cloud_comm.bsjcloud.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Low battery: the account's vehicles at or below 30 %, the picked id handed back, a result also without a pick. */
@RunWith(RobolectricTestRunner.class)
public class CloudLowpowerActivityTest {

    private static ListView loaded(CloudLowpowerActivity a) {
        ListView list = a.findViewById(R.id.activity_cloud_lowpower_lv);
        // The list is filled asynchronously from the server, so a null adapter means the reply has
        // not yet arrived.
        TestServer.idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void aTapReturnsTheVehicleId() throws Exception {
        TestServer.start();
        MapTestSupport.loginCompany();
        CloudLowpowerActivity a = MapTestSupport.start(CloudLowpowerActivity.class, new Intent());
        ListView list = loaded(a);
        // 3004 at 15 %, 3002 at 28 %
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("15%", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.list_lowpower_item_tvele)).getText().toString());
        // The click goes to the row view returned by getView, so the row's own listener makes the
        // pick. Row 1 is vehicle 3002.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("3002", shadowOf(a).getResultIntent().getExtras().getString("FromVehid"));
    }

    @Test
    public void leavingWithoutAPickStillGivesExtras() throws Exception {
        TestServer.start();
        MapTestSupport.loginCompany();
        CloudLowpowerActivity a = MapTestSupport.start(CloudLowpowerActivity.class, new Intent());
        loaded(a);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Leaving without a pick gives RESULT_CANCELED but still returns a result intent, with
        // FromVehid set to an empty string rather than left out.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // CloudMonitorActivity reads data.getExtras().getString("FromVehid") without a check
        assertEquals("", shadowOf(a).getResultIntent().getExtras().getString("FromVehid"));
    }
}
