/*
 * Renders vehicle JSON objects into layout_cloud_vehicle_item rows through the static bindVehicle.
 * CorrelationAdapter and SearchListAdapter in this package also call bindVehicle, so all three
 * lists show vehicles the same way. The adapter itself only holds the list and recycles rows.
 * bindVehicle reads the keys c, p and g, and in its default case also Resource.LOGIN_SYSTEM_TIME.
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
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * The vehicle list of CloudSelectVehicleActivity: per vehicle (cloud keys) the status icon, the
 * plate "c" and the state text; getItem gives the vehicle's JSONObject.
 */
public class SelectVehicleAdapter extends BaseAdapter {

    private final Context context;
    private final List<JSONObject> vehicles;

    public SelectVehicleAdapter(Context context, List<JSONObject> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public Object getItem(int position) {
        return vehicles.get(position);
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
        bindVehicle(convertView, vehicles.get(position));
        return convertView;
    }

    /** Fills a layout_cloud_vehicle_item row with a vehicle: icon by status "p", plate, state text. */
    static void bindVehicle(View row, JSONObject vehicle) {
        ImageView ivState = row.findViewById(R.id.layout_cloud_vehicle_item_state_iv);
        TextView tvName = row.findViewById(R.id.layout_cloud_vehicle_item_name_tv);
        TextView tvState = row.findViewById(R.id.layout_cloud_vehicle_item_state_tv);
        tvName.setText(vehicle.optString("c"));
        // optInt yields 0 when "p" is missing or not a number, so such a vehicle falls into the p
        // == 0 branch and gets the offline icon and that branch's fixed text.
        int p = vehicle.optInt("p");
        if (p == 1) {
            ivState.setImageResource(R.mipmap.ic_car_online);
            tvState.setText(vehicle.optString("g"));
        } else if (p == 2) {
            ivState.setImageResource(R.mipmap.ic_car_parking);
            tvState.setText(vehicle.optString("g"));
        } else if (p == 4) {
            ivState.setImageResource(R.mipmap.ic_car_alarm);
            tvState.setText(vehicle.optString("g"));
        } else if (p == 0) {
            ivState.setImageResource(R.mipmap.ic_car_offline);
            tvState.setText("从未上线");
        } else if (p == 5) {
            ivState.setImageResource(R.mipmap.ic_car_offline);
            tvState.setText("服务到期");
        } else {
            // Any status other than 0, 1, 2, 4 and 5 lands here, for example 3 or a negative
            // value.
            ivState.setImageResource(R.mipmap.ic_car_offline);
            // "g" is the offline time at login; the time since login is added
            long offTime = System.currentTimeMillis() - Resource.LOGIN_SYSTEM_TIME + vehicle.optLong("g", 0);
            // Worked case: a login 10 minutes ago (600000 ms elapsed) with g = 3600000 gives
            // offTime 4200000, which getBreakOffTime formats. Because g is added to a millisecond
            // difference, it is taken as milliseconds. A missing g counts as 0, which leaves just
            // the time since login.
            tvState.setText("离线：" + CommonUtil.getBreakOffTime(offTime));
        }
    }
}
