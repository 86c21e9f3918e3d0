/*
 * Shows one vehicle's live position on an AMap map inside the main activity, next to the phone's
 * own location. Each resume starts an AMap location client that fills peolatLng and binds
 * HTdataService, whose dataResult callback receives the vehicle JSON (keys B and C hold longitude
 * and latitude). That callback hides the main progress bar, draws or moves the vehicle marker and
 * rebroadcasts the positions within the app. The tag on mIvVP records whether the vehicle or the
 * person is on screen, and the bottom controls use the latest vehicle JSON to open navigation,
 * street view, history, fence and control screens. onDestroy releases the service and the location
 * client.
 */
package com.galravio.cloud_comm.bsj.personal.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.monitor.CoderResult;
import com.galravio.cloud_comm.bsj.company.monitor.GeoCoder;
import com.galravio.cloud_comm.bsj.company.monitor.PanoramaActivity;
import com.galravio.cloud_comm.bsj.company.monitor.PathActivity;
import com.galravio.cloud_comm.bsj.company.net.DataResult;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.main.BaseFragment;
import com.galravio.cloud_comm.bsj.main.MainActivity;
import com.galravio.cloud_comm.bsj.navi.NaviOverviewActivity;
import com.galravio.cloud_comm.bsj.personal.monitor.ControlActivity;
import com.galravio.cloud_comm.bsj.personal.monitor.EnclosureActivity;
import com.galravio.cloud_comm.bsj.personal.service.HTdataService;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 监控界面
 */
@ContentView(R.layout.fragment_monitor)
public class MonitorFragment extends BaseFragment implements AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {
    /**
     * Obtained from mapView in init, so it exists only after onViewCreated has run.
     */
    private AMap aMap;
    public static String personalSIM;
    private TextureMapView mapView;
    /**
     * Vehicle marker, created by drawMarker when isfirst is true; aMap.clear() removes it from the
     * map, but the field keeps the old reference until the next first draw.
     */
    private Marker mkVehicle;
    private Marker mkPeople;
    private BitmapDescriptor carOnline, carOffline, carAlarm, carParking;
    private BitmapDescriptor peoPostion;
    private UiSettings uiSettings;
    /**
     * Latest vehicle position, set both by dataResult and by drawMarker; navigation and the
     * geocoder in the info window read it.
     */
    private LatLng vehlatlng;
    /**
     * Holds the return value of bindService from the latest onResume; onDestroy and the
     * no-position branch unbind only when it is true and the service is still attached.
     */
    private boolean isBindHTService;
    private HTdataService hTdataService;
    private JSONObject vehData;
    private LatLng peolatLng;
    /**
     * Previous vehicle fix; it is passed to navigation as lastVehLatLng.
     */
    private LatLng lastVehLatLng;
    /**
     * lastLat and lastLng keep the current fix so that the next update can move it into
     * lastVehLatLng.
     */
    private Double lastLat;
    private Double lastLng;
    // 高德定位
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    // 默认放大尺寸
    private float zoom = 12;
    @ViewInject(R.id.activity_monitor_linear)
    LinearLayout buttom_linear;
    @ViewInject(R.id.activity_monitor_img_vp)
    ImageView mIvVP;
    @ViewInject(R.id.activity_monitor_img_traffic)
    ImageView mIvTraffic;
    @ViewInject(R.id.activity_monitor_img_satellite)
    ImageView mIvSatellite;
    @ViewInject(R.id.activity_monitor_linear_navigation)
    LinearLayout navigation;//导航
    @ViewInject(R.id.activity_monitor_linear_street)
    LinearLayout street;//街道
    @ViewInject(R.id.activity_monitor_linear_history)
    LinearLayout history;//历史
    @ViewInject(R.id.activity_monitor_ivsetfence)
    ImageView ivSetfence;//围栏
    public static final String ENCLOSURE_ACTION = "com.galravio.enclosure_broadcast_action";
    /**
     * Filled by fitMarker with the display width and height in pixels.
     */
    int[] screenSize = new int[2];
    /**
     * Set by the fence button and cleared on every resume; while it is true and naviVehLatLng is
     * null, each vehicle update is also broadcast to the fence screen.
     */
    private boolean isEnclosure = false;
    /**
     * Static, so it is shared by every instance; the fence button sets it to null, and when it is
     * non-null each update is measured against it.
     */
    public static LatLng naviVehLatLng;

