/*
 * Robolectric test of EnclosureActivity opened from the monitor map after a personal login. It
 * waits for the server's existing fence of vehicle 2001, deletes it and checks that a position
 * broadcast redraws a preview circle. It then saves a new radius from the slider and checks the
 * server record and the button states. The fence helper finds vehicle 2001's fence in the server
 * data, or returns null when it is gone.
 */
package com.galravio.cloud_comm.bsj.personal.monitor;

import static com.galravio.cloud_comm.MapTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.main.MainActivity;
import com.galravio.cloud_comm.bsj.main.MainActivityTest;
import com.galravio.cloud_comm.bsj.personal.fragment.MonitorFragment;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EnclosureActivityTest {

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fence(StandInServer s) {
        for (Map<String, Object> f : (List<Map<String, Object>>) s.data().get("fences")) {
            // Only the fence whose veh is 2001 counts; others are skipped.
            if ("2001".equals(f.get("veh"))) return f;
        }
        // Null means the server holds no fence for 2001, the state after deletion.
        return null;
    }

    @Test
    public void fenceIsShownDeletedAndSaved() {
        StandInServer server = TestServer.start();
        // Reuses the shared login and monitor helpers, so the vehicle marker exists before the
        // fence button is pressed.
        MainActivity main = MainActivityTest.loginPersonal();
        MainActivityTest.showMonitor(main);
        click(main.findViewById(R.id.activity_monitor_ivsetfence));
        // The monitor hands over the vehicle as the vehicleInfo extra, which is reused below in
        // the broadcast.
        Intent intent = shadowOf(main).getNextStartedActivity();
        EnclosureActivity ea = Robolectric.buildActivity(EnclosureActivity.class, intent).setup().get();
        AMap map = ((MapView) ea.findViewById(R.id.activity_enclosure_map)).getMap();
        View delete = ea.findViewById(R.id.activity_enclosure_tvdelete);
        View setting = ea.findViewById(R.id.activity_enclosure_tvsetting);

        // the server's fence of 2001 (500 m)
        TestServer.idleUntil(() -> !map.circles.isEmpty());
        assertEquals(500, map.circles.get(0).getRadius(), 0);
        // With a fence present, delete is offered.
        assertEquals(View.VISIBLE, delete.getVisibility());

        // delete: TCP 0x05 first, then HTTP deleteCircle
        click(delete);
        TestServer.idleUntil(() -> "取消围栏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The toast alone is not enough; the server's fence list must also lose 2001's entry.
        assertNull(fence(server));
        assertEquals(View.VISIBLE, setting.getVisibility());
        // a position update redraws the circle with the fetched 500 m, as the slider text shows
        ea.sendBroadcast(new Intent(MonitorFragment.ENCLOSURE_ACTION).setPackage(ea.getPackageName())
                .putExtra("vehicleInfo", intent.getStringExtra("vehicleInfo")));
        // Idling runs the receiver so the circle is redrawn before its radius is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, map.circles.get(0).getRadius(), 0);

        // radius 200 + 18 * 10 = 380 m, saved at the vehicle's position
        ((SeekBar) ea.findViewById(R.id.activity_enclosure_sbprogress)).setProgress(10);
        click(setting);
        TestServer.idleUntil(() -> "设置围栏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The radius is stored as a long.
        assertEquals(380L, fence(server).get("Radius"));
        // The centre latitude matches the vehicle position shown on the monitor marker.
        assertEquals(22.543099, (Double) fence(server).get("Latitude"), 1e-6);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // After saving, delete is offered again and the save button is hidden.
        assertEquals(View.GONE, setting.getVisibility());
    }
}
