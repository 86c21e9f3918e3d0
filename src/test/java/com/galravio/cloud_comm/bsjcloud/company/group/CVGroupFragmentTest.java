package com.galravio.cloud_comm.bsjcloud.company.group;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The status-filtered vehicle list: page 1 keeps the online vehicles (p 1 or 2). */
@RunWith(RobolectricTestRunner.class)
public class CVGroupFragmentTest {

    @Test
    public void onlinePageListsDrivingAndParkedVehicles() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JSONArray vehicles = new JSONArray()
                .put(new JSONObject().put("a", 3001).put("c", "粤B30001").put("p", 1).put("g", "行驶：62km/h"))
                .put(new JSONObject().put("a", 3002).put("c", "粤B30002").put("p", 2).put("g", "停车：10分钟"))
                .put(new JSONObject().put("a", 3003).put("c", "粤B30003").put("p", 3).put("g", "3600000"));
        final String[] picked = new String[1];
        CVGroupFragment page = new CVGroupFragment();
        page.pageType = 1;
        page.setList(host, vehicles, new SelectReslut() {
            @Override
            public void result(String content, int status) {
                picked[0] = content;
            }

            @Override
            public void result(String s, String s1, int status) {
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();

        View root = page.getView();
        assertEquals("在线车辆:2辆", ((TextView) root.findViewById(R.id.vehiclenum)).getText().toString());
        ListView list = root.findViewById(R.id.fragment_group_listview);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("粤B30002", picked[0]);
    }
}