    private ServiceConnection vehicleConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            hTdataService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to HTdataService.HTDataBinder, so the service must return that
            // type; registering dataResult here is what starts the vehicle updates reaching this
            // fragment.
            hTdataService = ((HTdataService.HTDataBinder) binder).getService();
            hTdataService.setRespondListener(dataResult);

        }
    };
    Float distance = 0f;
    /**
     * The three broadcast intents are reused fields, so every send overwrites the extras of the
     * previous one rather than building a new intent.
     */
    private Intent distanceIntent = new Intent("com.galravio.update_diatance_broadcast_action");
    private Intent carinfoIntent = new Intent("com.galravio.update_carinfo_broadcast_action");
    private Intent enclosureIntent = new Intent(ENCLOSURE_ACTION);

    /**
     * Status 3 only dismisses the progress bar. Status 1 reports that there is no position and
     * stops the service. Any other status is a position update that refreshes the marker and sends
     * broadcasts.
     */
    DataResult dataResult = new DataResult() {

        @Override
        public void content(int statu, JSONObject data) {
            if (statu == 3) {
                MainActivity.disMissMainProgressBar();
            } else {
                MainActivity.disMissMainProgressBar();
                vehData = data;
                if (statu == 1) {
                    ToastUtil.showShort(vehData.optString("C") + "\n无位置信息");
                    if (isBindHTService && hTdataService != null) {
                        // The service is unbound and stopped through MainActivity.instance, and
                        // the reference is cleared, so onDestroy does not unbind it a second time.
                        MainActivity.instance.unbindService(vehicleConnection);
                        MainActivity.instance.stopService(new Intent(getActivity(), HTdataService.class));
                        hTdataService = null;
                    }
                } else {
                    buttom_linear.setVisibility(View.VISIBLE);
                    Object tag = mIvVP.getTag();
                    // With no tag and no vehicle marker yet, this is the first fix and a new
                    // marker is created. Later fixes only move the marker when the vehicle is on
                    // screen; while the person view is on screen, the person marker is moved to
                    // the latest phone location instead.
                    if (tag == null && mkVehicle == null) {
                        drawMarker(vehData, true);
                    } else {
                        if (tag.equals("车的位置")) {
                            drawMarker(vehData, false);
                        } else if (tag.equals("人的位置")) {
                            if (mkPeople != null) {
                                mkPeople.setPosition(peolatLng);
                            }
                        }
                    }

                    if (data != null && data.length() > 0) {
                        Double lng = vehData.optDouble("B");
                        Double lat = vehData.optDouble("C");
                        vehlatlng = new LatLng(lat, lng);
                        // Worked example: fixes A and then B arrive. After A, lastVehLatLng is A
                        // and lastLat/lastLng hold A. After B, lastVehLatLng is set to A from
                        // lastLat/lastLng and they then hold B, so lastVehLatLng always trails
                        // vehlatlng by one update.
                        if (lastVehLatLng == null) {
                            lastVehLatLng = new LatLng(lat, lng);
                        } else {
                            lastVehLatLng = new LatLng(lastLat, lastLng);
                        }
                        lastLat = lat;
                        lastLng = lng;
                        carinfoIntent.putExtra("naviVehLatLng", vehlatlng);
                        carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
                        carinfoIntent.putExtra("naviVehState", vehData.optString("G"));
                        // setPackage limits each broadcast to receivers inside this app.
                        carinfoIntent.setPackage(getActivity().getPackageName());
                        getActivity().sendBroadcast(carinfoIntent);
                        if (naviVehLatLng != null) {
                            // calculateLineDistance returns metres, so the distance broadcast goes
                            // out only once the vehicle has moved more than 1000 m from
                            // naviVehLatLng.
                            distance = AMapUtils.calculateLineDistance(naviVehLatLng, vehlatlng);
                            if (distance > 1000) {
                                distanceIntent.putExtra("naviVehLatLng", vehlatlng);
                                distanceIntent.putExtra("naviPeoLatLng", peolatLng);
                                distanceIntent.setPackage(getActivity().getPackageName());
                                getActivity().sendBroadcast(distanceIntent);
                            }
                        } else {
                            if (isEnclosure) {
                                // The fence screen receives the whole vehicle JSON as a string,
                                // the same form that the fence button passes when it starts
                                // EnclosureActivity.
                                enclosureIntent.putExtra("vehicleInfo", "" + vehData);
                                enclosureIntent.setPackage(getActivity().getPackageName());
                                getActivity().sendBroadcast(enclosureIntent);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (TextureMapView) view.findViewById(R.id.activity_monitor_mapview);
        // The map view needs onCreate before init calls getMap. The marker bitmaps are built first
        // so that they are ready before any vehicle data can arrive.
        mapView.onCreate(savedInstanceState);
        initBitmap();
        init();
    }

    private void init() {
        // The progress bar shown here is dismissed by dataResult on every status it handles.
        MainActivity.showMainProgressBar();
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    /**
     * Builds a high-accuracy location client whose fixes arrive in onLocationChanged. It uses the
     * application context from MainActivity.instance, so the client is not tied to this fragment's
     * activity.
     */
    private void initLocations() {
        // The client of an earlier resume is destroyed before its replacement starts.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        // 初始化定位
        locationClient = new AMapLocationClient(MainActivity.instance.getApplicationContext());
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation == null) {
            return;
        }// 获取纬度
        double latitude = amapLocation.getLatitude();
        // 获取经度
        double longitude = amapLocation.getLongitude();
        // A fix at zero or with a negative latitude or longitude is dropped, so peolatLng only
        // ever holds positive coordinates. A zero fix therefore leaves the earlier position, or
        // null, in place.
        if (latitude <= 0 || longitude <= 0) {
            return;
        } else {
            peolatLng = new LatLng(latitude, longitude);
        }
    }


    /**
     * 调整marker图片大小
     */
    private Bitmap fitMarker(BitmapDrawable marker) {
        // Scales a marker so that its width is one twentieth of the screen width. Both scale
        // factors are that size divided by the bitmap width, which keeps the aspect ratio.
        // Example: on a 1080 px wide screen newSize is 54 (integer division), and a 108×144 icon
        // scales by 0.5 to 54×72.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenSize[0] = dm.widthPixels;
        screenSize[1] = dm.heightPixels;
        Bitmap markerBitmap = marker.getBitmap();
        int width = markerBitmap.getWidth();
        int height = markerBitmap.getHeight();
        float newSize = (float) (screenSize[0] / 20);
        float wScale = newSize / width;
        float hScale = newSize / width;
        Matrix matrix = new Matrix();
        matrix.postScale(wScale, hScale);
        return Bitmap.createBitmap(markerBitmap, 0, 0,
                width, height, matrix, true);
    }

    /**
     * The four vehicle icons go through fitMarker, while the person icon is used at its resource
     * size.
     */
    private void initBitmap() {
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_carpark);
        carParking = BitmapDescriptorFactory.fromBitmap(fitMarker(drawable));
        drawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caronline);
        carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker(drawable));
        drawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caroffline);
        carOffline = BitmapDescriptorFactory.fromBitmap(fitMarker(drawable));
        drawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caralarm);
        carAlarm = BitmapDescriptorFactory.fromBitmap(fitMarker(drawable));
        peoPostion = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_lc_people);
    }

    @Override
    public void onResume() {
        mapView.onResume();
        // Resets fence mode, so returning from the fence screen turns off the broadcasts to it.
        isEnclosure = false;
        // A new location client (replacing the earlier one) and service binding are made on each
        // resume. onPause releases neither; only onDestroy does.
        initLocations();
        Intent serIntent = new Intent(MainActivity.instance, HTdataService.class);
        // BIND_AUTO_CREATE starts HTdataService if it is not running. The connection callback then
        // registers dataResult.
        isBindHTService = getActivity().bindService(serIntent, vehicleConnection, Context.BIND_AUTO_CREATE);
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * With isfirst true it adds a new centred marker. Otherwise it reuses mkVehicle, so a marker
     * must already exist. With non-empty data it sets the icon, rotation and position. It then
     * always shows the info window, centres the camera on vehlatlng at the current zoom and marks
     * the vehicle view as active.
     */
    private void drawMarker(JSONObject vehData, boolean isfirst) {
        if (vehData != null && vehData.length() > 0) {
            if (isfirst) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.anchor(0.5f, 0.5f);
                mkVehicle = aMap.addMarker(markerOptions);
                mkVehicle.setPeriod(25);
            }
            Double lng = vehData.optDouble("B");
            Double lat = vehData.optDouble("C");
            // The title is the same E value that is used as the direction.
            int direction = vehData.optInt("E");
            int statu = vehData.optInt("G");
            vehlatlng = new LatLng(lat, lng);
            mkVehicle.setTitle(vehData.optString("E"));
            // Status G packs three nibbles: bits 0–3 are the ACC state, bits 4–7 the online flag,
            // and bits 8–11 the value that selects the alarm icon. Example: 0x111 gives 1/1/1 →
            // carAlarm; 0x011 → carOnline; 0x010 → carParking; 0x001 has online 0 → carOffline.
            int battery = (statu & 0xf00) >> 8;
            int acc = statu & 0xf;// ACC状态
            int onoff = (statu & 0xf0) >> 4;// 1在线，其他离线
            if (onoff == 1) {// 在线
                if (acc == 1) {// 行驶状态
                    // 报警
                    if (battery == 1) {
                        mkVehicle.setIcon(carAlarm);
                    } else {
                        mkVehicle.setIcon(carOnline);
                    }
                } else {// 停车状态
                    // 报警
                    if (battery == 1) {
                        mkVehicle.setIcon(carAlarm);
                    } else {
                        mkVehicle.setIcon(carParking);
                    }
                }
            } else {// 离线
                mkVehicle.setIcon(carOffline);
            }
            // The direction is mirrored for the marker's rotation: a heading of 90 gives an angle
            // of 270, and a heading of 0 gives 360.
            mkVehicle.setRotateAngle(360 - direction);
            mkVehicle.setPosition(vehlatlng);
        }
        mkVehicle.showInfoWindow();
        mIvVP.setImageResource(R.mipmap.ic_peo);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehlatlng, zoom));
        mIvVP.setTag("车的位置");
    }

    @Override
    public void onDestroy() {
        if (isBindHTService && hTdataService != null) {
            getActivity().unbindService(vehicleConnection);
            getActivity().stopService(new Intent(getActivity(), HTdataService.class));
        }
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        BaseActivity.disMissProgressBar();
        super.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap that hides the window. Returning false after showing it
        // lets the map's own click handling run as well.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            return true;
        } else {
            marker.showInfoWindow();
            return false;
        }

    }

    @Override
    public View getInfoContents(Marker marker) {
        // Inflates the same layout as getInfoWindow, but fills in no data.
        return getActivity().getLayoutInflater().inflate(
                R.layout.marker_infowindow, null);
    }

    /**
     * Builds the whole info window from the latest vehData each time the window is shown, so the
     * text reflects the last update that was received.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getActivity().getLayoutInflater().inflate(
                R.layout.marker_infowindow, null);

        TextView info = (TextView) infoWindow
                .findViewById(R.id.marker_infowindow_info);
        TextView alarm = (TextView) infoWindow
                .findViewById(R.id.marker_infowindow_alarm);
        TextView mode = (TextView) infoWindow
                .findViewById(R.id.marker_infowindow_location);
        final TextView markerAddress = (TextView) infoWindow
                .findViewById(R.id.marker_infowindow_addess);

        String snippet = "车牌:" + vehData.optString("vehName") + "\n";
        snippet += "时间:" + vehData.optString("A") + "\n";
        snippet += "速度:" + vehData.optString("D") + "\n";
        snippet += "方向:" + CommonUtil.getAngleDecribe(vehData.optString("E"));
        // 显示电量
        if (vehData.optString("K") != null
                && vehData.optString("K").length() > 0) {
            snippet += "\n电量:" + vehData.optString("K");
        }
        if (vehData.has("I")) {
            String sensorEvent = vehData.optString("I");//传感事件
            if (!TextUtils.isEmpty(sensorEvent)) {
                // The sensor event text is split at the first "[" and ",". Example: "Door[1234,x]"
                // becomes "Door:" followed by CommonUtil.getTime("1234").
                snippet += "\n" + sensorEvent.substring(0, sensorEvent.indexOf("[")) + ":" + CommonUtil.getTime(sensorEvent.substring(sensorEvent.indexOf("[") + 1, sensorEvent.indexOf(",")));
            }
        }
        info.setText(snippet);

        String gps = vehData.optString("J");
        // J selects the positioning label. Values 1, 4 and 5 show GPS, LBS or Wifi, and 2 and 3
        // hide the label. Any other value leaves the layout default in place.
        if (gps.equals("1")) {
            mode.setVisibility(View.VISIBLE);
            mode.setText("GPS");
        } else if (gps.equals("2")) {
            mode.setVisibility(View.GONE);
        } else if (gps.equals("3")) {
            mode.setVisibility(View.GONE);
        } else if (gps.equals("4")) {
            mode.setVisibility(View.VISIBLE);
            mode.setText("LBS");
        } else if (gps.equals("5")) {
            mode.setVisibility(View.VISIBLE);
            mode.setText("Wifi");
        }

        // An H value longer than two characters is shown after passing through lengthDivision with
        // 11. Otherwise the alarm line is hidden.
        if (vehData.optString("H") != null
                && vehData.optString("H").length() > 2) {
            alarm.setText("报警:" + new CommonUtil().lengthDivision(11, vehData.optString("H")));
        } else {
            alarm.setVisibility(View.GONE);
        }

        // The address starts with a loading text. The GeoCoder callback later replaces it in the
        // same TextView, so the text of the window already returned changes once the lookup
        // finishes; a null address shows the failure text.
        markerAddress.setText("地址:" + "正在加载中...");
        if (vehlatlng != null) {
            new GeoCoder(MainActivity.instance, vehlatlng,
                    new CoderResult() {

                        @Override
                        public void address(String address, String adCode) {
                            if (address == null) {
                                markerAddress.setText("地址:" + "加载失败...");
                            } else {
                                markerAddress.setText("地址:"
                                        + new CommonUtil().lengthDivision(12, address));
                            }
                        }
                    });
        }
        return infoWindow;

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The zoom is read from the position's text form: the characters from five after "zoom" up
        // to ",tilt". Example: "…zoom=15.0,tilt=0.0…" gives "15.0", which becomes 15.0.
        String string = cameraPosition.toString();
        String substring = string.substring(string.indexOf("zoom") + 5,
                string.indexOf(",tilt"));
        zoom = Float.parseFloat(substring);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Event(value = {R.id.activity_monitor_img_vp,
            R.id.activity_monitor_img_traffic,
            R.id.activity_monitor_linear_navigation,
            R.id.activity_monitor_linear_street,
            R.id.activity_monitor_linear_history,
            R.id.activity_monitor_img_satellite,
            R.id.activity_monitor_ivsetfence,
            R.id.activity_monitor_setting_linear})
    private void touchMonitor(View view) {
        switch (view.getId()) {
            case R.id.activity_monitor_img_vp:// 切换用户
                Object tag = mIvVP.getTag();
                // While the tag is still null, before the first vehicle draw, this button does
                // nothing.
                if (tag != null) {
                    if (tag.equals("车的位置")) {
                        if (peolatLng != null) {
                            // Clearing the map removes the vehicle marker before the person marker
                            // is added, so only one of the two is ever on the map.
                            aMap.clear();
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.anchor(0.5f, 0.5f);
                            mkPeople = aMap.addMarker(markerOptions);
                            mkPeople.setIcon(peoPostion);
                            mkPeople.setPeriod(25);
                            mkPeople.setPosition(peolatLng);
                            mIvVP.setImageResource(R.mipmap.ic_vehicle);
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(peolatLng, zoom));
                            mIvVP.setTag("人的位置");
                        } else {
                            ToastUtil.showShort("正在获取当前位置");
                        }
                    } else if (tag.equals("人的位置")) {
                        if (vehData != null && vehData.length() > 0) {
                            aMap.clear();
                            // isfirst is true because clear() removed the old vehicle marker, so a
                            // fresh one has to be added.
                            drawMarker(vehData, true);
                        } else {
                            ToastUtil.showShort("正在获取数据");
                        }
                    }
                }
                break;
            case R.id.activity_monitor_img_satellite:// 切换普通卫星地图
                int mapType = aMap.getMapType();
                // Only the normal and satellite types are toggled; any other map type is left as
                // it is.
                if (mapType == AMap.MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("正在切换为普通地图");
                } else if (mapType == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("正在切换为卫星地图");
                }
                break;
            case R.id.activity_monitor_img_traffic://路况信息
                boolean trafficEnabled = aMap.isTrafficEnabled();
                if (trafficEnabled) {
                    mIvTraffic.setImageResource(R.mipmap.ic_traffic_4);
                    aMap.setTrafficEnabled(false);
                    ToastUtil.showShort("正在关闭路况");
                } else {
                    mIvTraffic.setImageResource(R.mipmap.ic_traffic_3);
                    aMap.setTrafficEnabled(true);
                    ToastUtil.showShort("正在打开路况");
                }
                break;
            case R.id.activity_monitor_linear_navigation:// 导航
                // Both positions are needed: the phone location from the location client and the
                // vehicle location from the service.
                if (peolatLng != null && vehlatlng != null) {
                    Intent intent = new Intent(getActivity(), NaviOverviewActivity.class);
                    intent.putExtra("peoLatLng", peolatLng);
                    intent.putExtra("vehLatlng", vehlatlng);
                    intent.putExtra("naviVehState", vehData.optString("G"));
                    intent.putExtra("lastVehLatLng", lastVehLatLng);
                    startActivity(intent);
                    this.showForwardAnim();
                } else {
                    ToastUtil.showShort("正在获取数据");
                }
                break;
            case R.id.activity_monitor_linear_street:
                if (vehData != null) {
                    Intent streetIntent = new Intent(getActivity(), PanoramaActivity.class);
                    streetIntent.putExtra("plate", vehData.optString("vehName"));
                    // Street view parses "lon" and "lat" strictly, so a missing or non-numeric value
                    // throws there instead of giving NaN as optDouble does.
                    streetIntent.putExtra("lon", vehData.optString("B"));
                    streetIntent.putExtra("lat", vehData.optString("C"));
                    startActivity(streetIntent);
                    this.showForwardAnim();
                }
                break;
            case R.id.activity_monitor_linear_history:// 历史轨迹
                if (vehData != null) {
                    CommonUtil.setPreferences("personalType", vehData.optString("type"));
                    Intent pathIntent = new Intent(getActivity(), PathActivity.class);
                    // The F value is sent both as vehicleid and as uid, and the device type is
                    // saved to preferences before PathActivity starts.
                    pathIntent.putExtra("vehicleid", vehData.optString("F"));
                    pathIntent.putExtra("plate", vehData.optString("vehName"));
                    pathIntent.putExtra("uid", vehData.optString("F"));
                    pathIntent.putExtra("token", Resource.Token);
                    startActivity(pathIntent);
                    this.showForwardAnim();
                }
                break;
            case R.id.activity_monitor_ivsetfence://设置围栏
                // Clearing naviVehLatLng and setting isEnclosure sends the next vehicle updates to
                // the fence broadcast instead of the distance check. This works because onPause
                // leaves the service bound.
                naviVehLatLng = null;
                isEnclosure = true;
                if (this.vehData != null) {
                    Intent enIntent = new Intent(MainActivity.instance, EnclosureActivity.class);
                    enIntent.putExtra("vehicleInfo", "" + vehData);
                    startActivity(enIntent);
                    this.showForwardAnim();
                } else {
                    ToastUtil.showShort("数据加载中，请稍后重试");
                }
                break;
            case R.id.activity_monitor_setting_linear://控制
                if (vehData != null) {
                    Intent controlIntent = new Intent(getActivity(), ControlActivity.class);
                    // The type comes from "type" when that key exists, otherwise from "D",
                    // otherwise it is an empty string. DevType always reads "type".
                    if (vehData.has("type")) {
                        controlIntent.putExtra("type", vehData.optString("type"));
                    } else {
                        if (vehData.has("D")) {
                            controlIntent.putExtra("type", vehData.optString("D"));
                        } else {
                            controlIntent.putExtra("type", "");
                        }
                    }
                    controlIntent.putExtra("CarPlate", vehData.optString("vehName"));
                    controlIntent.putExtra("SIM", vehData.optString("DeviceNo"));
                    controlIntent.putExtra("DevType", vehData.optString("type"));
                    controlIntent.putExtra("CameraNum", vehData.optString("CameraNo"));
                    controlIntent.putExtra("title", "控制");
                    startActivity(controlIntent);
                    this.showForwardAnim();
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        // Both onDetach and onDestroyView dismiss BaseActivity's progress bar, as onDestroy does,
        // so it cannot outlive the fragment's view.
        BaseActivity.disMissProgressBar();
        LogUtil.e("mon_detach");
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        BaseActivity.disMissProgressBar();
        LogUtil.e("mon_destroy");
        super.onDestroyView();
    }
}
