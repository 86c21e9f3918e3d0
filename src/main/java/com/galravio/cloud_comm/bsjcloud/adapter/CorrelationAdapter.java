/*
 * Binds the correlated-vehicle JSON rows to recycled layout_cloud_vehicle_item views. It reuses
 * SelectVehicleAdapter.bindVehicle for the icon, plate and state, so these rows look like the
 * picker's. A tap on a row becomes a callback that carries that row's vehicle id.
 */
package com.galravio.cloud_comm.bsjcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.interfas.AlarmClick;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The correlated vehicles of CloudMonitorActivity's popup (http/CarVehicle/GetRealTimeByVehListState
 * rows, cloud keys); a null list shows no rows. Tapping a row reports AlarmClick.content(2, vehicle id).
 */
public class CorrelationAdapter extends BaseAdapter {

    private final Context context;
    private final JSONArray array;
    private final AlarmClick alarmClick;

    public CorrelationAdapter(Context context, JSONArray array, AlarmClick alarmClick) {
        this.context = context;
        this.array = array;
        this.alarmClick = alarmClick;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the ListView never asks getView for a position.
        return array == null ? 0 : array.length();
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
        // Captured as final so the click listener below reports this row's vehicle. The listener
        // is replaced on every bind, so a recycled row never reports the vehicle it showed before.
        final JSONObject vehicle = array.optJSONObject(position);
        SelectVehicleAdapter.bindVehicle(convertView, vehicle);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmClick.content(2, vehicle.optString("a"));
            }
        });
        return convertView;
    }
}
