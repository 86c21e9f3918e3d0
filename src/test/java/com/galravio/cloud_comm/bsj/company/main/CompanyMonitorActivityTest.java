package com.galravio.cloud_comm.bsj.company.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.maps.model.Marker;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.personal.monitor.ControlActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** CompanyMonitorActivity after the company login: search by plate, and the oil cut through ControlActivity answered by the TCP center. */
@RunWith(RobolectricTestRunner.class)
public class CompanyMonitorActivityTest {

    private StandInServer server;
    private CompanyMonitorActivity monitor;

    @Before
    public void setUp() {
        server = TestServer.start();
        // what LoginActivity leaves behind
        Resource.EVUid = "1001";
        Resource.EVToken = "tk1001";
        CompanyTestSupport.bindServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyMonitorActivity.class);
        intent.putExtra("isNoticeClick", false);
        intent.putExtra("plate", "");
        monitor = Robolectric.buildActivity(CompanyMonitorActivity.class, intent).setup().get();
        CompanyTestSupport.awaitRound(monitor);
    }

    @Test
    public void searchResultSelectsTheVehicleById() {
        monitor.findViewById(R.id.activity_monitor_imageview_search).performClick();
        ((EditText) monitor.findViewById(R.id.activity_monitor_edittext_search)).setText("30004");
        PopupWindow results = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = results.getContentView().findViewById(R.id.window_select_listview_select);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Marker marker = CompanyTestSupport.map(monitor).markers.get(0);
        assertEquals(22.4988, marker.getPosition().latitude, 1e-6);
        assertEquals("3004", CompanyMonitorActivity.CarID);
    }

    @Test
    public void oilCutThroughControlIsAnsweredByTheCenter() throws Exception {
        monitor.findViewById(R.id.activity_monitor_linear_control).performClick();
        Intent control = shadowOf(monitor).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class, control).setup().get();
        MapTestSupport.click(activity.findViewById(R.id.activity_control_cut_tv));
        TestServer.idleUntil(() -> "断油断电指令下发成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已断油断电", vehicle("3001").get("oil"));
    }

    private Map<?, ?> vehicle(String id) {
        for (Object o : (List<?>) server.data().get("vehicles")) {
            if (id.equals(((Map<?, ?>) o).get("id"))) {
                return (Map<?, ?>) o;
            }
        }
        return null;
    }
}
