/*
 * Builds rows from the bsjcloud list adapters using JSON shaped like the server's arrays, clicks a
 * row, and checks what the adapter's listener receives. The listener's arguments are joined into
 * the got field. Rows come from getView with no recycled view, under a ListView parent that is
 * never shown.
 */
package com.galravio.cloud_comm.bsjcloud.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The bsjcloud list adapters: what a row click hands to the listener. */
@RunWith(RobolectricTestRunner.class)
public class CloudAdaptersTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ListView parent = new ListView(ctx);
    private String got;

    /**
     * Builds a fresh row view for the given position.
     */
    private View row(BaseAdapter adapter, int position) {
        return adapter.getView(position, null, parent);
    }

    @Test
    public void alarmRowGivesTheAlarmsVehicle() throws Exception {
        JSONArray arr = new JSONArray("[{\"P\":\"粤A1\",\"T\":\"超速\",\"V\":\"101\"},{\"P\":\"粤A2\",\"T\":\"断电\",\"V\":\"102\"}]");
        // Clicking the second alarm gives the listener code "1" and that entry's V value, 102.
        row(new AlarmAdapter(ctx, arr, (code, content) -> got = code + ":" + content), 1).performClick();
        assertEquals("1:102", got);
    }

    @Test
    public void vehicleRowGivesPlateAndListSize() throws Exception {
        // The second entry has no "c" key, and its "g" is a number rather than text.
        JSONArray arr = new JSONArray("[{\"c\":\"粤B1\",\"p\":1,\"g\":\"在线\"},{\"p\":3,\"g\":60000}]");
        CListAdapter adapter = new CListAdapter(ctx, arr, new SelectReslut() {
            public void result(String content, int status) { got = content + ":" + status; }
            public void result(String s, String s1, int status) { }
        });
        row(adapter, 1).performClick();
        assertEquals("a row without a plate is ignored", null, got);
        row(adapter, 0).performClick();
        // The listener gets the plate and 2, which here is the array's length.
        assertEquals("粤B1:2", got);
    }

    @Test
    public void terminalListGroupAndVehicleRows() throws Exception {
        // One group row, then two vehicle rows. The group's online count comes from the map keyed
        // by group id and is shown after its name.
        JSONArray arr = new JSONArray("[{\"vehGroupID\":\"g1\",\"vehGroupName\":\"一组\",\"fVehGroupID\":\"-1\"},"
                + "{\"a\":\"1\",\"c\":\"粤C1\",\"p\":1,\"g\":\"在线\"},{\"a\":\"2\",\"c\":\"粤C2\",\"p\":0}]");
        Map<String, String> online = new HashMap<>();
        online.put("g1", "(1/2)");
        CEListAdapter adapter = new CEListAdapter(ctx, arr, online,
                (type, id, name, closable) -> got = type + ":" + id + ":" + name + ":" + closable, "g1");

        View group = row(adapter, 0);
        assertEquals("一组(1/2)", ((TextView) group.findViewById(R.id.layout_cloud_emu_plate)).getText().toString());
        group.performClick();
        // A group click reports type 1 with the group id and name. The vehicle click below reports
        // type 5 with the plate and an empty name.
        assertEquals("1:g1:一组:true", got);
        row(adapter, 1).performClick();
        assertEquals("5:粤C1::true", got);
        // Reset so that a missing callback shows as null rather than the previous value.
        got = null;
        // The third vehicle has p 0 and no "g". Its click shows a two-line toast starting with the
        // plate instead of calling the listener.
        row(adapter, 2).performClick();
        assertEquals("a vehicle never online reports nothing", null, got);
        assertEquals("粤C2\n没有位置信息", ShadowToast.getTextOfLatestToast());
    }
}
