/*
 * Renders one JSONArray that mixes vehicle-group entries (those with vehGroupName) and vehicle
 * entries in a single list, choosing icons and text for each entry. A group row shows the group
 * name followed by the text mapped to its vehGroupID in mapVehOnLine. It is indented when
 * fVehGroupID is not "-1", and its checkbox image depends on whether the group equals EmuId. A
 * vehicle row shows its c value with an icon and status text picked from p. Row taps go to
 * CloudEmuClick with code 1 or 5, and checkbox taps with code 2 after EmuId is updated and the
 * list redrawn.
 */
package com.galravio.cloud_comm.bsjcloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.interfas.CloudEmuClick;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 终端列表Adapter
 */
public class CEListAdapter extends BaseAdapter {

    private final int[] displayPx;
    private final JSONArray array;
    private final Context context;
    private ViewHolder holder;
    private CloudEmuClick emuClick;
    /**
     * Keyed by vehGroupID. A group counts as having vehicles only when its key maps to a non-null
     * value, and that value's text is appended to the group name.
     */
    private Map<String, String> mapVehOnLine;
    /**
     * Group ID of the selected group. It is compared with each group row's vehGroupID when
     * binding, and checkbox taps replace it.
     */
    private String EmuId;
    public PopupWindow window;
    private LinearLayout.LayoutParams linearparams;

