/*
 * Sends HTTP GET requests through xUtils to the tracking base URL joined with a caller path,
 * passing each map entry as a query parameter and answering through the success or error listener.
 * The two public senders check connectivity first; when offline they call the error listener at
 * once and send nothing. String requests share the static result_cookies field: each successful
 * string request may overwrite it, and the next string request sends it as its Cookie header.
 * get() works separately: it performs a blocking, gzip-decoded GET with the Apache client and
 * returns the body text.
 */
package com.galravio.cloud_comm.bsjcloud.api;

import android.content.Context;
import android.util.Log;

import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * 联网请求，联网库请在此实现，以便集中管理
 */
public class CloudRequest {
    /**
     * Holds "name=value" of the last cookie whose name is non-null after a successful string
     * request; empty means no Cookie header is sent.
     */
    static String result_cookies = "";

    /**
     * Joins the base URL and apiUrl into the request URL; a null params map sends no query string,
     * and the offline message reaches errorListener before this method returns.
     */
    public static void sendRecordRequest(Context context, String apiUrl,
                                         Map<String, String> params, TrackingRequest.SuccessResponseListener listener,
                                         TrackingRequest.ErrorResponseListener errorListener) {

        boolean isNetworkConnected = CommonUtil.isNetworkConnected(context);
        if (isNetworkConnected) {
            // The path is appended as it stands, with no separator added between the two parts.
            String url = TrackingApiConfig.TRACKING_HTTP_URL + apiUrl;
            RequestParams requestParams = new RequestParams(url);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
                }
            }
            // The string request goes through coreRequest, so it carries any cookie stored by an
            // earlier success.
            coreRequest(requestParams, listener, errorListener);
        } else {
            errorListener.onErrorResponse("网络异常，请确认您的网络是否正常");
        }
    }

    /**
     * Shared by the string sender; the success callback captures cookies before handing the body
     * to the listener.
     */
    private static void coreRequest(RequestParams params, final TrackingRequest.SuccessResponseListener listener,
                                    final TrackingRequest.ErrorResponseListener errorListener) {
        // The Cookie header and the 30-second connect timeout are applied only once a previous
        // success has stored a cookie; the first request keeps the library's default timeout.
        if (!result_cookies.isEmpty()) {
            params.addHeader("Cookie", result_cookies);
            params.setConnectTimeout(30000);
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // Each cookie with a non-null name overwrites result_cookies, so only the last one
                // in the store's list is kept and sent later, as name=value, as the Cookie header.
                List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                for (int i = 0; i < cookies.size(); i++) {
                    HttpCookie cookie = cookies.get(i);
                    if (cookie.getName() != null) {
                        result_cookies = cookie.getName() + "=" + cookie.getValue();
                    }
                }
                // The cookie is updated before the listener runs, so a request started from inside
                // onResponse already carries the new value.
                listener.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure, whatever its cause, reports the same fixed message; the exception
                // itself is only logged.
                errorListener.onErrorResponse("网络连接超时，请重试！");
                LogUtil.e(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation passes the exception text through instead of a fixed message.
                errorListener.onErrorResponse(cex.toString());
            }

            @Override
            public void onFinished() {
                System.out.println();
            }
        });
    }

    /**
     * Blocks until the whole body is read, so it has to run off the main thread. On any exception
     * it logs and returns the empty string.
     */
    public static String get() {
        System.out.println("--开始--->");
        HttpGet httpget = new HttpGet("http://203.0.113.10:8083/app/App/getVehInfo.json?");
        HttpClient httpClient = new DefaultHttpClient();
        // The stream below is always wrapped in GZIPInputStream, so a body without a gzip header
        // throws and the method returns "".
        httpget.addHeader("accept-encoding", "gzip");

        // The buffer starts at 8192 bytes and grows as chunks are appended.
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(8192);
        String result = "";
        try {
            HttpEntity entity = httpClient.execute(httpget).getEntity();
            GZIPInputStream gzipInputStream = new GZIPInputStream(entity.getContent());
            int length = 0;
            byte[] bytes = new byte[4096];

            // Each pass copies at most 4096 decompressed bytes, until read returns -1 at end of
            // stream.
            while ((length = gzipInputStream.read(bytes, 0, bytes.length)) != -1) {
                byteArrayBuffer.append(bytes, 0, length);
            }
            gzipInputStream.close();

            // Decoding runs once, after all bytes are gathered, so a multi-byte UTF-8 character
            // split across two chunks still decodes correctly.
            result = new String(byteArrayBuffer.toByteArray(), "utf-8");
            System.out.println("--结束--->");
        } catch (Exception e) {
            Log.i("ERR", e.toString());
        } finally {
            // Runs on success and on failure alike; every call builds its own client and shuts its
            // connections down here.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Same URL and parameter building as sendRecordRequest, but the body is delivered as raw
     * bytes.
     */
    public static void sendRequestByte(Context context, String apiUrl, Map<String, String> params,
                                       TrackingRequest.SuccessResponsByteListener listener, TrackingRequest.ErrorResponseListener errorListener) {
        boolean isNetworkConnected = CommonUtil.isNetworkConnected(context);
        if (isNetworkConnected) {
            String url = TrackingApiConfig.TRACKING_HTTP_URL + apiUrl;
            RequestParams requestParams = new RequestParams(url);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
                }
            }
            coreRequestByte(requestParams, listener, errorListener);
        } else {
            errorListener.onErrorResponse("网络异常，请确认您的网络是否正常");
        }
    }

    /**
     * Sets no Cookie header and no timeout, and its success path does not touch result_cookies.
     */
    private static void coreRequestByte(RequestParams params, final TrackingRequest.SuccessResponsByteListener listener,
                                        final TrackingRequest.ErrorResponseListener errorListener) {
        x.http().get(params, new Callback.CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {

                if (result.length > 0) {
                    listener.onResponseByte(result);
                } else {
                    listener.onResponseByte(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorListener.onErrorResponse("网络连接超时，请重试！");
                LogUtil.e(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                errorListener.onErrorResponse(cex.toString());
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
