/*
 * Lists a JSONArray in reverse order and fills each row's text views from the keys a, b, c and e
 * of the entry. Unlike the other list adapters, it leaves rows at the layout's own sizes and adds
 * no click handling.
 */
package com.galravio.cloud_comm.bsjcloud.adapter;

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
 * 报警详情Adapter
 */
public class CloudARAdapter extends BaseAdapter {

    private JSONArray jsonArray;
    private final Context context;
    private ViewHolder holder;

    public CloudARAdapter(Context context, JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        this.context = context;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 倒序显示
        JSONObject object = jsonArray.optJSONObject(jsonArray.length() - 1 - position);

        if (convertView == null) {
            // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
            // findViewById.
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_alarmdetail_item, parent, false);
            holder.tvplate = convertView.findViewById(R.id.alarmdetail_item_tvplate);
            holder.tvemu = convertView.findViewById(R.id.alarmdetail_item_tvemu);
            holder.tvtime = convertView.findViewById(R.id.alarmdetail_item_tvtime);
            holder.tvvelocity = convertView.findViewById(R.id.alarmdetail_item_tvvelocity);
            holder.tvalarmtype = convertView.findViewById(R.id.alarmdetail_item_tvalarmtype);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing key shows as empty text, which also clears whatever a recycled row showed
        // before.
        holder.tvplate.setText(object.optString("a"));
        holder.tvemu.setText(object.optString("b"));
        holder.tvtime.setText(object.optString("c"));
        holder.tvalarmtype.setText(object.optString("e"));

        return convertView;
    }

    final class ViewHolder {
        private TextView tvplate;
        private TextView tvemu;
        private TextView tvtime;
        private TextView tvvelocity;
        private TextView tvalarmtype;
    }
}
