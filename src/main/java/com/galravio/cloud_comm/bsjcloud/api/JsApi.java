/*
 * Bridges JavaScript in the app's WebView to the hosting WebActivity through the DSBridge handler
 * type. Each annotated method receives a message object and a CompletionHandler. Most of them turn
 * the message's toString() into a Gson bean, or ignore it, and forward to one activity method.
 * Only a few complete the handler: the test methods, WebViewfinish and callProgress, while
 * SingleLocation passes the handler on to the activity.
 */
package com.galravio.cloud_comm.bsjcloud.api;

import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.WebActivity;
import com.galravio.cloud_comm.bsj.bean.Image64;
import com.galravio.cloud_comm.bsj.bean.JpushInfo;
import com.galravio.cloud_comm.bsj.bean.LocationInfo;
import com.galravio.cloud_comm.bsj.bean.PhoneNum;
import com.galravio.cloud_comm.bsj.bean.ShareInfo;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsApi {
    private static final  String TAG="JsApi";
    /**
     * Every bridge call forwards to this activity; it is set once in the constructor.
     */
    private WebActivity activity;
    private AMapLocation mAMapLocation;

    public JsApi(WebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String testSyn(Object msg) {
        // Synchronous call: the reply is the message's string form with a fixed suffix.
        return msg + "［syn call］";
    }

    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<String> handler) {
        handler.complete(msg + " [ asyn call]");
    }

    @JavascriptInterface
    public void testNoArgAsyn(Object msg, CompletionHandler<String> handler) {
        // The message is ignored; the reply is a fixed string.
        handler.complete("testNoArgAsyn" + "   called [ asyn call]");
    }

    public String testNever(Object msg) throws JSONException {
        return ((JSONObject) msg).getString("msg") + "[ never call]";
    }

    @JavascriptInterface
    public void WebViewfinish(Object msg, final CompletionHandler<Object> handler) {
        // The reply is a fixed map of four entries; only "name" varies, since it is read from the
        // app-name string resource.
        Map<String, Object> resumetoken = new HashMap<>();
        resumetoken.put("userId", "CF19");
        resumetoken.put("name", activity.getString(R.string.app_name));
        resumetoken.put("isBack", true);
        resumetoken.put("appType", "1038");
        // The page receives the reply before the activity's finish step runs.
        handler.complete(new JSONObject(resumetoken));
        activity.WebViewfinish();
    }

    @JavascriptInterface
    public void callProgress(Object msg, final CompletionHandler<Integer> handler) {
        // Runs for 11000 ms with 1000 ms ticks; i starts at 10 and is decremented after each send,
        // so progress counts down 10, 9, 8… and the handler then completes with 0.
        new CountDownTimer(11000, 1000) {
            int i = 10;

            @Override
            public void onTick(long millisUntilFinished) {
                handler.setProgressData(i--);
            }

            @Override
            public void onFinish() {
                handler.complete(0);
            }
        }.start();
    }

    @JavascriptInterface
    public void SingleLocation(final Object msg, final CompletionHandler<Object> handler) {
        // The message is unused; the activity holds the handler and is responsible for completing
        // it.
        activity.singleLocation(handler);
    }

    @JavascriptInterface
    public void DistanceChange(final Object msg, final CompletionHandler<Object> handler) {
        Gson gson = new Gson();
        // msg.toString() must be JSON matching LocationInfo; malformed text makes Gson throw, and
        // the handler is never completed.
        LocationInfo locationInfo = gson.fromJson(msg.toString(), LocationInfo.class);
        Log.i("DistanceChange", "DistanceChange: " + msg.toString());
        activity.DistanceChange(locationInfo);

    }

    @JavascriptInterface
    public void CustomerServicePhone(final Object msg, final CompletionHandler<Object> handler) {
        Log.i(TAG, "CustomerServicePhone: "+msg.toString());
        Gson gson = new Gson();
        // Only the phone field is used, and it is passed on unchanged.
        PhoneNum phoneNum = gson.fromJson(msg.toString(), PhoneNum.class);
        activity.CustomerServicePhone(phoneNum.phone);
    }
    @JavascriptInterface
    public void saveQrcode(final Object msg, final CompletionHandler<Object> handler) {
        Gson gson = new Gson();
        Image64 image64 = gson.fromJson(msg.toString(), Image64.class);
        // Keeps the second comma-separated segment of img, for example "head,body" gives "body";
        // an image string with no comma throws ArrayIndexOutOfBoundsException.
        activity.saveQrcode(image64.img.split(",")[1]);
    }
    /**
     * 接口描述：联系商务电话
     */
    @JavascriptInterface
    public void BusinessPhone(final Object msg, final CompletionHandler<Object> handler) {
        Gson gson = new Gson();
        PhoneNum phoneNum = gson.fromJson(msg.toString(), PhoneNum.class);
        activity.BusinessPhone(phoneNum.phone);
    }

    @JavascriptInterface
    public void olderVersion(Object msg, final CompletionHandler<String> handler) {
        // Neither the message nor the handler is used.
        activity.comeBackOldVersion();
    }

    @JavascriptInterface
    public void ToMapGps(Object msg, final CompletionHandler<String> handler) {
        Gson gson = new Gson();
        LocationInfo locationInfo = gson.fromJson(msg.toString(), LocationInfo.class);
        activity.ToMapGps(locationInfo);
    }

    /**
     * 接口描述：消息推送注册
     */
    @JavascriptInterface
    public void GetPushMsg(Object msg, final CompletionHandler<String> handler) {
        Log.i("________________", msg.toString());
        Gson gson = new Gson();
        JpushInfo jpushInfo = gson.fromJson(msg.toString(), JpushInfo.class);
        // Registration is skipped when userId is empty.
        if(jpushInfo.userId.length()>0) {
            activity.getRegisterJpush(jpushInfo);
        }
    }
    /**
     * 接口描述：跳转团油应用
     */
    @JavascriptInterface
    public void tuanyou(Object msg, final CompletionHandler<String> handler) {
        Log.i("________________", msg.toString());
        // The message is logged and otherwise ignored.
        activity.toTuanYouApp();
    }
    /**
     * 接口描述：个人消息推送注册
     */
    @JavascriptInterface
    public void personGetPushMsg(Object msg, final CompletionHandler<String> handler) {
        Gson gson = new Gson();
        JpushInfo jpushInfo = gson.fromJson(msg.toString(), JpushInfo.class);
        // Same non-empty userId rule as GetPushMsg, but the bean goes to the personal registration
        // method.
        if(jpushInfo.userId.length()>0) {
            activity.getPersonalRegisterJpush(jpushInfo);
        }

        Log.i("________________", msg.toString());
    }
    /**
     * 接口描述：分享
     */
    @JavascriptInterface
    public void doShare(Object msg, final CompletionHandler<String> handler) {
        Gson gson = new Gson();
        ShareInfo shareInfo = gson.fromJson(msg.toString(), ShareInfo.class);
        // An empty title skips sharing; the message is logged in either case.
        if(shareInfo.getTitle().length()>0) {
            activity.toShare(shareInfo);
        }
        Log.d("________________", msg.toString());
    }
    /**
     * 接口描述：播放声音
     */
    @JavascriptInterface
    public void PlayAudio(Object msg, final CompletionHandler<String> handler) {
        // This method, playZhenDong and closeAudio ignore their arguments and call one activity
        // method each.
        activity.PlayAudio();
    }
    /**
     * 接口描述：震动
     */
    @JavascriptInterface
    public void playZhenDong(Object msg, final CompletionHandler<String> handler) {
        activity.playZhenDong();
    }
    @JavascriptInterface
    public void closeAudio(Object msg, final CompletionHandler<String> handler) {
        activity.closeAudio();
    }

    @JavascriptInterface
    public String testNoArgSyn(Object msg) throws JSONException {
        // Synchronous; the message is ignored.
        return "testNoArgSyn called [ syn call]";
    }

}
