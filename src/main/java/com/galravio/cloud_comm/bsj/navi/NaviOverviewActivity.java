/*
 * Shows a map with markers for the vehicle and the user, the straight-line distance between them
 * and the vehicle's looked-up address. It also hands both positions to GPSNaviActivity to start
 * navigation. onCreate reads the starting positions and state from the launching intent, places
 * both markers and registers a receiver for update broadcasts. Each broadcast replaces the shared
 * static positions and state, recomputes the icon, distance text, camera padding and address,
 * moves the markers and refits the camera. The map view is fed the activity's lifecycle calls, and
 * the receiver is unregistered in onDestroy.
 */
package com.galravio.cloud_comm.bsj.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.monitor.CoderResult;
import com.galravio.cloud_comm.bsj.company.monitor.GeoCoder;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/******************************************************
 * 描述	:车辆导航概况
 *******************************************************/
@ContentView(R.layout.activity_navi_overview)
public class NaviOverviewActivity extends BaseActivity implements AMap.OnMapLoadedListener {
    private static final String APP_FOLDER_NAME = "BYCL";
    private static final int UPDATE_END = 0x11;
    private String mSDCardPath = null;
    /**
     * Vehicle marker icon; getVehColor sets it from vehState before the marker is created or its
     * icon is replaced.
     */
    private int typeID = R.mipmap.ic_car_online;
    public static String vehState;
    PolylineOptions polylineOptions = new PolylineOptions();
    private Polyline mVirtureRoad;//折线
    /**
     * These static positions, like vehState, are set from the intent in initOverview and
     * overwritten by each update broadcast; zoomMap reads both, so both must be non-null by then.
     */
    public static LatLng carLatLng;//车的位置
    public static LatLng peoLatLng;//你的位置
    private AMap aMap;
    private Marker peoMarker;
    private Marker carMarker;
    /**
     * Rectangle enclosing both positions, rebuilt on every zoomMap call.
     */
    private LatLngBounds bounds;//外接矩形

