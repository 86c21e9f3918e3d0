/*
 * Mixes group and vehicle JSON objects in one list and tells them apart row by row by whether the
 * object has a vehGroupID key. Both kinds use the layout_cloud_vehicle_item row, so the group
 * branch fills the same three views that SelectVehicleAdapter.bindVehicle fills for vehicles. The
 * click listener repeats the same key test, so a row's rendering and its callback always agree on
 * its kind.
 */
package com.galravio.cloud_comm.bsjcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.interfas.SearchClick;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The search popup of CloudMonitorActivity: groups (vehGroupName, with the "(online/total)" text of
 * mapOnline, which may be null) and vehicles (cloud keys). A group row reports
 * SearchClick.content(1, vehGroupName, vehGroupID), a vehicle row content(2, status "p", id "a").
 */
public class SearchListAdapter extends BaseAdapter {

    private final Context context;
    private final JSONArray array;
    private final Map<String, String> mapOnline;
    private final SearchClick searchClick;

    public SearchListAdapter(Context context, JSONArray array, Map<String, String> mapOnline, SearchClick searchClick) {
        this.context = context;
        this.array = array;
        this.mapOnline = mapOnline;
        this.searchClick = searchClick;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        return array.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_cloud_vehicle_item, parent, false);
        }
        final JSONObject item = array.optJSONObject(position);
        if (item.has("vehGroupID")) {
            // The count comes from mapOnline as ready-made text, keyed by group id. A null map, or
            // a group with no entry, shows "(0/0)": for example, group A with no entry reads
            // "A(0/0)".
            String count = mapOnline == null ? null : mapOnline.get(item.optString("vehGroupID"));
            ((ImageView) convertView.findViewById(R.id.layout_cloud_vehicle_item_state_iv)).setImageResource(R.mipmap.ic_car_group);
            ((TextView) convertView.findViewById(R.id.layout_cloud_vehicle_item_name_tv)).setText(item.optString("vehGroupName") + (count == null ? "(0/0)" : count));
            ((TextView) convertView.findViewById(R.id.layout_cloud_vehicle_item_state_tv)).setText("车组");
        } else {
            SelectVehicleAdapter.bindVehicle(convertView, item);
        }
        // Set anew on every bind, so a recycled row's listener refers to the item it shows now,
        // not the one it held earlier.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.has("vehGroupID")) {
                    searchClick.content(1, item.optString("vehGroupName"), item.optString("vehGroupID"));
                } else {
                    // Status "p" and id "a" are read through optString, so a missing key arrives
                    // as an empty string.
                    searchClick.content(2, item.optString("p"), item.optString("a"));
                }
            }
        });
        return convertView;
    }
}
