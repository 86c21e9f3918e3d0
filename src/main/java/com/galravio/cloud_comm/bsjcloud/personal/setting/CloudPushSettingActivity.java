package com.galravio.cloud_comm.bsjcloud.personal.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.adapter.PushSettingAdapter;
import com.galravio.cloud_comm.bsj.company.interfas.PushAlarmID;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.IllegalQueryInfo;
import com.galravio.cloud_comm.bsj.util.MobileInfoUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息中心 of the cloud accounts, after PushSettingActivity: the push switch (pref isPushState)
 * and one switch per alarm kind (pref pushCloudalarmState, default IllegalQueryInfo.CLOUDALARM).
 * Registers through CloudPushRegister (the mask comes from pushCloudalarmState) or cancels the
 * alias through CloudJpushUtil; pref firstPushSetting tells CloudMainActivity and
 * CloudMonitorActivity that push was set here.
 */
@ContentView(R.layout.activity_push)
public class CloudPushSettingActivity extends BaseActivity {
    @ViewInject(R.id.activity_push_list)
    ListView pushlist;
    @ViewInject(R.id.activity_push_register_iv)
    ImageView register;
    private PushSettingAdapter adapter;
    private boolean isPushState = false;
    private JSONArray jsonarray;

    @Event({R.id.activity_push_register_iv, R.id.no_push})
    private void touchRegister(View view) {
        switch (view.getId()) {
            case R.id.activity_push_register_iv:
                // Turning off cancels the alias while the saved pref still reads true. Turning on
                // registers with the saved alarm mask.
                if (isPushState) {
                    // 删除别名 (only cleared while pref isPushState is still true)
                    CloudJpushUtil.getCancelAlias(this);
                    isPushState = false;
                } else {
                    isPushState = true;
                    register();
                }
                // Saved after the toggle, so the next open shows the state just chosen.
                CommonUtil.setPreferences("isPushState", isPushState);
                showState();
                break;
            case R.id.no_push:
                Toast.makeText(this, "如果还无法接收到消息,请检查安全软件是否禁用相关权限", Toast.LENGTH_LONG).show();
                CommonUtil.showDialogWithSure(this, "推送设置", "请确保开启授权自启动和唤醒功能", "去设置", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobileInfoUtils.jumpStartInterface(CloudPushSettingActivity.this);
                    }
                }, null);
                break;
        }
    }

    PushAlarmID pushid = new PushAlarmID() {
        @Override
        public void state(JSONObject object) {
            // The adapter hands back the row with its old state: flip the entry with that id.
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject item = jsonarray.optJSONObject(i);
                if (item.optInt("id") == object.optInt("id")) {
                    try {
                        // State is kept as the text "0" or "1". Any old value other than "1"
                        // becomes "1".
                        item.put("state", "1".equals(object.optString("state")) ? "0" : "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            // The mask is read from the pref, so it is saved before registering again.
            CommonUtil.setPreferences("pushCloudalarmState", jsonarray.toString());
            // Registers again at once. The list is hidden while push is off, so this runs only
            // with push on.
            register();
            adapter.notifyDataSetChanged();
        }
    };

    /** Personal login registers the vehicle, company login the user, as their main screens do. */
    private void register() {
        // Alias suffix "1" for a vehicle login, "2" for a user login.
        if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
            CloudPushRegister.getRegister(this, CloudJpushUtil.getAlias(this, "1"), "vehicleId", String.valueOf(Resource.cloudVehID));
        } else {
            CloudPushRegister.getRegister(this, CloudJpushUtil.getAlias(this, "2"), "userId", String.valueOf(Resource.cloudEVUid));
        }
    }

    private void showState() {
        register.setImageResource(isPushState ? R.mipmap.ic_open : R.mipmap.ic_close);
        pushlist.setVisibility(isPushState ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(true, "消息中心", "", null);
        // Set on every open, so the mark means this screen was visited, whether or not anything
        // changed.
        CommonUtil.setPreferences("firstPushSetting", true);
        isPushState = (boolean) CommonUtil.getPreference("isPushState", Boolean.class);
        showState();
        String alarmState = (String) CommonUtil.getPreference("pushCloudalarmState", String.class);
        // On first use or after the pref was cleared, the default list is stored, so register
        // reads the same mask the switches show.
        if (TextUtils.isEmpty(alarmState)) {
            alarmState = IllegalQueryInfo.CLOUDALARM;
            CommonUtil.setPreferences("pushCloudalarmState", alarmState);
        }
        try {
            // If the pref does not parse, no adapter is set and the list stays empty.
            jsonarray = new JSONArray(alarmState);
            adapter = new PushSettingAdapter(this, jsonarray, pushid);
            pushlist.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
