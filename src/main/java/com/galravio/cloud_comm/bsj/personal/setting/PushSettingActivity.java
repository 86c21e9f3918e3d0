/*
 * Lets the user switch push notifications on or off and choose which alarm types to receive. The
 * on/off flag and the alarm list are kept in preferences and restored in onCreate. The alarm list
 * is a JSON array of items with id, alarmType and state, and it is held in jsonarray. Turning push
 * on, or toggling any alarm type, sends a registration request through getRegister, whose mask
 * field getMask builds from that array. A tap turns the switch on only when the server answers OK.
 * Turning push off cancels the alias locally without any request.
 */
package com.galravio.cloud_comm.bsj.personal.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.adapter.PushSettingAdapter;
import com.galravio.cloud_comm.bsj.company.interfas.PushAlarmID;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.IllegalQueryInfo;
import com.galravio.cloud_comm.bsj.util.JpushUtil;
import com.galravio.cloud_comm.bsj.util.MobileInfoUtils;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 推送设置部分
 */
@ContentView(R.layout.activity_push)
public class PushSettingActivity extends BaseActivity {
    @ViewInject(R.id.activity_push_list)
    ListView pushlist;
    @ViewInject(R.id.activity_push_register_iv)
    ImageView register;
    @ViewInject(R.id.activity_push_linear)
    LinearLayout linear;
    private PushSettingAdapter adapter;
    /**
     * Whether push is on; restored from the isPushState preference in onCreate and written back to
     * it whenever it changes.
     */
    private boolean isPushState = false;
    /**
     * Alarm list that pushid edits in place and getMask reads; stays null if the stored text fails
     * to parse in onCreate.
     */
    private JSONArray jsonarray;
    private String alarmState;

