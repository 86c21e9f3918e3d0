/*
 * Shows a company account's vehicles on an AMap map, with a searchable, tabbed vehicle list and
 * shortcuts to video, control, alarm record, low-power, panorama, navigation, track and detail
 * screens. When the auto-login preference is off, initData binds VehicleService and DataService at
 * once; otherwise an invite request and a login run first, and a successful login binds them. The
 * services report back through vehicleResult, emuResult and dataResult, which fill maps keyed by
 * vehicle id. Each type-1 data round rebuilds the all, online, offline and alarm lists, refreshes
 * the marker and the open list popup. Several public static fields expose this state and are
 * cleared in onDestroy.
 */
package com.galravio.cloud_comm.bsj.company.main;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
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
import com.galravio.cloud_comm.bsj.company.adapter.FragmentAdapter;
import com.galravio.cloud_comm.bsj.company.adapter.ListAdapter;
import com.galravio.cloud_comm.bsj.company.group.EmuGroupFragment;
import com.galravio.cloud_comm.bsj.company.group.GroupFragment;
import com.galravio.cloud_comm.bsj.company.interfas.DataResult;
import com.galravio.cloud_comm.bsj.company.interfas.EmuResult;
import com.galravio.cloud_comm.bsj.company.interfas.VehicleResult;
import com.galravio.cloud_comm.bsj.company.monitor.AlarmRecordActivity;
import com.galravio.cloud_comm.bsj.company.monitor.CoderResult;
import com.galravio.cloud_comm.bsj.company.monitor.GeoCoder;
import com.galravio.cloud_comm.bsj.company.monitor.LowpowerActivity;
import com.galravio.cloud_comm.bsj.company.monitor.PanoramaActivity;
import com.galravio.cloud_comm.bsj.company.monitor.PathActivity;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;
import com.galravio.cloud_comm.bsj.company.service.DataService;
import com.galravio.cloud_comm.bsj.company.service.VehicleService;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.main.LoginActivity;
import com.galravio.cloud_comm.bsj.navi.NaviOverviewActivity;
import com.galravio.cloud_comm.bsj.personal.monitor.ControlActivity;
import com.galravio.cloud_comm.bsj.personal.monitor.VideosActivity;
import com.galravio.cloud_comm.bsj.personal.setting.PushRegister;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.JpushUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * The activity is its own click, location, marker-click, info-window and map-click listener, so
 * taps on the screen buttons, the popup tabs and the info-window texts all reach onClick and are
 * told apart by view id.
 */
