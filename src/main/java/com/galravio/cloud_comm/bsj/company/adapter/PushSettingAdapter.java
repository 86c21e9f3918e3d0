/*
 * Binds a JSON array of push-alarm settings to list rows, each showing the alarm type and an open
 * or closed switch icon chosen from the row's "state" field. Rows reuse recycled views through a
 * holder stored in the view's tag, and the row whose "id" is "27" is collapsed to zero size.
 * Tapping a switch flips its icon and, when a PushAlarmID callback was given, passes the row's
 * JSON object to it.
 */
package com.galravio.cloud_comm.bsj.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.interfas.PushAlarmID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushSettingAdapter extends BaseAdapter {
    private final Context context;
    final class ViewHolder {
        private ImageView ivSwitch;
        private TextView tvType;
    }

    /**
     * Holder of the row being bound. It is reassigned on every getView call, so click listeners
     * copy it into a local instead of reading this field later.
     */
    private ViewHolder holder;
    private JSONArray jsonArray;
    private PushAlarmID pushId;

    public PushSettingAdapter(Context context, JSONArray jsonArray, PushAlarmID pushAlarmID){
        this.jsonArray = jsonArray;
        this.context = context;
        this.pushId = pushAlarmID;
    }
    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw element, or null when the position is out of range, since opt does not
        // throw.
        return jsonArray.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // optJSONObject yields null when the element is not an object, and the optString calls
        // below assume it is one.
        final JSONObject object = jsonArray.optJSONObject(position);

        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pushalarm,parent,false);

            holder.ivSwitch = convertView.findViewById(R.id.pushalarm_switch);
            holder.tvType = convertView.findViewById(R.id.pushalarm_type);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvType.setText(object.optString("alarmType"));
        // Only the exact string "1" counts as open. Any other value shows the closed icon,
        // including a missing key, which optString turns into "".
        if(object.optString("state").equals("1")){
            holder.ivSwitch.setImageResource(R.mipmap.ic_open);
        }else {
            holder.ivSwitch.setImageResource(R.mipmap.ic_close);
        }

        if(object.optString("id").equals("27")){
            // 隐藏该项，设置item的宽和高为0
            convertView.setVisibility(View.GONE);
            // The cast holds because inflating with the parent and attachToRoot false gives the
            // view layout params generated by the ListView.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            params.width = 0;
            params.height = 0;
            convertView.setLayoutParams(params);
        } else {
            // A recycled view may have been the hidden row, so visibility and size are reset here.
            convertView.setVisibility(View.VISIBLE);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        // 点击时切换本行的开关图标
        final ViewHolder rowHolder = holder;
        // Listener is replaced on every bind, so a recycled view always acts on the object of the
        // row it now shows.
        holder.ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is set to the opposite of the stored "state", but the object itself is
                // not changed here. A rebind shows the original icon again until "state" changes.
                if(object.optString("state").equals("1")){
                    rowHolder.ivSwitch.setImageResource(R.mipmap.ic_close);
                }else {
                    rowHolder.ivSwitch.setImageResource(R.mipmap.ic_open);
                }
                if(pushId != null)
                    pushId.state(object);
            }
        });
        return convertView;
    }
}