    public CEListAdapter(Context context, JSONArray array, Map<String, String> mapVehOnLine, CloudEmuClick cloudEmu, String EmuId) {
        this.array = array;
        this.context = context;
        this.mapVehOnLine = mapVehOnLine;
        this.emuClick = cloudEmu;
        this.EmuId = EmuId;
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
        JSONObject object = array.optJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_cloud_emu, parent, false);
            // Example: with displayPx[1] at 1800, rows are 120 px tall and the name and status
            // texts are 40 px and 30 px.
            AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayPx[1] / 15);
            convertView.setLayoutParams(rowParams);
            holder.tvName = convertView.findViewById(R.id.layout_cloud_emu_plate);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
            holder.vehState = convertView.findViewById(R.id.layout_cloud_emu_vehstate);
            holder.vehState.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 4);
            holder.tvnull = convertView.findViewById(R.id.layout_cloud_emu_null);
            holder.ivright = convertView.findViewById(R.id.layout_cloud_emu_right);
            holder.cbEmu = convertView.findViewById(R.id.layout_cloud_emu_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The checkbox is sized for each item, as a recycled row may have been made for the other
        // kind.
        linearparams = (LinearLayout.LayoutParams) holder.cbEmu.getLayoutParams();
        if (object.has("vehGroupName")) {
            // Group checkboxes take a twentieth of displayPx[1] and vehicle icons a fifteenth, for
            // example 90 px versus 120 px when it is 1800.
            linearparams.width = displayPx[1] / 20;
            linearparams.height = displayPx[1] / 20;
        } else {
            linearparams.width = displayPx[1] / 15;
            linearparams.height = displayPx[1] / 15;
        }
        holder.cbEmu.setLayoutParams(linearparams);
        // Set again on every bind so that the captured position matches the row's current entry;
        // the handler reads the entry from array at that position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emuClick != null) {
                    // A group entry is opened with code 1 only if mapVehOnLine lists it; otherwise
                    // a toast says the group has no vehicle data.
                    if (array.optJSONObject(position).has("vehGroupID")) {
                        if (mapVehOnLine != null && mapVehOnLine.get(array.optJSONObject(position).optString("vehGroupID")) != null) {
                            emuClick.state(1, array.optJSONObject(position).optString("vehGroupID"), array.optJSONObject(position).optString("vehGroupName"), true);
                        } else {
                            ToastUtil.showShort("该车组没有车辆数据");
                        }
                    } else {
                        // In this branch vehGroupID is absent, so only entries that carry key a go
                        // on. A p of 0, or no p at all, shows a toast with the c value instead of
                        // calling state(5, c, "", true).
                        if (array.optJSONObject(position).has("vehGroupID") || array.optJSONObject(position).has("a")) {
                            if (array.optJSONObject(position).optInt("p") != 0) {
                                emuClick.state(5, array.optJSONObject(position).optString("c"), "", true);
                            } else {
                                ToastUtil.showShort(array.optJSONObject(position).optString("c") + "\n没有位置信息");
                            }
                        }
                    }
                }
            }
        });
        // The checkbox handler does not check emuClick for null, unlike the row handler.
        holder.cbEmu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查到车组没有车辆数据 则不刷新状态
                if (mapVehOnLine != null && mapVehOnLine.get(array.optJSONObject(position).optString("vehGroupID")) != null) {
                    // 设置车组选中状态
                    EmuId = array.optJSONObject(position).optString("vehGroupID");
                    // EmuId is set first so that the redraw started here compares every group row
                    // with the new selection. The callback then gets code 2 with the group ID and
                    // name.
                    notifyDataSetChanged();
                    emuClick.state(2, array.optJSONObject(position).optString("vehGroupID"), array.optJSONObject(position).optString("vehGroupName"), false);
                } else {
                    ToastUtil.showShort("该车组没有车辆数据");
                }
            }
        });

        // Visibility of ivright and vehState is set in both branches, because a recycled row may
        // have shown the other kind of entry.
        if (object.has("vehGroupName")) {
            holder.ivright.setVisibility(View.VISIBLE);
            holder.vehState.setVisibility(View.INVISIBLE);
            // With EmuId empty, this branch chooses no checkbox image. Otherwise the matching
            // group gets ic_unselected and every other group gets ic_selected.
            if (!TextUtils.isEmpty(EmuId)) {
                if (EmuId.equals(object.optString("vehGroupID"))) {
                    holder.cbEmu.setImageResource(R.mipmap.ic_unselected);
                    holder.ivright.setImageResource(R.mipmap.cloud_right);
                } else {
                    holder.cbEmu.setImageResource(R.mipmap.ic_selected);
                    holder.ivright.setImageResource(R.mipmap.cloud_right);
                }
            }
            if (mapVehOnLine != null && mapVehOnLine.get(object.optString("vehGroupID")) != null) {
                // The map value is appended as it is; when the group is not listed, "(0/0)" is
                // appended instead.
                holder.tvName.setText(object.optString("vehGroupName") + mapVehOnLine.get(object.optString("vehGroupID")));
            } else {
                holder.tvName.setText(object.optString("vehGroupName") + "(0/0)");
            }
            // A group whose fVehGroupID is "-1" gets no indent. Any other group, including one
            // without the key (optString gives ""), is indented by two tabs in tvnull.
            if (object.optString("fVehGroupID").equals("-1")) {
                holder.tvnull.setText("");
            } else {
                holder.tvnull.setText("\t\t");
            }
        } else {
            holder.ivright.setVisibility(View.INVISIBLE);
            holder.vehState.setVisibility(View.VISIBLE);
            holder.tvnull.setText("");
            holder.tvName.setText(object.optString("c"));
            // optInt gives 0 when p is missing or not numeric, so such vehicles show the
            // never-online text.
            if (object.optInt("p") == 0) {
                holder.cbEmu.setImageResource(R.mipmap.ic_car_offline);
                holder.vehState.setText("从未上线");
            } else if (object.optInt("p") == 1) {
                holder.cbEmu.setImageResource(R.mipmap.ic_car_online);
                holder.vehState.setText(object.optString("g"));
            } else if (object.optInt("p") == 2) {
                holder.cbEmu.setImageResource(R.mipmap.ic_car_parking);
                holder.vehState.setText(object.optString("g"));
            } else if (object.optInt("p") == 4) {
                holder.cbEmu.setImageResource(R.mipmap.ic_car_alarm);
                holder.vehState.setText(object.optString("g"));
            } else {
                // Any p other than 0, 1, 2 or 4 ends up here.
                holder.cbEmu.setImageResource(R.mipmap.ic_car_offline);
                long localEtime = System.currentTimeMillis() - Resource.LOGIN_SYSTEM_TIME;//本地时间间隔
                // 离线时间 = g + 本地时间间隔
                long offTime = localEtime + object.optLong("g", 0);
                String timeText = CommonUtil.getBreakOffTime(offTime);
                holder.vehState.setText("离线：" + timeText);
            }
        }
        return convertView;
    }


    final class ViewHolder {
        private TextView tvName;
        private ImageView cbEmu;
        private TextView vehState;
        private TextView tvnull;
        private ImageView ivright;
    }

}