public class CompanyMonitorActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener,
        AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener{
	
    /**
     * Set in the constructor and cleared in onDestroy; dialogs, intents, service bindings and
     * inflation in this class go through it rather than through this.
     */
    public static Context context;
    String rootGroupsFid;
    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;

	private EditText etSearch;

	/**
	 * Keyed by the vehicle list's A value and holding the whole vehicle object; the video button
	 * reads its C, F, D and G fields for the selected vehicle.
	 */
	Map<String, JSONObject> VehInfo;
	/**
	 * Latest real-time record per vehicle, keyed by the record's F value; a newer record for the
	 * same id replaces the older one. switchMarker, the info window, navigation and panorama all
	 * read positions from here.
	 */
	Map<String,JSONObject> realData;
    /**
     * mapAlarm maps a record's F to its H alarm text, mapPlate maps vehicle A to plate C, and
     * mapVehid is the reverse, plate C to A, used when a push notice names a plate.
     */
    Map<String, String> mapAlarm,mapPlate,mapVehid;
    /**
     * Maps a record's F to "alarm,gps,acc", three digits cut from the G state value;
     * addStatusAlarm copies these strings into the vehicle objects.
     */
    public static Map<String,String> mapStatus;
    /**
     * Maps vehicle A to device type D; the low-power check and the control button both look
     * entries up here.
     */
    public static Map<String, String> mapType;
    Map<String,String> mapStateTime;
    private ImageView ivStreet,ivExit,ivLoading, ivLocation, ivSearch, ivClose, ivSwitchLeft, ivSwitchRight,ivpushspot;
    private LinearLayout layoutLeft, layoutSearch, layoutRight,layoutTab,linear_video,linear_control,linear_alarmrecord;
    private ImageView ivMapType, ivTraffic;
    private TextView tvAll, tvOnline, tvOffline, tvAlarm;
    private TextView[] tvTabs;
    private List<Fragment> listFragments;
    private EmuGroupFragment allFragment;
    private GroupFragment onlineFragment, offlineFragment, alarmFragment;
    private ViewPager viewPager;
    private FragmentAdapter adapter;
    private PopupWindow window;
    private JSONArray arrayVehicle;
    public static JSONArray arrayEmu, arrayFragment;
    /**
     * Four lists indexed 0 all, 1 online, 2 offline, 3 alarm; the same indexes are used by
     * switchIndex, pagerIndex, the tabs and switchType.
     */
    private JSONArray[] arrayFragments;
    /**
     * Index of the tab shown in the vehicle popup, updated from onPageSelected; the arrow buttons
     * and list selections work within this tab's list.
     */
    public int pagerIndex = 0;
    boolean isVehicleMarker = false;
    boolean isShowInfoWindow = false;
    public static boolean isNoicePause=true;

    private int[] displayPx;//屏幕信息
    /**
     * One cursor per entry of arrayFragments, so each tab remembers where the left and right
     * arrows last stopped.
     */
    private int[] switchIndex;//车辆切换下标

    /**
     * True while the vehicle list popup is meant to be on screen; show and show2 set it, and the
     * popup's dismiss listener clears it.
     */
    public boolean isShowing = false;
    /**
     * Becomes true after the first type-1 data round; the search, video, street view, control,
     * alarm and low-power buttons wait for it.
     */
    private boolean dataReturn = false;
    /**
     * Cleared when the vehicle list comes back empty; the search button then says the account has
     * no vehicles instead of asking the user to wait.
     */
    private boolean noData = true;
    
    private TextView tvInfoTitle, tvInfoLocation, tvLead, tvPath, tvDetail;
    private BitmapDescriptor carAlarm, carOnline, carOffline, carParking, peoplePostion;
    MarkerOptions options = null;
    Marker marker = null;
    Marker people = null;
    private LatLng peolatLng;
    private boolean isForeground = true;
    /**
     * Holds the selected vehicle's A value; switchMarker resets it to the shown record's F value,
     * and every info-window and button action reads it.
     */
    private String currentPlate;//当前选中车辆的ID
    /**
     * Rebuilt on every vehicle list from the vehicles whose device type is one of the
     * video-capable types.
     */
    public static List<Map<String, String>> videosList = new ArrayList<Map<String, String>>();

    private boolean emuData=false;

    /**
     * Set to the requested id on every switchMarker call, whether or not a position exists for it.
     */
    public static String CarID;
    /* 定位的相关属性*/
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Read from the launching intent; after the first type-1 round the plate in noticePlate is
     * shown once and this flag is cleared.
     */
    private boolean fromNotice=false;
    private String noticePlate="";

	/**
	 * Retry counter shared by both failure paths of login and never reset, so ErrorCode-0 replies
	 * and request errors add up together.
	 */
	private int times = 0;

	private LinearLayout linear_lowpower;
	private View view_video_border;
    
	/**
	 * Becomes true once initPopuWidget has built the popup; type-1 rounds only push lists into the
	 * fragments after that.
	 */
	private boolean initial = false;

    private VehicleService vehicleService;

    /**
     * Assigning the static context here makes it usable before onCreate runs.
     */
    public CompanyMonitorActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// From API 19 the status and navigation bars are made translucent so the map can draw
		// behind them.
		if (Build.VERSION.SDK_INT >= 19) {
			// 设置 Window 为透明
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
        setContentView(R.layout.activity_monitor_ev);
        // Must come before initBitmap, because fitMarker scales marker icons by the screen width
        // stored in displayPx here.
        initWidget();

		// The launching intent must carry extras; isNoticeClick and plate are read from them
		// unconditionally.
		fromNotice = getIntent().getExtras().getBoolean("isNoticeClick");
		noticePlate = getIntent().getExtras().getString("plate");

        initBitmap();

        // Binds map listeners and, without auto-login, the services; it then lets requestInvite
        // and requestLogin run, which both return at once unless auto-login is on.
        initData(savedInstanceState);
        requestInvite("CD22");
        requestLogin();
        // Registers for push only when auto-login is off; with auto-login, a successful login
        // registers instead.
        getRegisterJpush();
    }

	private void initWidget() {

    	ivStreet = (ImageView) this.findViewById(R.id.activity_monitor_img_street);

        ivExit = (ImageView) this.findViewById(R.id.activity_monitor_imageview_setting);
        // The spinner is hidden, given a rotate animation and shown again; the vehicle list and
        // data callbacks hide it once data arrives or the account turns out empty.
        ivLoading = (ImageView) this.findViewById(R.id.activity_monitor_imageview_loading);
	        ivLoading.setVisibility(View.GONE);
	        ivLoading.setAnimation(new CommonUtil().getRotateAnimation(context));
	        ivLoading.animate();
	        ivLoading.setVisibility(View.VISIBLE);
        mapView = (MapView) this.findViewById(R.id.activity_monitor_mapview);
        layoutLeft = (LinearLayout) this.findViewById(R.id.activity_monitor_layout_left);
        ivLocation = (ImageView) this.findViewById(R.id.activity_monitor_imageview_location);
        layoutSearch = (LinearLayout) this.findViewById(R.id.activity_monitor_layout_search);
        etSearch = (EditText) this.findViewById(R.id.activity_monitor_edittext_search);
        ivClose = (ImageView) this.findViewById(R.id.activity_monitor_imageview_close);
        layoutRight = (LinearLayout) this.findViewById(R.id.activity_monitor_layout_right);
        ivSearch = (ImageView) this.findViewById(R.id.activity_monitor_imageview_search);
        ivMapType = (ImageView) this.findViewById(R.id.activity_monitor_imageview_maptype);
        ivTraffic = (ImageView) this.findViewById(R.id.activity_monitor_imageview_traffic);
        ivSwitchLeft = (ImageView) this.findViewById(R.id.activity_monitor_imageview_left);
        ivSwitchRight = (ImageView) this.findViewById(R.id.activity_monitor_imageview_right);
        linear_control = (LinearLayout) findViewById(R.id.activity_monitor_linear_control);
        linear_lowpower = (LinearLayout) findViewById(R.id.activity_monitor_linear_lowpower);
        linear_alarmrecord = (LinearLayout) findViewById(R.id.activity_monitor_linear_alarmrecord);
        view_video_border = findViewById(R.id.activity_monitor_video_border_v);
        linear_video = (LinearLayout) findViewById(R.id.activity_monitor_linear_video);
        ivpushspot = (ImageView) findViewById(R.id.activity_monitor_ivpushspot);
        linear_control.setOnClickListener(this);
        linear_lowpower.setOnClickListener(this);
        linear_alarmrecord.setOnClickListener(this);
        linear_video.setOnClickListener(this);
        // Index 0 of the result is used for widths and index 1 for heights throughout the layout
        // sizing below.
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(CompanyMonitorActivity.this);
    }

    /* 初始化车辆图标 */
    private void initBitmap() {
        // When the trimmed app name equals the given text, one scaled car bitmap serves all four
        // vehicle states, so the marker icon no longer shows the state.
        if (!getResources().getString(R.string.app_name).trim().equals("演示车务")) {
            carParking = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_carpark)));
            carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caronline)));
            carOffline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caroffline)));
            carAlarm = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caralarm)));
        } else {
            // 所有状态共用同一个车辆图标
            Bitmap carBitmap = fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_fqw_car));
            carParking = BitmapDescriptorFactory.fromBitmap(carBitmap);
            carOnline = BitmapDescriptorFactory.fromBitmap(carBitmap);
            carOffline = BitmapDescriptorFactory.fromBitmap(carBitmap);
            carAlarm = BitmapDescriptorFactory.fromBitmap(carBitmap);
        }
        // The person icon is loaded at its resource size, unlike the car icons, which fitMarker
        // scales to the screen.
        peoplePostion = BitmapDescriptorFactory.fromResource(R.mipmap.ic_lc_people);
    }


    /**
     * One intent is reused for every broadcast; switchMarker overwrites its three extras before
     * each send.
     */
    private Intent carinfoIntent = new Intent("com.galravio.update_carinfo_broadcast_action");

    private void initData(Bundle savedInstanceState) {
        // Four cursors, one per tab in arrayFragments.
        switchIndex = new int[4];
        
        ivExit.setOnClickListener(this);
        // The MapView needs its lifecycle forwarded; onResume, onPause, onSaveInstanceState and
        // onDestroy below pass on the matching calls.
        mapView.onCreate(savedInstanceState);//保存地图当前的状态
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerClickListener(this);

        uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);//设置默认安放比例尺控件
        uiSettings.setTiltGesturesEnabled(true);//设置其他方向为可俯视状态
        uiSettings.setRotateGesturesEnabled(false);//禁止地图的旋转手势
        uiSettings.setZoomControlsEnabled(false);//禁止地图缩放控件

        LayoutParams layLeftopt = (LayoutParams) layoutLeft.getLayoutParams();
        // Sizes scale with screen width; for a 1080 px wide screen the left panel is 216 px and
        // each square button 180 px.
        layLeftopt.width = displayPx[0] / 5;
        layLeftopt.height = LayoutParams.MATCH_PARENT;
        layoutLeft.setLayoutParams(layLeftopt);

        LinearLayout.LayoutParams layLopt = (LinearLayout.LayoutParams) ivLocation.getLayoutParams();
        layLopt.width = displayPx[0] / 6;
        layLopt.height = displayPx[0] / 6;
        ivLocation.setLayoutParams(layLopt);

        ivLocation.setOnClickListener(this);
        LayoutParams layopt = (LayoutParams) layoutSearch.getLayoutParams();
        // Integer division comes first: 1080 / 10 * 8 gives an 864 px wide search bar and 1080 / 8
        // gives a 135 px height.
        layopt.width = displayPx[0] / 10 * 8;
        layopt.height = displayPx[0] / 8;//根据layoutSearch的宽度定义高度
        layoutSearch.setLayoutParams(layopt);
        layoutSearch.setOnClickListener(this);
        ivSwitchLeft.setOnClickListener(this);
        ivSwitchRight.setOnClickListener(this);
        etSearch.setOnClickListener(this);
        // For a 1920 px tall area the hint size is 1920 / 8 / 6 = 40 px; while text is typed it
        // grows to 1920 / 8 / 5 = 48 px.
        etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 6);//屏幕高度的1/8除以6
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the search over the current arrayFragment, so results reflect
                // the latest data round rather than the text alone.
                String content = etSearch.getText().toString();
                if (content.length() > 0) {
                    etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 5);
                    arraySelect = new JSONArray();
                    if (arrayFragment != null) {
                        for (int i = 0; i < arrayFragment.length(); i++) {
                            JSONObject obj = arrayFragment.optJSONObject(i);
                            String vehicleplate = obj.optString("C");
                            String simId = obj.optString("F");
                            String vehicle = obj.optString("B");
                            // A vehicle matches when its C, F or B field contains the typed text
                            // as a case-sensitive substring; matches keep their list order.
                            if (vehicleplate.contains(content) || simId.contains(content) || vehicle.contains(content)) {
                                arraySelect.put(obj);
                            }
                        }
                    }
                    // Closes whichever popup is open before the result popup is shown, so the list
                    // and the results never overlap.
                    popuDismiss();
                    if (selectwindow == null) {
                        initPopuSelct();
                    } else {
                        selectwindow.showAsDropDown(layoutSearch);
                    }
                    // selectShow sizes the result popup and shows it below the search bar, also on
                    // the first run where initPopuSelct only builds it.
                    selectShow(arraySelect);
                } else {
                    etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 6);
                    // Clearing the text returns to the full lists, closes the result popup and
                    // hides the keyboard.
                    show(arrayEmu,arrayFragment);
                    popuDismiss();
                    CommonUtil.hiddenKeyboard(CompanyMonitorActivity.this, false, etSearch);
                }
            }
        });

        ivClose.setOnClickListener(this);

        LayoutParams layRopt = (LayoutParams) layoutRight.getLayoutParams();
        layRopt.width = (displayPx[0] / 5);
        layRopt.height = LayoutParams.WRAP_CONTENT;
        layoutRight.setLayoutParams(layRopt);

        ivSearch.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParamTypeOpt = (LinearLayout.LayoutParams) ivMapType.getLayoutParams();//获取当前控件的布局
        layoutParamTypeOpt.width = displayPx[0] / 6;
        layoutParamTypeOpt.height = displayPx[0] / 6;
        ivMapType.setLayoutParams(layoutParamTypeOpt);
        ivMapType.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParamTrafficOpt = (LinearLayout.LayoutParams) ivTraffic.getLayoutParams();//获取当前控件的布局
        layoutParamTrafficOpt.width = displayPx[0] / 6;
        layoutParamTrafficOpt.height = displayPx[0] / 6;
        ivTraffic.setLayoutParams(layoutParamTrafficOpt);
        ivTraffic.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParamStreetOpt = (LinearLayout.LayoutParams) ivStreet.getLayoutParams();//获取当前控件的布局
        layoutParamStreetOpt.width = displayPx[0] / 6;
        layoutParamStreetOpt.height = displayPx[0] / 6;
        ivStreet.setLayoutParams(layoutParamStreetOpt);
        ivStreet.setOnClickListener(this);

        /*开启服务*/
        if(
                !(boolean)CommonUtil.getPreference("cAutoLogin",Boolean.class)
          ){
            // Binds both services directly when auto-login is off; with auto-login, login binds
            // them after a successful reply. The returned flags tell onDestroy which bindings to
            // undo.
            Intent intentMonitorA799 = new Intent(context,VehicleService.class);
            isBindVehicleService = context.bindService(intentMonitorA799, vehicleConnection, Context.BIND_AUTO_CREATE);
            Intent intentMonitorA799Data = new Intent(context,DataService.class);
            isBindDataService = context.bindService(intentMonitorA799Data, dataConnection, Context.BIND_AUTO_CREATE);
        }
        
    }

    public static DataService dataService;
    /**
     * Called when a vehicle is picked from the tabbed list or from the search results; it makes
     * that vehicle current, syncs the arrow cursor and shows its marker with popups closed.
     */
    private SelectReslut selectReslut = new SelectReslut() {
        @Override
        public void result(String content, int status) {
            // Status 1 hides the left and right arrows; any other status shows them.
            if (status == 1) {
                ivSwitchLeft.setVisibility(View.INVISIBLE);
                ivSwitchRight.setVisibility(View.INVISIBLE);
            } else {
                ivSwitchLeft.setVisibility(View.VISIBLE);
                ivSwitchRight.setVisibility(View.VISIBLE);
            }
            currentPlate = content;
            // Moves the current tab's cursor to the picked vehicle first, so a later arrow tap
            // steps from it and not from the old position.
            switchSubscript(content);
            switchMarker(content, true);
            CommonUtil.hiddenKeyboard(CompanyMonitorActivity.this, false, etSearch);
        }

        @Override
        public void result(String s, String s1, int status) {
        }
    };

    /**
     * Given to the search result adapter in selectShow; it closes the popup and shows the marker,
     * and switchMarker updates currentPlate when the vehicle has a position.
     */
    private SelectReslut selectPopu = new SelectReslut() {
        @Override
        public void result(String content, int status) {
            if (status == 1) {
                ivSwitchLeft.setVisibility(View.INVISIBLE);
                ivSwitchRight.setVisibility(View.INVISIBLE);
            } else {
                ivSwitchLeft.setVisibility(View.VISIBLE);
                ivSwitchRight.setVisibility(View.VISIBLE);
            }
            popuDismiss();
            switchMarker(content, true);
            CommonUtil.hiddenKeyboard(CompanyMonitorActivity.this, false, etSearch);
        }
        @Override
        public void result(String s, String s1, int status) {
        }
    };

    /**
     * When connected, the vehicle service gets this activity's vehicle and emu callbacks; both
     * callbacks touch views, so they are expected on the main thread.
     */
    private ServiceConnection vehicleConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            vehicleService = null;
            LogUtil.v("----绑定服务已断开");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            vehicleService = ((VehicleService.VehicleBinder)service).getService();
            vehicleService.setRespondListener(vehicleResult,emuResult);
            LogUtil.v("----服务已绑定");
        }
    };
    /**
     * Stores the bound data service in a static field; vehicleResult later hands it dataResult
     * once the vehicle list is known.
     */
    private ServiceConnection dataConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            dataService = null;
            LogUtil.v("----MonitorActivity绑定服务已断开");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dataService = ((DataService.DataBinder)service).getService();
            LogUtil.v("----MonitorActivity服务已绑定");
        }
    };

    /**
     * Ensures dataResult is registered with the data service only once, however many vehicle lists
     * arrive.
     */
    private boolean isRequestData = false;

    /**
     * Receives the vehicle list; an empty list stops both services, while a non-empty one builds
     * the id, plate and type maps and the video list.
     */
    VehicleResult vehicleResult = new VehicleResult() {
        @Override
        public void content(int type, JSONArray content) {
            LogUtil.i("----vehicle-->"+content.length());
            arrayVehicle = content;
            // An empty list ends loading: both services are stopped, the spinner hidden and noData
            // cleared so the search button reports no vehicles.
            if(arrayVehicle != null && arrayVehicle.length() <= 0){
                stopService(new Intent(context,VehicleService.class));
                stopService(new Intent(context,DataService.class));
                ivLoading.clearAnimation();
                ivLoading.setVisibility(View.GONE);
                noData = false;
                ToastUtil.showShort("该账号没有车辆");
            }else{
                if (mapPlate == null) {
                    mapPlate = new HashMap<String, String>();
                }
                if (mapVehid == null) {
                    mapVehid = new HashMap<String, String>();
                }
                if (mapType == null) {
                    mapType = new HashMap<String, String>();
                }
                if (VehInfo == null) {
                    VehInfo = new HashMap<String, JSONObject>();
                }

                try {
                    // The first vehicle in the list becomes the default selection; if it lacks A,
                    // getString throws and the catch below skips the map building.
                    currentPlate = arrayVehicle.getJSONObject(0).getString("A");
                    videosList.clear();
                    for (int i = 0; i < arrayVehicle.length(); i++) {
                        JSONObject obj = arrayVehicle.optJSONObject(i);
                        mapPlate.put(obj.optString("A"), obj.optString("C"));
                        mapVehid.put(obj.optString("C"), obj.optString("A"));
                        mapType.put(obj.optString("A"), obj.optString("D"));
                        VehInfo.put(obj.optString("A"), obj);
                        String DeviceType = obj.optString("D").trim();
                        // Only these eight device types, compared after trimming, are added to
                        // videosList with their camera count from G.
                        if (
                                DeviceType.equals("GPRS_EVDO") ||
                                        DeviceType.equals("GPRS_EVDO1") ||
                                        DeviceType.equals("GPRS_WIFI") ||
                                        DeviceType.equals("GPRS_WIFI1") ||
                                        DeviceType.equals("GPRS_DVR") ||
                                        DeviceType.equals("GPRS_DVR1") ||
                                        DeviceType.equals("GPRS_WCDMA") ||
                                        DeviceType.equals("GPRS_WCDMA1")
                                ) {

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("CarID", obj.optString("A"));
                            map.put("CarPlate", obj.optString("C"));
                            map.put("DeviceNO", obj.optString("F"));
                            map.put("DeviceType", obj.optString("D"));
                            map.put("SimID", obj.optString("F"));
                            map.put("CameraNum", obj.optString("G"));
                            videosList.add(map);
                        }
                    }
                    // Real-time data is requested only after the vehicle maps exist, since
                    // dataResult reads mapType and mapPlate; if the data service is not bound yet,
                    // nothing is registered here.
                    if ((dataService != null)&&(!isRequestData)) {
                        isRequestData = true;
                        dataService.setRespondListener(dataResult);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Type 0 shows a dialog that cannot be cancelled and leads back to LoginActivity; any other
     * type stores the list and sets emuData, which the buttons wait for.
     */
    EmuResult emuResult = new EmuResult() {
        @Override
        public void content(int type, JSONArray content) {
            if (type == 0) {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("提示").setMessage("该账号没有车辆")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(context, LoginActivity.class);
                                startActivity(intent);
                                CompanyMonitorActivity.this.showBackwardAnim();
                                ((Activity) context).finish();
                            }
                        }).create();
                dialog.setCancelable(false);
                dialog.show();
            } else {
                arrayEmu = content;
                emuData = true;
            }
        }
    };

    /**
     * Type 1 closes a round by building the tab lists from the vehicle list; every other type,
     * type 10 included, is read as a batch of real-time records that update the maps.
     */
    DataResult dataResult = new DataResult() {
        @Override
        public void content(int type, JSONArray content) {
        	
        	// Type 10 also hides the red dot on the alarm record button, then falls through to the
        	// record handling below.
        	if (type==10) {
        		ivpushspot.setVisibility(View.GONE);
			}

            if (type == 1) {
            	ivLoading.clearAnimation();
                ivLoading.setVisibility(View.GONE);
                if(mapStatus != null&&mapStatus.size()>0){
                    // The vehicle objects are changed in place, so arrayVehicle and arrayFragment
                    // end up as the same array with Status, Alarm and Time added.
                    arrayFragment = addStatusAlarm(arrayVehicle);
                    Object obj = ivLocation.getTag();
                    // On the first round no tag and no marker exist, so the tag becomes "Peo" and
                    // the default vehicle is drawn on the map.
                    if (obj == null && marker==null) {
                        ivLocation.setTag("Peo");
                        switchMarker(currentPlate, false);
                    } else {
                        // A vehicle picked from the list before this round leaves the marker set
                        // with no tag yet; that counts as showing the vehicle.
                        if (obj == null || obj.equals("Peo")) {
                            ivLocation.setTag("Peo");
                            switchMarker(currentPlate, false);
                        } else if (obj.equals("Veh")) {
                            // While the person is shown, only the person marker moves to the last
                            // known location; the vehicle marker is not redrawn.
                            if (mkPeople != null) {
                                ivLocation.setTag("Veh");
                                mkPeople.setPosition(peolatLng);
                            }
                        }
                    }
                }else{
                    // With no status data yet, the raw vehicle list is used, so every vehicle
                    // lands in the offline tab and none in the alarm tab.
                    arrayFragment = arrayVehicle;
                }

                // Rebuilt from scratch each round, so a vehicle moves between tabs as soon as its
                // status digits change.
                JSONArray arrayAll = new JSONArray();
                JSONArray arrayOnline = new JSONArray();
                JSONArray arrayOffline = new JSONArray();
                JSONArray arrayAlarm = new JSONArray();
                for (int i = 0; i < arrayFragment.length(); i++) {
                    JSONObject obj = arrayFragment.optJSONObject(i);
                    arrayAll.put(obj);
                    //GPS信号
					if (obj.has("Status")) {
						// Status is "alarm,gps,acc"; "1,1,0" puts a vehicle into online and also
						// into alarm, while "0,0,1" puts it into offline only.
						String[] status = obj.optString("Status").split(",");
						if (status[1].equals("1")) {
							arrayOnline.put(obj);
						} else {
							arrayOffline.put(obj);
						}
					}else{
						// A vehicle with no status yet counts as offline.
						arrayOffline.put(obj);
					}
                    //告警
					if(obj.has("Status")){
						String[] aAlarm = obj.optString("Status").split(",");
						if (aAlarm[0].equals("1")) {
							arrayAlarm.put(obj);
						}
					}
                }
                // The arrow cursors in switchIndex are kept, so after a round they may point at a
                // different vehicle if the lists changed length.
                arrayFragments = new JSONArray[]{arrayAll, arrayOnline, arrayOffline, arrayAlarm};
                // The fragments are refreshed only when the popup was built and is showing;
                // otherwise the next search tap passes the new lists.
                if (arrayFragment != null && isShowing && initial) {
                    show2(arrayEmu, arrayFragment);
                }
                dataReturn = true;
                ivExit.setVisibility(View.VISIBLE);

                // A notice that opened this screen is shown once, after the first round, when the
                // plate-to-id map is filled.
                if (fromNotice) {
					getPushNotice(noticePlate);
					fromNotice = false;
				}
            } else {

                // Maps are created on first use and kept across rounds, so vehicles missing from a
                // batch keep their last values.
                if(mapStatus == null){mapStatus = new HashMap<String,String>();}
                if(mapAlarm == null){mapAlarm = new HashMap<String,String>();}
				if(realData == null){realData = new HashMap<>();}
				if (mapStateTime == null) {
					mapStateTime = new HashMap<>();
				}
				if (mapLowpower == null) {
					mapLowpower = new HashMap<String, String>();
				}
                for (int loop = 0; loop < content.length(); loop++) {
                    JSONObject obj = content.optJSONObject(loop);
					realData.put(obj.optString("F"),obj);
                    // G is read as a decimal number and split into hex digits; G = 273 (0x111)
                    // gives "1,1,1" and G = 16 (0x10) gives "0,1,0".
                    int topState = Integer.parseInt("" + obj.opt("G"), 10);
                    String stateStr = ((topState & 0xf00) >> 8 ) + "," + ((topState & 0xf0) >> 4) + "," + ((topState & 0xf));//alarm,gps,acc就设备回传信息
                    mapStatus.put(obj.optString("F"), stateStr);

					String aAlarm = obj.optString("H");//报警
					// An alarm list of "[]" means no alarms: it is not stored, and an earlier entry is
					// removed. This keeps mapAlarm limited to vehicles that actually have alarm text.
					if(!aAlarm.equals("[]")){
						mapAlarm.put(obj.opt("F")+"",aAlarm);
					} else {
						mapAlarm.remove(obj.opt("F")+"");
					}

					if (obj.has("I")) {
						mapStateTime.put(obj.opt("F")+"",obj.opt("I")+"");//油电状态
					}

					if(obj.has("K")){
						if(!TextUtils.isEmpty(obj.optString("K"))){//低电量
							// The low-power check applies only to device types containing "A5" or
							// "Acar", but not "A5E". Charge values of 30% or less are recorded as
							// "plate*alarm,gps,acc*charge" for the low-power screen, and higher
							// values remove the vehicle from it. mapType must
							// already hold this id, or get() returns null and the call fails.
							if(mapType.get(obj.optString("F")).contains("A5") || mapType.get(obj.optString("F")).contains("Acar")){
								if (!mapType.get(obj.optString("F")).contains("A5E")) {
									// The percent sign is stripped before parsing, so "25%"
									// becomes 25, which is at most 30 and records the vehicle as
									// low on power.
									int power = Integer.parseInt(obj.optString("K").replace("%",""));
									if (power<=30) {
										mapLowpower.put(obj.opt("F")+"",mapPlate.get(obj.optString("F"))+"*"+stateStr+"*"+obj.optString("K"));
									} else {
										mapLowpower.remove(obj.opt("F")+"");
									}
								}
							}
						}
					}

                }

            }
        }
    };

    /**
     * Person marker added when the location button switches to the person; switchMarker's
     * aMap.clear removes it from the map.
     */
    private Marker mkPeople;// 人标
    
    /**
     * 如果设备具有实体后退键，用户点击后退按钮后得到回调
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 设备具有后退键，且用户按下的是后退键
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // 弹出退出应用提示框
            new AlertDialog.Builder(context).setTitle("提示")
                    .setMessage("确定退出程序吗?")
                    .setPositiveButton("切换账号", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Switching accounts opens the login screen and finishes this one; the
                            // services are then stopped by onDestroy.
                            Intent intent = new Intent();
                            intent.setClass(context, LoginActivity.class);
                            startActivity(intent);
                            // The track notes kept by PathActivity are emptied so the next account
                            // starts without them.
                            if (PathActivity.listNotes != null && PathActivity.listNotes.size() > 0) {
                                PathActivity.listNotes.clear();
                            }
                            ((Activity) context).finish();
                        }
                    })
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                            // Exiting stops both services right after finishing; onDestroy stops
                            // them again.
                            stopService(new Intent(context,DataService.class));
                            stopService(new Intent(context,VehicleService.class));
                        }
                    }).create().show();

            // The back key shows the dialog and returns false without calling super, so the
            // dialog's buttons decide what happens.
            return false;

        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag read elsewhere: true while this screen is in the foreground, false after
        // onPause.
        isNoicePause = true;
        isForeground = true;
        mapView.onResume();
        // A new location client is created on every resume; onPause destroys it.
        initLocations();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isNoicePause = false;
        isForeground = false;
        mapView.onPause();
        // The location client is destroyed when the screen leaves the foreground, and onResume
        // builds a new one, so no fixes arrive in the background.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /* 初始化定位设置 */
    private void initLocations() {
        // High-accuracy mode; every fix is delivered to onLocationChanged, which keeps the latest
        // usable position in peolatLng.
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听  
        locationClient.setLocationListener(this);
        // 设置定位参数  
        locationClient.setLocationOption(locationOption);
        // 启动定位  
        locationClient.startLocation();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map saves its own state so mapView.onCreate can restore it from the same bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the map, location client and service bindings, then nulls the static fields
        // so no stale data outlives this screen.
        mapView.onDestroy();
        // 销毁定位客户端  
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        // Only bindings that bindService reported as successful are undone.
        if(isBindDataService){
            context.unbindService(dataConnection);
        }
        if(isBindVehicleService){
            context.unbindService(vehicleConnection);
        }
        stopService(new Intent(context,DataService.class));
        stopService(new Intent(context,VehicleService.class));
        LogUtil.i("-Monitor--onDestroy");

        context = null;
        mapLowpower=null;
        mapType=null;
        arrayEmu=null;
        mapStatus=null;
        arrayVehicle=null;
        arrayFragment=null;
    }

    @Override
    public void onClick(View v) {
        // All taps come here by view id, including the popup tabs and the info-window texts that
        // getInfoWindow wires to this listener.
        switch (v.getId()) {
            //下标切换
            case R.id.activity_monitor_imageview_right:
                // Right steps forward and left back through the list of the current tab, wrapping
                // at both ends.
                switchMarker(1);
                break;
            case R.id.activity_monitor_imageview_left:
                switchMarker(-1);
                break;
            //定位
            case R.id.activity_monitor_imageview_location: {
                // The tag says what the next tap shows: null means no data yet, "Veh" means go
                // back to the vehicle, "Peo" means switch to the user's position.
                Object obj = ivLocation.getTag();
                LatLng latlng = null;
                if (obj == null) {
                    ToastUtil.showShort("正在获取数据,请稍后");
                } else {
                    if (obj.equals("Veh")) {
                        // Returning to the vehicle needs a real-time record for it; otherwise a
                        // toast names the plate and says there is no position.
                        if(realData.get(currentPlate)!=null){
                            switchMarker(currentPlate, false);
                            ivLocation.setTag("Peo");
                        }else{
                            ToastUtil.showShort(mapPlate.get(currentPlate) + "\n无位置信息");
                        }
                    } else if (obj.equals("Peo")) {
                        if (peolatLng != null) {
                        	// Clearing the map removes the vehicle marker before the person marker
                        	// is added, so only one of the two is on screen.
                        	aMap.clear();
					        latlng = peolatLng;
					        ivLocation.setImageResource(R.mipmap.lc_car);
		                    ToastUtil.showShort("正在切换人的位置");
					        options = new MarkerOptions();
					        options.anchor(0.5f, 0.5f);
					        mkPeople = aMap.addMarker(options);
					        mkPeople.setIcon(peoplePostion);
					        mkPeople.setPosition(latlng);
	                        ivLocation.setTag("Veh");
                        }else{
                            ToastUtil.showShort("正在获取您的位置");
                        }
                    }
                }
                // Only the person branch sets latlng; the vehicle branch moves the camera inside
                // switchMarker.
                if (latlng != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng), 500, null);
                }
                break;
            }
            case R.id.activity_monitor_imageview_maptype:
                // Toggles only between satellite and normal; any other map type is left unchanged.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {//卫星地图为普通地图
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("正在切换为普通地图");
                } else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {//普通地图为卫星地图
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("正在切换为卫星地图");
                }
                break;
            case R.id.activity_monitor_imageview_traffic:
                // The traffic icon follows the layer state, ic_traffic_1 when on and ic_traffic_0
                // when off.
                if (!aMap.isTrafficEnabled()) {//关闭状态
                    aMap.setTrafficEnabled(true);
                    ivTraffic.setImageResource(R.mipmap.ic_traffic_1);
                    ToastUtil.showShort("正在打开路况");
                } else {//开启状态
                    aMap.setTrafficEnabled(false);
                    ivTraffic.setImageResource(R.mipmap.ic_traffic_0);
                    ToastUtil.showShort("正在关闭路况");
                }
                break;
            case R.id.activity_monitor_imageview_setting:
                // Same two choices as the back key: switch account, or finish and stop both
                // services.
                new AlertDialog.Builder(context)
                        .setTitle("提示").setMessage("确定退出程序吗?")
                        .setPositiveButton("切换账号", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(context, LoginActivity.class);
                                startActivity(intent);
                                if (PathActivity.listNotes != null && PathActivity.listNotes.size() > 0) {
                                    PathActivity.listNotes.clear();
                                }
                                ((Activity) context).finish();
                            }
                        })
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) context).finish();
                                stopService(new Intent(context,DataService.class));
                                stopService(new Intent(context,VehicleService.class));
                            }
                        }).create().show();

                break;
            case R.id.activity_monitor_edittext_search:
                // Expects the vehicle list popup to exist, which happens once the search button
                // has opened it.
                window.dismiss();
                etSearch.setFocusable(true);
                etSearch.setFocusableInTouchMode(true);
                etSearch.requestFocus();
                break;
            case R.id.activity_monitor_imageview_search:
                // Search needs both the first data round and the emu list; before that the toast
                // tells the user to wait or that the account has no vehicles.
                if ((dataReturn&&emuData)) {
                    layoutSearch.setVisibility(View.VISIBLE);
                    ivSearch.setVisibility(View.INVISIBLE);
                    String cont = etSearch.getText().toString().trim();
                    // With text already in the box, the results from the last text change are
                    // shown again rather than searched anew.
                    if (cont.length() > 0) {
                        popuDismiss();
                        if (selectwindow == null) {
                            initPopuSelct();
                        } else {
                            selectwindow.showAsDropDown(layoutSearch);
                        }
                        selectShow(arraySelect);
                    } else {
                        popuDismiss();
                        // The first tap builds the popup and its fragments; initPopuWidget already
                        // shows it, so only later taps call showAsDropDown here.
                        if (window == null) {
                            initPopuWidget();
                            initPopuData();
                        } else {
                            window.showAsDropDown(layoutSearch);
                        }
                        show(arrayEmu, arrayFragment);
                    }
                } else {
                    if(!noData){
                        ToastUtil.showShort("该账号没有车辆");
                    }else{
                        ToastUtil.showShort("正在获取数据,请稍后");
                    }
                }
                break;
            case R.id.activity_monitor_imageview_close:
                layoutSearch.setVisibility(View.GONE);
                ivSearch.setVisibility(View.VISIBLE);
                popuDismiss();
                break;
            // Tab taps set the highlighted tab and show the first vehicle of that category on the
            // map.
            case R.id.window_vehicle_textview_tab_all:
                setTabSelector(0);
                switchType(0);
                break;
            case R.id.window_vehicle_textview_tab_online:
                setTabSelector(1);
                switchType(1);
                break;
            case R.id.window_vehicle_textview_tab_offline:
                setTabSelector(2);
                switchType(2);
                break;
            case R.id.window_vehicle_textview_tab_alarm:
                setTabSelector(3);
                switchType(3);
                break;
		case R.id.activity_monitor_linear_video:
			if (dataReturn && emuData) {
				// Video details come from the vehicle list entry of the selected vehicle, not from
				// the real-time record.
				JSONObject obj = VehInfo.get(currentPlate);
				Intent intentVideos = new Intent(CompanyMonitorActivity.this,VideosActivity.class);
				intentVideos.putExtra("CarPlate", obj.optString("C"));
				intentVideos.putExtra("SIM", obj.optString("F"));
				intentVideos.putExtra("DevType", obj.optString("D"));
				intentVideos.putExtra("CameraNum", obj.optString("G"));
                startActivity(intentVideos);
				showForwardAnim();
			}else{
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;
		case R.id.activity_monitor_img_street:
			if (dataReturn && emuData) {
				// B and C default to 200, a value no longitude or latitude reaches; if either is
				// still 200 the tap does nothing.
				JSONObject obj = realData.get(currentPlate);
				Log.d("TAG",String.valueOf(obj));
				if (obj != null && obj.length() > 0) {
					double lng = Double.parseDouble(obj.optString("B", "200"));
				    double lat = Double.parseDouble(obj.optString("C", "200"));
				    if(lng!=200&&lat!=200){
						Intent intent = new Intent(CompanyMonitorActivity.this, PanoramaActivity.class);
						intent.putExtra("lon", lng+"");
						intent.putExtra("lat", lat+"");
						intent.putExtra("plate", mapPlate.get(currentPlate));
						startActivity(intent);
				    }
				}else{
					ToastUtil.showShort("没有位置信息");
				}
			}else{
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;
        case R.id.activity_monitor_linear_control:
            // The control screen opens only after the first round and only when a device type is
            // known for the selected vehicle.
            if(dataReturn&&mapType.get(currentPlate)!=null){
                Intent intentControl = new Intent(CompanyMonitorActivity.this,ControlActivity.class);
                intentControl.putExtra("type",mapType.get(currentPlate));
                intentControl.putExtra("title","控制中心");
                startActivity(intentControl);
				showForwardAnim();
            }
            break;
		case R.id.activity_monitor_linear_alarmrecord:
			if (dataReturn&&emuData) {
				// Opening the alarm records clears the red dot that type-10 data rounds also
				// clear.
				ivpushspot.setVisibility(View.GONE);
				Intent intent = new Intent(CompanyMonitorActivity.this,AlarmRecordActivity.class);
				intent.putExtra("vehicle", mapPlate.get(currentPlate));
				intent.putExtra("vehid", currentPlate);
				startActivity(intent);
				CompanyMonitorActivity.this.showForwardAnim();
			}else{
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;
        case R.id.activity_monitor_linear_lowpower:
            if(dataReturn && emuData){
                // The low-power screen receives no extras.
                Intent intent = new Intent(CompanyMonitorActivity.this,LowpowerActivity.class);
                startActivity(intent);
                CompanyMonitorActivity.this.showForwardAnim();
            }else{
                ToastUtil.showShort("正在获取数据,请稍后");
            }
            break;
        //信息窗口：详情
        case R.id.layout_marker_textview_detail: {
            // Detail receives the fixed prefix "1," joined with the stored user id, plus the
            // selected id and plate.
            Intent intentDetail = new Intent();
            intentDetail.setClass(context, DetailInfoActivity.class);
            intentDetail.putExtra("loginTcp", "1," + Resource.EVUid);
            intentDetail.putExtra("vehicleid", currentPlate);
            intentDetail.putExtra("plate", mapPlate.get(currentPlate));
            String ele = realData.get(currentPlate).opt("K") + "";
            if (ele != null && ele.length() > 0) {
                intentDetail.putExtra("ele", ele);
            }
            startActivity(intentDetail);
            break;
        }
        //信息窗口：导航
        case R.id.layout_marker_textview_lead: {
            // Navigation needs both the user's last fix and the vehicle's record; C is read as
            // latitude and B as longitude.
            if (peolatLng == null) {
                ToastUtil.showShort("未获取到当前位置信息");
                return;
            }
            LatLng peoLatLng = new LatLng(peolatLng.latitude, peolatLng.longitude);
            double vehLat = Double.parseDouble(realData.get(currentPlate).opt("C") + "");
            double vehLng = Double.parseDouble(realData.get(currentPlate).opt("B") + "");
            LatLng vehLatLng = new LatLng(vehLat, vehLng);
            Intent intentNavi = new Intent(CompanyMonitorActivity.this, NaviOverviewActivity.class);
            intentNavi.putExtra("peoLatLng", peoLatLng);
            intentNavi.putExtra("vehLatlng", vehLatLng);
            intentNavi.putExtra("naviVehState", realData.get(currentPlate).optString("G"));
            startActivity(intentNavi);
            showForwardAnim();
            break;
        }
        //信息窗口：轨迹
        case R.id.layout_marker_textview_path: {
            // The track screen receives the stored user id and token from Resource with the
            // selected vehicle.
            Intent intentPath = new Intent(context, PathActivity.class);
            intentPath.putExtra("vehicleid", currentPlate);
            intentPath.putExtra("plate", mapPlate.get(currentPlate));
            intentPath.putExtra("uid", Resource.EVUid);
            intentPath.putExtra("token", Resource.EVToken);
            startActivity(intentPath);
            break;
        }
			
        }
    }

    /* 定位 */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // A missing location object is ignored.
        if(amapLocation == null){
            return;
        }

        double lat = amapLocation.getLatitude();
        double lng = amapLocation.getLongitude();
        // A fix with latitude or longitude at or below zero leaves peolatLng unchanged, so the
        // previous position stays in use.
        if (!(lat <= 0 || lng <= 0)) {
            peolatLng = new LatLng(lat, lng);
        }


    }
    
    @Override
    public View getInfoContents(Marker maker) {
        // Inflates the same marker layout as getInfoWindow but fills nothing in.
        LinearLayout layout = new LinearLayout(context);
        return LayoutInflater.from(context).inflate(R.layout.layout_marker_ev, layout, false);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Builds a fresh window each time and rebinds the three action texts to onClick; its
        // content is always for currentPlate, whichever marker asked.
        LinearLayout layout = new LinearLayout(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_marker_ev, layout, false);
        tvInfoTitle = (TextView) view.findViewById(R.id.layout_marker_textview_info);
        tvInfoLocation = (TextView) view.findViewById(R.id.layout_marker_textview_location);
        tvLead = (TextView) view.findViewById(R.id.layout_marker_textview_lead);
        tvLead.setOnClickListener(this);
        tvPath = (TextView) view.findViewById(R.id.layout_marker_textview_path);
        tvPath.setOnClickListener(this);
        tvDetail = (TextView) view.findViewById(R.id.layout_marker_textview_detail);
        tvDetail.setOnClickListener(this);

        // Requires a real-time record for currentPlate, which holds because switchMarker only adds
        // a marker when one exists.
        tvInfoTitle.setText(getVehicleInfo(currentPlate, true));
        JSONObject obj = realData.get(currentPlate);
        // J of 1, 4 and 5 shows GPS, LBS or Wifi; 2 and 3 hide the label; other values leave the
        // layout's default.
        String locationType = obj.optString("J");
        if(locationType.equals("1")){
        	tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("GPS");
        }else if(locationType.equals("2")){
        	tvInfoLocation.setVisibility(View.GONE);
        }else if(locationType.equals("3")){
        	tvInfoLocation.setVisibility(View.GONE);
        }else if(locationType.equals("4")){
        	tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("LBS");
        }else if(locationType.equals("5")){
        	tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("Wifi");
        }
        double lat = Double.parseDouble(obj.optString("C", "200"));
        double lng = Double.parseDouble(obj.optString("B", "200"));
        LatLng latlng = new LatLng(lat, lng);
        // The address is looked up asynchronously and patched into the title when it arrives.
        new GeoCoder(context, latlng, new CoderResult() {
            @Override
            public void address(String address, String adCode) {
                if (address != null) {
                    // The patch is skipped when the user has moved to another vehicle since the
                    // lookup started.
                    if (obj.optString("F").equals(currentPlate)) {
						String allStr = tvInfoTitle.getText().toString();
						// Keeps everything before "地址：" and replaces the "正在获取..." placeholder
						// that getVehicleInfo writes last.
						String firstStr = allStr.substring(0, allStr.indexOf("地址："));
						String value = firstStr + "地址：" + new CommonUtil().lengthDivision(12, address);
						tvInfoTitle.setText(value);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Toggles the info window: a click on an open window closes it and consumes the event,
        // while a click on a closed one opens it and returns false so the map's default handling
        // also runs.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            return true;
        } else {
            marker.showInfoWindow();
            return false;
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        // A map tap hides the search bar, both popups and the keyboard by simulating a tap on the
        // close button.
        mapView.invalidate();
        ivClose.performClick();
        CommonUtil.hiddenKeyboard(CompanyMonitorActivity.this, false, etSearch);
    }

    private org.json.JSONArray arraySelect;
    private ListView lvSelect;
    private TextView tvSelect;
    private ListAdapter selectAdapter;
    private PopupWindow selectwindow;
    public static Map<String,String> mapLowpower;

    /**
     * Moves the current tab's cursor by mode, +1 or -1, and shows the vehicle it lands on.
     */
    private void switchMarker(int mode) {
        int index = pagerIndex;
        if(arrayFragments == null||arrayFragments[index]==null){
            ToastUtil.showShort("正在请求数据,请稍后");
            return;
        }
        
        if (arrayFragments[index].length() == 0) {
            if (index == 0) {
                ToastUtil.showShort("没有车辆");
            } else if (index == 1) {
                ToastUtil.showShort("没有在线车辆");
            } else if (index == 2) {
                ToastUtil.showShort("没有离线车辆");
            } else if (index == 3) {
                ToastUtil.showLong("没有报警车辆");
            }
        } else {

            // Adding the length keeps the sum non-negative before the modulo; with 5 vehicles,
            // cursor 0 and mode -1 give 4, and cursor 4 with mode +1 gives 0.
            switchIndex[index] += mode + arrayFragments[index].length();
            switchIndex[index] %= arrayFragments[index].length();
            JSONObject obj = arrayFragments[index].optJSONObject(switchIndex[index]);
            currentPlate = obj.optString("A");
            switchMarker(obj.optString("A"), false);
        }


    }

    /*修改车辆对应下标*/
    private void switchSubscript(String vehicleid) {

        // Points the current tab's cursor at the given vehicle so later arrow taps start from it.
        int index = pagerIndex;
        if(arrayFragments == null||arrayFragments[index]==null){
            ToastUtil.showShort("正在请求数据,请稍后");
            return;
        }
        if (arrayFragments[index].length() == 0) {
            if (index == 0) {
                ToastUtil.showShort("没有车辆");
            } else if (index == 1) {
                ToastUtil.showShort("没有在线车辆");
            } else if (index == 2) {
                ToastUtil.showShort("没有离线车辆");
            } else if (index == 3) {
                ToastUtil.showShort("没有报警车辆");
            }
        } else {
            // No break: if the id appeared twice, the later position would win; an id not in the
            // tab leaves the cursor unchanged.
            for (int i = 0; i < arrayFragments[index].length(); i++) {
                JSONObject obj = arrayFragments[index].optJSONObject(i);
                String vehID = obj.optString("A");
                if (vehID.equals(vehicleid)) {
                    switchIndex[index] = i;
                }
            }
        }

    }

    /* 为客车添加多个状态参数 */
    private JSONArray addStatusAlarm(JSONArray content) {
        // Copies status, alarm text and state time from the real-time maps into the vehicle
        // objects.
        int loop = 0;
        for (int index = 0; index < content.length(); index++) {
            JSONObject obj = content.optJSONObject(index);
            // Old values are removed first, so a vehicle with no new entry loses its previous
            // Status, Alarm and Time.
            if (obj.has("Alarm"))
                obj.remove("Alarm");
            if (obj.has("Status"))
                obj.remove("Status");
            if (obj.has("Time"))
                obj.remove("Time");
            // Stops once as many vehicles have a status as mapStatus has entries; objects after
            // that point keep their fields from the previous round.
            if (loop == mapStatus.size()) {
                break;
            }
            if (mapStatus != null&&mapStatus.size()>0) {
                // The vehicle list's A value is looked up in maps filled by the records' F value,
                // so both fields carry the same id.
                String sim = obj.optString("A");
                String status = mapStatus.get(sim);
                String aAlarm = null ;
                if (mapAlarm != null) {
					aAlarm= mapAlarm.get(sim);
				}
                String time = null;
                if (mapStateTime != null) {
                	time = mapStateTime.get(sim);
				}
                if (status != null && status.length() > 0) {
                    loop++;
                    try {
                        obj.put("Status", status);
						if (aAlarm != null) {
							obj.put("Alarm", aAlarm);
						}
						if (time != null) {
							obj.put("Time", time);
						}
                        content.put(index, obj);
                    } catch (JSONException e) {
                        LogUtil.e("result", e);
                    }
                }
            }
        }
        return content;
    }

    /*切换不同类型下的车辆*/
    private void switchType(int type) {

        // The lists exist here because the tabs only exist once the popup opened, which waits for
        // the first round.
        if (arrayFragments[type].length() == 0) {
            String typeName = "";
            if (type == 0) {
                typeName = "车辆";
            } else if (type == 1) {
                typeName = "在线车辆";
            } else if (type == 2) {
                typeName = "离线车辆";
            } else if (type == 3) {
                typeName = "报警车辆";
            }
            ToastUtil.showLong("没有" + typeName);
        } else {
            // Shows the first vehicle of the chosen category; the tab's arrow cursor is not reset.
            JSONObject obj = arrayFragments[type].optJSONObject(0);
            currentPlate = obj.optString("A");
            switchMarker(currentPlate, false);
        }

    }
	
	/**
	 * Draws the given vehicle from its real-time record, moves the camera there, broadcasts its
	 * data and, with isDismiss, closes the search UI.
	 */
	private void switchMarker(String vehid, boolean isDismiss) {
        CarID = vehid;
		// Clearing first removes the previous vehicle marker and the person marker, so only the
		// new vehicle remains.
		aMap.clear();
        if ((realData != null) && (realData.size() > 0) && (realData.get(vehid)!=null)) {
            marker = null;

            double lng = realData.get(vehid).optDouble("B");
            double lat = realData.get(vehid).optDouble("C");

            LatLng latlng = new LatLng(lat, lng);
            options = new MarkerOptions();
            options.anchor(0.5f, 0.5f);
            // currentPlate takes the record's F value, the same id the caller passed in.
            currentPlate = realData.get(vehid).optString("F");
            options.visible(true);
            isShowInfoWindow = true;

            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
            
            
            options.visible(true);
            marker = aMap.addMarker(options);
            // The broadcast carries the vehicle position, the last known user position (possibly
            // null) and the raw G state.
            carinfoIntent.putExtra("naviVehLatLng",latlng);
            carinfoIntent.putExtra("naviPeoLatLng",peolatLng);
            carinfoIntent.putExtra("naviVehState",realData.get(vehid).optString("G"));
            //广播当前车辆信息
            sendBroadcast(carinfoIntent);
            // Icon choice by the three digits of G: 17 (0x11) is online, 16 (0x10) parking, 273
            // (0x111) alarm, and 256 (0x100) offline, since without GPS the alarm digit is
            // ignored.
            int state = Integer.parseInt(realData.get(vehid).optString("G"));
            int alarm = (state & 0xf00) >> 8;
            int gps = (state & 0xf0) >> 4;
            int acc = state & 0xf;
            if (gps == 1) {
                if (acc == 1) {
                    if (alarm == 1) {
                        marker.setIcon(carAlarm);
                    } else {
                        marker.setIcon(carOnline);
                    }
                } else {
                    if (alarm == 1) {
                        marker.setIcon(carAlarm);
                    } else {
                        marker.setIcon(carParking);
                    }
                }
            } else {
                marker.setIcon(carOffline);
            }
            marker.setPosition(latlng);
            // The title holds the whole record as JSON text.
            marker.setTitle("" + String.valueOf(realData.get(vehid)));//传递当前车辆信息
            Object obj = realData.get(vehid).opt("E");
            // E is taken as a heading in degrees and turned into the map's rotation; 90 gives 270.
            int angle = Integer.parseInt(obj + "");
            marker.setRotateAngle(360 - angle);
            marker.showInfoWindow();
            // With the vehicle shown, the location button's icon offers the switch to the person.
            ivLocation.setImageResource(R.mipmap.lc_people);
        } else {
            // The "no position" toast appears only when the screen is in the foreground.
            if (isForeground) {
                ToastUtil.showShort(mapPlate.get(vehid) + "\n无位置信息");
            }
        }
        // Used by selections from the lists, so the search bar and any popup close once the
        // vehicle is shown.
        if (isDismiss) {
            ivClose.performClick();
            popuDismiss();
        }
        
    }

    /**
     * Scales a marker icon to a twentieth of the screen width, keeping its aspect ratio.
     */
    private Bitmap fitMarker(BitmapDrawable drawable) {
        Bitmap btresult = drawable.getBitmap();
        int width = btresult.getWidth();
        int height = btresult.getHeight();
        // The screen width is divided by 20 as an integer first; on a 1080 px screen a 108 px icon
        // gets scale 54 / 108 = 0.5.
        float scaleWidth = displayPx[0] / 20 / (float) width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(btresult, 0, 0, width, height, matrix, true);
    }

    /**
     * Builds the info-window text from the real-time record; it must end with the address
     * placeholder that the geocoder callback replaces.
     */
    private String getVehicleInfo(String vehid, boolean isTitle) {
        // Only the alarm digit of G is used here; it decides whether alarm text is added.
        int top = Integer.parseInt("" + realData.get(vehid).opt("G"), 10);
        int alarm = ((top & 0xf00) >> 8);
        String content = "车牌：" + mapPlate.get(vehid);
        content += "\n时间：" + realData.get(vehid).opt("A");
        content += "\n速度：" + realData.get(vehid).opt("D");
        content += "\n方向：" + CommonUtil.getAngleDecribe(realData.get(vehid).opt("E") + "");
		
		if(realData.get(vehid).has("K")){
			String ele = realData.get(vehid).opt("K")+"";
			if(ele != null && ele.length()>0){
				content += "\n电量：" + realData.get(vehid).opt("K");
			}
		}
        
		if (alarm == 1) {
			
			// This runs only when the alarm digit of G is 1. When H was "[]" mapAlarm has no
			// entry for the vehicle, and no alarm text is shown.
			if (mapAlarm.get(vehid) != null) {
				// The brackets are dropped and commas turned into spaces, so "[a,b]" becomes "a b"
				// before CommonUtil.lengthDivision with 14.
				String aAlarm = mapAlarm.get(vehid).replace("[", "").replace(",", " ").replace("]", "");
				content += "\n报警：" + new CommonUtil().lengthDivision(14, aAlarm);
			}
        }
		if (realData.get(vehid).has("I")) {
			String stateTime = realData.get(vehid).optString("I");
			if(!TextUtils.isEmpty(stateTime)){
				content += "\n" + stateTime.substring(0, stateTime.indexOf("[")) + "："+ CommonUtil.getTime(stateTime.substring(stateTime.indexOf("[")+1,stateTime.indexOf(",")));
			}
		}
        // This placeholder must stay last; getInfoWindow cuts the text at "地址：" to insert the
        // address.
        content += "\n地址：正在获取...";
        return content;
    }

    /*显示车辆信息*/
    private void initPopuWidget() {
        // Builds the tabbed vehicle list popup, shows it under the search bar and wires page
        // changes to the tab highlight.
        View viewWindow = LinearLayout.inflate(context, R.layout.window_vehicle_ev, null);
        int with = displayPx[0] / 10 * 8;
        int height = displayPx[1] / 3 * 2;
        // 80% of the screen width and two thirds of its height; on 1080 x 1920 that is 864 x 1280
        // px.
        window = new PopupWindow(viewWindow, with, height);
        window.setOutsideTouchable(true);
        window.setFocusable(false);
        window.setContentView(viewWindow);
        // Dismissal by touch outside or by popuDismiss clears isShowing, so type-1 rounds stop
        // pushing lists into hidden fragments.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                isShowing = false;
            }
        });
        window.showAsDropDown(layoutSearch);
		layoutTab = (LinearLayout) viewWindow.findViewById(R.id.window_vehicle_layout_tab);
		LinearLayout.LayoutParams layTabOpt = (LinearLayout.LayoutParams) layoutTab.getLayoutParams();
		layTabOpt.width = displayPx[0] / 10 * 6;
		// The tab row is 60% of the width and a twentieth of the height, and the tab text half
		// that height; 1920 / 20 / 2 = 48 px.
		layTabOpt.height = displayPx[1] / 20;
		layoutTab.setLayoutParams(layTabOpt);
        tvAll = ((TextView) viewWindow.findViewById(R.id.window_vehicle_textview_tab_all));
        tvAll.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1] / 20 /2);
        tvOnline = ((TextView) viewWindow.findViewById(R.id.window_vehicle_textview_tab_online));
        tvOnline.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1] / 20 /2);
        tvOffline = ((TextView) viewWindow.findViewById(R.id.window_vehicle_textview_tab_offline));
        tvOffline.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1] / 20 /2);
        tvAlarm = ((TextView) viewWindow.findViewById(R.id.window_vehicle_textview_tab_alarm));
        tvAlarm.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1] / 20 /2);
        tvTabs = new TextView[]{
                tvAll, tvOnline, tvOffline, tvAlarm
        };
        viewPager = (ViewPager) viewWindow.findViewById(R.id.window_vehicle_viewpager);

		// Swiping pages keeps the tab highlight and pagerIndex in step, so the arrows and list
		// picks use the visible category.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTabSelector(position);
				pagerIndex = position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
        // Set only after the popup views exist, because show2 relies on the fragments built by
        // initPopuData.
        initial = true;

    }

    /**
     * Creates one list fragment per category and puts them in the pager in the order all, online,
     * offline, alarm.
     */
    private void initPopuData() {
        // 界面数据
        tvAll.setOnClickListener(this);
        tvOnline.setOnClickListener(this);
        tvOffline.setOnClickListener(this);
        tvAlarm.setOnClickListener(this);
        listFragments = new ArrayList<Fragment>();
        allFragment = new EmuGroupFragment();
        // pageType matches the tab index; only the all tab uses EmuGroupFragment, which also
        // receives the emu list.
        allFragment.pageType = 0;
        onlineFragment = new GroupFragment();
        onlineFragment.pageType = 1;
        offlineFragment = new GroupFragment();
        offlineFragment.pageType = 2;
        alarmFragment = new GroupFragment();
        alarmFragment.pageType = 3;
        listFragments.add(allFragment);
        listFragments.add(onlineFragment);
        listFragments.add(offlineFragment);
        listFragments.add(alarmFragment);
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        adapter = new FragmentAdapter(fm, listFragments);
        // A limit of 4 keeps all four fragments alive, so each setList call reaches a fragment
        // that still exists.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        setTabSelector(pagerIndex);
    }

    /**
     * Passes the lists to every fragment; an empty vehicle list leaves the fragments as they were.
     */
    private void show(JSONArray arrayEmu, JSONArray arrayVehicle) {
        isShowing = true;
        if (arrayVehicle == null) {
            arrayVehicle = new JSONArray();
        }
        if(arrayEmu == null){
            arrayEmu=new JSONArray();
        }
        org.json.JSONArray arraySend = arrayVehicle;
        if (arrayVehicle != null && arrayVehicle.length() > 0) {
            allFragment.setList(context, arrayEmu, arraySend, selectReslut);
            onlineFragment.setList(context, arraySend, selectReslut);
            offlineFragment.setList(context, arraySend, selectReslut);
            alarmFragment.setList(context, arraySend, selectReslut);
        }
    }

	/**
	 * Same work as show; called from type-1 rounds while the popup is open.
	 */
	private void show2(JSONArray arrayEmu, JSONArray arrayVehicle) {

		isShowing = true;
		if (arrayVehicle == null) {
			arrayVehicle = new JSONArray();
		}
		if(arrayEmu == null){
			arrayEmu=new JSONArray();
		}
		org.json.JSONArray arraySend = arrayVehicle;
		if (arrayVehicle != null && arrayVehicle.length() > 0) {
			allFragment.setList(context, arrayEmu, arraySend, selectReslut);
			onlineFragment.setList(context, arraySend, selectReslut);
			offlineFragment.setList(context, arraySend, selectReslut);
			alarmFragment.setList(context, arraySend, selectReslut);
		}
	}
	
	/*切换选项卡*/
	private void setTabSelector(int index) {
	    // Moving the pager fires onPageSelected when the page changes, which updates pagerIndex
	    // and calls this method again.
	    viewPager.setCurrentItem(index);
		// The selected tab gets the theme background with white text; all others get a transparent
		// background with theme-coloured text.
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
    


    /**
     * 初始化搜索结果弹窗
     */
    private void initPopuSelct() {
        // Builds the search result popup without showing it; selectShow fills and shows it.
        View viewSelect = LinearLayout.inflate(context, R.layout.window_select, null);
        int popu_w = displayPx[0] / 10 * 8;
        int popu_h = displayPx[1] / 3 * 2;
        selectwindow = new PopupWindow(viewSelect, popu_w, popu_h);
        // 控制是否可以点击，不影响返回键的调用
        selectwindow.setOutsideTouchable(true);
        selectwindow.setFocusable(false);
        selectwindow.setContentView(viewSelect);
        selectwindow.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.bg_trans));

        lvSelect = (ListView) viewSelect.findViewById(R.id.window_select_listview_select);
        lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(selectReslut == null)) {
                    // The search popup passes the vehicle id (A), like the other paths.
                    selectReslut.result(arraySelect.optJSONObject(position).optString("A"), 0);
                }
            }
        });
        tvSelect = (TextView) viewSelect.findViewById(R.id.window_select_textview_select_noresult);

    }

    private void selectShow(org.json.JSONArray results) {
        if (results == null) {
            results = new JSONArray();
        }

        // With no matches only the "no result" text is shown, at wrap-content height.
        if (results == null || results.length() <= 0) {
            selectwindow.setHeight(LayoutParams.WRAP_CONTENT);
            tvSelect.setVisibility(View.VISIBLE);
            lvSelect.setVisibility(View.GONE);
        } else {
            selectwindow.setHeight(LayoutParams.WRAP_CONTENT);
            this.arraySelect = results;
            selectAdapter = new ListAdapter(context, this.arraySelect, selectPopu, 6);
            lvSelect.setAdapter(selectAdapter);

            // Up to five rows wrap their content; more rows get a fixed height, on a 1920 px tall
            // area 1920 / 15 * 5 + 21 = 661 px.
            if (this.arraySelect.length() <= 5) {
                selectwindow.setHeight(LayoutParams.WRAP_CONTENT);
            } else {
                selectwindow.setHeight(displayPx[1] / 15 * 5 + 21);
            }
            lvSelect.setVisibility(View.VISIBLE);
            tvSelect.setVisibility(View.GONE);
        }

        selectwindow.showAsDropDown(layoutSearch);

    }

    /**
     * Closes at most one popup per call, the vehicle list first; if both were showing, the search
     * popup stays open.
     */
    private void popuDismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        } else {
            if (selectwindow != null && selectwindow.isShowing()) {
                selectwindow.dismiss();
            }
        }
    }

    /**
     * Fetches server addresses for the invite code, stores them and starts the login; it runs only
     * with auto-login on.
     */
    @Override
    public void requestInvite(final String invite) {
    	// 没有自动登录
    	if (!(boolean)CommonUtil.getPreference("cAutoLogin",Boolean.class)) {
    		return;
    	}
        Map<String, String> params = new HashMap<String,String>();
        params.put("Invite", invite);
        TrackingRequest.sendInviteRequest(this, params, new TrackingRequest.SuccessResponseListener() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // The web and center addresses go into preferences and the static config; the
                    // login and load paths are stored prefixed with the HTTP base URL.
                    CommonUtil.setPreferences("CommonUrl", result.getString("web"));
                    CommonUtil.setPreferences("CenterAdress", result.getString("center"));
                    System.out.println("test" + result.getString("center"));
					CommonUtil.setPreferences("AdUrl",TrackingApiConfig.TRACKING_HTTP_URL+ result.getString("login"));
					CommonUtil.setPreferences("StartUrl",TrackingApiConfig.TRACKING_HTTP_URL+ result.getString("load"));

                    TrackingApiConfig.TRACKING_COMMON_URL = result.getString("web");
                    TrackingApiConfig.TRACKING_COMMON_CENTER = result.getString("center");
                    
                    // Logs in again with the new addresses, in addition to the login already
                    // started from onCreate.
                    requestLogin();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {

            @Override
            public void onErrorResponse(String error) {
                if(CommonUtil.isNetworkConnected(getApplicationContext())){
                    // Errors are retried every 10 s without limit as long as a network connection
                    // is reported and the screen is not destroyed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                requestInvite(invite);
                            }
                        }
                    }, 10000);
                }
            }
        });
    }

	private boolean isBindVehicleService = false;
	private boolean isBindDataService = false;

	/**
	 * Loads the saved common URL into the config before logging in with the saved account and
	 * password.
	 */
	private void requestLogin(){
		if (!(boolean)CommonUtil.getPreference("cAutoLogin",Boolean.class)) {
    		return;
    	}
		TrackingApiConfig.TRACKING_COMMON_URL = (String) CommonUtil.getPreference("CommonUrl", String.class);
		login();
    }

	/**
	 * A reply containing ErrorCode is a failure; any other reply is treated as success and must
	 * carry Uid and Token.
	 */
	private void login(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("user", (String) CommonUtil.getPreference("cAccount", String.class));
		map.put("psw", (String) CommonUtil.getPreference("cPassword", String.class));
		
		TrackingRequest.sendRequest(CompanyMonitorActivity.this, "validate", map, new TrackingRequest.SuccessResponseListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					org.json.JSONObject obj = new org.json.JSONObject(response);
					if (response.contains("ErrorCode")) {
						int code = obj.getInt("ErrorCode");
						// Code 0 retries until three attempts have failed, then sends the user to
						// the login screen; other error codes do nothing.
						if (code == 0) {
							times++;
							if (times > 2) {
								ToastUtil.showShort("自动登录失败，请重新登录");
								CompanyMonitorActivity.this.startActivity(new Intent(CompanyMonitorActivity.this, LoginActivity.class));
								CompanyMonitorActivity.this.finish();
								showBackwardAnim();
							} else {
								login();
							}
						}
					} else {
						Resource.EVUid = obj.optString("Uid");
						Resource.EVToken = obj.optString("Token");
						CommonUtil.setPreferences("isCompanyLogin", true);

                        Resource.EVUid = obj.optString("Uid");
                        Resource.EVToken = obj.optString("Token");
                        // Binding here, after the token is stored, means the services start with a
                        // logged-in session.
                        Intent intentMonitorA799 = new Intent(CompanyMonitorActivity.context,VehicleService.class);
                        isBindVehicleService = CompanyMonitorActivity.context.bindService(intentMonitorA799, vehicleConnection, Context.BIND_AUTO_CREATE);
                        Intent intentMonitorA799Data = new Intent(CompanyMonitorActivity.context,DataService.class);
                        isBindDataService = CompanyMonitorActivity.context.bindService(intentMonitorA799Data, dataConnection, Context.BIND_AUTO_CREATE);

                        // Push is registered when the first-setting flag is off, or when it is on
                        // and push is enabled.
                        if ((Boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class)) {
                            if((Boolean)CommonUtil.getPreference("isPushState", Boolean.class)){
                                PushRegister.getRegister(CompanyMonitorActivity.this,JpushUtil.getAlias(CompanyMonitorActivity.this,"2"),"userId",Resource.EVUid);
                            }
                        }else{
                            PushRegister.getRegister(CompanyMonitorActivity.this,JpushUtil.getAlias(CompanyMonitorActivity.this,"2"),"userId",Resource.EVUid);
                        }


                        getRegisterJpush();		

                    }
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
			}
		}, new TrackingRequest.ErrorResponseListener() {
			
			@Override
			public void onErrorResponse(String error) {
				// Request errors retry until six failures in total, counting ErrorCode-0 replies,
				// then show the error and return to login.
				times++;
				if (times > 5) {
					ToastUtil.showShort(error);
					CompanyMonitorActivity.this.startActivity(new Intent(CompanyMonitorActivity.this, LoginActivity.class));
					CompanyMonitorActivity.this.finish();
					showBackwardAnim();
				} else {
					login();
				}

			}
		});
	}

	private void getRegisterJpush(){
		// 自动登录时由login()注册推送
    	if ((boolean)CommonUtil.getPreference("cAutoLogin",Boolean.class)) {
    		return;
    	}

        // && binds tighter than ||, so this registers when first-setting is off, or when it is on
        // and push is enabled, the same rule as in login.
        if(
                (Boolean)CommonUtil.getPreference("firstPushSetting", Boolean.class)
                && (Boolean)CommonUtil.getPreference("isPushState", Boolean.class)
                || !(Boolean)CommonUtil.getPreference("firstPushSetting", Boolean.class)

                ){
            com.galravio.cloud_comm.bsj.personal.setting.PushRegister.getRegister(CompanyMonitorActivity.this,JpushUtil.getAlias(CompanyMonitorActivity.this,"2"),"userId",Resource.EVUid);

        }
	}
	
	
	/**
	 * The notice names a plate; mapVehid turns it into the vehicle id that switchMarker needs, and
	 * an unknown plate only shows a loading toast.
	 */
	public void getPushNotice(String noticePlate){
		
		if (mapVehid.get(noticePlate)!=null) {
			String currentVehid = mapVehid.get(noticePlate);
			switchMarker(currentVehid,false);
		} else {
			ToastUtil.showShort("数据加载中...");
		}
		
	}
}
