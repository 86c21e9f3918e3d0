/*
 * Shows one level of the vehicle-group tree in a ListView, from a JSONArray the caller keeps. Each
 * element is a group if it has a VehGroupID key and a vehicle otherwise. Row height and text sizes
 * are fixed once in the constructor from the screen size. Clicks go outward only: a group row
 * passes its id to EmuID.state, and a vehicle row goes to vehicleClick, which a subclass may
 * replace. The adapter never changes the array.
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
import com.galravio.cloud_comm.bsj.company.interfas.EmuID;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车组树Adapter (older platform): a level of the group tree, group rows (VehGroupID,
 * VehGroupName) followed by the vehicles of the opened group (A, C, Status). A group row opens
 * the group through EmuID; a vehicle row reports its id A and the list length.
 */
public class EmuListAdapter extends BaseAdapter {

    /**
     * Computed once. With displayPx[1] = 1800, each row is 1800/15 = 120 px, the plate text 40 px
     * and the info text 30 px, all by integer division.
     */
    private final int[] displayPx;
    private final JSONArray array;
    private final Context context;
    /**
     * May be null only when a subclass overrides vehicleClick, as ARListAdapter does, because the
     * base vehicleClick calls it.
     */
    private final SelectReslut selectReslut;
    private final EmuID emuID;

    public EmuListAdapter(Context context, JSONArray array, SelectReslut selectReslut, EmuID emuID) {
        this.context = context;
        this.array = array;
        this.selectReslut = selectReslut;
        this.emuID = emuID;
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
    public View getView(int position, View convertView, ViewGroup parent) {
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
        // Each element must be a JSON object: optJSONObject gives null for anything else, and the
        // has check below would then fail.
        final JSONObject object = array.optJSONObject(position);
        // Only the presence of the key decides the row type; its value is not checked.
        if (object.has("VehGroupID")) {
            holder.ivState.setVisibility(View.GONE);
            holder.tvPlate.setText(object.optString("VehGroupName"));
            holder.tvInfo.setText(">");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emuID.state(object.optString("VehGroupID"));
                }
            });
        } else {
            // Visibility is set in both branches because a recycled view may come from a group row
            // with its icon hidden. The click listener is also replaced on every bind, so it
            // points at this row's object.
            holder.ivState.setVisibility(View.VISIBLE);
            holder.ivState.setImageResource(ListAdapter.stateIcon(object.optString("Status")));
            holder.tvPlate.setText(object.optString("C"));
            holder.tvInfo.setText(ListAdapter.stateText(object.optString("Status")));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vehicleClick(object);
                }
            });
        }
        return convertView;
    }

    /** A vehicle row's click: reports its id A and the list length. */
    protected void vehicleClick(JSONObject object) {
        // The count passed is the length of the whole array, group rows included.
        selectReslut.result(object.optString("A"), array.length());
    }

    final class ViewHolder {
        private ImageView ivState;
        private TextView tvPlate;
        private TextView tvInfo;
    }
}
