/*
 * Registers this device with the server's push endpoint and, on an OK reply, sets the JPush alias
 * through CloudJpushUtil. getRegister builds the alarm mask from saved preferences and picks the
 * alias source from the last login type. getNewRegister takes the mask and parameter name from the
 * caller, sets a uid-based alias, and saves the mask under a preference chosen by type. Both send
 * the same device, platform, push key and session fields, and both set isPushState on success.
 */
package com.galravio.cloud_comm.bsjcloud.personal.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.IllegalQueryInfo;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPushRegister {

    /**
     * Written by getNewRegister and read in its success callback; each call overwrites it, so a
     * callback reads the uid of the most recent call.
     */
    private static String uid;

    /**
     * 向推送服务注册当前设备，成功后按登录类型设置别名
     */
    public static void getRegister(final Context context, String key, String loginKey, String loginValue) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", key);//关键字
        // The caller picks both the parameter name and its value for the login identity.
        params.put(loginKey, loginValue);//关键字
        String imei= CommonUtil.getDeviceID(context);
        Log.i("TAG","imei:"+ imei);
        // The device id goes to the server as imei; it is the same id whose first three characters
        // go into the alias.
        params.put("imei", imei);
        params.put("mask",getMask());
        params.put("platform","android");
        params.put("appkey",TrackingApiConfig.PUSH_AppKey);
        // Push credentials and session values come from shared config and the global Resource
        // login state.
        params.put("mastersecret", TrackingApiConfig.PUSH_MasterSecret);
        params.put("sessionId", Resource.sessionId);
        params.put("loginToken", Resource.loginToken);
        CloudRequest.sendRecordRequest(context, "http/Push/AppRegister.json", params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A response without ret is ignored, with no message and no state
                            // change.
                            if(json.has("ret")){
                                if(json.optString("ret").equals("OK")){
                                    CommonUtil.setPreferences("isPushState",true);
                                    // The saved login type picks the alias source: personal uses
                                    // the vehicle id (state "1"), otherwise the EV uid (state
                                    // "2").
                                    if((Boolean)CommonUtil.getPreference("lastLoginTypeIsPersonal",Boolean.class))
                                        CloudJpushUtil.setAlias(context,"1");
                                    else
                                        CloudJpushUtil.setAlias(context,"2");
                                }else if(json.optString("ret").equals("FAIL")){
                                    // The server's msg is preferred; an absent or empty msg falls
                                    // back to the generic failure text.
                                    if (json.has("msg")&& !TextUtils.isEmpty(json.optString("msg"))){
                                        ToastUtil.showShort(json.optString("msg"));
                                    }else {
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
                        // A network failure only shows a toast; isPushState and the alias stay as
                        // they were.
                        ToastUtil.showShort("开启推送功能失败");
                    }
                });
    }
    /**
     * 按指定的类型、uid和掩码向推送服务注册当前设备
     */
    public static void getNewRegister(final Context context, String key, final String type, String uid, final String mask) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", key);//关键字

        // type is both the parameter name for uid and the selector in the callback below.
        params.put(type, uid);//关键字
        final String imei= CommonUtil.getDeviceID(context);
        CloudPushRegister.uid = uid;
        Log.i("TAG","imei:"+ imei);
        params.put("imei", imei);
        params.put("mask",mask);
        params.put("platform","android");
        params.put("appkey",TrackingApiConfig.PUSH_AppKey);
        params.put("mastersecret", TrackingApiConfig.PUSH_MasterSecret);
        params.put("sessionId", Resource.sessionId);
        params.put("loginToken", Resource.loginToken);
        CloudRequest.sendRecordRequest(context, "http/Push/AppRegister.json", params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if(json.has("ret")){
                                if(json.optString("ret").equals("OK")) {
                                    CommonUtil.setPreferences("isPushState",true);

                                    // "userId" saves the mask as lastCompanyPushSet and
                                    // "vehicleId" as lastPersonalPushSet, both with a state "3"
                                    // alias from uid. Any other type sets isPushState but no
                                    // alias.
                                    if(type.equals("userId")){
                                        CloudJpushUtil.setNewAlias(context,"3",CloudPushRegister.uid);
                                        CommonUtil.setPreferences("lastCompanyPushSet",mask);
                                    }else if(type.equals("vehicleId")){
                                        CloudJpushUtil.setNewAlias(context,"3",CloudPushRegister.uid);
                                        CommonUtil.setPreferences("lastPersonalPushSet",mask);
                                    }
                                }else if(json.optString("ret").equals("FAIL")){
                                    if (json.has("msg")&& !TextUtils.isEmpty(json.optString("msg"))){
                                        ToastUtil.showShort(json.optString("msg"));
                                    }else {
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
     * 获取用户选中的注册掩码
     */
    private static  String getMask() {
        String mask = "";
        String cloudalarmState = "";
        JSONArray jsonArray ;
        // A missing preference reads as "", so it takes the default path too.
        if (TextUtils.isEmpty(CommonUtil.getPreference("pushCloudalarmState",String.class)+"")){
            cloudalarmState = IllegalQueryInfo.CLOUDALARM;
            CommonUtil.setPreferences("pushCloudalarmState",cloudalarmState);
        }else {
            cloudalarmState = (String)CommonUtil.getPreference("pushCloudalarmState",String.class);
        }
        try {
            // The value must be a JSON array of objects with an id and a state; if parsing fails,
            // the mask stays "".
            jsonArray = new JSONArray(cloudalarmState);
            // There is one slot for each id from 1 to 26, stored at index id - 1.
            String[] alarmStates = new String[26];
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // An entry whose id is outside 1 to 26, or that is not an object, throws here;
                    // only that entry is skipped.
                    alarmStates[jsonArray.optJSONObject(i).optInt("id") - 1] = jsonArray.optJSONObject(i).optString("state");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 按id从大到小拼接各报警项的状态
            for (int i = alarmStates.length - 1; i >= 0; i--) {
                mask += alarmStates[i];
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mask;
    }
}
