/*
 * Binds each entry of a JSONArray to a fixed-height row that shows an alarm icon, the entry's P
 * value and its T value, and reports row taps to an AlarmClick. The row height and text sizes are
 * fractions of the second element of CommonUtil's pixel pair, which is read once in the
 * constructor. Views are built once for each inflated row and then found again through a
 * ViewHolder stored as the row's tag.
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
import com.galravio.cloud_comm.bsj.company.interfas.AlarmClick;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实时报警列表Adapter
 */
public class AlarmAdapter extends BaseAdapter {

    private final int[] displayPx;
    private final JSONArray array;
    private final Context context;
    private ViewHolder holder;
    public PopupWindow window;
    private AlarmClick alarmClick;

    public AlarmAdapter(Context context, JSONArray array, AlarmClick alarmClick) {
        this.array = array;
        this.context = context;
        this.alarmClick = alarmClick;
        // Read once here, and every row and text size below is a fraction of displayPx[1].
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
        // Each entry must be a JSONObject, because optJSONObject returns null otherwise and the
        // optString calls below would then throw.
        JSONObject object = array.optJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_cloud_alarm, parent, false);
            // Example: if displayPx[1] is 1800, each row is 120 px tall, the name text 40 px and
            // the state text 30 px, using integer division.
            AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayPx[1] / 15);
            convertView.setLayoutParams(rowParams);

            holder.ivState = convertView.findViewById(R.id.layout_cloud_ivstate);
            holder.tvName = convertView.findViewById(R.id.layout_cloud_tvplate);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
            holder.tvState = convertView.findViewById(R.id.layout_cloud_tvstate);
            holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 4);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
        holder.tvName.setText(object.optString("P"));
        holder.tvState.setText(object.optString("T"));

        // The listener is set on every bind, not only at inflation, so a recycled row reports its
        // current position rather than the position it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmClick != null) {
                    // Passes code 1 and the entry's V string, which is empty when V is absent.
                    alarmClick.content(1, array.optJSONObject(position).optString("V"));
                }
            }
        });
        return convertView;
    }

    final class ViewHolder {
        private ImageView ivState;
        private TextView tvName;
        private TextView tvState;
    }

}
