/*
 * Binds the older platform's vehicle rows from a JSONArray to a ListView, and pageType picks each
 * row's second line: name and SIM for search results, the alarm text on the alarm page when the
 * row has one, otherwise a state word. stateIcon and stateText decode the same Status string by
 * the same rules, and EmuListAdapter uses them too, so a change to one rule must be made in both.
 */
package com.galravio.cloud_comm.bsj.company.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆列表Adapter (older platform): rows of the Vehicle list (A id, C plate, B name, F SIM,
 * optional Status "alarm,gps,acc", Alarm, Time). pageType 0 all, 1 online, 2 offline, 3 alarm,
 * 6 search result. A row click reports the vehicle id A and the list length.
 */
public class ListAdapter extends BaseAdapter {

    /**
     * Row height is 1/15 of displayPx[1], and the plate and info text are a third and a quarter of
     * that height, all in px.
     */
    private final int[] displayPx;
    private final JSONArray array;
    private final Context context;
    private final SelectReslut selectReslut;
    private final int pageType;

    public ListAdapter(Context context, JSONArray array, SelectReslut selectReslut, int pageType) {
        this.context = context;
        this.array = array;
        this.selectReslut = selectReslut;
        this.pageType = pageType;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_vehicle, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayPx[1] / 15));
            holder.ivState = convertView.findViewById(R.id.layout_list_vehicle_state);
            holder.tvPlate = convertView.findViewById(R.id.layout_list_vehicle_plate);
            holder.tvPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
            holder.tvInfo = convertView.findViewById(R.id.layout_list_vehicle_info);
            holder.tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject object = array.optJSONObject(position);
        // Set on every bind, recycled or not, so the listener reports this position's vehicle and
        // the current array length.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReslut.result(object.optString("A"), array.length());
            }
        });
        holder.tvPlate.setText(object.optString("C"));
        holder.ivState.setImageResource(stateIcon(object.optString("Status")));
        if (pageType == 6) {
            // 搜索结果: 车辆名称和SIM卡号
            holder.tvInfo.setText(object.optString("B") + "  " + object.optString("F"));
        } else if (pageType == 3 && object.has("Alarm")) {
            // The square brackets of the Alarm value are removed, so "[a,b]" becomes "a,b". A row
            // on the alarm page without an Alarm key falls back to the state text.
            holder.tvInfo.setText(object.optString("Alarm").replace("[", "").replace("]", ""));
        } else {
            holder.tvInfo.setText(stateText(object.optString("Status")));
        }
        return convertView;
    }

    /** Icon for a Status "alarm,gps,acc", decoded as the map marker does; no Status is offline. */
    static int stateIcon(String status) {
        // A missing Status arrives as "" and splits into one part, so it shows offline, like any
        // status with fewer than three parts.
        String[] s = status.split(",");
        // Online is checked first, so "1,0,1" has the alarm flag but shows offline. "1,1,0" shows
        // alarm, "0,1,1" online and moving, and "0,1,0" parked. Only the exact text "1" counts as
        // set.
        if (s.length < 3 || !s[1].equals("1")) {
            return R.mipmap.ic_caroffline;
        }
        if (s[0].equals("1")) {
            return R.mipmap.ic_caralarm;
        }
        return s[2].equals("1") ? R.mipmap.ic_caronline : R.mipmap.ic_carpark;
    }

    /**
     * Must keep the same order of checks as stateIcon so the word matches the icon.
     */
    static String stateText(String status) {
        String[] s = status.split(",");
        if (s.length < 3 || !s[1].equals("1")) {
            return "离线";
        }
        if (s[0].equals("1")) {
            return "报警";
        }
        return s[2].equals("1") ? "行驶" : "停车";
    }

    final class ViewHolder {
        private ImageView ivState;
        private TextView tvPlate;
        private TextView tvInfo;
    }
}
