/*
 * Hosts the app's web interface in a bridged WebView and carries out the native tasks its scripts
 * ask for. Startup requests permissions and then loads the page and checks for an update. Script
 * calls go through the JsApi object into the public methods here, which cover dialing, navigation,
 * push registration, sharing, alerts and image saving. Location fixes from the AMap client are
 * kept in one shared field, which distance broadcasts, navigation and single-location replies
 * read. The update popup's views are shared with the download callbacks, so the popup must be
 * shown before a download starts.
 */
package com.galravio.cloud_comm;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.application.TrackingConfig;
import com.galravio.cloud_comm.bsj.bean.JpushInfo;
import com.galravio.cloud_comm.bsj.bean.LocationInfo;
import com.galravio.cloud_comm.bsj.bean.ShareInfo;
import com.galravio.cloud_comm.bsj.company.data.QueryData;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.navi.GPSNaviActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.DataCleanManager;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsjcloud.api.JsApi;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudMonitorActivity;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudJpushUtil;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudPushRegister;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

/**
 * 介绍: web容器
 */
public class WebActivity extends BaseActivity implements AMapLocationListener {

    private static final String TAG = "WebActivity";
    private DWebView mDWebView;
    private ImageView mImageWelcome;
    /**
     * Set to true once the server reports a version newer than the installed one.
     */
    private boolean isUpdate = false;

