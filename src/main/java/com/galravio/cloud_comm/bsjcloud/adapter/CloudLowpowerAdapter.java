/*
 * Lists low-battery entries from a JSONArray. Each row shows the plate, the lastPower value with a
 * percent sign, and a status icon picked from vehicleStatus. A tap sends code 1 and the entry's
 * vehicleId to an AlarmClick when one was supplied, and rows keep the layout's own sizes.
 */
package com.galravio.cloud_comm.bsjcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.interfas.AlarmClick;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 低电量Adapter
 */
public class CloudLowpowerAdapter extends BaseAdapter {

    private JSONArray arr;
    private final Context context;
    private ViewHolder holder;
    public PopupWindow window;
    private AlarmClick listClick;

    public CloudLowpowerAdapter(Context context, JSONArray arr, AlarmClick listClick) {
        this.arr = arr;
        this.context = context;
        this.listClick = listClick;
    }

    @Override
    public int getCount() {
        return arr.length();
    }

    @Override
    public Object getItem(int position) {
        return arr.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each entry must be a JSONObject, because optJSONObject returns null otherwise and the
        // optString calls below would throw.
        JSONObject object = arr.optJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_lowpower_item, parent, false);
            holder.ivState = convertView.findViewById(R.id.list_lowpower_item_ivstate);
            holder.tvPlate =convertView.findViewById(R.id.list_lowpower_item_tvplate);
            holder.tvele =convertView.findViewById(R.id.list_lowpower_item_tvele);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set again on each bind so the handler reads the entry at the row's current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listClick != null){
                    listClick.content(1,arr.optJSONObject(position).optString("vehicleId"));
                }
            }
        });

        holder.tvPlate.setText(object.optString("plate"));
        // Example: a lastPower of 15 shows "15%", and a missing value shows just "%".
        holder.tvele.setText(object.optString("lastPower")+"%");
        // The status strings "1" and "2" give the online and parking icons. "3", any other value
        // and a missing key all give the offline icon.
        if(object.optString("vehicleStatus").equals("1")){
            holder.ivState.setImageResource(R.mipmap.ic_car_online);
        }else if(object.optString("vehicleStatus").equals("2")){
            holder.ivState.setImageResource(R.mipmap.ic_car_parking);
        }else if(object.optString("vehicleStatus").equals("3")){
            holder.ivState.setImageResource(R.mipmap.ic_car_offline);
        }else{
            holder.ivState.setImageResource(R.mipmap.ic_car_offline);
        }
        return convertView;
    }

    final class ViewHolder {
        private ImageView ivState;
        private TextView tvPlate;
        private TextView tvele;

    }
}
