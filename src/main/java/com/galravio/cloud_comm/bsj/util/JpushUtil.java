package com.galravio.cloud_comm.bsj.util;

import android.content.Context;

import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudJpushUtil;

/**
 * Push aliases of the older platform, built like CloudJpushUtil's: the personal vehicle id
 * (state "1") or the company user id (state "2"), the first 3 characters of the device id and
 * the push app key; any other state gives "" (no alias).
 */
public class JpushUtil {

    public static String getAlias(Context context, String state) {
        // The device id must have at least 3 characters; a shorter one makes substring throw.
        String key = CommonUtil.getDeviceID(context).substring(0, 3);
        // state must not be null, or equals throws. Only exactly "1" or "2" gives an alias.
        if (state.equals("1")) {
            return Resource.VehID + key + TrackingApiConfig.PUSH_AppKey;
        } else if (state.equals("2")) {
            return Resource.EVUid + key + TrackingApiConfig.PUSH_AppKey;
        }
        return "";
    }

    /** Applies the alias through CloudJpushUtil's handler. */
    public static void setAlias(Context context, String state) {
        CloudJpushUtil.mHandler.sendMessage(CloudJpushUtil.mHandler.obtainMessage(1001, getAlias(context, state)));
    }

    /** Clears the alias if push was registered. */
    public static void getCancelAlias(Context context) {
        if ((Boolean) CommonUtil.getPreference("isPushState", Boolean.class)) {
            // An empty state makes getAlias return "", so the handler is sent an empty alias.
            setAlias(context, "");
        }
    }
}
