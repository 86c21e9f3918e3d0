/*
 * Runs a fleet-monitoring map screen that shows one selected vehicle at a time, together with the
 * popups and dialogs that act on it. A bound vehicle service reports back through several callback
 * fields: the group list, the online counts, alarms, the vehicles of a group, and search results.
 * Those results land in shared fields, many of them static, which the rest of the screen reads.
 * The selected vehicle's record comes from the group map mapVehicle when isRealTimeData is true,
 * and otherwise from dynamicData fetched by getVehDetail; a 10-second handler loop and an optional
 * polling executor keep it fresh. Every button goes through one onClick, which checks that a
 * vehicle is selected before it opens another screen or sends a device command. Startup order
 * matters: initWidget builds the converters and popups before initData, and auto-login binds the
 * service only after the login request succeeds.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.company.interfas.AlarmClick;
import com.galravio.cloud_comm.bsj.company.interfas.AlarmResult;
import com.galravio.cloud_comm.bsj.company.interfas.CloudEmuResult;
import com.galravio.cloud_comm.bsj.company.interfas.CloudSearchResult;
import com.galravio.cloud_comm.bsj.company.interfas.OnLineResult;
import com.galravio.cloud_comm.bsj.company.interfas.SearchClick;
import com.galravio.cloud_comm.bsj.company.interfas.VehCloudResult;
import com.galravio.cloud_comm.bsj.company.monitor.CoderResult;
import com.galravio.cloud_comm.bsj.company.monitor.GeoCoder;
import com.galravio.cloud_comm.bsj.company.monitor.PanoramaActivity;
import com.galravio.cloud_comm.bsj.company.service.DataService;
import com.galravio.cloud_comm.bsj.company.service.VehicleService;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.navi.NaviOverviewActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.util.UtilDate;
import com.galravio.cloud_comm.bsjcloud.adapter.AlarmAdapter;
import com.galravio.cloud_comm.bsjcloud.adapter.CEListAdapter;
import com.galravio.cloud_comm.bsjcloud.adapter.CorrelationAdapter;
import com.galravio.cloud_comm.bsjcloud.adapter.SearchListAdapter;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.galravio.cloud_comm.bsjcloud.company.monitor.CloudA5SettingActivity;
import com.galravio.cloud_comm.bsjcloud.company.monitor.CloudChangeInfoActivity;
import com.galravio.cloud_comm.bsjcloud.company.monitor.CloudLowpowerActivity;
import com.galravio.cloud_comm.bsjcloud.company.monitor.CloudSelectVehicleActivity;
import com.galravio.cloud_comm.bsjcloud.company.service.EmuVehCloudService;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudJpushUtil;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudPushRegister;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudPushSettingActivity;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 云平台监控主界面
 */

@SuppressWarnings("deprecation")
public class CloudMonitorActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener {
    /**
     * Root layout; only used as the anchor when onKeyDown shows the exit confirmation popup.
     */
    private LinearLayout linearLayout;

    /**
     * tvtitle shows the chosen group name or vehicle-picker title. The four count views are filled
     * by the online callback. The info-window views are reassigned every time getInfoWindow
     * inflates a fresh marker view, so they always point at the newest window.
     */
    private TextView tvtitle, tvWholeNum, tvOnlineNum, tvOfflineNum, tvExpiredNum, tvInfoTitle, tvInfoLocation, tvLead, tvPath, tvDetail;
    private ImageView ivMapControl, ivFence, ivBaseStation;
    /**
     * ivLocation switches between drawing the vehicle and drawing the phone's own position; its
     * tag ("Veh" or "Peo") records which one the next press will show.
     */
    private ImageView ivSwitchLeft, ivSwitchRight, ivLocation, ivClose, ivCorrelation, ivalarmprompt;
    //底部控制栏
    private LinearLayout buttom_linear;
    /**
     * Bottom-bar entries: each one toggles its own popup (control center, data report, alarm list)
     * anchored above the bar.
     */
    private LinearLayout linear_control, linear_lowpower, linear_alarmrecord;
    /**
     * Both are built once in initPopuWidget and are closed by every popuDismiss call, whatever its
     * argument.
     */
    private PopupWindow controlcenter, datareport;
    //***************************************************
    private TextureMapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    //地图类型图片
    private static ImageView ivMapType, ivTraffic, ivStreet;
    /**
     * Exit confirmation popup created in onKeyDown; a second back press while it is showing
     * dismisses it instead of creating another.
     */
    PopupWindow popupWindow;
    /**
     * Built once in initPopuWidget. popuDismiss(false) closes selectwindow and mapControlWindow
     * but leaves emuwindow, alarmwindow and correlationWindow open; popuDismiss(true) closes all
     * of them.
     */
    private PopupWindow selectwindow, emuwindow, alarmwindow, correlationWindow, mapControlWindow;
    private TextView tvCloudEmuback, tvAlarmnum, tvCorrelationNum;
    private LinearLayout layoutLeft, layoutSearch, layoutRight, topLinear;
    private EditText etSearch;
    /**
     * Screen size in pixels from CommonUtil; throughout the class index 0 is used for widths and
     * index 1 for heights, for example 1080 and 1920 on a typical phone.
     */
    private int[] displayPx;
    private ListView lvSelect, lvCloudEmu, lvCloudAlarm, lvCloudCorrelation;
    private TextView tvSelect;
    private TextView tabAll, tabOnline, tabOffline;
    /**
     * Order is all, online, offline, so a position in this array matches the index passed to
     * setTabSelector.
     */
    private TextView[] tvTabs;
    /**
     * Four buckets rebuilt by DataRefresh and indexed by pagerIndex: 0 all vehicles, 1 those with
     * "p" of 1, 2 or 4, 2 every other state, 3 those with "p" of 5. Static, so it survives while
     * any instance exists and is read by both switchMarker(int) and switchSubscript.
     */
    private static JSONArray[] arrayFragments;
    /**
     * One cursor per bucket of arrayFragments. switchMarker(int) steps it and switchSubscript
     * jumps it to a chosen vehicle, so arrow presses continue from the last vehicle shown in that
     * bucket.
     */
    private int[] switchIndex;
    /**
     * Vehicle-group list from emuResult; vSearchResult matches its "vehGroupName" values against
     * the search text. Cleared to null in onDestroy.
     */
    public static JSONArray arrayEmu;
    /**
     * dynamicData holds the latest single-vehicle record returned by getVehDetail and is the data
     * source whenever isRealTimeData is false. vehData is reused by enclosureRunnable to remember
     * the record it last broadcast.
     */
    private JSONObject vehData, dynamicData;
    /**
     * Static reference to the running instance, set in the constructor and nulled in onDestroy;
     * dialogs and listeners cast it back to Activity to finish the screen.
     */
    public static Context context;
    /**
     * Set when the service connects and nulled on disconnect. Search, group selection and the
     * info-change return path call it, so they only work once binding has completed.
     */
    public static EmuVehCloudService evCloudService;
    /**
     * Converts GPS coordinates to map coordinates for the vehicle marker. The value returned by
     * convert() is the last point passed to coord(), which is why address and navigation
     * conversions use the separate addressConverter.
     */
    private static CoordinateConverter converter;
    private SearchListAdapter selectAdapter;
    private CEListAdapter ceAdapter;
    private CorrelationAdapter correlationAdapter;
    //当前选择脚标
    public int pagerIndex = 0;
    //车组Id
    public static String vehGroupID;
    //车辆服务绑定是否成功的标志
    private boolean isBindEmuVehService;
    /**
     * Read from the launch intent. When true, initData skips binding the service, and autoLogin
     * binds it only after the login response reports success.
     */
    private boolean isAutoLogin;
    /**
     * The four car icons are scaled by fitMarker and picked by the vehicle's "p" value when a
     * marker is drawn: 1 online, 2 parking, 4 alarm, anything else offline.
     */
    private BitmapDescriptor carOnline;
    private BitmapDescriptor carOffline;
    private BitmapDescriptor carParking;
    private BitmapDescriptor carAlarm;
    //当前车辆Id
    private String vehID;
    /**
     * Vehicles of the current group keyed by id string; every lookup uses vehID as the key.
     * vCloudResult replaces it on types 1 and 3 and merges into it on type 2. onDestroy nulls it,
     * and many click handlers check for null before reading.
     */
    public static LinkedHashMap<String, JSONObject> mapVehicle;
    /**
     * Snapshot of mapVehicle's values in insertion order; it is the only input to DataRefresh.
     * onDestroy resets it to an empty array rather than null, so the DataRefresh loop stays valid.
     */
    public static JSONArray arrayVehicle = new JSONArray();

    /**
     * Checked when the info-change screen returns with request code 1001; when true, the current
     * group's vehicles are requested again so the edited data is reloaded.
     */
    public static boolean isChangeInfo = false;

    /**
     * Set to true when a group is picked from the search results.
     */
    public static boolean isClickSearchGroup = false;

    /**
     * Map from the online callback, passed unchanged to the search and group-list adapters. It is
     * only replaced when a non-empty map arrives, so an empty update keeps the previous one.
     */
    private Map<String, String> mapOnline;
    /**
     * Plate of the selected vehicle. An empty value means nothing is selected: the 10-second
     * refresh skips redrawing, and the location button refuses to switch to the vehicle.
     */
    private String cloudPlate = "";
    /**
     * Toggled in onResume and onPause; while false, the "no location" toasts in the marker methods
     * are suppressed but the marker is still removed.
     */
    private boolean isForeground = true;
    /**
     * peolatLng is the phone's position from onLocationChanged, used as the navigation start and
     * included in broadcasts. vehlatlng is the converted position of the vehicle marker drawn
     * last.
     */
    private LatLng peolatLng, vehlatlng;
    private BitmapDescriptor peoplePostion;

    /**
     * Static baseline position: set when navigation starts, and compared with each newly drawn
     * position to decide whether to broadcast a distance update.
     */
    public static LatLng naviVehLatLng;
    /**
     * Becomes true once the group list has arrived; together with hasOnlineData it gates opening
     * the vehicle picker.
     */
    private boolean emuData;
    /**
     * Recreated on every onResume by initLocations and destroyed in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Id of the group chosen from search results, passed to the group-list adapter; starts at "0"
     * before any choice.
     */
    private String groupId = "0";

    /**
     * isLoad becomes true once a group is picked from search; vCloudResult type 1 then shows that
     * group's first vehicle instead of filling the group-list popup. isFrist records that the
     * list-filling branch ran, which lets type 2 updates refresh that popup.
     */
    private boolean isLoad = false;
    private boolean isFrist = false;
    /**
     * Vehicles currently shown in the group-list popup; rebuilt by vCloudResult types 1 and 2.
     */
    JSONArray newData;

    /**
     * Accumulated alarm list: the alarm callback replaces it when mark is 0 and appends otherwise.
     */
    private JSONArray alarmArr;
    private AlarmAdapter alarmAdapter;

    /**
     * Request code for the low-power screen; onActivityResult matches against it.
     */
    private final int low_power = 0;

    private TextView tvbreak_off, tvrecovery, tva5mreturn, tvAcarSetting, tva5return, tvkmreturn, tvpush, tvchange_info,
            tvlowpower, tvhistoryalarm;
    /**
     * Action of the broadcast that enclosureRunnable sends every 10 seconds with the selected
     * vehicle's record.
     */
    public static final String ENCLOSURE_ACTION = "com.galravio.enclosure_broadcast_action";
    /**
     * Both intents are reused for every send; their extras are overwritten each time a marker is
     * drawn.
     */
    private Intent distanceIntent = new Intent("com.galravio.update_diatance_broadcast_action");
    private Intent carinfoIntent = new Intent("com.galravio.update_carinfo_broadcast_action");
    /**
     * Last straight-line distance in metres between naviVehLatLng and the newly drawn vehicle
     * position.
     */
    Float distance = 0.0f;

    /**
     * Set once the online counts arrive; until then the vehicle picker shows an error toast
     * instead of opening.
     */
    private boolean hasOnlineData = false;

    public boolean isShowing = false;

    /**
     * Splits arrayVehicle into the four buckets of arrayFragments. Example: four vehicles with "p"
     * values 1, 0, 5 and 4 give all = 4, online = 2 (the 1 and the 4), offline = 1 (the 0) and
     * expired = 1 (the 5). The new array of buckets is assigned in one step at the end, so readers
     * see either the old set or the complete new one.
     */
    public static void DataRefresh() {
        JSONArray allArr = new JSONArray();
        JSONArray onlineArr = new JSONArray();
        JSONArray offlineArr = new JSONArray();
        JSONArray expiredArr = new JSONArray();
        for (int i = 0; i < arrayVehicle.length(); i++) {
            JSONObject object = arrayVehicle.optJSONObject(i);
            allArr.put(object);
            // A missing "p" reads as 0 through optInt and therefore lands in the offline bucket,
            // as does any value outside 1, 2, 4 and 5.
            if (object.optInt("p") == 1 || object.optInt("p") == 2 || object.optInt("p") == 4) {
                onlineArr.put(object);
            } else if (object.optInt("p") == 5) {
                expiredArr.put(object);
            } else {
                offlineArr.put(object);
            }
        }
        // Bucket order must match pagerIndex and the empty-bucket messages in switchMarker(int)
        // and switchSubscript.
        JSONArray[] arr = {allArr, onlineArr, offlineArr, expiredArr};
        arrayFragments = arr;
    }

