/*
 * Displays search results from a JSONArray and hands the tapped entry to an ARClick. Each row
 * shows a status icon chosen from vehicleStatus, the plate value and a label for the match type.
 * Row height and name text size come from the second element of CommonUtil's pixel pair, computed
 * once in the constructor.
 */
package com.galravio.cloud_comm.bsjcloud.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.interfas.ARClick;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each call rebinds a row's icon, name, type label and listener, so recycled rows carry nothing
 * over from earlier entries.
 */
public class CloudARSearchAdapter extends BaseAdapter {

    private final int[] displayPx;
    private final JSONArray array;
    private final Context context;
    private ViewHolder holder;
    public PopupWindow window;
    private ARClick alarmClick;

    public CloudARSearchAdapter(Context context, JSONArray array, ARClick alarmClick) {
        this.array = array;
        this.context = context;
        this.alarmClick = alarmClick;
        this.displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
    }

    @Override
    public int getCount() {
        return this.array.length();
    }

    @Override
    public Object getItem(int position) {
        return this.array.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject object = array.optJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_cloud_search, parent, false);
            // Example: a displayPx[1] of 1800 gives 120 px rows and 40 px names, while tvType
            // keeps its size from the layout.
            AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayPx[1] / 15);
            convertView.setLayoutParams(rowParams);
            holder.ivState = convertView.findViewById(R.id.layout_cloud_search_state);
            holder.tvName = convertView.findViewById(R.id.layout_cloud_search_plate);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
            holder.tvType = convertView.findViewById(R.id.layout_cloud_search_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Code 0 and the entry object itself go to the callback. alarmClick is called directly, so
        // it must be non-null by the time rows can be tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmClick.content(0, array.optJSONObject(position));
            }
        });

        // vehicleStatus is compared as a string: "1", "2" and "4" pick the online, parking and
        // alarm icons, and any other value or a missing key shows offline.
        if (object.has("vehicleStatus")) {
            if (object.optString("vehicleStatus").equals("1")) {
                holder.ivState.setImageResource(R.mipmap.ic_car_online);
            } else if (object.optString("vehicleStatus").equals("2")) {
                holder.ivState.setImageResource(R.mipmap.ic_car_parking);
            } else if (object.optString("vehicleStatus").equals("4")) {
                holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
            } else {
                holder.ivState.setImageResource(R.mipmap.ic_car_offline);
            }
        } else {
            holder.ivState.setImageResource(R.mipmap.ic_car_offline);
        }
        holder.tvName.setText(object.optString("plate"));
        // The label starts empty, so a type other than 1, 2 or 3, or a missing one (optInt gives
        // 0), clears any label a recycled row still holds.
        String type = "";
        if (object.optInt("type") == 1) {
            type = "车牌号";
        } else if (object.optInt("type") == 2) {
            type = "终端号";
        } else if (object.optInt("type") == 3) {
            type = "SIM号";
        }
        holder.tvType.setText(type);

        return convertView;
    }

    final class ViewHolder {
        private ImageView ivState;
        private TextView tvName;
        private TextView tvType;
    }
}
