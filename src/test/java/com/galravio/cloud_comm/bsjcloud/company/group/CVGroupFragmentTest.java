/*
 * Adds CVGroupFragment and CEGroupFragment to a bare FragmentActivity and checks their count label
 * and list rows for three vehicles with p values of 1, 2 and 3. setList is called both before the
 * view exists and after show, so either order must fill in the label and the list. show commits
 * the fragment immediately and idles the main looper so that posted work runs before the
 * assertions.
 */
package com.galravio.cloud_comm.bsjcloud.company.group;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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

/** The status-filtered vehicle list (page 1 keeps the online vehicles, p 1 or 2) and the group list. */
@RunWith(RobolectricTestRunner.class)
public class CVGroupFragmentTest {
    /**
     * A plain resumed host; each fragment goes into its content container.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Three vehicles: p 1 driving, p 2 parked, and p 3 with a numeric "g". Only the first two
     * count as online.
     */
    private static JSONArray vehicles() throws Exception {
        return new JSONArray()
                .put(new JSONObject().put("a", 3001).put("c", "粤B30001").put("p", 1).put("g", "行驶：62km/h"))
                .put(new JSONObject().put("a", 3002).put("c", "粤B30002").put("p", 2).put("g", "停车：10分钟"))
                .put(new JSONObject().put("a", 3003).put("c", "粤B30003").put("p", 3).put("g", "3600000"));
    }

    /**
     * commitNow creates the view synchronously, and idling the looper runs anything the fragment
     * posted.
     */
    private void show(Fragment page) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
    }

    private static String label(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.vehiclenum)).getText().toString();
    }

    private static int rows(Fragment page) {
        return ((ListView) page.getView().findViewById(R.id.fragment_group_listview)).getAdapter().getCount();
    }

    @Test
    public void onlinePageListsDrivingAndParkedVehicles() throws Exception {
        JSONArray vehicles = vehicles();
        final String[] picked = new String[1];
        CVGroupFragment page = new CVGroupFragment();
        // Set directly before the view is created; a value of 1 filters the list to online
        // vehicles.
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
        show(page);

        View root = page.getView();
        assertEquals("在线车辆:2辆", ((TextView) root.findViewById(R.id.vehiclenum)).getText().toString());
        ListView list = root.findViewById(R.id.fragment_group_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking the second row hands the listener the parked vehicle's plate.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("粤B30002", picked[0]);
    }

    @Test
    public void listGivenAfterTheViewIsShown() throws Exception {
        CVGroupFragment page = new CVGroupFragment();
        // Here the view exists first and the listener is null, so only the label and row count are
        // checked.
        show(page);
        page.setList(host, vehicles(), null);
        assertEquals("车辆总数:3辆", label(page));
        assertEquals(3, rows(page));
    }

    @Test
    public void groupPageListsEveryRootsGroups() throws Exception {
        // two roots, "10" and "1", one id a part of the other; "c" is a subgroup of "a"
        JSONArray groups = new JSONArray()
                .put(new JSONObject().put("vehGroupID", "a").put("fVehGroupID", "10").put("vehGroupName", "一车队"))
                .put(new JSONObject().put("vehGroupID", "b").put("fVehGroupID", "1").put("vehGroupName", "二车队"))
                .put(new JSONObject().put("vehGroupID", "c").put("fVehGroupID", "a").put("vehGroupName", "三车队"));
        CEGroupFragment page = new CEGroupFragment();
        // Only groups a and b become rows, one under each root; c sits under a and is not listed
        // at the top level.
        page.setList(host, groups, vehicles(), null);
        show(page);
        assertEquals("车辆总数:3", label(page));
        assertEquals(2, rows(page));
        // no groups: no rows, the vehicle count stays
        CEGroupFragment none = new CEGroupFragment();
        // Shown first, then given an empty group array.
        show(none);
        none.setList(host, new JSONArray(), vehicles(), null);
        assertEquals(0, rows(none));
        assertEquals("车辆总数:3", label(none));
    }
}
