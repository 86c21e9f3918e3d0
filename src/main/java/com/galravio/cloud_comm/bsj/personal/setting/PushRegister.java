/*
 * getRegister posts the device id, a caller-chosen login field, the alarm mask built by getMask
 * and the platform name to AppRegister.json, then reacts to the reply's ret field. OK stores
 * isPushState and sets the push alias to 1 after a personal login or 2 otherwise. FAIL and
 * transport errors end in a toast.
 */
package com.galravio.cloud_comm.bsj.personal.setting;

import android.content.Context;
import android.text.TextUtils;

import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.IllegalQueryInfo;
import com.galravio.cloud_comm.bsj.util.JpushUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device with the push service of the older platform (like
 * CloudPushRegister.getRegister, through TrackingRequest.sendRequest2), then sets the push
 * alias when the reply is "ret" OK.
 */
public class PushRegister {

    /**
     * key is sent as id, and loginKey names the second parameter. The method returns at once, and
     * results arrive only in the listeners.
     */
    public static void getRegister(final Context context, String key, String loginKey, String loginValue) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", key);
        params.put(loginKey, loginValue);
        params.put("imei", CommonUtil.getDeviceID(context));
        params.put("mask", getMask());
        params.put("platform", "android");
        TrackingRequest.sendRequest2(context, "AppRegister.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A reply without ret, or with a value other than OK or FAIL, changes nothing
                    // and shows nothing.
                    if (json.has("ret")) {
                        if (json.optString("ret").equals("OK")) {
                            CommonUtil.setPreferences("isPushState", true);
                            // An unset lastLoginTypeIsPersonal reads as false, which picks alias
                            // 2.
                            if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class))
                                JpushUtil.setAlias(context, "1");
                            else
                                JpushUtil.setAlias(context, "2");
                        } else if (json.optString("ret").equals("FAIL")) {
                            // An empty msg falls back to the generic failure text.
                            if (json.has("msg") && !TextUtils.isEmpty(json.optString("msg"))) {
                                ToastUtil.showShort(json.optString("msg"));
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
     * The mask of the stored alarm settings ("pushalarmState", as PushSettingActivity keeps
     * them; the default list if none): bit id = state, built by PushSettingActivity.returnMask.
     */
    private static String getMask() {
        String alarmState = (String) CommonUtil.getPreference("pushalarmState", String.class);
        if (TextUtils.isEmpty(alarmState)) {
            alarmState = IllegalQueryInfo.BYCLALARM;
        }
        // 128 slots, 8 groups of 16, indexed by alarm id; ids absent from the stored list stay 0.
        // An id outside 0..127 or a non-object entry throws and is caught below, keeping the bits
        // set before it.
        int[] bits = new int[8 * 16];
        try {
            JSONArray array = new JSONArray(alarmState);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                bits[item.optInt("id")] = item.optInt("state");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse failure still reaches this call with the bits filled so far.
        return PushSettingActivity.returnMask(bits, 8, "");
    }
}
