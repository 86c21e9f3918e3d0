/*
 * Sends each request of the older API as an xUtils GET through the private send method. The public
 * entry points only build the URL from a configured or given base, and for the push path they also
 * add the push keys. send checks the network, copies the map into query parameters and reports
 * back only through the two listeners.
 */
package com.galravio.cloud_comm.bsj.api;

import android.content.Context;

import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * HTTP requests of the older platform API (and a few absolute URLs): xUtils GET with the map as
 * query parameters; the listeners are called on the main thread. Without a network only the
 * error listener is called, with the same message as CloudRequest.
 */
public class TrackingRequest {

    public interface SuccessResponseListener {
        void onResponse(String response);
    }

    public interface ErrorResponseListener {
        void onErrorResponse(String error);
    }

    public interface SuccessResponsByteListener {
        void onResponseByte(byte[] response);
    }

    /** Older API: TRACKING_COMMON_URL + method. */
    public static void sendRequest(Context context, String method, Map params,
                                   SuccessResponseListener listener, ErrorResponseListener errorListener) {
        // The base is read at call time, so when TRACKING_COMMON_URL is replaced the next call
        // goes to the new server. The base ends with "/", so a method such as "validate" becomes
        // its last path segment.
        send(context, TrackingApiConfig.TRACKING_COMMON_URL + method, params, listener, errorListener);
    }

    /** Push service: TRACKING_HTTP_URL + "http/Push/" + path, with the push keys added. */
    public static void sendRequest2(Context context, String path, Map<String, String> params,
                                    SuccessResponseListener listener, ErrorResponseListener errorListener) {
        // Both keys are put into the caller's own map, overwrite any entries of the same name and
        // stay there after the call. params must not be null here, unlike sendRecordRequest.
        params.put("appkey", TrackingApiConfig.PUSH_AppKey);
        params.put("mastersecret", TrackingApiConfig.PUSH_MasterSecret);
        send(context, TrackingApiConfig.TRACKING_HTTP_URL + "http/Push/" + path, params, listener, errorListener);
    }

    /** baseUrl + apiUrl; params may be null. */
    public static void sendRecordRequest(Context context, String baseUrl, String apiUrl, Map<String, String> params,
                                         SuccessResponseListener listener, ErrorResponseListener errorListener) {
        // No separator is added, so baseUrl must end with "/" or apiUrl must start with one.
        send(context, baseUrl + apiUrl, params, listener, errorListener);
    }

    /** The invite lookup: TRACKING_INVITE_URL; its reply names the API and center addresses. */
    public static void sendInviteRequest(Context context, Map<String, String> params,
                                         SuccessResponseListener listener, ErrorResponseListener errorListener) {
        send(context, TrackingApiConfig.TRACKING_INVITE_URL, params, listener, errorListener);
    }

    private static void send(Context context, String url, Map<?, ?> params,
                             final SuccessResponseListener listener, final ErrorResponseListener errorListener) {
        // Connectivity is checked before any request is built. Without it the success listener is
        // never called, and the error listener, if given, gets a fixed message at once on the
        // calling thread.
        if (!CommonUtil.isNetworkConnected(context)) {
            if (errorListener != null) {
                errorListener.onErrorResponse("网络异常，请确认您的网络是否正常");
            }
            return;
        }
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            // Keys and values go through String.valueOf, so an Integer value 42 becomes "42". A
            // null value is passed on as null, not as the text "null".
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                requestParams.addQueryStringParameter(String.valueOf(entry.getKey()),
                        entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure, timeout or not, reaches the error listener as the same retry
                // message, and only the log keeps the real exception.
                LogUtil.e(ex.toString());
                if (errorListener != null) {
                    errorListener.onErrorResponse("网络连接超时，请重试！");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (errorListener != null) {
                    // A cancelled request reports the exception's own text instead of a fixed
                    // message.
                    errorListener.onErrorResponse(cex.toString());
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