    boolean isVehicleMarker = false;
    /**
     * Set to true whenever a vehicle marker is drawn.
     */
    boolean isShowInfoWindow = false;
    MarkerOptions options = null;
    /**
     * The single vehicle marker; each draw removes it before adding a new one, so at most one
     * vehicle marker exists unless aMap.clear has already dropped it.
     */
    Marker marker = null;
    Marker people = null;
    /**
     * Marker for the phone's own position, added when the location button switches to person view.
     */
    private Marker mkPeople;

    /**
     * Stores the instance in the static context as soon as it exists, so the coordinate converters
     * and helpers created during onCreate already have a context.
     */
    public CloudMonitorActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars from KitKat on; the layout sizes in initData are
        // computed from displayPx, which is fetched without the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_monitor_cloud);
        init(false, "监控中心", null, null);
        // Must be read before initWidget runs, because initData checks it to decide whether to
        // bind the service right away.
        isAutoLogin = getIntent().getBooleanExtra("cloudAutoLogin", false);
        // Order matters: initWidget fills displayPx and the converters, which initBitmap (through
        // fitMarker) and initData then divide and use.
        initWidget();
        initBitmap();
        initData(savedInstanceState);
        // getRegisterJpush runs from the autoLogin success path instead, once the stored user id
        // has been refreshed.
        if (isAutoLogin) {
            autoLogin();
        } else {
            getRegisterJpush();
        }
    }

    /**
     * 实例化基础控件
     */
    private void initWidget() {
        // Shown here and dismissed when the handler receives message 1003 after the group list
        // arrives.
        showProgressBar();
        linearLayout = (LinearLayout) findViewById(R.id.activity_cloud_monitor_ll);
        tvtitle = (TextView) findViewById(R.id.activity_base_title1_tv);
        tvWholeNum = (TextView) findViewById(R.id.activity_cloudmonitor_tvwholenum);
        tvOnlineNum = (TextView) findViewById(R.id.activity_cloudmonitor_tvonlinenum);
        tvOfflineNum = (TextView) findViewById(R.id.activity_cloudmonitor_tvofflinenum);
        tvExpiredNum = (TextView) findViewById(R.id.activity_cloudmonitor_tvexpirednum);
        ivMapControl = (ImageView) findViewById(R.id.activity_cloudmonitor_map_control);
        ivCorrelation = (ImageView) findViewById(R.id.activity_cloudmonitor_imageview_correlation);
        ivFence = (ImageView) findViewById(R.id.activity_cloudmonitor_fence);
        ivBaseStation = (ImageView) findViewById(R.id.activity_cloudmonitor_base_station);
        mapView = (TextureMapView) findViewById(R.id.activity_cloudmonitor_mapview);
        layoutLeft = (LinearLayout) findViewById(R.id.activity_cloudmonitor_layout_left);
        ivLocation = (ImageView) findViewById(R.id.activity_cloudmonitor_imageview_location);
        layoutSearch = (LinearLayout) findViewById(R.id.activity_cloudmonitor_layout_search);
        etSearch = (EditText) findViewById(R.id.activity_cloudmonitor_edittext_search);
        ivClose = (ImageView) findViewById(R.id.activity_cloudmonitor_imageview_close);
        // This view's click opens the vehicle picker, so it is given the group icon here rather
        // than its layout image.
        ivClose.setImageResource(R.mipmap.ic_car_group);
        layoutRight = (LinearLayout) findViewById(R.id.activity_cloudmonitor_layout_right);
        ivSwitchLeft = (ImageView) findViewById(R.id.activity_cloudmonitor_imageview_left);
        ivSwitchRight = (ImageView) findViewById(R.id.activity_cloudmonitor_imageview_right);
        ivalarmprompt = (ImageView) findViewById(R.id.activity_cloudmonitor_ivalarmprompt);
        //底部弹窗
        buttom_linear = (LinearLayout) findViewById(R.id.activity_cloudmonitor_linear);
        linear_control = (LinearLayout) findViewById(R.id.activity_cloudmonitor_linear_control);
        linear_lowpower = (LinearLayout) findViewById(R.id.activity_cloudmonitor_linear_lowpower);
        linear_alarmrecord = (LinearLayout) findViewById(R.id.activity_cloudmonitor_linear_alarmrecord);
        //控制中心、监控中心点击事件
        linear_control.setOnClickListener(this);
        linear_lowpower.setOnClickListener(this);
        linear_alarmrecord.setOnClickListener(this);
        //监控的关联车辆点击事件
        ivCorrelation.setOnClickListener(this);
        // Two converters, both set to read GPS input: converter places the marker, and
        // addressConverter serves geocoding, street view and navigation, so those conversions
        // never change the point the marker converter returns.
        converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);
        addressConverter = new CoordinateConverter(context);
        addressConverter.from(CoordinateConverter.CoordType.GPS);
        // Must be set before initPopuWidget and initBitmap, which size popups and icons as
        // fractions of it.
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
        //实例化弹窗控件
        initPopuWidget();
    }

    /**
     * 实例化地图相关
     */
    private void initData(Bundle savedInstanceState) {
        // One cursor per bucket, all starting at 0.
        switchIndex = new int[4];
        // mapView.onCreate has to be called with the saved state before getMap returns a usable
        // map.
        mapView.onCreate(savedInstanceState);//初始化地图
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(this);//地图点击事件
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerClickListener(this);//标记点击事件
        uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);//设置比例尺
        uiSettings.setTiltGesturesEnabled(true);//设置地图的倾斜是否可以通过手势操作
        uiSettings.setRotateGesturesEnabled(false);//设置地图的旋转是否可以通过手势操作。
        uiSettings.setZoomControlsEnabled(false);//设置地图缩放按钮是否一直显示
        //地图通用控件设置
        android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layoutLeft.getLayoutParams();
        // Side column is one fifth of the width, e.g. 1080 / 5 = 216 px.
        lp.width = displayPx[0] / 5;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutLeft.setLayoutParams(lp);
        LinearLayout.LayoutParams ivSwitchLeftParams = (LinearLayout.LayoutParams) ivLocation.getLayoutParams();
        ivLocation.setOnClickListener(this);
        // Initial tag, so the first press of the location button draws the vehicle.
        ivLocation.setTag("Veh");
        lp = (android.widget.RelativeLayout.LayoutParams) layoutSearch.getLayoutParams();
        lp.width = displayPx[0];
        // Search bar height is width / 8.3, e.g. 1080 / 8.3 ≈ 130 px after truncation.
        lp.height = (int) (displayPx[0] / 8.3);
        layoutSearch.setLayoutParams(lp);
        layoutSearch.setOnClickListener(this);
        android.widget.RelativeLayout.LayoutParams controlparams = (android.widget.RelativeLayout.LayoutParams) buttom_linear.getLayoutParams();
        //控制中心高度
        controlparams.width = displayPx[0];
        // Bottom bar height is width / 8.5, e.g. 1080 / 8.5 ≈ 127 px; the popups anchored above it
        // use its screen position.
        controlparams.height = (int) (displayPx[0] / 8.5);
        buttom_linear.setLayoutParams(controlparams);
        ivSwitchLeft.setOnClickListener(this);
        ivSwitchRight.setOnClickListener(this);
        etSearch.setOnClickListener(this);
        // Integer division in pixels: a 1920 px height gives 1920 / 8 = 240, then 240 / 6 = 40 px
        // text.
        etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 6);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String keyword = etSearch.getText().toString();
                    if (TextUtils.isEmpty(keyword) || keyword.length() <= 1) {
                        return;
                    }
                    if (vSearchResult != null) {
                        if (evCloudService != null) {
                            evCloudService.setSearchListener(vSearchResult, keyword);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ivClose.setOnClickListener(this);
        lp = (android.widget.RelativeLayout.LayoutParams) layoutRight.getLayoutParams();
        // Right column also one fifth of the width, with height left to its content.
        lp.width = displayPx[0] / 5;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutRight.setLayoutParams(lp);
        // This one LayoutParams object is given to five image views, so all share one size of
        // width / 7 (e.g. 154 px on 1080), and any later change to it resizes every one of them.
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) ivMapControl.getLayoutParams();
        buttonParams.width = displayPx[0] / 7;
        buttonParams.height = displayPx[0] / 7;
        ivMapControl.setLayoutParams(buttonParams);
        ivMapControl.setOnClickListener(this);
        ivFence.setLayoutParams(buttonParams);
        ivFence.setOnClickListener(this);
        ivBaseStation.setLayoutParams(buttonParams);
        ivCorrelation.setLayoutParams(buttonParams);
        ivLocation.setLayoutParams(buttonParams);
        ivBaseStation.setOnClickListener(this);
        // Without auto-login, the credentials are already in place, so the service is bound now.
        // The result is kept so that onDestroy only unbinds after a successful bind.
        if (!isAutoLogin) {
            Intent intent = new Intent(context, EmuVehCloudService.class);
            isBindEmuVehService = context.bindService(intent, vehicleConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Registers the push alias with the stored user id. Once the first-push-setting preference is
     * true, registration depends on the isPushState preference; before that, it always happens.
     */
    public void getRegisterJpush() {
        if ((boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class)) {
            if ((boolean) CommonUtil.getPreference("isPushState", Boolean.class)) {
                CloudPushRegister.getRegister(this, CloudJpushUtil.getAlias(this, "2"), "userId", String.valueOf(Resource.cloudEVUid));
            }
        } else {
            CloudPushRegister.getRegister(this, CloudJpushUtil.getAlias(this, "2"), "userId", String.valueOf(Resource.cloudEVUid));
        }
    }

    /**
     * 设置图标
     */
    private void initBitmap() {
        //停车位置
        carParking = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_carpark)));
        //在线位置
        carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caronline)));
        //离线图标
        carOffline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caroffline)));
        //警报车辆图片
        carAlarm = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caralarm)));
        //人的位置图标
        peoplePostion = BitmapDescriptorFactory.fromResource(R.mipmap.ic_lc_people);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //activity可见的回调
        isForeground = true;
        mapView.onResume();
        //活动可见时开始定位
        initLocations();
    }


    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        mapView.onPause();
    }

    /**
     * 初始化地图的定位
     */
    private void initLocations() {
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //设置定位模式
        locationClient.setLocationListener(this);//设置定位监听
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards the bundle so the map view can save its own state alongside the activity's.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_cloudmonitor_imageview_maptype:
                // Only satellite and normal are toggled; a map in any other type is left
                // unchanged.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("正在切换为普通地图");
                } else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("正在切换为卫星地图");
                }
                break;
            case R.id.layout_cloudmonitor_imageview_traffic:
                if (aMap.isTrafficEnabled()) {
                    aMap.setTrafficEnabled(false);
                    ivTraffic.setImageResource(R.mipmap.ic_traffic_0);
                    ToastUtil.showShort("正在关闭路况");
                } else {
                    aMap.setTrafficEnabled(true);
                    ivTraffic.setImageResource(R.mipmap.ic_traffic_1);
                    ToastUtil.showShort("正在打开路况");
                }
                break;
            case R.id.layout_cloudmonitor_img_street:
                //街景入口
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        if (mapVehicle.get(vehID) == null) {
                            ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                            return;
                        }
                        double lon = mapVehicle.get(vehID).optDouble("i");
                        double lat = mapVehicle.get(vehID).optDouble("j");
                        if (lon > 0 && lat > 0) {
                            Intent intent = new Intent(this, PanoramaActivity.class);
                            LatLng latLng = new LatLng(lat, lon);
                            addressConverter.coord(latLng);
                            latLng = addressConverter.convert();
                            intent.putExtra("lon", "" + latLng.longitude);
                            intent.putExtra("lat", "" + latLng.latitude);
                            intent.putExtra("plate", cloudPlate);
                            startActivity(intent);
                            showForwardAnim();
                        } else {
                            ToastUtil.showShort(cloudPlate + "\n无位置信息");
                        }
                    } else {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                    }
                } else {
                    if (dynamicData != null) {
                        double lon = dynamicData.optDouble("i");
                        double lat = dynamicData.optDouble("j");
                        if (lon > 0 && lat > 0) {
                            Intent intent = new Intent(this, PanoramaActivity.class);
                            LatLng latLng = new LatLng(lat, lon);
                            addressConverter.coord(latLng);
                            latLng = addressConverter.convert();
                            intent.putExtra("lon", "" + latLng.longitude);
                            intent.putExtra("lat", "" + latLng.latitude);
                            intent.putExtra("plate", cloudPlate);
                            startActivity(intent);
                            showForwardAnim();
                        } else {
                            ToastUtil.showShort(cloudPlate + "\n无位置信息");
                        }
                    } else {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                    }
                }
                break;
            case R.id.change_info://修改信息
                // Needs a selected vehicle id; the screen is started for result 1001, which
                // onActivityResult uses to reload the group when isChangeInfo is set.
                if (TextUtils.isEmpty(vehID)) {
                    ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                    return;
                }
                popuDismiss(true);
                Intent changeInfo = new Intent(this, CloudChangeInfoActivity.class);
                changeInfo.putExtra("vehicleId", vehID);
                changeInfo.putExtra("carPlate", cloudPlate);
                changeInfo.putExtra("loginTypeIsCompany", true);
                startActivityForResult(changeInfo, 1001);
                showForwardAnim();
                break;
            case R.id.activity_monitor_imageview_setting://设置
                // Confirmation dialog: the first button goes to the login screen, clears
                // CloudPathActivity.listNotes and finishes; the second finishes and stops the two
                // services.
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出程序吗?").setPositiveButton("切换账号",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(context, CloudLoginActivity.class);
                                startActivity(intent);
                                showBackwardAnim();
                                if (CloudPathActivity.listNotes != null && CloudPathActivity.listNotes.size() > 0) {
                                    CloudPathActivity.listNotes.clear();
                                }
                                ((Activity) context).finish();
                            }
                        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                        //tracking
                        stopService(new Intent(context, DataService.class));
                        //车辆服务
                        stopService(new Intent(context, VehicleService.class));
                    }
                }).create().show();
                break;
            case R.id.layout_marker_textview_path:
                // Passes the selected vehicle's "a", "c" and "d" values; with no selection a toast
                // is shown and nothing starts.
                Intent path = new Intent(context, CloudPathActivity.class);
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        if (mapVehicle.get(vehID) == null) {
                            ToastUtil.showShort("请先选择车组获取车辆数据");
                            return;
                        }
                        path.putExtra("vehId", mapVehicle.get(vehID).optString("a"));
                        path.putExtra("plate", mapVehicle.get(vehID).optString("c"));
                        path.putExtra("vehtype", mapVehicle.get(vehID).optString("d"));
                        path.putExtra("isCompany", true);
                    } else {
                        ToastUtil.showShort("请先选择车组获取车辆数据");
                        return;
                    }
                } else {
                    if (dynamicData != null) {
                        path.putExtra("vehId", dynamicData.optString("a"));
                        path.putExtra("plate", dynamicData.optString("c"));
                        path.putExtra("vehtype", dynamicData.optString("d"));
                        path.putExtra("isCompany", true);
                    } else {
                        ToastUtil.showShort("请先选择车组获取车辆数据");
                        return;
                    }
                }
                startActivity(path);
                showForwardAnim();
                break;
            case R.id.layout_marker_textview_lead:
                // Navigation needs the phone position from onLocationChanged. The current marker
                // position becomes the naviVehLatLng baseline, so later marker draws can measure
                // how far the vehicle has moved since navigation began.
                if (peolatLng == null) {
                    ToastUtil.showShort("未获取到当前位置信息");
                    return;
                }
                naviVehLatLng = vehlatlng;
                LatLng start = new LatLng(peolatLng.latitude, peolatLng.longitude);
                Intent intent = new Intent(this, NaviOverviewActivity.class);
                double vehLon, vehLat;
                if (isRealTimeData) {
                    vehLon = mapVehicle.get(vehID).optDouble("i");
                    vehLat = mapVehicle.get(vehID).optDouble("j");
                    intent.putExtra("naviVehState", mapVehicle.get(vehID).optString("p"));
                } else {
                    vehLon = dynamicData.optDouble("i");
                    vehLat = dynamicData.optDouble("j");
                    intent.putExtra("naviVehState", dynamicData.optString("p"));
                }
                LatLng vehLatLng = new LatLng(vehLat, vehLon);
                // The vehicle point is converted from GPS with addressConverter; the start point
                // is passed as stored in peolatLng.
                addressConverter.coord(vehLatLng);
                vehLatLng = addressConverter.convert();
                intent.putExtra("peoLatLng", start);
                intent.putExtra("vehLatlng", vehLatLng);
                startActivity(intent);
                showForwardAnim();
                break;
            case R.id.layout_marker_textview_detail:
                Intent detail = new Intent(context, CloudDetailInfoActivity.class);
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        if (mapVehicle.get(vehID) == null) {
                            ToastUtil.showShort("请先选择车组获取车辆数据");
                            return;
                        }
                        detail.putExtra("vehicleid", mapVehicle.get(vehID).optString("a"));
                        detail.putExtra("plate", mapVehicle.get(vehID).optString("c"));
                    } else {
                        ToastUtil.showShort("请先选择车组获取车辆数据");
                        return;
                    }
                } else {
                    if (dynamicData != null) {
                        detail.putExtra("vehicleid", dynamicData.optString("a"));
                        detail.putExtra("plate", dynamicData.optString("c"));
                    } else {
                        ToastUtil.showShort("请先选择车组获取车辆数据");
                        return;
                    }
                }
                startActivity(detail);
                showForwardAnim();
                break;
            case R.id.activity_cloudmonitor_base_station:
                // Base-station view only opens when the selected record has an "r" key; the whole
                // record is passed as a JSON string.
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        JSONObject obj = mapVehicle.get(vehID);
                        if (obj == null) {
                            ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                            return;
                        } else {
                            if (obj.has("r")) {
                                Intent baseStation = new Intent(this, CloudBaseStationActivity.class);
                                baseStation.putExtra("vehicleInfo", obj.toString());
                                startActivity(baseStation);
                                showForwardAnim();
                            } else {
                                ToastUtil.showShort("该车没有基站位置数据");
                                return;
                            }
                        }
                    } else {
                        ToastUtil.showShort("请选择车辆");
                        return;
                    }
                } else {
                    if (dynamicData != null) {
                        if (dynamicData.has("r")) {
                            Intent baseStation = new Intent(this, CloudBaseStationActivity.class);
                            baseStation.putExtra("vehicleInfo", dynamicData.toString());
                            startActivity(baseStation);
                            showForwardAnim();
                        } else {
                            ToastUtil.showShort("该车没有基站位置数据");
                            return;
                        }
                    } else {
                        ToastUtil.showShort("请选择车辆");
                        return;
                    }
                }
                break;
            case R.id.activity_cloudmonitor_imageview_location:
                LatLng temp = null;
                // With tag "Veh" the vehicle marker is drawn (from the group map or dynamicData)
                // and the tag flips to "Peo"; with "Peo" a person marker is drawn and the tag
                // flips back. The button's image is switched inside the marker methods or just
                // below.
                if (ivLocation.getTag().equals("Veh")) {
                    if (isRealTimeData) {
                        if (TextUtils.isEmpty(cloudPlate)) {
                            ToastUtil.showShort("请先选择车组获取车辆数据");
                            return;
                        }
                        if (mapVehicle.get(vehID) != null) {
                            switchMarker(vehID, false);
                            ivLocation.setTag("Peo");
                        } else {
                            ToastUtil.showShort(cloudPlate + "\n无位置信息");
                            return;
                        }
                    } else {
                        switchAlarmMarker(dynamicData);
                        ivLocation.setTag("Peo");
                    }
                } else if (ivLocation.getTag().equals("Peo")) {
                    if (peolatLng != null) {
                        // clear() removes every marker, including the vehicle one; while a plate
                        // is selected, the 10-second refresh draws the vehicle marker again.
                        aMap.clear();
                        temp = peolatLng;
                        ivLocation.setImageResource(R.mipmap.lc_car);
                        ToastUtil.showShort("正在切换人的位置");
                        options = new MarkerOptions();
                        options.anchor(0.5f, 0.5f);
                        mkPeople = aMap.addMarker(options);
                        mkPeople.setIcon(peoplePostion);
                        mkPeople.setPosition(temp);
                        ivLocation.setTag("Veh");
                    } else {
                        ToastUtil.showShort("正在获取您的位置");
                        return;
                    }
                }
                // Only the person branch sets temp; the vehicle branches move the camera inside
                // the marker methods.
                if (temp != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(temp), 500, null);
                }
                break;
            case R.id.activity_cloudmonitor_fence:
                // Opens the fence screen with the selected record and restarts enclosureRunnable
                // after 10 seconds. Removing the pending callback first leaves at most one
                // scheduled run, however many times the screen is opened.
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        JSONObject obj = mapVehicle.get(vehID);
                        try {
                            if (obj == null) {
                                ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                                return;
                            } else {
                                Intent enclosure = new Intent(this, CloudEnclosureActivity.class);
                                enclosure.putExtra("vehicleInfo", obj.toString());
                                startActivity(enclosure);
                                handler.removeCallbacks(enclosureRunnable);
                                handler.postDelayed(enclosureRunnable, 10000);
                                showForwardAnim();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showShort("请选择车辆");
                        return;
                    }
                } else {
                    if (dynamicData != null) {
                        Intent enclosure = new Intent(this, CloudEnclosureActivity.class);
                        enclosure.putExtra("vehicleInfo", dynamicData.toString());
                        startActivity(enclosure);
                        showForwardAnim();
                        handler.removeCallbacks(enclosureRunnable);
                        handler.postDelayed(enclosureRunnable, 10000);
                    } else {
                        ToastUtil.showShort("请选择车辆");
                        return;
                    }
                }
                break;
            case R.id.activity_cloudmonitor_imageview_left:
                // Arrow presses stop single-vehicle polling and return to group data; nulling the
                // pool lets the next alarm, search or low-power pick start a new one.
                if (scheduledThreadPool != null) {
                    scheduledThreadPool.shutdown();
                    scheduledThreadPool = null;
                }
                if (!isRealTimeData) {
                    isRealTimeData = true;
                }
                switchMarker(-1);
                break;
            case R.id.activity_cloudmonitor_linear_alarmrecord:
                // Toggles the alarm list. A null list is shown as zero and replaced by an empty
                // array so the adapter always has data. The window's top is placed 0.351 × height
                // above the bar, e.g. bar at y 1790 with height 1920 gives 1790 − 673.92 → 1116;
                // the window is 0.35 × 1920 = 672 px tall.
                if (alarmwindow.isShowing()) {
                    alarmwindow.dismiss();
                } else {
                    popuDismiss(true);
                    if (alarmArr == null) {
                        tvAlarmnum.setText("报警信息(0)条");
                    } else {
                        tvAlarmnum.setText("报警信息(" + alarmArr.length() + ")条");
                    }
                    if (alarmArr == null) {
                        alarmArr = new JSONArray();
                    }
                    alarmAdapter = new AlarmAdapter(context, alarmArr, alarmClick);
                    lvCloudAlarm.setAdapter(alarmAdapter);
                    lvCloudAlarm.setSelection(alarmListSelection);
                    int[] location = new int[2];
                    buttom_linear.getLocationOnScreen(location);
                    alarmwindow.showAtLocation(buttom_linear, Gravity.NO_GRAVITY, 0, (int) (location[1] - displayPx[1] * 0.351));
                }
                break;
            case R.id.activity_cloudmonitor_linear_control:
                // x is 0.6 × width minus half the item width, e.g. 648 − 180 = 468 for 1080 px and
                // a 360 px item. y lifts the popup 1.075 times its measured height above the item,
                // which relies on the measure(0, 0) done in initPopuWidget.
                if (!controlcenter.isShowing()) {
                    popuDismiss(true);
                    int[] location = new int[2];
                    linear_control.getLocationOnScreen(location);
                    int wth = linear_control.getWidth() / 2;
                    int offsetY = (int) (controlcenter.getContentView().getMeasuredHeight() * 1.075);
                    controlcenter.showAtLocation(linear_control, Gravity.NO_GRAVITY, (int) (displayPx[0] * 0.6) - wth, location[1] - offsetY);
                    // 车主账号且无断油权限时隐藏断油、恢复油电
                    if (Resource.accountType == 4 && Resource.isOffOil == 0) {
                        tvbreak_off.setVisibility(View.GONE);
                        tvrecovery.setVisibility(View.GONE);
                    }
                } else {
                    controlcenter.dismiss();
                }
                break;
            case R.id.activity_cloudmonitor_linear_lowpower:
                if (!datareport.isShowing()) {
                    popuDismiss(true);
                    int[] location = new int[2];
                    linear_lowpower.getLocationOnScreen(location);
                    // The data-report popup is lifted 1.3 times its measured height above its bar
                    // item and starts at the left edge.
                    int offsetY = (int) (datareport.getContentView().getMeasuredHeight() * 1.3);
                    datareport.showAtLocation(linear_lowpower, Gravity.NO_GRAVITY, 0, location[1] - offsetY);
                } else {
                    datareport.dismiss();
                }
                break;
            //控制地图界面的图标显示
            case R.id.activity_cloudmonitor_map_control:
                // showAsDropDown normally places the popup below the button; the offsets shift it
                // three button widths left and one button height up, e.g. −462 and −154 for a 154
                // px button.
                if (!mapControlWindow.isShowing()) {
                    popuDismiss(true);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivMapControl.getLayoutParams();
                    lp.width = displayPx[0] / 7;
                    lp.height = displayPx[0] / 7;
                    mapControlWindow.showAsDropDown(ivMapControl, lp.width * -3, lp.height * -1);
                } else {
                    mapControlWindow.dismiss();
                }
                break;
            case R.id.activity_cloudmonitor_edittext_search:
                // Tapping the field only makes it editable and, when it already holds at least two
                // characters, searches again through the service.
                popuDismiss(true);
                etSearch.setFocusable(true);
                etSearch.setFocusableInTouchMode(true);
                etSearch.requestFocus();
                String keyword = etSearch.getText().toString();
                if (TextUtils.isEmpty(keyword)) return;
                if (keyword.length() <= 1) return;
                evCloudService.setSearchListener(vSearchResult, keyword);
                break;
            case R.id.activity_cloudmonitor_imageview_close:
                // The picker needs both the online counts and the group list. Its callback
                // switches to group data, stores plate and id, aligns the bucket cursor before
                // drawing, and so the next arrow press continues from the picked vehicle.
                if (hasOnlineData && emuData) {
                    Intent selectVehicle = new Intent(this, CloudSelectVehicleActivity.class);
                    startActivity(selectVehicle);
                    new CloudSelectVehicleActivity().setOnClickVehicleListener(new CloudSelectVehicleActivity.ClickVehicleListener() {

                        @Override
                        public void onClick(String title, String plate, String vehID) {
                            isRealTimeData = true;
                            cloudPlate = plate;
                            CloudMonitorActivity.this.vehID = vehID;
                            tvtitle.setText(title);
                            switchSubscript(CloudMonitorActivity.this.vehID);
                            switchMarker(CloudMonitorActivity.this.vehID, true);
                        }
                    });
                    showForwardAnim();
                } else {
                    // Missing counts mean the account has no vehicles; counts without the group
                    // list mean data is still loading.
                    if (!hasOnlineData) {
                        ToastUtil.showShort("该账号没有车辆");
                        return;
                    }
                    ToastUtil.showShort("正在获取数据,请稍后");
                    return;
                }
                break;
            case R.id.activity_cloudmonitor_imageview_right:
                // Same as the left arrow, but steps forward by one.
                if (scheduledThreadPool != null) {
                    scheduledThreadPool.shutdown();
                    scheduledThreadPool = null;
                }
                if (!isRealTimeData) {
                    isRealTimeData = true;
                }
                switchMarker(1);
                break;
            case R.id.activity_cloudmonitor_imageview_correlation:
                // While the alarm list is open this button only closes it. Otherwise it reads the
                // selected id and requests related vehicles; the progress bar is dismissed when
                // that response arrives.
                if (alarmwindow.isShowing()) {
                    alarmwindow.dismiss();
                    return;
                }
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        if (mapVehicle.get(vehID) == null) {
                            ToastUtil.showShort("请先选择车组获取车辆数据");
                            return;
                        }
                        correlationVehId = mapVehicle.get(vehID).optString("a");
                    } else {
                        ToastUtil.showShort("请先选择车组获取车辆数据");
                        return;
                    }
                } else {
                    if (dynamicData != null) {
                        correlationVehId = dynamicData.optString("a");
                    } else {
                        ToastUtil.showShort("请先选择车组获取车辆数据");
                        return;
                    }
                }
                showProgressBar();
                requestCorrelation();
                break;
            default:
                break;
        }

        // Items inside the control-center and data-report popups. Each closes the open popups
        // first, then checks that the selected vehicle's model string "d" supports the action.
        switch (v.getId()) {
            case R.id.control_tvbreak_off:
                // Cut-off is refused for any model containing "A5"; otherwise the target id is
                // stored in OEVehId and the password dialog opens with restore set to false.
                popuDismiss(true);
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        if (mapVehicle.get(vehID) == null) {
                            ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                            return;
                        }
                        if (mapVehicle.get(vehID).optString("d").contains("A5")) {
                            ToastUtil.showShort("该终端类型不支持此功能");
                            return;
                        } else {
                            OEVehId = mapVehicle.get(vehID).optString("a");
                        }
                    } else {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                } else {
                    if (dynamicData != null) {
                        if (dynamicData.optString("d").contains("A5")) {
                            ToastUtil.showShort("该终端类型不支持此功能");
                            return;
                        } else {
                            OEVehId = dynamicData.optString("a");
                        }
                    }
                }
                showPopupWindow(false);
                break;
            case R.id.control_tvrecovery:
                // Same check as cut-off, but the dialog opens with restore set to true, which
                // sends the restore command.
                popuDismiss(true);
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        if (mapVehicle.get(vehID) == null) {
                            ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                            return;
                        }
                        if (mapVehicle.get(vehID).optString("d").contains("A5")) {
                            ToastUtil.showShort("该终端类型不支持此功能");
                            return;
                        } else {
                            OEVehId = mapVehicle.get(vehID).optString("a");
                        }
                    } else {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                } else {
                    if (dynamicData != null) {
                        if (dynamicData.optString("d").contains("A5")) {
                            ToastUtil.showShort("该终端类型不支持此功能");
                            return;
                        } else {
                            OEVehId = dynamicData.optString("a");
                        }
                    }
                }
                showPopupWindow(true);
                break;
            case R.id.control_a5m_return:
                // Only models containing "A5M". The dialog is shown before requesting the current
                // setting, because the response writes into mSpType and mEtTime, which
                // showA5MPopupWindow creates.
                popuDismiss(true);
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        if (mapVehicle.get(vehID) == null) {
                            ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                            return;
                        }
                        if (mapVehicle.get(vehID).optString("d").contains("A5M")) {
                            a5mVehId = mapVehicle.get(vehID).optString("a");
                            showA5MPopupWindow();
                            requestA5mTime();
                        } else {
                            ToastUtil.showShort("该终端类型不支持此功能");
                        }
                    } else {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                } else {
                    if (dynamicData != null) {
                        if (dynamicData.optString("d").contains("A5M")) {
                            a5mVehId = dynamicData.optString("a");
                            showA5MPopupWindow();
                            requestA5mTime();
                        } else {
                            ToastUtil.showShort("该终端类型不支持此功能");
                        }
                    }
                }
                break;
            case R.id.control_acar_setting:
                // Only models containing "ACAR"; again the dialog is shown first so
                // requestAcarTime's response has views to fill.
                popuDismiss(true);
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        if (mapVehicle.get(vehID) == null) {
                            ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                            return;
                        }
                        if (mapVehicle.get(vehID).optString("d").contains("ACAR")) {
                            acarVehId = mapVehicle.get(vehID).optString("a");
                            showAcarPopupWindow();
                            requestAcarTime();
                        } else {
                            ToastUtil.showShort("该终端类型不支持此功能");
                        }
                    } else {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                } else {
                    if (dynamicData != null) {
                        if (dynamicData.optString("d").contains("ACAR")) {
                            acarVehId = dynamicData.optString("a");
                            showAcarPopupWindow();
                            requestAcarTime();
                        } else {
                            ToastUtil.showShort("该终端类型不支持此功能");
                        }
                    }
                }
                break;
            case R.id.control_tvkmreturn:
                // Interval setting for models matched by substring. The dialog is created before
                // requestKmTime so that its response can write into etTime.
                popuDismiss(true);
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        if (mapVehicle.get(vehID) == null) {
                            ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                            return;
                        }
                        String model = mapVehicle.get(vehID).optString("d");
                        if (model.contains("A5E-3") || model.contains("KM") || model.contains("GT02")) {
                            kmVehId = mapVehicle.get(vehID).optString("a");
                            showKmPopupWindow();
                            requestKmTime();
                        } else {
                            ToastUtil.showShort("该终端类型不支持此功能");
                        }
                    } else {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                } else {
                    if (dynamicData != null) {
                        String model = dynamicData.optString("d");
                        if (model.contains("A5E") || model.contains("KM") || model.contains("GT02")) {
                            kmVehId = dynamicData.optString("a");
                            showKmPopupWindow();
                            requestKmTime();
                        } else {
                            ToastUtil.showShort("该终端类型不支持此功能");
                        }
                    }
                }
                break;
            case R.id.control_tva5return:
                // Allowed when the model contains "A5" but not "A5E", or contains "ACAR". For
                // example "A5M" and "ACAR" pass while "A5E-3" is refused.
                popuDismiss(true);
                Intent a5sHeart = new Intent(this, CloudA5SettingActivity.class);
                if (!isRealTimeData) {
                    if (dynamicData == null) return;
                    String model = dynamicData.optString("d");
                    if ((model.contains("A5") && !model.contains("A5E")) || model.contains("ACAR")) {
                        a5sHeart.putExtra("vehid", dynamicData.optString("a"));
                        a5sHeart.putExtra("isRealTimeData", isRealTimeData);
                    } else {
                        ToastUtil.showShort("该终端类型不支持此功能");
                        return;
                    }
                } else {
                    if (mapVehicle == null || mapVehicle.get(vehID) == null) {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                    String model = mapVehicle.get(vehID).optString("d");
                    if ((model.contains("A5") && !model.contains("A5E")) || model.contains("ACAR")) {
                        a5sHeart.putExtra("vehid", mapVehicle.get(vehID).optString("a"));
                        a5sHeart.putExtra("isRealTimeData", isRealTimeData);
                    } else {
                        ToastUtil.showShort("该终端类型不支持此功能");
                        return;
                    }
                }
                startActivity(a5sHeart);
                showForwardAnim();
                break;
            case R.id.control_tvpush:
                //推送设置
                popuDismiss(true);
                startActivity(new Intent(this, CloudPushSettingActivity.class));// 推送
                showForwardAnim();
                break;
            case R.id.datareport_lowpower:
                // Result comes back through onActivityResult with request code low_power, carrying
                // the vehicle to track.
                popuDismiss(true);
                Intent intent = new Intent(this, CloudLowpowerActivity.class);
                startActivityForResult(intent, low_power);
                showForwardAnim();
                break;
            case R.id.datareport_alarm:
                // In group mode a failed lookup is caught, and the alarm screen still starts
                // without these extras; in single-vehicle mode a null dynamicData stops here.
                popuDismiss(true);
                Intent carAlarm = new Intent(this, CloudARActivity.class);
                if (isRealTimeData) {
                    if (mapVehicle != null) {
                        try {
                            carAlarm.putExtra("vehicle", mapVehicle.get(vehID).optString("c"));
                            carAlarm.putExtra("vehid", mapVehicle.get(vehID).optString("a"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (dynamicData == null) return;
                    carAlarm.putExtra("vehicle", dynamicData.optString("c"));
                    carAlarm.putExtra("vehid", dynamicData.optString("a"));
                }
                startActivity(carAlarm);
                showForwardAnim();
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null) return;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if (latitude <= 0 || longitude <= 0) return;
        peolatLng = new LatLng(latitude, longitude);
    }

    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout infoContent = new LinearLayout(context);
        return LayoutInflater.from(context).inflate(R.layout.layout_marker_ev, infoContent, false);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        LinearLayout infoWindow = new LinearLayout(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_marker_ev, infoWindow, false);
        tvInfoTitle = (TextView) view.findViewById(R.id.layout_marker_textview_info);
        tvInfoLocation = (TextView) view.findViewById(R.id.layout_marker_textview_location);
        tvLead = (TextView) view.findViewById(R.id.layout_marker_textview_lead);
        tvLead.setOnClickListener(this);
        tvPath = (TextView) view.findViewById(R.id.layout_marker_textview_path);
        tvPath.setOnClickListener(this);
        tvDetail = (TextView) view.findViewById(R.id.layout_marker_textview_detail);
        tvDetail.setOnClickListener(this);
        String location_type;

        JSONObject info = null;
        // Group mode reads mapVehicle[vehID]; single-vehicle mode reads dynamicData.
        if (isRealTimeData) {
            String infoText = getVehicleInfo(vehID, true);
            tvInfoTitle.setText(infoText);
            info = mapVehicle.get(vehID);
            location_type = info.optString("n");
            if (location_type.equals("0")) {
                tvInfoLocation.setVisibility(View.GONE);
            } else if (location_type.equals("1")) {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("卫星");
            } else if (location_type.equals("2")) {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("Wifi");
            } else if (location_type.equals("3")) {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("多基站");
            } else if (location_type.equals("4")) {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("单基站");
            } else {
                tvInfoLocation.setVisibility(View.GONE);
            }
        } else {
            String infoText = getVehicleInfo(vehID, false);
            tvInfoTitle.setText(infoText);
            info = dynamicData;
            location_type = info.optString("n");
            if (location_type.equals("0")) {
                tvInfoLocation.setVisibility(View.GONE);
            } else if (location_type.equals("1")) {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("卫星");
            } else if (location_type.equals("2")) {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("Wifi");
            } else if (location_type.equals("3")) {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("多基站");
            } else if (location_type.equals("4")) {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("单基站");
            } else {
                tvInfoLocation.setVisibility(View.GONE);
            }
        }
        // Converted with addressConverter, so geocoding does not disturb the marker converter's
        // stored point.
        double vehLon = info.optDouble("i");
        double vehLat = info.optDouble("j");
        LatLng vehLatLng = new LatLng(vehLat, vehLon);
        addressConverter.coord(vehLatLng);
        vehLatLng = addressConverter.convert();
        new GeoCoder(context, vehLatLng, new CoderResult() {
            @Override
            public void address(String address, String extra) {
                // Keeps the text before the address label and appends the address: up to 12
                // characters on the first line, the rest wrapped by lengthDivision at 15. A
                // 20-character address therefore becomes 12 characters, a line break, then 8.
                if (address == null) return;
                String oldText = tvInfoTitle.getText().toString();
                String newText = oldText.substring(0, oldText.indexOf("地址："));
                tvInfoTitle.setText(newText + "地址：" + (address.length() < 12 ? address : address.substring(0, 12) + "\n" + new CommonUtil().lengthDivision(15, address.substring(12))));
            }
        });
        return view;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            return true;
        } else {
            marker.showInfoWindow();
        }
        return false;
    }

    @Override
    public void onMapClick(LatLng position) {
        mapView.invalidate();
        popuDismiss(false);
        CommonUtil.hiddenKeyboard(context, false, etSearch);
        CommonUtil.hiddenKeyboard(context, false, etPwd);
    }

    /**
     * Assigned in initWidget together with converter.
     */
    CoordinateConverter addressConverter;

    /**
     * 显示Mark点的内容
     *
     * @param step 每次前进或后退的步数
     */
    private void switchMarker(int step) {

        // Works on the bucket chosen by pagerIndex; with no data yet, or an empty bucket, it only
        // shows a toast.
        int pager = pagerIndex;
        if (arrayFragments == null || arrayFragments[pager] == null) {
            ToastUtil.showShort("正在请求数据,请稍后");
            return;
        }
        if (arrayFragments[pager].length() == 0) {// 长度为0提示无车
            if (pager == 0) {
                ToastUtil.showShort("没有车辆");
            } else if (pager == 1) {
                ToastUtil.showShort("没有在线车辆");
            } else if (pager == 2) {
                ToastUtil.showShort("没有离线车辆");
            } else if (pager == 3) {
                ToastUtil.showLong("没有报警车辆");
            }
            return;
        }
        // Adding the length before the modulo keeps the cursor non-negative. Example: length 5,
        // cursor 0, step −1 gives 0 − 1 + 5 = 4, and 4 % 5 = 4, wrapping to the last vehicle; with
        // step +1 from 4 it gives 10 % 5 = 0.
        switchIndex[pager] += step + arrayFragments[pager].length();
        switchIndex[pager] %= arrayFragments[pager].length();
        JSONObject vehData = arrayFragments[pager].optJSONObject(switchIndex[pager]);
        // Expired vehicles ("p" of 5) are skipped by stepping again in the same direction, which
        // ends because a non-expired vehicle exists whenever the recursion is taken. Bucket 3
        // holds only expired vehicles, so on that tab every arrow press ends with the expired
        // toast.
        if (vehData.optInt("p") == 5) {
            for (int i = 0; i < arrayFragments[pager].length(); i++) {
                if (arrayFragments[pager].optJSONObject(i).optInt("p") != 5) {
                    switchMarker(step);
                    return;
                }
            }
            ToastUtil.showShort("该车服务已到期，请您及时续费");
            return;
        }
        cloudPlate = vehData.optString("c");
        vehID = vehData.optString("a");
        switchMarker(vehID, false);
    }

    /**
     * 将当前分页的切换脚标定位到指定车辆
     */
    private void switchSubscript(String vehId) {
        // Shows both arrows, then moves the current bucket's cursor to the vehicle whose "a"
        // equals vehId; if no vehicle matches, the cursor is left unchanged.
        int pager = pagerIndex;
        ivSwitchLeft.setVisibility(View.VISIBLE);
        ivSwitchRight.setVisibility(View.VISIBLE);
        if (arrayFragments == null || arrayFragments[pager] == null) {
            ToastUtil.showShort("正在请求数据,请稍后");
            return;
        }
        if (arrayFragments[pager].length() == 0) {// 长度为0提示无车
            if (pager == 0) {
                ToastUtil.showShort("没有车辆");
            } else if (pager == 1) {
                ToastUtil.showShort("没有在线车辆");
            } else if (pager == 2) {
                ToastUtil.showShort("没有离线车辆");
            } else if (pager == 3) {
                ToastUtil.showShort("没有报警车辆");
            }
            return;
        }
        for (int i = 0; i < arrayFragments[pager].length(); i++) {
            JSONObject newVehData = arrayFragments[pager].optJSONObject(i);
            if (newVehData.optString("a").equals(vehId)) {
                switchIndex[pager] = i;
                return;
            }
        }
    }

    /**
     * Orders strings with the Chinese-locale collator; a null on either side returns 1.
     */
    public class order implements Comparator<String> {
        Collator c = Collator.getInstance(Locale.CHINESE);

        @Override
        public int compare(String lhs, String rhs) {
            if (lhs == null || rhs == null) {
                return 1;
            }
            return c.getCollationKey(lhs).compareTo(c.getCollationKey(rhs));
        }
    }

    //车辆请求结果回触发该方法
    VehCloudResult vCloudResult = new VehCloudResult() {

        @Override
        public void content(int type, LinkedHashMap<String, JSONObject> resultMapVehicles, int[] counts) {
            if (type == 1) {//每次获取车辆列表的时候(相当于车组的切换)
                mapVehicle = resultMapVehicles;
                arrayVehicle = new JSONArray(mapVehicle.values());
                //把用户账号下的车辆车况信息进行分类，切换车组时进行分类
                DataRefresh();
                newData = new JSONArray();
                // After a search-picked group, the first vehicle is drawn and the group-list and
                // search popups close.
                if (isLoad) {
                    isFrist = false;
                    //获取到车辆列表后直接显示第一辆车
                    if (arrayVehicle != null && arrayVehicle.length() > 0) {
                        switchMarker(arrayVehicle.optJSONObject(0).optString("a"), false);
                    }
                    if (emuwindow != null && emuwindow.isShowing()) {
                        emuwindow.dismiss();
                    }
                    if (selectwindow != null && selectwindow.isShowing()) {
                        selectwindow.dismiss();
                        CommonUtil.hiddenKeyboard(context, false, etSearch);
                    }
                } else {
                    // First load fills the group-list popup with every vehicle and highlights tab
                    // 0 if it is current.
                    isFrist = true;
                    for (int i = 0; i < arrayVehicle.length(); i++) {
                        JSONObject object = arrayVehicle.optJSONObject(i);
                        newData.put(object);
                    }
                    topLinear.setVisibility(View.VISIBLE);
                    if (pagerIndex == 0) {
                        setTabSelector(pagerIndex);
                    }
                    ceAdapter = new CEListAdapter(context, newData, mapOnline, null, groupId);
                    lvCloudEmu.setAdapter(ceAdapter);
                }
            } else if (type == 2) {
                mapVehicle.putAll(resultMapVehicles);
                arrayVehicle = new JSONArray(mapVehicle.values());
                DataRefresh();
                if (isRealTimeData) {
                    switchMarker(vehID, false);
                }
                // Refreshes the group-list popup only while it is showing. This filter has its own
                // state sets (1 or 2 for tab 1, 0 or 3 for tab 2), so a vehicle with "p" 4 appears
                // here only under tab 0.
                if (isFrist) {
                    if (arrayEmu != null && emuwindow != null && emuwindow.isShowing()) {
                        topLinear.setVisibility(View.VISIBLE);
                        newData = new JSONArray();
                        for (int i = 0; i < arrayVehicle.length(); i++) {
                            JSONObject object = arrayVehicle.optJSONObject(i);
                            //按所有车辆加载
                            if (pagerIndex == 0) {
                                newData.put(object);
                            }
                            //按在线离线进行加载
                            else if (pagerIndex == 1) {
                                if (object.optInt("p") == 1 || object.optInt("p") == 2) {
                                    //在线车辆
                                    newData.put(object);
                                }

                            } else if (pagerIndex == 2) {
                                if (object.optInt("p") == 0 || object.optInt("p") == 3) {
                                    //离线车辆
                                    newData.put(object);
                                }
                            }
                        }
                        tvCloudEmuback.setVisibility(View.VISIBLE);
                        ceAdapter = new CEListAdapter(context, newData, mapOnline, null, groupId);
                        lvCloudEmu.setAdapter(ceAdapter);
                    }
                }
            } else if (type == 3) {
                // Also takes the edited plate so the title data matches the changed vehicle.
                mapVehicle = resultMapVehicles;
                cloudPlate = CloudChangeInfoActivity.carPlate;
            }
            if (arrayVehicle != null && arrayVehicle.length() > 0) {
                ivSwitchLeft.setVisibility(View.VISIBLE);
                ivSwitchRight.setVisibility(View.VISIBLE);
            }
        }
    };

    //搜索结果回调：匹配车组名称的车组加上搜索到的车辆
    CloudSearchResult vSearchResult = new CloudSearchResult() {

        @Override
        public void Content(int type, JSONArray array) {
            JSONArray result = new JSONArray();
            String keyword = etSearch.getText().toString();
            for (int i = 0; i < arrayEmu.length(); i++) {
                if (arrayEmu.optJSONObject(i).optString("vehGroupName").contains(keyword)) {
                    result.put(arrayEmu.optJSONObject(i));
                }
            }
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    result.put(array.optJSONObject(i));
                }
            }
            if (result.length() > 0) {
                selectwindow.setHeight((int) (displayPx[1] * 0.4));
                lvSelect.setVisibility(View.VISIBLE);
                tvSelect.setVisibility(View.GONE);
                selectAdapter = new SearchListAdapter(context, result, mapOnline, seachClick);
                lvSelect.setAdapter(selectAdapter);
            } else {
                selectwindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                tvSelect.setVisibility(View.VISIBLE);
                lvSelect.setVisibility(View.GONE);
            }
            selectwindow.showAsDropDown(layoutSearch);
        }
    };


    /**
     * @return VehCloudResult
     */
    public VehCloudResult getVehCloudResult() {
        return vCloudResult;
    }

    /**
     * 显示指定车辆的Mark点
     *
     * @param vehId 车辆Id
     * @param dismissPopups 是否先关闭弹窗
     */
    private void switchMarker(String vehId, boolean dismissPopups) {
        if (dismissPopups) {
            popuDismiss(true);
        }
        if (mapVehicle == null || mapVehicle.get(vehId) == null) {
            return;
        }
        JSONObject vehData = mapVehicle.get(vehId);
        cloudPlate = vehData.optString("c");
        vehID = String.valueOf(vehData.optLong("a"));
        vehGroupID = String.valueOf(vehData.optInt("e"));
        // A "car" value of 0 hides the related-vehicles button; any other value shows it.
        if (vehData.optInt("car") == 0) {
            ivCorrelation.setVisibility(View.INVISIBLE);
        } else {
            ivCorrelation.setVisibility(View.VISIBLE);
        }
        double vehLon = vehData.optDouble("i");
        double vehLat = vehData.optDouble("j");
        // The marker is skipped only when a coordinate is exactly 0 and "p" is also 0; a vehicle
        // in another state at 0,0 is still drawn, and missing coordinates read as NaN, which is
        // not 0.
        if ((vehLon == 0 || vehLat == 0) && vehData.optInt("p") == 0) {
            if (marker != null) {
                marker.remove();
            }
            if (isForeground) {
                ToastUtil.showShort(vehData.optString("c") + "\n无位置信息");
            }
            return;
        }
        LatLng latLng = new LatLng(vehLat, vehLon);
        // convert() is then called several times below and returns the same converted point each
        // time.
        converter.coord(latLng);
        if (marker != null) {
            marker.remove();
        }
        options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        options.visible(true);
        isShowInfoWindow = true;
        // The first drawn marker also zooms to level 15; later draws only pan, keeping the user's
        // zoom.
        if (isFirstShowMarker) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(converter.convert(), 15));
        } else {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(converter.convert()));
        }
        isFirstShowMarker = false;
        marker = aMap.addMarker(options);
        int vehState = vehData.optInt("p");
        if (vehState == 1) {
            marker.setIcon(carOnline);
        } else if (vehState == 2) {
            marker.setIcon(carParking);
        } else if (vehState == 4) {
            marker.setIcon(carAlarm);
        } else {
            marker.setIcon(carOffline);
        }
        marker.setPosition(converter.convert());
        marker.setTitle(vehData.optString("c"));
        int rotate = vehData.optInt("m");
        // The map rotates the other way from "m", so the icon is turned 360 − m, e.g. 90 becomes
        // 270.
        marker.setRotateAngle(360 - rotate);
        marker.showInfoWindow();

        ivLocation.setImageResource(R.mipmap.lc_people);
        vehlatlng = converter.convert();
        // Every draw broadcasts the current vehicle point, the phone point and the state "p".
        carinfoIntent.putExtra("naviVehLatLng", vehlatlng);
        carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
        carinfoIntent.putExtra("naviVehState", vehData.optString("p"));
        sendBroadcast(carinfoIntent);
        //车辆移动超过1000米时通知导航更新
        if (naviVehLatLng != null) {
            distance = AMapUtils.calculateLineDistance(naviVehLatLng, vehlatlng);
            if (distance > 1000) {
                distanceIntent.putExtra("naviVehLatLng", vehlatlng);
                distanceIntent.putExtra("naviPeoLatLng", peolatLng);
                sendBroadcast(distanceIntent);
                naviVehLatLng = vehlatlng;
            }
        }
    }

    /**
     * 报警点定位
     *
     * @param vehData 车辆数据
     */
    private void switchAlarmMarker(JSONObject vehData) {
        isRealTimeData = false;
        double vehLon = vehData.optDouble("i");
        double vehLat = vehData.optDouble("j");
        vehID = String.valueOf(vehData.optLong("a"));
        vehGroupID = String.valueOf(vehData.optInt("e"));
        cloudPlate = String.valueOf(vehData.optString("c"));
        if (vehData.optInt("car") == 0) {
            ivCorrelation.setVisibility(View.INVISIBLE);
        } else {
            ivCorrelation.setVisibility(View.VISIBLE);
        }
        if ((vehLon == 0 || vehLat == 0) && vehData.optInt("p") == 0) {
            if (marker != null) {
                marker.remove();
            }
            if (isForeground) {
                ToastUtil.showShort(vehData.optString("c") + "\n无位置信息");
            }
            return;
        }
        LatLng latLng = new LatLng(vehLat, vehLon);
        converter.coord(latLng);
        if (marker != null) {
            marker.remove();
        }
        options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        isShowInfoWindow = true;
        if (isFirstShowMarker) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(converter.convert(), 15));
        } else {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(converter.convert()));
        }
        isFirstShowMarker = false;
        marker = aMap.addMarker(options);
        if (vehData.optString("p").equals("1")) {
            marker.setIcon(carOnline);
        } else if (vehData.optString("p").equals("2")) {
            marker.setIcon(carParking);
        } else if (vehData.optString("p").equals("4")) {
            marker.setIcon(carAlarm);
        } else {
            marker.setIcon(carOffline);
        }

        vehlatlng = converter.convert();
        marker.setPosition(vehlatlng);
        marker.setTitle(vehData.optString("c"));
        int rotate = vehData.optInt("m");
        marker.setRotateAngle(360 - rotate);
        marker.showInfoWindow();

        ivLocation.setImageResource(R.mipmap.lc_people);
        carinfoIntent.putExtra("naviVehLatLng", vehlatlng);
        carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
        carinfoIntent.putExtra("naviVehState", vehData.optString("p"));
        sendBroadcast(carinfoIntent);
        if (naviVehLatLng != null) {
            distance = AMapUtils.calculateLineDistance(naviVehLatLng, vehlatlng);
            if (distance > 1000) {
                distanceIntent.putExtra("naviVehLatLng", vehlatlng);
                distanceIntent.putExtra("naviPeoLatLng", peolatLng);
                sendBroadcast(distanceIntent);
                naviVehLatLng = vehlatlng;
            }
        }
    }

    /**
     * 修改图标大小
     *
     * @param bd BitmapDrawable
     */
    private Bitmap fitMarker(BitmapDrawable bd) {
        // Scales the icon so its width becomes width / 20 pixels, with integer division first:
        // 1080 / 20 = 54, so a 108 px icon gets factor 0.5. The same factor is used for height,
        // which keeps the aspect ratio.
        Bitmap bm = bd.getBitmap();
        int oldWidth = bm.getWidth();
        int oldHeight = bm.getHeight();
        float newSize = (float) (displayPx[0] / 20) / oldWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(newSize, newSize);
        return Bitmap.createBitmap(bm, 0, 0, oldWidth, oldHeight, matrix, true);
    }

    /**
     * Builds the multi-line info-window text from the group map (isDirect) or dynamicData. It
     * always ends with the address placeholder line, because the geocoder callback in
     * getInfoWindow cuts the text at that label and appends the real address.
     */
    private String getVehicleInfo(String id, boolean isDirect) {
        JSONObject info = null;
        if (isDirect) {
            info = mapVehicle.get(id);
        } else {
            info = dynamicData;
        }
        String result = "车牌：" + info.optString("c");
        result += "\n速度：" + info.optString("k") + "km/h";
        result += "\n方向：" + CommonUtil.getAngleDecribe(info.optString("m"));
        result += "\n信号：" + info.optString("h");
        // The check looks for "PT" anywhere in the serialized record; the value is then parsed as
        // milliseconds for the time text.
        if (info.toString().contains("PT")) {
            result += "\n定位：" + UtilDate.changeMsecToTime(Long.valueOf(info.optString("PT")));
        }
        //获取电量信息
        if (info.has("o")) {
            String electricity = info.optString("o");
            if (electricity != null && electricity.length() > 0) {
                result += "\n电量：" + electricity + "%";
            }
        }
        //获取报警信息
        if (info.has("l")) {
            if (!TextUtils.isEmpty(info.optString("l"))) {
                // Alarm list: commas become spaces and the text is wrapped every 14 characters by
                // lengthDivision.
                String alarmInfo = info.optString("l").replace(",", " ");
                alarmInfo = new CommonUtil().lengthDivision(14, alarmInfo);
                result += "\n报警：" + alarmInfo;
            }
        }
        // States 1 and 2 show "g" with its full-width colon turned into a comma; state 4 shows the
        // part of "g" after that colon, so "g" must contain one. Any other state shows how long
        // the vehicle has been offline, from the time since login plus "g".
        if (info.optInt("p") == 1 || info.optInt("p") == 2) {
            result += "\n状态：" + info.optString("g").replace("：", ",");
        } else if (info.optInt("p") == 4) {
            result += "\n状态：报警," + info.optString("g").split("：")[1];
        } else {
            result += "\n状态：离线," + CommonUtil.getBreakOffTime((System.currentTimeMillis() - Resource.LOGIN_SYSTEM_TIME + info.optLong("g", 0)));
        }
        result += "\n地址：正在获取...";
        return result;
    }


    /**
     * 初始化popuwindow(弹窗)
     */
    private void initPopuWidget() {
        //地图类型切换
        View view = LinearLayout.inflate(context, R.layout.layout_cloud_map_control, null);
        mapControlWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mapControlWindow.setOutsideTouchable(true);
        mapControlWindow.setFocusable(false);
        mapControlWindow.setContentView(view);
        mapControlWindow.setBackgroundDrawable(null);
        ivMapType = (ImageView) view.findViewById(R.id.layout_cloudmonitor_imageview_maptype);
        ivTraffic = (ImageView) view.findViewById(R.id.layout_cloudmonitor_imageview_traffic);
        ivStreet = (ImageView) view.findViewById(R.id.layout_cloudmonitor_img_street);
        // This is the same params object ivMapControl holds, so the three map-control icons and
        // the button share a single width / 7 size.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivMapControl.getLayoutParams();
        lp.width = displayPx[0] / 7;
        lp.height = displayPx[0] / 7;
        ivMapType.setLayoutParams(lp);
        ivMapType.setOnClickListener(CloudMonitorActivity.this);
        ivTraffic.setLayoutParams(lp);
        ivTraffic.setOnClickListener(CloudMonitorActivity.this);
        ivStreet.setLayoutParams(lp);
        ivStreet.setOnClickListener(CloudMonitorActivity.this);
        //地名搜索
        view = LinearLayout.inflate(context, R.layout.window_select, null);
        // Full width and two fifths of the height with integer math, e.g. 1920 / 5 × 2 = 768 px.
        selectwindow = new PopupWindow(view, displayPx[0], displayPx[1] / 5 * 2);
        selectwindow.setOutsideTouchable(true);
        selectwindow.setFocusable(false);
        selectwindow.setContentView(view);
        selectwindow.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.bg_trans));
        lvSelect = (ListView) view.findViewById(R.id.window_select_listview_select);
        tvSelect = (TextView) view.findViewById(R.id.window_select_textview_select_noresult);

        //离线在线车辆列表
        view = LinearLayout.inflate(context, R.layout.window_cloud_emu, null);
        // Group-list popup: full width and 74% of the height; it is not closed by outside touches,
        // only by popuDismiss(true) or the group-pick flow.
        emuwindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayPx[1] * 0.74));
        emuwindow.setOutsideTouchable(false);
        emuwindow.setFocusable(false);
        emuwindow.setContentView(view);
        emuwindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
        emuwindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        emuwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        tvCloudEmuback = (TextView) view.findViewById(R.id.window_cloud_emuback);
        topLinear = (LinearLayout) view.findViewById(R.id.window_cloud_emutoplinear);
        tabAll = (TextView) view.findViewById(R.id.window_cloud_emutab_all);
        tabOnline = (TextView) view.findViewById(R.id.window_cloud_emutab_online);
        tabOffline = (TextView) view.findViewById(R.id.window_cloud_emutab_offline);
        lvCloudEmu = (ListView) view.findViewById(R.id.window_cloud_emulist);
        tvTabs = new TextView[]{tabAll, tabOnline, tabOffline};
        tabAll.setOnClickListener(this);
        tabOnline.setOnClickListener(this);
        tabOffline.setOnClickListener(this);

        //报警信息
        view = LinearLayout.inflate(context, R.layout.window_cloud_alarm, null);
        view.measure(0, 0);
        // Alarm list: full width and 35% of the height, placed above the bottom bar by onClick.
        alarmwindow = new PopupWindow(view, displayPx[0], (int) (displayPx[1] * 0.35));
        alarmwindow.setOutsideTouchable(false);
        alarmwindow.setFocusable(false);
        alarmwindow.setContentView(view);
        alarmwindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
        lvCloudAlarm = (ListView) view.findViewById(R.id.window_cloud_alarmlist);
        tvAlarmnum = (TextView) view.findViewById(R.id.window_cloud_alarmnum);
        tvAlarmnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmwindow != null && alarmwindow.isShowing()) {
                    alarmwindow.dismiss();
                }
            }
        });
        lvCloudAlarm.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Remembers the first visible row so that rebuilding the adapter can scroll back
                // to it.
                alarmListSelection = firstVisibleItem;
            }
        });

        //关联车辆
        view = LinearLayout.inflate(context, R.layout.window_cloud_alarm, null);
        // Related-vehicle popup: a second inflation of the alarm layout, with its own list and
        // header views.
        view.measure(0, 0);
        correlationWindow = new PopupWindow(view, displayPx[0], (int) (displayPx[1] * 0.35));
        correlationWindow.setOutsideTouchable(true);
        correlationWindow.setBackgroundDrawable(new BitmapDrawable());
        correlationWindow.setFocusable(false);
        correlationWindow.setContentView(view);
        correlationWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
        lvCloudCorrelation = (ListView) view.findViewById(R.id.window_cloud_alarmlist);
        tvCorrelationNum = (TextView) view.findViewById(R.id.window_cloud_alarmnum);
        tvCorrelationNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (correlationWindow != null && correlationWindow.isShowing()) {
                    correlationWindow.dismiss();
                }
            }
        });
        lvCloudCorrelation.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same scroll memory for the related-vehicle list, restored after each request.
                correlationListSelection = firstVisibleItem;
            }
        });

        //弹窗设置
        view = LinearLayout.inflate(context, R.layout.layout_cloud_datareport, null);
        view.measure(0, 0);
        // Data-report popup is 40% of the width; its height comes from content.
        datareport = new PopupWindow(view, (int) (displayPx[0] * 0.4), LinearLayout.LayoutParams.WRAP_CONTENT);
        datareport.setOutsideTouchable(false);
        datareport.setFocusable(false);
        datareport.setContentView(view);
        datareport.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.datareport));
        tvlowpower = (TextView) view.findViewById(R.id.datareport_lowpower);
        tvhistoryalarm = (TextView) view.findViewById(R.id.datareport_alarm);
        tvlowpower.setOnClickListener(this);
        tvhistoryalarm.setOnClickListener(this);

        //控制中心
        view = LinearLayout.inflate(context, R.layout.layout_cloud_controlcenter, null);
        view.measure(0, 0);
        // Control center uses the same width and background as the data-report popup.
        controlcenter = new PopupWindow(view, (int) (displayPx[0] * 0.4), LinearLayout.LayoutParams.WRAP_CONTENT);
        controlcenter.setOutsideTouchable(false);
        controlcenter.setFocusable(false);
        controlcenter.setContentView(view);
        controlcenter.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.datareport));
        tvbreak_off = (TextView) view.findViewById(R.id.control_tvbreak_off);
        tvrecovery = (TextView) view.findViewById(R.id.control_tvrecovery);
        tva5mreturn = (TextView) view.findViewById(R.id.control_a5m_return);
        tvAcarSetting = (TextView) view.findViewById(R.id.control_acar_setting);
        tva5return = (TextView) view.findViewById(R.id.control_tva5return);
        tvkmreturn = (TextView) view.findViewById(R.id.control_tvkmreturn);
        tvpush = (TextView) view.findViewById(R.id.control_tvpush);
        tvchange_info = (TextView) view.findViewById(R.id.change_info);
        tva5return.setOnClickListener(this);
        tvkmreturn.setOnClickListener(this);
        tva5mreturn.setOnClickListener(this);
        tvAcarSetting.setOnClickListener(this);
        tvbreak_off.setOnClickListener(this);
        tvrecovery.setOnClickListener(this);
        tvpush.setOnClickListener(this);
        tvchange_info.setOnClickListener(this);
        // Starts the refresh loop; it keeps reposting until onDestroy removes it.
        handler.post(updataInfoWindowRunnable);
    }


    //用于车辆定时刷新数据
    Runnable updataInfoWindowRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(cloudPlate)) {
                switchMarker(vehID, false);
            }
            handler.postDelayed(updataInfoWindowRunnable, 10 * 1000);
        }
    };

    /**
     * 改变分页的显示
     *
     * @param index 当前分页
     */
    private void setTabSelector(int index) {
        for (int i = 0; i < tvTabs.length; i++) {
            if (i == index) {
                if (i == 0) {
                    tvTabs[i].setBackgroundResource(R.color.thememain);
                } else if (i == tvTabs.length - 1) {
                    tvTabs[i].setBackgroundResource(R.color.thememain);
                } else {
                    tvTabs[i].setBackgroundResource(R.color.thememain);
                }
                tvTabs[i].setTextColor(context.getResources().getColor(R.color.white));
            } else {
                tvTabs[i].setBackgroundResource(R.color.trans);
                tvTabs[i].setTextColor(context.getResources().getColor(R.color.thememain));
            }
        }
    }

    /* 车组列表结果触发后执行 */
    CloudEmuResult emuResult = new CloudEmuResult() {
        // Code 0 means no groups: a non-cancelable dialog sends the user back to login. Otherwise
        // the groups are stored, emuData is set, and message 1003 dismisses the progress bar
        // started in initWidget.
        @Override
        public void content(int code, JSONArray groups) {
            if (code == 0) {
                AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("该账号没有车辆").setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(context, CloudLoginActivity.class);
                        startActivity(intent);
                        showBackwardAnim();
                        ((Activity) context).finish();
                    }

                }).create();
                dialog.setCancelable(false);
                dialog.show();
            } else {
                arrayEmu = groups;
                emuData = true;
                handler.sendEmptyMessage(1003);
            }
        }
    };

    OnLineResult online = new OnLineResult() {

        @Override
        public void content(int type, Map<String, String> map, String counts) {
            String[] count = counts.split("\\*");
            tvWholeNum.setText("全部:" + count[0]);
            tvOnlineNum.setText("在线:" + count[1]);
            tvOfflineNum.setText("离线:" + count[2]);
            tvExpiredNum.setText("到期:" + count[3]);
            hasOnlineData = true;

            if (map != null && map.size() > 0) {
                mapOnline = map;
            }
        }
    };
    /**
     * Created when the activity is constructed on the main thread, so its callbacks and posted
     * runnables run there. Only message 1003 is handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1003) {
                BaseActivity.disMissProgressBar();
            }
            return false;
        }
    });
    /**
     * Reused for each fence broadcast; its extra is overwritten every time.
     */
    private Intent enclosureIntent = new Intent(ENCLOSURE_ACTION);

    private ServiceConnection vehicleConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            evCloudService = null;
            LogUtil.v("----绑定服务已断开");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            evCloudService = ((EmuVehCloudService.EmuVehCloudBinder) service).getService();
            evCloudService.setRespondListener(emuResult, online, alarm);
            LogUtil.v("----服务已绑定");
        }
    };

    AlarmResult alarm = new AlarmResult() {

        @Override
        public void content(int mark, JSONArray array) {

            if (mark == 0) {
                alarmArr = array;
            } else {
                if (alarmArr != null) {
                    for (int i = 0; i < array.length(); i++) {
                        alarmArr.put(array.optJSONObject(i));
                    }
                } else {
                    alarmArr = array;
                }
            }
            if (alarmArr != null && alarmwindow != null && alarmwindow.isShowing()) {
                tvAlarmnum.setText("报警信息(" + alarmArr.length() + ")条");
                alarmAdapter = new AlarmAdapter(context, alarmArr, alarmClick);
                lvCloudAlarm.setAdapter(alarmAdapter);
                lvCloudAlarm.setSelection(alarmListSelection);
            }
            if (alarmArr != null && alarmArr.length() > 0) {
                ivalarmprompt.setVisibility(View.VISIBLE);
            }
        }
    };

    AlarmClick alarmClick = new AlarmClick() {

        @Override
        public void content(int type, String vehId) {
            if (type == 2) {
                CommonUtil.hiddenKeyboard(context, false, etSearch);
                popuDismiss(true);
            }
            singleVehId = vehId;
            getVehDetail(vehId, false);
            if (scheduledThreadPool == null) {
                geTheartBeatState();
            }
        }
    };

    /*在查看一辆车的时候需要对其心跳进行更新*/
    SearchClick seachClick = new SearchClick() {

        @Override
        public void content(int type, String nameOrState, String id) {
            if (type == 1) {
                isLoad = true;
                pagerIndex = 0;
                groupId = id;
                tvtitle.setText(nameOrState);
                ToastUtil.showShort("请求车辆数据中...");
                isClickSearchGroup = true;
                evCloudService.setVehListener(vCloudResult, id);
            } else if (type == 2) {
                if (type == 2) {
                    CommonUtil.hiddenKeyboard(context, false, etSearch);
                    //将所有的popuwindow全部关闭
                    popuDismiss(true);
                }
                singleVehId = id;

                //判断车辆服务是否到期
                if (Integer.valueOf(nameOrState) == 5) {
                    ToastUtil.showShort("该车服务已到期，请您及时续费");
                    return;
                }
                getVehDetail(id, false);
                if (scheduledThreadPool == null) {
                    geTheartBeatState();
                }
            }
        }
    };

    /**
     * Counts failed auto-login attempts across retries.
     */
    int times = 0;

    /**
     * Logs in with the stored account and password. On success it stores the returned name,
     * password, user id, account type and login time (read by getVehicleInfo for offline
     * durations), then binds the service and registers push. Any other flag shows the message and
     * returns to login. A network error retries at once; the sixth error (times becomes 6) gives
     * up, so at most six requests are sent.
     */
    private void autoLogin() {
        Map<String, String> map = new HashMap<String, String>();
        String cloudAccount = (String) CommonUtil.getPreference("cloudAccount", String.class);
        map.put("user", cloudAccount);
        String cloudPassword = (String) CommonUtil.getPreference("cloudPassword", String.class);
        map.put("psw", cloudPassword);

        // app登录
        String appType = "1038";
        if (!TextUtils.isEmpty(appType)) {
            map.put("appType", appType);
        }

        CloudRequest.sendRecordRequest(this, "login/AppLogin/login.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("flag").equals("1")) {
                        JSONObject obj = jsonObject.optJSONObject("obj");
                        // 保存最新的名字和密码
                        CommonUtil.setPreferences("cloudAccount", obj.optString("name"));
                        CommonUtil.setPreferences("cloudPassword", obj.optString("password"));
                        Resource.cloudEVUid = obj.optInt("userId");
                        Resource.accountType = obj.optInt("accountType");
                        // 保存最新密码
                        CommonUtil.setPreferences("cloudPassword", obj.optString("password"));
                        Resource.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
                        //绑定云平台车辆服务
                        Intent intent = new Intent(context, EmuVehCloudService.class);
                        isBindEmuVehService = context.bindService(intent, vehicleConnection, Context.BIND_AUTO_CREATE);
                        getRegisterJpush();
                    } else {
                        ToastUtil.showShort(jsonObject.optString("msg"));
                        //如果自动登录失败切换到登录页面
                        startActivity(new Intent(context, CloudLoginActivity.class));
                        showBackwardAnim();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                times++;
                if (times > 5) {
                    ToastUtil.showShort(error);
                    //如果自动登录失败切换到登录页面
                    startActivity(new Intent(context, CloudLoginActivity.class));
                    showBackwardAnim();
                    finish();
                } else {
                    autoLogin();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == low_power) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("FromVehid");
            if (!TextUtils.isEmpty(result)) {
                singleVehId = result;
                getVehDetail(result, false);
                if (scheduledThreadPool == null) {
                    geTheartBeatState();
                }
            }

        } else if (requestCode == 1001) {//车辆的信息
            if (isChangeInfo) {
                evCloudService.setVehListener(vCloudResult, vehGroupID);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                popuDismiss(true);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    //退出确认dialog
                    popupWindow = CommonUtil.showDialogWithSure(this, "温馨提示", "确定退出程序吗?", "切换账号", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(context, CloudLoginActivity.class);
                            startActivity(intent);
                            showBackwardAnim();
                            if (CloudPathActivity.listNotes != null && CloudPathActivity.listNotes.size() > 0) {
                                CloudPathActivity.listNotes.clear();
                            }
                            ((Activity) context).finish();
                            if (CloudSelectVehicleActivity.activity != null) {
                                CloudSelectVehicleActivity.activity.finish();
                            }
                            popupWindow.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Activity) context).finish();
                            //tracking (个人服务)
                            stopService(new Intent(context, DataService.class));
                            //车辆服务
                            stopService(new Intent(context, VehicleService.class));
                            if (CloudSelectVehicleActivity.activity != null) {
                                CloudSelectVehicleActivity.activity.finish();
                            }
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
                }
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * isAcarOpen mirrors the switch in the ACAR dialog. isRealTimeData selects the data source:
     * true for mapVehicle, false for dynamicData. isFirstShowMarker makes only the first marker
     * draw zoom in.
     */
    private boolean isAcarOpen = false;
    private boolean isRealTimeData = true, isFirstShowMarker = true;
    private int alarmListSelection = 0;
    private int correlationListSelection = 0;
    /**
     * Target ids captured when each dialog or request starts and read when its command is sent;
     * singleVehId is the vehicle polled by geTheartBeatState.
     */
    private String a5mVehId, kmVehId, acarVehId, OEVehId, singleVehId, correlationVehId;
    /**
     * Non-null while single-vehicle polling runs; the arrow buttons shut it down and null it so
     * that it can be started again.
     */
    private ScheduledExecutorService scheduledThreadPool;
    //心跳查询间隔(秒)
    private long CycleSend = 10L;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        popuDismiss(true);
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdown();
        }
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        if (isBindEmuVehService) {
            context.unbindService(vehicleConnection);
        }
        stopService(new Intent(context, EmuVehCloudService.class));
        context = null;
        arrayEmu = null;
        vehData = null;
        dynamicData = null;
        arrayVehicle = new JSONArray();
        handler.removeCallbacks(enclosureRunnable);
        handler.removeCallbacks(updataInfoWindowRunnable);
        mapVehicle = null;
    }

    /**
     * Dialog views reused across the password, interval, A5M and ACAR dialogs: VerifyPwd,
     * tvConfirm and tvCancle always refer to the dialog opened most recently.
     */
    private EditText etPwd, etTime;
    private TextView tvConfirm, tvContent, tvCancle;
    private Spinner mSpType;
    private EditText mEtTime;
    private PopupWindow mPwA5m;
    private PopupWindow VerifyPwd;
    private View views, mVA5m;
    private ImageView ivOpenAcar;
    private EditText etAcarTimes, etAcarNextTime;

    /**
     * 断油/恢复油电的密码验证弹窗
     *
     * @param restore restore为true是恢复油电,false为断电
     */
    private void showPopupWindow(boolean restore) {
        views = LinearLayout.inflate(this, R.layout.dialog_common_edit, null);
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this) * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);
        etTime = (EditText) views.findViewById(R.id.dialog_common_edit_time);
        tvCancle = (TextView) views.findViewById(R.id.dialog_common_edit_cancel_tv);
        tvConfirm = (TextView) views.findViewById(R.id.dialog_common_edit_certain_tv);
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, 0);
        etTime.setVisibility(View.GONE);
        etPwd.setVisibility(View.VISIBLE);
        etPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPwd.setFocusable(true);
                etPwd.setFocusableInTouchMode(true);
                etPwd.requestFocus();
                CommonUtil.hiddenKeyboard(context, true, etPwd);
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPwd.dismiss();
                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                    if (VerifyPwd.isShowing()) {
                        VerifyPwd.dismiss();
                        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    String oldPassWord = (String) CommonUtil.getPreference("cloudPassword", String.class);
                    if (etPwd.getText().toString().trim().equals(oldPassWord)) {
                        if (restore) {
                            getOilElectricity(restore);
                        } else {
                            getOilElectricity(restore);
                        }
                    } else {
                        ToastUtil.showShort("密码错误！");
                        return;
                    }
                } else {
                    ToastUtil.showShort("请输入密码");
                    return;
                }
            }
        });
        // Forces the keyboard open when the dialog appears; the cancel and confirm handlers toggle
        // it again.
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    //断电恢复

    private void getOilElectricity(boolean restore) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("commandMsg", "");
        if (restore) {
            map.put("commandType", "ONOIL");
        } else {
            map.put("commandType", "OFFOIL");
        }
        map.put("vehicleId", OEVehId);
        CloudRequest.sendRecordRequest(this, "app/App/commandDown.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("flag") == 1) {
                        ToastUtil.showShort(object.optString("msg"));
                    } else {
                        ToastUtil.showShort(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(error);
            }
        });
    }

    /**
     * Requests vehicles related to correlationVehId and shows them above the bottom bar, at the
     * same offset as the alarm list. Rows use alarmClick, so tapping one tracks that vehicle. No
     * error listener is passed.
     */
    private void requestCorrelation() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("vehicleId", correlationVehId);
        CloudRequest.sendRecordRequest(this, "http/CarVehicle/GetRealTimeByVehListState.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray listVal = jsonObject.optJSONArray("obj");
                    disMissProgressBar();
                    popuDismiss(true);
                    if (listVal != null && listVal.length() != 0) {
                        tvCorrelationNum.setText("关联车辆(" + listVal.length() + ")辆");
                    } else {
                        tvCorrelationNum.setText("关联车辆(0)辆");
                    }
                    correlationAdapter = new CorrelationAdapter(context, listVal, alarmClick);
                    lvCloudCorrelation.setAdapter(correlationAdapter);
                    lvCloudCorrelation.setSelection(correlationListSelection);
                    int[] location = new int[2];
                    buttom_linear.getLocationOnScreen(location);
                    correlationWindow.showAtLocation(buttom_linear, Gravity.NO_GRAVITY, 0, (int) (location[1] - displayPx[1] * 0.351));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    //定时向围栏页面广播当前车辆信息
    private Runnable enclosureRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRealTimeData) {
                if (mapVehicle != null && mapVehicle != null) {
                    vehData = mapVehicle.get(vehID);
                }
            } else {
                if (dynamicData != null) {
                    vehData = dynamicData;
                }
            }
            if (vehData != null) {
                enclosureIntent.putExtra("vehicleInfo", vehData.toString());
                sendBroadcast(enclosureIntent);
                handler.postDelayed(enclosureRunnable, 10 * 1000);
            }
        }
    };

    //定时查询单辆车的最新数据
    private void geTheartBeatState() {
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(5);
        } else {
            scheduledThreadPool.shutdown();
        }
        scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                getVehDetail(singleVehId, isRealTimeData);
            }
        }, 1L, CycleSend, TimeUnit.SECONDS);
    }

    /**
     * Fetches one vehicle. Flag "1" stores the record in dynamicData and, when isRealTime is
     * false, draws it through switchAlarmMarker; flag "0" shows the server message. Network errors
     * are logged and shown.
     */
    private void getVehDetail(String vehId, final boolean isRealTime) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("vehicleId", vehId);
        CloudRequest.sendRecordRequest(context, "app/App/QueryVehicleInfo.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optString("flag").equals("1")) {
                        dynamicData = obj.optJSONObject("obj");
                        if (!isRealTime) {
                            switchAlarmMarker(dynamicData);
                        }
                    } else if (obj.optString("flag").equals("0")) {
                        ToastUtil.showShort(obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                LogUtil.e(error);
                ToastUtil.showShort(error);
            }
        });
    }


    /**
     * Fills the A5M dialog from the current setting: "mode" becomes the spinner position and
     * "time" the text, with the cursor at the end. It does nothing once mEtTime is null.
     */
    private void requestA5mTime() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("vehicleId", a5mVehId);
        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_HTTP_URL, "http/Monitor/QueryA5MSetInfo.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (mEtTime == null) return;
                    if (jsonObject.optString("flag").equals("1")) {
                        JSONObject obj = jsonObject.optJSONObject("obj");
                        mSpType.setSelection(obj.optInt("mode"));
                        mEtTime.setText(obj.optString("time"));
                        mEtTime.setSelection(mEtTime.getText().length());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * A5M dialog. Confirm requires a return time from 1 to 255 inclusive, so 0 and 256 are
     * refused. It sends "time|type", where type is "0" when the spinner shows the non-waybill
     * label and "1" otherwise, e.g. "30|0"; the dialog closes only when the server reports flag
     * "1".
     */
    private void showA5MPopupWindow() {
        mVA5m = LinearLayout.inflate(this, R.layout.dialog_a5m_setting, null);
        mPwA5m = new PopupWindow(mVA5m, (int) (CommonUtil.getScreenWidth(this) * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        mSpType = (Spinner) mVA5m.findViewById(R.id.dialog_a5m_type_sp);
        mEtTime = (EditText) mVA5m.findViewById(R.id.dialog_a5m_return_time_et);
        tvCancle = (TextView) mVA5m.findViewById(R.id.dialog_a5m_edit_cancel_tv);
        tvConfirm = (TextView) mVA5m.findViewById(R.id.dialog_a5m_edit_certain_tv);
        mPwA5m.setOutsideTouchable(true);
        mPwA5m.setFocusable(true);
        mPwA5m.setContentView(mVA5m);
        mPwA5m.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        mPwA5m.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPwA5m.showAtLocation(mVA5m, Gravity.CENTER, 0, 0);
        mEtTime.setVisibility(View.VISIBLE);
        mEtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtTime.setFocusable(true);
                mEtTime.setFocusableInTouchMode(true);
                mEtTime.requestFocus();
                CommonUtil.hiddenKeyboard(context, true, mEtTime);
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwA5m.dismiss();
                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mEtTime.getText().toString())) {
                    ToastUtil.showShort("请输入回传时间");
                    return;
                }
                if (!TextUtils.isEmpty(mEtTime.getText().toString())) {
                    int returnTime = Integer.valueOf(mEtTime.getText().toString());
                    if (returnTime > 255 || returnTime < 1) {
                        ToastUtil.showShort("请输入合法时间");
                        return;
                    }
                }
                HashMap<String, String> map = new HashMap<String, String>();
                String mode = (String) mSpType.getSelectedItem();
                String type = mode.equals("非运单模式") ? "0" : "1";
                map.put("commandMsg", mEtTime.getText().toString() + "|" + type);
                map.put("commandType", "A5MSET");
                map.put("vehicleId", a5mVehId);
                TrackingRequest.sendRecordRequest(CloudMonitorActivity.this, TrackingApiConfig.TRACKING_HTTP_URL, "app/App/CommandDown.json", map, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("flag").equals("1")) {
                                ToastUtil.showShort("命令下发成功");
                                mPwA5m.dismiss();
                                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            } else {
                                ToastUtil.showShort(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {

                    @Override
                    public void onErrorResponse(String error) {
                        ToastUtil.showShort(error);
                    }
                });
            }
        });
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Fills the interval dialog's time field from the "obj" string, with the cursor placed at the
     * end.
     */
    private void requestKmTime() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("vehicleId", kmVehId);
        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_HTTP_URL, "http/Monitor/QueryIntervalTime.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (etTime == null) return;
                    if (jsonObject.optString("flag").equals("1")) {
                        etTime.setText(jsonObject.optString("obj"));
                        etTime.setSelection(etTime.getText().length());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Reuses the password layout with the password field hidden and the time field shown. Confirm
     * only requires a non-empty value and sends it as "value|", e.g. "60|"; the dialog closes only
     * when the server reports flag "1".
     */
    private void showKmPopupWindow() {
        views = LinearLayout.inflate(this, R.layout.dialog_common_edit, null);
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this) * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);
        etTime = (EditText) views.findViewById(R.id.dialog_common_edit_time);
        tvContent = (TextView) views.findViewById(R.id.dialog_common_edit_content_tv);
        tvCancle = (TextView) views.findViewById(R.id.dialog_common_edit_cancel_tv);
        tvConfirm = (TextView) views.findViewById(R.id.dialog_common_edit_certain_tv);
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, 0);
        tvContent.setText("请输入回传间隔(单位：s)");
        etPwd.setVisibility(View.GONE);
        etTime.setVisibility(View.VISIBLE);
        etTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etTime.setFocusable(true);
                etTime.setFocusableInTouchMode(true);
                etTime.requestFocus();
                CommonUtil.hiddenKeyboard(context, true, etTime);
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPwd.dismiss();
                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etTime.getText().toString())) {
                    ToastUtil.showShort("请输入回传时间");
                    return;
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("commandMsg", etTime.getText().toString() + "|");
                map.put("commandType", "INTERVAL");
                map.put("vehicleId", kmVehId);
                TrackingRequest.sendRecordRequest(CloudMonitorActivity.this, TrackingApiConfig.TRACKING_HTTP_URL, "app/App/CommandDown.json", map, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("flag").equals("1")) {
                                ToastUtil.showShort("命令下发成功");
                                VerifyPwd.dismiss();
                                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            } else {
                                ToastUtil.showShort(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {

                    @Override
                    public void onErrorResponse(String error) {
                        ToastUtil.showShort(error);
                    }
                });
            }
        });
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * A "btIsOn" of 0 shows the switch as on and any other value as off; the alarm count and
     * interval fields are filled from "alarmCount" and "alarmInterval".
     */
    private void requestAcarTime() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("vehicleId", acarVehId);
        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_HTTP_URL, "http/Monitor/QueryAcarSetInfo.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("flag").equals("1")) {
                        JSONObject obj = (JSONObject) jsonObject.opt("obj");
                        if (obj.has("btIsOn")) {
                            if (Integer.valueOf(obj.optString("btIsOn")).intValue() == 0) {
                                ivOpenAcar.setImageResource(R.mipmap.ic_open);
                                isAcarOpen = true;
                            } else {
                                ivOpenAcar.setImageResource(R.mipmap.ic_close);
                                isAcarOpen = false;
                            }
                            etAcarTimes.setText("" + obj.optString("alarmCount"));
                            etAcarTimes.setSelection(etAcarTimes.getText().length());
                            etAcarNextTime.setText("" + obj.optString("alarmInterval"));
                            etAcarNextTime.setSelection(etAcarNextTime.getText().length());
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * ACAR dialog. The switch flips on its string tag, and a null tag counts as false. When on,
     * both fields are required and "0,count,interval" is sent, e.g. "0,3,10"; when off, "1, , " is
     * sent. The 0-means-on convention matches "btIsOn" in requestAcarTime.
     */
    private void showAcarPopupWindow() {
        views = LinearLayout.inflate(this, R.layout.dialog_acar_edit, null);
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this) * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        ivOpenAcar = (ImageView) views.findViewById(R.id.dialog_acar_open_iv);
        etAcarTimes = (EditText) views.findViewById(R.id.dialog_acar_times_et);
        etAcarNextTime = (EditText) views.findViewById(R.id.dialog_acar_next_time_et);
        tvCancle = (TextView) views.findViewById(R.id.dialog_acar_edit_cancel_tv);
        tvConfirm = (TextView) views.findViewById(R.id.dialog_acar_edit_certain_tv);
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, 0);
        ivOpenAcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Boolean.valueOf((String) ivOpenAcar.getTag())) {
                    ivOpenAcar.setImageResource(R.mipmap.ic_open);
                    ivOpenAcar.setTag("true");
                    isAcarOpen = true;
                } else {
                    ivOpenAcar.setImageResource(R.mipmap.ic_close);
                    ivOpenAcar.setTag("false");
                    isAcarOpen = false;
                }
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPwd.dismiss();
                CommonUtil.forceHideKeybord(CloudMonitorActivity.this);
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAcarOpen) {
                    if (TextUtils.isEmpty(etAcarTimes.getText().toString())) {
                        ToastUtil.showShort("请输入报警次数");
                        return;
                    }
                    if (TextUtils.isEmpty(etAcarNextTime.getText().toString())) {
                        ToastUtil.showShort("请输入间隔时间");
                        return;
                    }
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("vehicleId", acarVehId);
                map.put("commandType", "ACARSET");
                map.put("commandMsg", isAcarOpen ? "0," + etAcarTimes.getText().toString().trim() + "," + etAcarNextTime.getText().toString().trim() : "1, , ");
                TrackingRequest.sendRecordRequest(context, TrackingApiConfig.TRACKING_HTTP_URL, "app/App/CommandDown.json", map, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("flag").equals("1")) {
                                ToastUtil.showShort("下发指令成功");
                                VerifyPwd.dismiss();
                                CommonUtil.forceHideKeybord(CloudMonitorActivity.this);
                            } else
                                ToastUtil.showShort("下发指令失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        Log.i("TAG", error);
                        ToastUtil.showShort("下发指令失败");
                    }
                });
            }
        });
    }

    /**
     * Search, map-control, data-report and control-center popups always close. The group list,
     * alarm list and related-vehicle list close only when includeListWindows is true, which lets
     * map taps keep those lists open.
     */
    private void popuDismiss(boolean includeListWindows) {
        if (selectwindow != null && selectwindow.isShowing()) {
            selectwindow.dismiss();
        }
        if (mapControlWindow != null && mapControlWindow.isShowing()) {
            mapControlWindow.dismiss();
        }
        if (emuwindow != null && emuwindow.isShowing() && includeListWindows) {
            emuwindow.dismiss();
        }
        if (alarmwindow != null && alarmwindow.isShowing() && includeListWindows) {
            alarmwindow.dismiss();
        }
        if (correlationWindow != null && correlationWindow.isShowing() && includeListWindows) {
            correlationWindow.dismiss();
        }
        if (datareport != null && datareport.isShowing()) {
            datareport.dismiss();
        }
        if (controlcenter != null && controlcenter.isShowing()) {
            controlcenter.dismiss();
        }
    }
}