    @Event({R.id.activity_push_register_iv, R.id.no_push})
    private void touchRegister(View view) {
        Toast.makeText(PushSettingActivity.this, view.getId() + "", Toast.LENGTH_LONG).show();

        switch (view.getId()) {
            case R.id.activity_push_register_iv:
                // Turning off needs no server call: the alias is cancelled, the flag is saved as
                // false and the alarm list is hidden.
                if (isPushState) {
                    register.setImageResource(R.mipmap.ic_close);
                    isPushState = false;
                    // 删除标签
                    JpushUtil.getCancelAlias(PushSettingActivity.this);
                    CommonUtil.setPreferences("isPushState", isPushState);
                    pushlist.setVisibility(View.GONE);
                } else {
                    // Turning on does not change the icon or the flag here; that waits for an OK
                    // answer in getRegister. Personal logins register the vehicle id under alias
                    // type 1, and company logins register the user id under type 2.
                    if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                        // 个人注册推送
                        getRegister(JpushUtil.getAlias(PushSettingActivity.this, "1"), "vehicleId", "" + Resource.VehID);
                    } else {
                        // 公司管理人员注册推送
                        getRegister(JpushUtil.getAlias(PushSettingActivity.this, "2"), "userId", Resource.EVUid);
                    }
                }
                break;

            case R.id.no_push:
                Toast.makeText(PushSettingActivity.this, "如果还无法接收到消息,请检查安全软件是否禁用相关权限", Toast.LENGTH_LONG).show();
                // The confirm button opens the device's auto-start settings; the cancel button
                // gets no listener.
                CommonUtil.showDialogWithSure(PushSettingActivity.this, "推送设置", "请确保开启授权自启动和唤醒功能", "去设置", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobileInfoUtils.jumpStartInterface(PushSettingActivity.this);
                    }
                },null);
                break;
        }
    }

    /**
     * Callback handed to the adapter; it receives one alarm item, flips the state of the first
     * entry in jsonarray with the same alarmType, then re-registers.
     */
    PushAlarmID pushid = new PushAlarmID() {
        @Override
        public void state(JSONObject object) {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonObject = jsonarray.optJSONObject(i);
                String tappedType = object.optString("alarmType");
                String itemType = jsonObject.optString("alarmType");
                if (tappedType.equals(itemType)) {
                    try {
                        // The new state is the opposite of the state in the passed object, not of
                        // the stored item: "1" becomes "0", and anything else becomes "1".
                        if (object.optString("state").equals("1")) {
                            jsonObject.put("state", "0");
                        } else {
                            jsonObject.put("state", "1");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            // Re-registers so the server receives a mask that includes the flipped bit.
            if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                // 个人注册推送
                getRegister(JpushUtil.getAlias(PushSettingActivity.this, "1"), "vehicleId", "" + Resource.VehID);
            } else {
                // 公司管理人员注册推送
                getRegister(JpushUtil.getAlias(PushSettingActivity.this, "2"), "userId", Resource.EVUid);
            }
            // The edited list is saved and the view refreshed straight away, before the
            // registration result arrives and whatever that result is.
            CommonUtil.setPreferences("pushalarmState", jsonarray.toString());
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 进行推送注册
     *
     * @param id    推送别名
     * @param key   车辆或用户标识的参数名
     * @param value 车辆或用户标识
     */
    public void getRegister(String id, String key, String value) {
        // Request body: alias, the vehicle or user identifier under the given key, device id, the
        // 32-digit hex alarm mask and the platform.
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put(key, value);
        map.put("imei", CommonUtil.getDeviceID(this));
        map.put("mask", getMask());
        map.put("platform", "android");
        TrackingRequest.sendRequest2(this, "AppRegister.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing ret, or a ret other than OK or FAIL, changes nothing; a body that
                    // is not JSON is caught and only logged.
                    if (jsonObject.has("ret")) {
                        if (jsonObject.optString("ret").equals("OK")) {
                            // This is the one place a tap turns push on: the list is shown, the
                            // flag is saved and the local alias is set for the same login type.
                            pushlist.setVisibility(View.VISIBLE);
                            register.setImageResource(R.mipmap.ic_open);
                            isPushState = true;
                            CommonUtil.setPreferences("isPushState", isPushState);
                            if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                                JpushUtil.setAlias(PushSettingActivity.this, "1");
                            } else {
                                JpushUtil.setAlias(PushSettingActivity.this, "2");
                            }

                        } else if (jsonObject.optString("ret").equals("FAIL")) {
                            // Shows the server's message when it is present and non-empty,
                            // otherwise a generic failure text.
                            if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                ToastUtil.showShort(jsonObject.optString("msg"));
                            } else {
                                ToastUtil.showShort("开启推送功能失败");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort("开启推送功能失败");
            }
        });
    }

    /**
     * Fills a 128-slot table indexed by each item's id, with the item's state as the value, so
     * every id must be in 0..127. Slots with no item stay 0. The table is then encoded 8 bits at a
     * time by returnMask. jsonarray must already be parsed.
     */
    public String getMask() {
        int[] bits = new int[8 * 16];
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject jsonObject = jsonarray.optJSONObject(i);
            bits[jsonObject.optInt("id")] = jsonObject.optInt("state");
        }
        return returnMask(bits, 8, "");
    }

    /**
     * Recursion starts at n = 8 and steps by 8, adding two hex digits per byte until n passes
     * bits.length, so 128 bits give 32 digits. Within each byte the bits are read from the highest
     * index down: with bits 0 and 3 set, temp is "00001001" and the digits are "09".
     */
    public static String returnMask(int[] bits, int n, String mask) {
        if (n > bits.length) {
            return mask;
        }
        String temp = "";
        for (int i = n - 1; i >= n - 8; i--) {
            temp += bits[i];
        }
        return returnMask(bits, n + 8, mask + binaryString2hexString(temp));
    }

    /**
     * Turns each group of 4 binary characters into one hex digit, most significant bit first;
     * returns null for null, empty, or a length not divisible by 8. Example: "10100011" gives
     * "a3".
     */
    public static String binaryString2hexString(String bString) {
        if (bString == null || bString.equals("") || bString.length() % 8 != 0)
            return null;
        StringBuffer tmp = new StringBuffer();
        int iTmp = 0;
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化沉侵栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "消息中心", "", null);
        // Restores the switch icon and list visibility from the saved flag before the list is
        // built.
        isPushState = (boolean) CommonUtil.getPreference("isPushState", Boolean.class);
        if (isPushState) {
            register.setImageResource(R.mipmap.ic_open);
            pushlist.setVisibility(View.VISIBLE);
        } else {
            register.setImageResource(R.mipmap.ic_close);
            pushlist.setVisibility(View.GONE);
        }
        // A missing preference reads as "", so it takes the default path too.
        if(TextUtils.isEmpty(""+CommonUtil.getPreference("pushalarmState",String.class))){
            // The default alarm list is written back, so the next start reads it from preferences.
            alarmState = IllegalQueryInfo.BYCLALARM;
            CommonUtil.setPreferences("pushalarmState", alarmState);
        }else{
            alarmState = (String) CommonUtil.getPreference("pushalarmState",String.class) ;
        }
        try {
            // If the text is not a valid JSON array, the error is logged and the list gets no
            // adapter.
            jsonarray = new JSONArray(alarmState);
            adapter = new PushSettingAdapter(this, jsonarray, pushid);
            pushlist.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 888 repeats the permission reminder that the no_push button shows.
        if (resultCode == 888) {
            Toast.makeText(PushSettingActivity.this, "如果还无法接收到消息,请检查安全软件是否禁用相关权限", Toast.LENGTH_LONG).show();
        }
    }
}
