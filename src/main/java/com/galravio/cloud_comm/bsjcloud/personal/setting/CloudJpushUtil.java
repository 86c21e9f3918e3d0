/*
 * Builds the JPush alias for this install and registers it on a main-looper handler. An alias is
 * an id, plus the first three characters of the device id, plus the push app key. The set methods
 * post message 1001 to mHandler, which calls setAliasAndTags with mAliasCallback. The get methods
 * compute the same string without registering. An empty alias is used for unknown states and for
 * cancelling.
 */
package com.galravio.cloud_comm.bsjcloud.personal.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.application.TrackingApplication;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import java.util.Set;

import org.xutils.common.util.LogUtil;

public class CloudJpushUtil {

    /**
     * 设置别名
     * 通过车id和设备id的前3位拼接成key
     */
    public static void setAlias(Context context,String state) {

        // Example: state "1", cloudVehID 123 and a device id starting "867" give "123867" followed
        // by the app key. Any state other than "1" or "2" gives "", which clears the alias.
        String alias ="";
        String deviceId = CommonUtil.getDeviceID(context);
        // The device id must have at least three characters, or substring throws before any
        // message is sent.
        String key = deviceId.substring(0, 3);
        if(state.equals("1")){
            alias=Resource.cloudVehID+key+TrackingApiConfig.PUSH_AppKey;
        }else if(state.equals("2")){
            alias=Resource.cloudEVUid+key+TrackingApiConfig.PUSH_AppKey;
        }else{
            alias="";
        }
        // The JPush call runs through the handler on the looper of the thread that first loaded
        // this class, not on the caller's thread.
        mHandler.sendMessage(mHandler.obtainMessage(1001, alias));
    }
    /**
     * 设置别名
     * 通过uid和设备id的前3位拼接成key
     */
    public static void setNewAlias(Context context,String state,String uid) {

        String alias = "";
        String deviceId = CommonUtil.getDeviceID(context);
        String key = deviceId.substring(0, 3);
        // Only state "3" produces an alias here, built from the given uid instead of a Resource
        // field.
        if(state.equals("3")){
            alias=uid+key+TrackingApiConfig.PUSH_AppKey;
        }else{
            alias="";
        }
        mHandler.sendMessage(mHandler.obtainMessage(1001, alias));
    }
    /**
     * 设置空别名（即取消别名）
     */
    public static void getCancelAlias(Context context) {

        // Clears the alias only when isPushState, set after a successful push registration, is
        // true.
        if((Boolean)CommonUtil.getPreference("isPushState",Boolean.class))
            setAlias(context,"");
    }
    /**
     * 获取别名
     * 通过车id和设备id的前3位拼接成key
     */
    public static String  getAlias(Context context,String state) {
        // Same rule as setAlias, so callers can get the alias that would be registered without
        // changing it.
        String alias="";
        String deviceId = CommonUtil.getDeviceID(context);
        String key = deviceId.substring(0, 3);
        if(state.equals("1")){
            alias=Resource.cloudVehID+key+TrackingApiConfig.PUSH_AppKey;
        }else if(state.equals("2")){
            alias=Resource.cloudEVUid+key+TrackingApiConfig.PUSH_AppKey;
        }else{
            alias="";
        }
        return alias;
    }
    /**
     * 获取别名
     * 通过uid和设备id的前3位拼接成key
     */
    public static String  getNewAlias(Context context,String state,String uid) {
        String alias="";
        String deviceId = CommonUtil.getDeviceID(context);
        String key = deviceId.substring(0, 3);
        if(state.equals("3")){
            alias=uid+key+TrackingApiConfig.PUSH_AppKey;
        }else{
            alias="";
        }
        return alias;
    }

    /**
     * Handles only what 1001, whose obj must be the alias String; other codes are just logged.
     */
    public static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    LogUtil.i("Set alias in handler.");
                    JPushInterface.setAliasAndTags(TrackingApplication.getApplication(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;
                default:
                    LogUtil.i("Unhandled msg - " + msg.what);
            }
        }
    };
    /**
     * Results are only logged: 0 means success and 6002 a timeout; nothing here retries.
     */
    public static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs = "";
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtil.i(logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtil.i(logs);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtil.i(logs);
                    break;
            }
        }
    };
}