    /**
     * Handles the three map buttons. Satellite switches only between the normal and satellite
     * types, so any other map type is left as is. Traffic flips the layer and swaps its icon. The
     * view-point button moves the camera between person and vehicle.
     */
    @Event({R.id.activity_navi_overview_img_traffic, R.id.activity_navi_overview_img_satellite, R.id.activity_navi_overview_img_vp})
    private void touchBtn(View view) {
        switch (view.getId()) {
            case R.id.activity_navi_overview_img_satellite://开启或关闭卫星地图
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("正在切换为普通地图");
                } else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("正在切换为卫星地图");
                }
                break;
            case R.id.activity_navi_overview_img_traffic: //开启或关闭路况
                if (aMap.isTrafficEnabled()) {
                    mIvTraffic.setImageResource(R.mipmap.ic_traffic_4);
                    aMap.setTrafficEnabled(false);
                    ToastUtil.showShort("正在关闭路况");
                } else {
                    mIvTraffic.setImageResource(R.mipmap.ic_traffic_3);
                    aMap.setTrafficEnabled(true);
                    ToastUtil.showShort("正在打开路况");
                }
                break;
            case R.id.activity_navi_overview_img_vp: //在车的位置与人的位置之间切换
                // The tag, first set to 车的位置 in initOverview, names the point the next press moves
                // away from. A press moves to the other point at zoom 15 and tilt 0, keeping the
                // current bearing, and only then flips the tag and icon. If the target position is
                // still null, the tag and icon stay unchanged.
                Object keyType = mIvVP.getTag();//获取当前Tag
                if (keyType == null)
                    return;
                if (keyType.equals("车的位置")) {
                    if (peoLatLng == null) {
                        ToastUtil.showShort("正在获取当前位置");
                        return;
                    }
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(peoLatLng, 15, 0, aMap.getCameraPosition().bearing)));
                    mIvVP.setTag("人的位置");
                    mIvVP.setImageResource(R.mipmap.ic_vehicle);
                    return;
                }
                if (keyType.equals("人的位置")) {
                    if (carLatLng != null) {
                        mIvVP.setImageResource(R.mipmap.ic_peo);
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(carLatLng, 15, 0, aMap.getCameraPosition().bearing)));
                        mIvVP.setTag("车的位置");
                    } else {
                        ToastUtil.showShort("正在获取数据");
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Checks the network first, then GPS, opening the location settings screen when GPS is off.
     * GPSNaviActivity starts only when both positions are known, and they are passed as the
     * peoLatLng and vehLatlng extras.
     */
    @Event(R.id.activity_navi_overview_start_tv)
    private void startNavi(View view) {//开启GPS导航
        if (!CommonUtil.isNetworkConnected(this)) {
            ToastUtil.showShort("网络异常，请确认您的网络是否正常");
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            ToastUtil.showLong("请开启GPS功能");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showForwardAnim();
            return;
        }
        if (peoLatLng != null && carLatLng != null) {
            Intent intent = new Intent(NaviOverviewActivity.this, GPSNaviActivity.class);
            intent.putExtra("peoLatLng", peoLatLng);
            intent.putExtra("vehLatlng", carLatLng);
            startActivity(intent);
            showForwardAnim();
        } else
            ToastUtil.showShort("数据加载中，请稍后重试");
    }

    @ViewInject(R.id.activity_navi_overview_mv)
    MapView mapView;//地图控件
    @ViewInject(R.id.activity_navi_overview_img_traffic)
    ImageView mIvTraffic;//路况切换图片按钮
    @ViewInject(R.id.activity_navi_overview_img_vp)
    ImageView mIvVP;//当前位置控件
    @ViewInject(R.id.activity_navi_overview_distance_tv)
    TextView mTvDistance;//人车距离
    @ViewInject(R.id.activity_navi_overview_both_ll)
    LinearLayout mLlBoth;
    @ViewInject(R.id.activity_navi_overview_address_tv)
    TextView mTvAddress;//车辆的具体地址
    /**
     * Camera padding passed to newLatLngBounds in zoomMap; calcuteSize sets it from the current
     * distance.
     */
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
        }
        // The map view receives onCreate before initOverview calls getMap and adds the markers.
        mapView.onCreate(savedInstanceState);
        super.init(true, "实时追车", null, null);
        initOverview();
        // Registered after initOverview because onReceive moves the two markers created there.
        registerPositionChangeReceiver();
    }

    /**
     * Ensures a BYCL folder exists at the external storage root. Returns false when storage is not
     * mounted or creating the folder throws, and true otherwise, including when the folder already
     * exists.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null)
            return false;
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the external storage root path only while storage is mounted, else null.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            return Environment.getExternalStorageDirectory().toString();
        return null;
    }

    /**
     * Expects the launching intent to carry vehLatlng, peoLatLng and naviVehState. vehState must
     * be a decimal string, because getVehColor parses it with Integer.parseInt.
     */
    private void initOverview() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁用手势旋转
        mIvVP.setTag("车的位置");
        carLatLng = (LatLng) getIntent().getExtras().get("vehLatlng");
        peoLatLng = (LatLng) getIntent().getExtras().get("peoLatLng");
        vehState = getIntent().getStringExtra("naviVehState");
        // Runs before the car marker is added, so its first icon matches the initial state.
        getVehColor();//车辆状态改变图片
        carMarker = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), typeID)))
                .position(carLatLng));
        peoMarker = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_blue_1)))
                .position(peoLatLng));
        float distance = AMapUtils.calculateLineDistance(peoLatLng, carLatLng);
        String firstStr = "人车相距约";
        // Up to 1 km the text shows metres to one decimal: 456.78 becomes 4567.8, rounds to 4568,
        // and shows as 456.8米. Beyond that it shows kilometres to two decimals: 1234.567 becomes
        // 123.4567, rounds to 123, and shows as 1.23公里.
        if (distance <= 1000) {
            firstStr += Math.round(distance * 10) / 10f + "米";
        } else {
            firstStr += Math.round(distance / 1000 * 100) / 100f + "公里";
        }
        calcuteSize(distance);
        mTvDistance.setText(firstStr);
        //在这边地址解析，传地址
        new GeoCoder(NaviOverviewActivity.this, carLatLng, new CoderResult() {
            @Override
            public void address(String address, String adCode) {
                mTvAddress.setText("地址：" + address);
            }
        });
    }

    /**
     * Maps the person-to-vehicle distance in metres to the padding zoomMap uses. For example, 3000
     * gives 350 and 7000 gives 150; the largest value, 350, goes to distances within 5 km.
     */
    private void calcuteSize(float distance) {
        if (distance <= 5000) {
            size = 350;
        } else if (distance > 5000 && distance <= 10000) {
            size = 150;
        } else if (distance > 10000 && distance < 100000) {
            size = 180;
        } else if (distance > 100000 && distance < 500000) {
            size = 200;
        } else if (distance > 500000 && distance < 1000000) {
            size = 250;
        } else if (distance > 1000000) {
            size = 300;
        }
    }

    /**
     * Must stay paired with the unregisterReceiver call in onDestroy.
     */
    private void registerPositionChangeReceiver() {
        IntentFilter filter = new IntentFilter("com.galravio.update_carinfo_broadcast_action");
        // Not exported: only this app's monitors send the update.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Each update carries the naviVehLatLng, naviPeoLatLng and naviVehState extras. These
            // replace the static fields before the icon, distance and padding are recomputed from
            // them.
            if (intent.getAction().equals("com.galravio.update_carinfo_broadcast_action")) {
                LatLng vehLatlng = (LatLng) intent.getExtras().get("naviVehLatLng");
                LatLng peoLatLng = (LatLng) intent.getExtras().get("naviPeoLatLng");
                String vehState = (String) intent.getExtras().get("naviVehState");
                carLatLng = vehLatlng;
                // The local peoLatLng and vehState shadow the fields, hence the class-qualified
                // assignments.
                NaviOverviewActivity.peoLatLng = peoLatLng;
                NaviOverviewActivity.vehState = vehState;
                getVehColor();//改变状态
                float distance = AMapUtils.calculateLineDistance(peoLatLng, vehLatlng);
                String firstStr = "";
                if (distance <= 1000) {
                    firstStr += Math.round(distance * 10) / 10f + "米";
                } else {
                    firstStr += Math.round(distance / 1000 * 100) / 100f + "公里";
                }
                calcuteSize(distance);
                mTvDistance.setText("人车相距约" + firstStr);
                //地址解析
                new GeoCoder(context, vehLatlng, new CoderResult() {
                    @Override
                    public void address(String address, String adCode) {
                        mTvAddress.setText("地址：" + address);
                    }
                });
                if (mVirtureRoad != null) {
                    mVirtureRoad.remove();
                }
                // The markers are moved rather than re-added, so the two created in initOverview
                // are reused for every update.
                peoMarker.setPosition(peoLatLng);
                carMarker.setPosition(vehLatlng);
                carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), typeID)));
                // Refits the camera to the new positions using the padding just computed.
                zoomMap();
            }
        }
    };

    /**
     * Chooses the marker icon. Each branch accepts either the label decoded by getVehState or a
     * plain code: 1 gives the online icon, 2 parked, 4 alarm, and 3 or 0 offline. For "1",
     * getVehState yields off, but the literal check reaches the online branch first. getVehState
     * only returns one of the four labels, so one branch always assigns typeID.
     */
    public void getVehColor() {//根据车辆状态选择车辆图标
        if (getVehState(Integer.parseInt(vehState)).equals("travel") || vehState.equals(String.valueOf(1))) {
            typeID = R.mipmap.ic_caronline;
        } else if (getVehState(Integer.parseInt(vehState)).equals("parking") || vehState.equals(String.valueOf(2))) {
            typeID = R.mipmap.ic_carpark;
        } else if (getVehState(Integer.parseInt(vehState)).equals("alarm") || vehState.equals(String.valueOf(4))) {
            typeID = R.mipmap.ic_caralarm;
        } else if (getVehState(Integer.parseInt(vehState)).equals("off") || vehState.equals(String.valueOf(3)) || vehState.equals(String.valueOf(0))) {
            typeID = R.mipmap.ic_caroffline;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void onMapLoaded() {
        zoomMap();
    }

    /**
     * Builds the bounding box of both positions and moves the camera to fit it with the size
     * padding; both positions must be non-null.
     */
    private void zoomMap() {
        if (peoLatLng.latitude < carLatLng.latitude) {
            bounds = new LatLngBounds.Builder().include(peoLatLng).include(carLatLng).build();
        } else {
            bounds = new LatLngBounds.Builder().include(peoLatLng).include(carLatLng).build();
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, size));
    }

    /**
     * Decodes a packed state: bits 0-3 give decelerate, bits 4-7 vState and bits 8-11 acc. A
     * vState other than 1 gives off. With vState 1, acc 1 leaves alarm; otherwise decelerate 1
     * gives travel and any other value gives parking. For example, 0x11 (17) is travel, 0x10 (16)
     * is parking and 0x111 (273) is alarm.
     */
    public String getVehState(int state) {
        int acc = (state & 0xF00) >> 8;
        int decelerate = state & 0xF;
        int vState = (state & 0xF0) >> 4;
        String stateMark = "alarm";
        if (vState == 1) {
            if (decelerate == 1) {
                if (acc != 1) {
                    stateMark = "travel";
                }
            } else {
                if (acc != 1) {
                    stateMark = "parking";
                }
            }
        } else {
            stateMark = "off";
        }
        return stateMark;
    }
}
