/*
 * Lists the vehicles in CompanyMonitorActivity.mapLowpower whose battery is 30% or less, one row
 * each with a state icon, the plate and the battery text, and shows the prompt when no vehicle
 * qualifies. The map is read once in onCreate, so later changes to it only show when the screen is
 * opened again.
 */
package com.galravio.cloud_comm.bsj.company.monitor;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.main.CompanyMonitorActivity;
import com.galravio.cloud_comm.bsj.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 低电量车辆 (older platform): the vehicles CompanyMonitorActivity recorded in mapLowpower
 * (vehicle id -> "plate*alarm,gps,acc*battery") whose battery is at or below 30%.
 */
@ContentView(R.layout.activity_lowpower)
public class LowpowerActivity extends BaseActivity {

    @ViewInject(R.id.activity_lowpower_listview)
    private ListView listView;
    @ViewInject(R.id.activity_lowpower_prompt_tv)
    private TextView tvPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(true, "低电量车辆", null, null);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (CompanyMonitorActivity.mapLowpower != null) {
            for (String value : CompanyMonitorActivity.mapLowpower.values()) {
                // split takes a regex, so the star is escaped; parts[0] is the plate, parts[1] the
                // alarm,gps,acc flags and parts[2] the battery text such as "25%".
                String[] parts = value.split("\\*");
                // Stripping "%" turns "25%" into 25, which is kept, while "31%" gives 31 and is
                // skipped; a battery part that is not a whole number makes parseInt throw.
                if (Integer.parseInt(parts[2].replace("%", "")) <= 30) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    String[] state = parts[1].split(",");
                    // The gps flag (state[1]) wins first: anything but "1" means offline whatever
                    // the other flags say. Otherwise alarm beats acc, so "1,1,1" is alarm, "0,1,1"
                    // online and "0,1,0" parked.
                    row.put("icon", !state[1].equals("1") ? R.mipmap.ic_caroffline
                            : state[0].equals("1") ? R.mipmap.ic_caralarm
                            : state[2].equals("1") ? R.mipmap.ic_caronline : R.mipmap.ic_carpark);
                    row.put("plate", parts[0]);
                    row.put("info", "电量：" + parts[2]);
                    rows.add(row);
                }
            }
        }
        // The three keys fill the three view ids in the same order: icon image, plate text,
        // battery text.
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.layout_list_vehicle,
                new String[]{"icon", "plate", "info"},
                new int[]{R.id.layout_list_vehicle_state, R.id.layout_list_vehicle_plate, R.id.layout_list_vehicle_info}));
        // The prompt is visible only when the list is empty.
        tvPrompt.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
