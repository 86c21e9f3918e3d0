/*
 * Shows the alarm records of a JSONArray, one row each, reading four keys from each record; the
 * rows have no click handling.
 */
package com.galravio.cloud_comm.bsj.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.cloud_comm.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报警记录Adapter (older platform): one row per record of the Install reply (Plate, AlarmType,
 * Time, Speed).
 */
public class NoticeAdapter extends BaseAdapter {

    private final JSONArray array;
    private final Context context;

    public NoticeAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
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
            // Views are recycled, but each bind looks up the four text views again because no
            // holder is kept.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_notice_item, parent, false);
        }
        // Each element must be a JSON object. A missing key shows as empty text because optString
        // returns "", so a record without Speed shows the label and "km/h" with no number between
        // them.
        JSONObject object = array.optJSONObject(position);
        ((TextView) convertView.findViewById(R.id.layout_notice_item_plate)).setText(object.optString("Plate"));
        ((TextView) convertView.findViewById(R.id.layout_notice_item_type)).setText(object.optString("AlarmType"));
        ((TextView) convertView.findViewById(R.id.layout_notice_item_time)).setText(object.optString("Time"));
        ((TextView) convertView.findViewById(R.id.layout_notice_item_speed)).setText("速度：" + object.optString("Speed") + "km/h");
        return convertView;
    }
}
