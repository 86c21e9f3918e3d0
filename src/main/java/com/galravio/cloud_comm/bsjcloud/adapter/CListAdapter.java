/*
 * Shows each JSONArray entry as a fixed-height row with its c value and a status icon and text
 * chosen from p, and sends taps to a SelectReslut. Sizes come from the second element of
 * CommonUtil's pixel pair, fetched once in the constructor. When p is 3, the status text is an
 * elapsed time built from g plus the time since Resource.LOGIN_SYSTEM_TIME.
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
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆列表Adapter
 */
public class CListAdapter extends BaseAdapter {

    private final int[] displayPx;
    private final JSONArray array;
    private final Context context;
    private ViewHolder holder;
    private SelectReslut selectReslut;
    public PopupWindow window;

    public CListAdapter(Context context, JSONArray array, SelectReslut selectReslut) {
        this.array = array;
        this.context = context;
        this.selectReslut = selectReslut;
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each entry must be a JSONObject, since optJSONObject returns null for anything else and
        // the calls below would throw.
        JSONObject object = array.optJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_vehicle_ev, parent, false);
            // Row height is displayPx[1] / 15, and the text sizes are a third and a quarter of
            // that: 120, 40 and 30 px when displayPx[1] is 1800.
            AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayPx[1] / 15);
            convertView.setLayoutParams(rowParams);

            holder.ivState = convertView.findViewById(R.id.layout_vehicle_imageview_state);
            holder.tvName = convertView.findViewById(R.id.layout_vehicle_textview_plate);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
            holder.tvState = convertView.findViewById(R.id.layout_vehicle_textview_state);
            holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 4);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on each bind so a recycled row acts on its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries without c are ignored. Otherwise the callback gets c and the length of
                // the whole array, not the position.
                if (array.optJSONObject(position).has("c")) {
                    selectReslut.result(array.optJSONObject(position).optString("c"), array.length());
                }
            }
        });
        holder.tvName.setText(object.optString("c"));
        // A missing p reads as 0 and falls to the last branch, which shows g as plain text with
        // the offline icon.
        if (object.optInt("p") == 1 || object.optInt("p") == 2) {
            holder.ivState.setImageResource(R.mipmap.ic_car_online);
            holder.tvState.setText(object.optString("g"));
        } else if (object.optInt("p") == 3) {
            holder.ivState.setImageResource(R.mipmap.ic_car_offline);
            long localEtime = System.currentTimeMillis() - Resource.LOGIN_SYSTEM_TIME;//本地时间间隔
            // Example: a difference of 60000 plus a g of 3600000 gives 3660000 to getBreakOffTime.
            long offTime = localEtime + object.optLong("g", 0);  // 离线时间 = g + 本地时间间隔
            String timeText = CommonUtil.getBreakOffTime(offTime);
            holder.tvState.setText(timeText);
        } else {
            holder.ivState.setImageResource(R.mipmap.ic_car_offline);
            holder.tvState.setText(object.optString("g"));
        }

        return convertView;
    }

    final class ViewHolder {
        private ImageView ivState;
        private TextView tvName;
        private TextView tvState;
    }

}