    /**
     * Created lazily in onResume and set back to null in onDestroy, so at most one client runs per
     * activity instance.
     */
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    /**
     * Registered in onCreate for EXITACTION and unregistered in onDestroy; any broadcast of that
     * action finishes this activity.
     */
    private ExitReceiver exitReceiver = new ExitReceiver();
    private static final String EXITACTION = "action.exit";
    /**
     * Main-thread handler that posts the page-loading runnable after the permission step.
     */
    private Handler handler = new Handler();
    /**
     * Created lazily by playSound, set to null again by closeAudio, and released without being set
     * to null in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;

    //定义接收广播的类
    class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 接收到该广播，直接finish该activity。
             */
            finish();
        }
    }

    /**
     * Startup order: clear shared preferences if the first-run marker is unset, register the exit
     * receiver, prepare the WebView, then either ask for permissions or go straight to loading the
     * page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        testConstrain = (RelativeLayout) findViewById(R.id.testConstrain);
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, testConstrain);
        }
        // The marker is read before the update below writes it, so the cleanup only runs when the
        // stored value does not yet report it as set.
        isFirstCleanPre = new QueryData(this).select("String", "isFirstCleanPre");
        if (!isFirstCleanPre) {
            DataCleanManager.cleanSharedPreference(this);
        }
        //更改为不是第一次初始化app
        new QueryData(this).update("String", "isFirstCleanPre", "yes");

        //注册广播，接收exitReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EXITACTION);
        registerReceiver(exitReceiver, intentFilter);

        mDWebView = (DWebView) findViewById(R.id.webview);
        //启动页
        mImageWelcome = (ImageView) findViewById(R.id.splash);
        mImageWelcome.setImageResource(R.mipmap.welcome_zbcl);
        mDWebView.getSettings().setAllowFileAccess(true);
        // Remote inspection of the WebView is switched on only when the app is built as
        // debuggable.
        DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // JsApi receives this activity; with a null namespace its methods are exposed to the page
        // at the top level.
        mJsApi = new JsApi(this);
        //绑定JsApi对象给JavaScript使用，不指定命名空间
        mDWebView.addJavascriptObject(mJsApi, null);
        // When every permission is already granted, the page loads after 100 ms; otherwise loading
        // waits for onRequestPermissionsResult.
        if (!checkPermissions()) {
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            handler.postDelayed(runnable, 100);
        }
    }

    //获取sdcard根目录，未挂载时返回null
    private String getSdcardDir() {
        // Returns the external storage root path only when storage is mounted, and null in any
        // other state.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * 初始化定位
     */
    private void initLocations() {
        //初始化定位
        locationClient = new AMapLocationClient(this);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为 AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位监听
        locationClient.setLocationListener(this);

        // High-accuracy mode is applied here, and fixes arrive in onLocationChanged(AMapLocation)
        // because this activity is the listener.
        locationClient.setLocationOption(locationOption);
        // 开始定位，定位客户端在onDestroy()中销毁
        locationClient.startLocation();
    }

    /**
     * mPwUpdate 配置在应用升级过程中 的弹框内容
     */
    private PopupWindow mPwUpdate;
    /**
     * Inflated content of the update dialog; the four text views below are looked up from it.
     */
    private View popupView;
    /**
     * mTvSure and mTvContent are reused by downloadApk to show progress, retry and install states.
     */
    private TextView mTvTitle, mTvContent, mTvCancle, mTvSure;
    /**
     * Root layout that receives the immersive status bar setup.
     */
    private RelativeLayout testConstrain;
    /**
     * Boxed value read from QueryData in onCreate; it decides whether shared preferences are
     * cleared.
     */
    private Boolean isFirstCleanPre;

    /**
     * Analytics session tracking starts here, and location starts only on the first resume (or
     * after onDestroy has reset the client).
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (locationClient == null) {
            initLocations();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Tells the page the activity came back to the foreground; the returned value is ignored.
        mDWebView.callHandler("personBack", new OnReturnValue<Boolean>() {
            @Override
            public void onValue(Boolean retValue) {

            }
        });
    }

    /**
     * web端关闭的时候结束本安卓界面
     */
    public void WebViewfinish() {
        // Routes back to an older screen only when the stored flag says the last login used the
        // old version; the branches check company auto-login first, then personal auto-login, and
        // fall back to the login screen.
        Intent intent = new Intent();
        Boolean lastLoginTypeIsOldVersion = (Boolean) CommonUtil.getPreference("lastLoginTypeIsOldVersion", Boolean.class);
        if (lastLoginTypeIsOldVersion) {
            Resource.isNewVersionLogin = 0; // 恢复旧版本初始化状态
            Boolean cloudAutoLogin = (Boolean) CommonUtil.getPreference("cloudAutoLogin", Boolean.class);
            if (cloudAutoLogin) {  // 仅进行了过自动登录的情况
                intent = new Intent(this, CloudMonitorActivity.class);
                intent.putExtra("cloudAutoLogin", true);
            } else {
                Boolean pCloudAutoLogin = (Boolean) CommonUtil.getPreference("pCloudAutoLogin", Boolean.class);
                if (pCloudAutoLogin) {  // 个人终端云进行了过自动登录的情况
                    intent = new Intent(this, CloudMainActivity.class);
                    intent.putExtra("pCloudAutoLogin", true);
                } else {
                    intent.setClass(this, CloudLoginActivity.class);
                }
            }
            startActivity(intent);
            showForwardAnim();
        }
        // The splash image is hidden on the UI thread, so this method can be called from a bridge
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImageWelcome.setVisibility(View.GONE);
            }
        });
    }

    /**
     * One intent is reused for every distance broadcast, and its extras are overwritten on each
     * call.
     */
    private Intent intent = new Intent("com.galravio.update_diatance_broadcast_action");

    /**
     * GPS导航中距离变化接口
     */
    public void DistanceChange(LocationInfo locationInfo) {
        // Sends the vehicle and user positions together, but only after a user fix exists; before
        // the first fix, calls do nothing.
        LatLng naviVehLatLng = new LatLng(locationInfo.lat, locationInfo.lon);
        if (peolatLng != null) {
            intent.putExtra("naviVehLatLng", naviVehLatLng);
            intent.putExtra("naviPeoLatLng", peolatLng);
            sendBroadcast(intent);
        }
    }

    /**
     * 打客服电话
     *
     * @param phone
     */
    public void CustomerServicePhone(String phone) {
        callPhone(phone);
    }

    /**
     * 打业务员电话
     *
     * @param businessPhone
     */
    public void BusinessPhone(String businessPhone) {
        callPhone(businessPhone);
    }

    /**
     * @param phoneNumber
     */
    public void callPhone(String phoneNumber) {
        // Opens the dialer with the number filled in and does not place the call; for example,
        // "10086" becomes the URI tel:10086.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Latest user position from the location client; it stays null until the first accepted fix.
     */
    private LatLng peolatLng;

    /**
     * 打开导航界面
     */
    public void ToMapGps(LocationInfo locationInfo) {

        // Checks run in order: user fix, then network, then GPS. Only when all pass does
        // navigation open with both points; if GPS is off, the location settings screen opens
        // instead.
        if (peolatLng == null) {
            ToastUtil.showShort("未获取到当前位置信息");
            return;
        }
        boolean isNetConnect = CommonUtil.isNetworkConnected(this);
        if (!isNetConnect) {
            ToastUtil.showShort("网络异常，请确认您的网络是否正常");
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGpsEnable) {
            ToastUtil.showLong("请开启GPS功能");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showForwardAnim();
        } else {
            LatLng naviVehLatLng = new LatLng(locationInfo.lat, locationInfo.lon);
            final LatLng naviPeoLatLng = new LatLng(peolatLng.latitude, peolatLng.longitude);
            Intent intent = new Intent(this, GPSNaviActivity.class);
            intent.putExtra("peoLatLng", naviPeoLatLng);
            intent.putExtra("vehLatlng", naviVehLatLng);
            startActivity(intent);
            showForwardAnim();
        }
    }

    //应用需要申请的权限
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.VIBRATE
            , Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_NETWORK_STATE
            , Manifest.permission.READ_PHONE_STATE, Manifest.permission.CHANGE_WIFI_STATE
            , Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK};


    /**
     * Returns false at the first permission not granted, so one missing permission triggers a
     * request for the whole list.
     */
    private boolean checkPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The page loads whether or not permissions are granted; only the delay and the warning toast
     * differ.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denial shows the toast and loads after 100 ms. If the arrays are empty, for example
        // when the request is cancelled, the loop is skipped and the 1000 ms path runs.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                handler.postDelayed(runnable, 100);
                return;
            }

        }

        handler.postDelayed(runnable, 1000);
    }

    /**
     * Shared by both startup paths: it loads the bundled HTML entry page and then asks the server
     * for a newer version, so an update check runs on every launch.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mDWebView.loadUrl(Resource.HTML_PATH);
            checkUpdate();
        }
    };

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;

    //回到旧版本并关闭当前界面
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Marks the old version as the login type before finishing, so the next start goes to
            // the old login screen.
            comeBackOldVersion();
            finish();
        }
    };

    /**
     * Each back press stops the alert sound and vibration, then lets the page decide. The method
     * returns false at once, before the page answers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAudio();
            mDWebView.callHandler("PageGoBack", new OnReturnValue<Boolean>() {

                @Override
                public void onValue(Boolean retValue) {

                    // A true reply starts the two-press exit. For example, a press at t=0 shows
                    // the hint, a second press at t=1500 finishes, and a second press at t=2500
                    // only shows the hint again.
                    if (retValue) {
                        if ((System.currentTimeMillis() - exitTime) > 2000) {
                            ToastUtil.showShort("再按一次退出程序");
                            exitTime = System.currentTimeMillis();

                        } else {
                            finish();
                        }
                    }
                }
            });
        }
        return false;
    }

    /**
     * 回到旧版本
     */
    public void comeBackOldVersion() {
        // Saving this flag makes WebViewfinish later take the old-version route.
        CommonUtil.setPreferences("lastLoginTypeIsOldVersion", true);
        Resource.isNewVersionLogin = 0; // 恢复旧版本初始化状态
        startActivity(new Intent(this, CloudLoginActivity.class));
        showForwardAnim();
    }

    private JsApi mJsApi;

    /**
     * 单位终端极光推送注册
     *
     * @param jpushInfo
     */
    public void getRegisterJpush(JpushInfo jpushInfo) {
        // Stores the session id and login token in Resource before registering, so later requests
        // can use them.
        Resource.sessionId = jpushInfo.sid;
        Resource.loginToken = jpushInfo.loginToken;
        // When the page sends no mask, the last saved company setting is used, or a fixed default
        // when that saved value is an empty string. A saved value of null leaves the mask null.
        if (jpushInfo.mask == null) {
            if ("".equals((String) CommonUtil.getPreference("lastCompanyPushSet", String.class))) {
                jpushInfo.mask = "000000000000000000000000000";
            } else {
                jpushInfo.mask = (String) CommonUtil.getPreference("lastCompanyPushSet", String.class);
            }
        }
        // The alias is derived from the user id and registered with the "userId" type.
        String pushAlias = CloudJpushUtil.getNewAlias(this, "3", jpushInfo.userId);
        CloudPushRegister.getNewRegister(this, pushAlias, "userId", jpushInfo.userId, jpushInfo.mask);
    }

    /**
     * 个人车辆极光推送注册
     *
     * @param jpushInfo
     */
    public void getPersonalRegisterJpush(JpushInfo jpushInfo) {
        // Same flow as getRegisterJpush, but it reads the personal push setting and registers with
        // the "vehicleId" type.
        Resource.sessionId = jpushInfo.sid;
        Resource.loginToken = jpushInfo.loginToken;
        if (jpushInfo.mask == null) {
            if ("".equals((String) CommonUtil.getPreference("lastPersonalPushSet", String.class))) {
                jpushInfo.mask = "000000000000000000000000000";
            } else {
                jpushInfo.mask = (String) CommonUtil.getPreference("lastPersonalPushSet", String.class);
            }
        }
        String pushAlias = CloudJpushUtil.getNewAlias(this, "3", jpushInfo.userId);
        CloudPushRegister.getNewRegister(this, pushAlias, "vehicleId", jpushInfo.userId, jpushInfo.mask);
    }

    /**
     * Releases what this activity owns: the exit receiver, the media player, a running vibration
     * and the location client. The client fields are set to null so a later onResume could rebuild
     * them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(exitReceiver);
        // The player is released but not set to null, so playSound should not run after this
        // point.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        //销毁定位客户端，同时销毁本地定位服务。
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }


    /**
     * Shared by every share target in toShare; it shows a toast on success, error (with the
     * exception message) and cancel, and does nothing on start.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override

        public void onStart(SHARE_MEDIA share_media) {

        }


        @Override

        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(WebActivity.this, "分享成功", Toast.LENGTH_LONG).show();

        }


        @Override

        public void onError(SHARE_MEDIA platform, Throwable t) {

            Toast.makeText(WebActivity.this, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();

        }


        @Override

        public void onCancel(SHARE_MEDIA platform) {

            Toast.makeText(WebActivity.this, "分享取消", Toast.LENGTH_LONG).show();

        }

    };

    /**
     * 定位成功后回调函数,app定位
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null location is ignored, so peolatLng keeps its previous value.
        if (amapLocation == null) {
            return;
        }
        double lat = amapLocation.getLatitude();//获取纬度
        double lon = amapLocation.getLongitude();//获取经度
        // A fix with a latitude or longitude at or below zero is dropped, and the last kept
        // position stays in place.
        if ((lat <= 0) || (lon <= 0)) {
            return;
        } else {
            peolatLng = new LatLng(lat, lon);
        }
    }

    //单次定位
    public void singleLocation(final CompletionHandler<Object> handler) {
        // Replies to the page right away with the cached position, not a new fix. Before the first
        // fix the reply is an empty JSON object; otherwise it looks like {"lat":..,"lon":..}.
        Log.i(TAG, "singleLocation: " + new Gson().toJson(peolatLng));
        Map<String, Object> result = new HashMap<>();
        if (peolatLng != null) {
            result.put("lat", peolatLng.latitude);
            result.put("lon", peolatLng.longitude);
        }
        // The map is wrapped as a JSONObject so the bridge passes it to the page as an object.
        JSONObject jsonObject = new JSONObject(result);
        handler.complete(jsonObject);
    }

    /**
     * 已安装则打开车主邦应用，否则跳转到下载页面
     */
    public void toTuanYouApp() {
        // Whether the app is installed is judged by the presence of that package's data directory.
        // If present, its launch intent is started; otherwise the download page opens in a
        // browser.
        if (new File("/data/data/com.czb.chezhubang").exists()) {
            startActivity(getPackageManager().getLaunchIntentForPackage("com.czb.chezhubang"));
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://v3hy.czb365.com/download/MTZjNmY1ODg1ZjQ="));
            startActivity(intent);
        }
    }

    //上传升级信息,app定位
    public void onLocationChanged(Map map) {
        // This overload does not use location: it forwards the given map as a single JSON argument
        // to the page's upgradeCallBack handler and ignores the reply.
        final JSONObject jsonObject = new JSONObject(map);
        mDWebView.callHandler("upgradeCallBack", new JSONObject[]{jsonObject}, new OnReturnValue<Object>() {
            @Override
            public void onValue(Object retValue) {

            }
        });
    }

    /**
     * Last path segment of the download URL including its leading slash, for example "/app.apk",
     * so it can be added directly to a directory path.
     */
    private String apkName;

    /**
     * 初步升级
     */
    private void checkUpdate() {
        // Requests the update record with no parameters; on success it parses the version and
        // download URL and, if newer, shows the update popup. Errors are only printed.
        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.BOYUN_UPDATE_URL, ""
                , null, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Takes the text before the first "</address>", drops its first eight
                        // characters and splits the rest on commas. Field 1 is the version and
                        // field 2 is the download URL.
                        String station = response.split("</address>")[0];
                        String updateInfo = station.substring(8);
                        String[] split = updateInfo.split(",");
                        // Versions are compared as numbers with the dots removed. For example, a
                        // server "1.2.3" becomes 123 and an installed "1.2.0" becomes 120, so 120
                        // < 123 shows the popup.
                        long version = Long.valueOf(split[1].replace(".", "").trim());
                        final String downloadUrl = split[2];
                        if (Long.valueOf(CommonUtil.getCurrentVersionName(WebActivity.this).replace(".", "").trim()) < version) {
                            isUpdate = true;
                            showPopupWindow("温馨提示", "检测到新版本，是否更新？", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Disabled during the download so repeated taps do not start
                                    // parallel downloads; the download callbacks enable it again.
                                    mTvSure.setEnabled(false);
                                    // For ".../files/app.apk" this gives "/app.apk".
                                    apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                                    downloadApk(downloadUrl);
                                }
                            });

                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String errorResponse) {
                        System.out.println(errorResponse);
                    }
                });
    }


    /**
     * 设置弹出窗口
     *
     * @param listener
     */
    private void showPopupWindow(String title, String Content, View.OnClickListener listener) {
        // Builds a new popup on each call, 90% of the screen width and centred, and rebinds the
        // shared text-view fields to its views.
        popupView = LinearLayout.inflate(this, R.layout.dialog_common, null);
        mPwUpdate = new PopupWindow(popupView, (int) (CommonUtil.getScreenWidth(this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        mTvTitle = (TextView) popupView.findViewById(R.id.dialog_common_title_tv);
        mTvContent = (TextView) popupView.findViewById(R.id.dialog_common_content_tv);
        mTvCancle = (TextView) popupView.findViewById(R.id.dialog_common_cancel_tv);
        mTvSure = (TextView) popupView.findViewById(R.id.dialog_common_certain_tv);
        // Not focusable and not closed by outside taps, so only the buttons act on it.
        mPwUpdate.setOutsideTouchable(false);
        mPwUpdate.setFocusable(false);
        mPwUpdate.setContentView(popupView);
        // Dims the whole activity window to alpha 0.2 while the popup is up; the cancel button
        // sets it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.2f;
        getWindow().setAttributes(lp);
        mPwUpdate.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        mTvTitle.setText(title);
        mTvContent.setText(Content);
        mTvSure.setOnClickListener(listener);
        // Cancel closes the popup and restores full window opacity; the confirm button keeps the
        // listener passed in.
        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPwUpdate.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 下载apk
     *
     * @param url
     */
    private void downloadApk(String url) {
        // Uses the popup's mTvSure and mTvContent, so showPopupWindow must have run first. On
        // success the confirm button turns into an install button.
        CommonUtil.DownLoadFile(url, apkName, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // The button is re-enabled and relabelled, and its listener is replaced, so later
                // taps install instead of downloading again.
                mTvSure.setEnabled(true);
                mTvSure.setText("安装");
                mTvSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        // The path is rebuilt from apkName; if the file is gone the tap does
                        // nothing.
                        File file = new File(TrackingConfig.DOCUMENT_FILE_PATH + apkName);
                        if (!file.exists()) {
                            return;
                        }
                        // The installer is never opened for a package whose signing certificates
                        // differ from this app's; a toast is shown instead.
                        if (!hasSameSigner(file)) {
                            ToastUtil.showShort("安装包校验失败");
                            return;
                        }
                        // On Android N and later the file is shared through a FileProvider content
                        // URI with read permission granted; earlier versions use a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri apkUri = FileProvider.getUriForFile(WebActivity.this
                                    , CommonUtil.getAppProcessName(WebActivity.this) + ".fileProvider", file);
                            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            // On Android O and later, if unknown-source installs are not allowed,
                            // the settings screen opens and the method returns with the install
                            // button still in place, so the user can tap again after granting.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (!getPackageManager().canRequestPackageInstalls()) {
                                    ToastUtil.showShort("请允许安装未知应用！");
                                    startInstallPermissionSettingActivity();
                                    return;
                                }
                            }
                        } else {
                            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Removes the unpacked web bundle that toView loads, so the next start
                        // does not open an outdated page after the upgrade.
                        File downloadDir = new File(Resource.FILE_PATH + "/download");
                        if (downloadDir.exists()) {
                            CommonUtil.deleteDirWihtFile(downloadDir);
                        }
                        startActivity(installIntent);
                        // Kills this process right after handing the file to the installer.
                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Re-enabling the button with a retry label lets a tap run the original listener
                // again, which downloads again.
                mTvSure.setEnabled(true);
                mTvContent.setText("下载失败，请重试");
                mTvSure.setText("重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mTvSure.setEnabled(true);
            }

            @Override
            public void onFinished() {
                mTvSure.setEnabled(true);
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Shows a whole-number percentage, because the rounded value is an int divided by
                // 1000. For example, 512 of 1024 bytes gives 0.5*100*1000 = 50000, and 50000/1000
                // = 50, shown as "已下载50%".
                mTvContent.setText("已下载" + Math.round((float) current / total * 100 * 1000) / 1000 + "%");
            }
        });
    }

    //安装包签名须与当前应用签名一致
    private boolean hasSameSigner(File apk) {
        // Compares the archive's signing certificates with this app's as sets, so order and
        // duplicates do not matter. A missing archive, a null or empty list, or a lookup failure
        // returns false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //跳转到安装设置界面
    private void startInstallPermissionSettingActivity() {
        // Opens the system screen where the user can allow this app to install packages.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 跳转至H5
     */
    public void toView() {
        // Loads the web bundle stored under the download folder of Resource.FILE_PATH, which the
        // install step deletes before upgrading.
        mDWebView.loadUrl("file://" + Resource.FILE_PATH + "/download/dist/index.html");
    }

    /**
     * 按type分享：wxFriend 微信好友，wxCircle 微信朋友圈，qqFriend QQ好友，qqZone QQ空间
     */
    public void toShare(ShareInfo info) {
        // A null info does nothing. Url, title and description are wrapped into one UMWeb, and
        // only the four listed type strings start a share; any other type does nothing.
        if (info == null) {
            return;
        }
        UMWeb web = new UMWeb(info.getUrl());
        web.setTitle(info.getTitle());//标题
        web.setDescription(info.getDesc());//描述

        if ("wxFriend".equals(info.getType())) {
            new ShareAction(WebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(shareListener).share();
        } else if ("wxCircle".equals(info.getType())) {
            new ShareAction(WebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(shareListener).share();
        } else if ("qqFriend".equals(info.getType())) {
            new ShareAction(WebActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(shareListener).share();
        } else if ("qqZone".equals(info.getType())) {
            new ShareAction(WebActivity.this).setPlatform(SHARE_MEDIA.QZONE).withMedia(web).setCallback(shareListener).share();
        }

    }

    /**
     * 播放提示音
     */
    public void PlayAudio() {
        // Called by the page to play the alert; it relies on playSound's lazy player.
        playSound();
    }

    /**
     * 实现播放震动
     */
    public void playZhenDong() {
        // Called by the page to start the repeating vibration.
        playVibrator();
    }

    /**
     * 实现播放声音方法
     */
    private void playSound() {
        // The player is created once from the default ringtone and reused. If no ringtone can be
        // loaded, the call silently does nothing.
        if (mMediaPlayer == null) {
            Uri alert = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
            //create 返回的播放器已准备好；无默认铃声时返回 null
            mMediaPlayer = MediaPlayer.create(this, alert);
            if (mMediaPlayer == null) {
                return;
            }
            mMediaPlayer.setLooping(false);
        }
        // A call made while the sound is still playing does not restart it.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * android震动实现方法
     */
    private void playVibrator() {
        // The vibrator is looked up again on each call and kept in mVibrator so closeAudio and
        // onDestroy can cancel it. Starting at index 1, the loop repeats 400 ms on and 100 ms off.
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {100, 400, 100, 400, 100, 400, 100, 400};   // 停止 开启 停止 开启
        mVibrator.vibrate(pattern, 1);           //从下标1处开始循环重复，直到调用cancel()
    }

    /**
     * 关闭提示音和震动
     */
    public void closeAudio() {
        // The player is released and set to null so the next playSound builds a new one; the
        // vibrator is only cancelled and kept.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    /**
     * 保存二维码到相册, 思路：将流解析为bitmap, 再参见普通bitmap保存
     *
     * @param base64
     */
    public void saveQrcode(String base64) {
        // Any decode failure is caught and logged. Invalid base64 throws, and undecodable bytes
        // give a null bitmap, so nothing is saved in either case.
        Bitmap bitmap = null;
        Log.i(TAG, "saveQrcode: " + base64);
        try {
            //Base64将字符串转成字节数组
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            //将字节数组转为Bitmap位图格式
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "saveQrcode: " + bitmap);
        //解析成位图后进行进行保存
        if (bitmap != null) {
            // Saving happens only when decoding produced a bitmap.
            saveImageToGallery(bitmap);
        }

    }

    public void saveImageToGallery(Bitmap bmp) {
        //图片保存在外部存储根目录下的Boohee文件夹中
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        // mkdir creates only the last folder; the storage root must already exist.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file is named after the current millisecond time, for example 1700000000000.jpg, so
        // each save writes a new file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // The stream is closed by try-with-resources. On a write failure the method returns before
        // the media scan broadcast and the success toast.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        //通知系统刷新相册显示
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
        // The toast is posted to the UI thread, so the save can be started from a bridge thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WebActivity.this, "二维码保存成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Image file => Base64
     *
     * @param imgFilePath
     * @return
     */
    public String imageToBase64(String imgFilePath) {
        // Returns null for an empty or null path and also when reading fails; otherwise it returns
        // the whole file encoded with default base64 flags.
        if (TextUtils.isEmpty(imgFilePath)) {
            return null;
        }
        byte[] data = null;
        String result = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(imgFilePath);
            // The buffer is sized by available() and filled with a single read.
            data = new byte[inputStream.available()];
            inputStream.read(data);
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * get file path from assets
     *
     * @param filePath assets file
     * @return Path
     */
    public String getAssetsCacheFile(String filePath) {
        // Copies an asset into the cache directory under the same relative name and returns that
        // cache path.
        File cacheFile = new File(getCacheDir(), filePath);
        try {
            InputStream inputStream = getAssets().open(filePath);
            try {
                FileOutputStream outputStream = new FileOutputStream(cacheFile);
                try {
                    // Copies in 1 KB chunks until read returns a value of zero or less. The nested
                    // finally blocks close the output first and then the input.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when the copy failed, so the file may be missing or
        // incomplete.
        return cacheFile.getAbsolutePath();

    }
}
