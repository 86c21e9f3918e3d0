/*
 * Replays a recorded vehicle track on an AMap map. onCreate binds the views and screen size,
 * builds marker icons scaled to that size, then loads the track chosen by the intent's index from
 * PathActivity.listNotes and queues an init message; when handled, it draws the route and fits the
 * camera. While playing, a self-rescheduling Runnable sends a tick every TimeCycle milliseconds,
 * and each tick moves one vehicle marker to the next located point and updates the info and
 * progress labels. The play button's tag holds the playback state (Stop, Play or Pause), which the
 * slow and fast buttons check before changing the tick interval.
 */
package com.galravio.cloud_comm.bsj.company.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.main.CompanyMonitorActivity;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks: every listener set in initData points here, and onClick dispatches by
 * view id.
 */
public class PlayActivity extends BaseActivity implements View.OnClickListener {
    private final Context context = this;

    private LinearLayout linear;
    private ImageView tvBack;
    private TextView tvTitle;
    private MapView mapView;
    private AMap aMap;
    private TextView tvInfoTime, tvInfoVelocity, tvInfoMile, tvInfoState, tvSkProgreass, tvSkMultiple;
    private ImageView ivSlow, ivPlay, ivFast, ivMapType;

    private LinearLayout layoutBottom;
    /**
     * Screen width and height in pixels without the status bar, set in initWidget; icon scaling,
     * the bottom bar height and label text sizes all derive from it, so initWidget must run before
     * initBitmap.
     */
    private int[] displayPx;
    /**
     * Track points parsed from the entry's path JSON; stays an empty array when there is no entry
     * or parsing fails, so playback then ends on the first tick.
     */
    private JSONArray arrayPath = new JSONArray();
    private PolylineOptions polylineOptions;
    private Map<String, String> mapPlay;
    /**
     * Route extent filled by initPath: index 0 minimum latitude, 1 minimum longitude, 2 maximum
     * latitude, 3 maximum longitude.
     */
    private double[] locaitonBounds;
    private UiSettings uiSettings;
    private BitmapDescriptor iconStart, iconEnd, carParking, carOnline, iconspot;
    /**
     * Single moving vehicle marker, created on the first located tick and afterwards only
     * repositioned and re-iconed.
     */
    private Marker markerVehicle;
    /**
     * Index of the next point to show; kept across a pause and reset to 0 when playback reaches
     * the end.
     */
    private int playIndex;
    /**
     * Only feeds the initial speed label; ticks compute the shown multiple from TimeCycle instead.
     */
    private int playMultiple = 2;
    //播放间隔（毫秒）
    private int TimeCycle = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // Order matters: initBitmap needs displayPx from initWidget, and initData needs the bound
        // views before it sends the init message.
        initWidget();
        initBitmap();
        initData(savedInstanceState);
    }

    //地图生命周期管理
    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause()，实现地图生命周期管理
        mapView.onPause();
        // Stops ticking when the screen leaves the foreground; marking the state Pause lets the
        // play button resume from the current playIndex.
        handler.removeCallbacks(runnable);
        ivPlay.setImageResource(R.mipmap.ic_play_play);
        ivPlay.setTag("Pause");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_play_textview_back:
                ((Activity) context).finish();
                showBackwardAnim();
                break;
            case R.id.activity_play_imageview_slow:
                // Slowing only applies while playing. The doubling stops at 2000 ms: 1000 becomes
                // 2000, and at 2000 the check fails. Removing and re-posting restarts the tick at
                // once with the new delay instead of waiting out the old one.
                if (ivPlay.getTag().equals("Play")) {
                    //每点击一次播放间隔加倍，速度减慢
                    if (TimeCycle <= 1000) {
                        TimeCycle *= 2;
                        handler.removeCallbacks(runnable);
                        handler.post(runnable);
                    }
                    break;
                }
                break;
            case R.id.activity_play_imageview_play:
                Object tagP = ivPlay.getTag();
                // Stop and Pause both start ticking without touching playIndex, so a pause resumes
                // where it left off while a stop, which reset playIndex to 0, starts over.
                // Removing first keeps a single runnable chain.
                if (tagP.equals("Stop") || tagP.equals("Pause")) {
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                    ivPlay.setImageResource(R.mipmap.ic_play_pause);
                    ivPlay.setTag("Play");
                } else {
                    // The remaining state, Play, pauses by cancelling the pending tick.
                    handler.removeCallbacks(runnable);
                    ivPlay.setImageResource(R.mipmap.ic_play_play);
                    ivPlay.setTag("Pause");
                }
                break;
            case R.id.activity_play_imageview_fast:
                // Halving only while playing, stopping at 125 ms: 1000 goes to 500, 250, then 125,
                // where the check fails. With the label's 2000 / TimeCycle this gives multiples 2,
                // 4, 8 and 16.
                if (ivPlay.getTag().equals("Play")) {
                    if (TimeCycle >= 250) {
                        TimeCycle /= 2;
                        handler.removeCallbacks(runnable);
                        handler.post(runnable);
                    }
                }
                break;
            case R.id.activity_play_imageview_maptype:
                // Toggles between satellite and normal only; any other map type is left unchanged.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("\u6b63\u5728\u5207\u6362\u4e3a\u666e\u901a\u5730\u56fe");
                } else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("\u6b63\u5728\u5207\u6362\u4e3a\u536b\u661f\u5730\u56fe");
                }
                break;
            default:
                break;
        }
    }

    private void initWidget() {
        linear = (LinearLayout) findViewById(R.id.activity_play_linear);
        // Immersive status bar setup only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(PlayActivity.this, linear);
        }
        tvBack = (ImageView) findViewById(R.id.activity_play_textview_back);
        tvTitle = (TextView) findViewById(R.id.activity_play_textview_title);
        mapView = (MapView) findViewById(R.id.activity_play_mapview);
        tvInfoTime = (TextView) findViewById(R.id.activity_play_textview_info_time);
        tvInfoVelocity = (TextView) findViewById(R.id.activity_play_textview_info_velocity);
        tvInfoMile = (TextView) findViewById(R.id.activity_play_textview_info_mile);
        tvInfoState = (TextView) findViewById(R.id.activity_play_textview_info_state);
        tvSkProgreass = (TextView) findViewById(R.id.activity_play_textview_seekbar_progress);
        tvSkMultiple = (TextView) findViewById(R.id.activity_play_textview_seekbar_multiple);
        layoutBottom = (LinearLayout) findViewById(R.id.activity_play_layout_bottom);
        ivSlow = (ImageView) findViewById(R.id.activity_play_imageview_slow);
        ivPlay = (ImageView) findViewById(R.id.activity_play_imageview_play);
        ivMapType = (ImageView) findViewById(R.id.activity_play_imageview_maptype);
        // Initial play state; onClick, onPause and playPath switch it between Stop, Play and
        // Pause.
        ivPlay.setTag("Stop");
        ivFast = (ImageView) findViewById(R.id.activity_play_imageview_fast);
        CommonUtil commonUtil = new CommonUtil();
        displayPx = commonUtil.getDisplayPxWithoutStateBar(context);
    }

    private void initData(Bundle savedInstanceState) {
        // The index selects an entry in the shared PathActivity.listNotes list and defaults to 0
        // when the extra is absent.
        int index = getIntent().getIntExtra("index", 0);
        mapPlay = PathActivity.listNotes.get(index);
        // An empty or null entry only shows a toast and leaves arrayPath empty, so play ends at once.
        if (mapPlay == null || mapPlay.size() == 0) {
            ToastUtil.showShort("\u6ca1\u6709\u8f68\u8ff9\u4fe1\u606f");
        } else {
            try {
                arrayPath = new JSONArray(mapPlay.get("path"));
                // The message is handled on the main looper after onCreate returns, so aMap,
                // assigned further down, is set by the time initPath runs.
                handler.sendEmptyMessage(Play_Init);
            } catch (Exception e) {
                Log.e("initData", "Exception", e);
            }
        }
        if (mapPlay != null) tvTitle.setText(mapPlay.get("plate"));
        tvBack.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutBottom.getLayoutParams();
        // The bottom bar takes a fifteenth of the screen height; label text sizes in initPath are
        // a third of this.
        layoutParams.height = displayPx[1] / 15;
        layoutBottom.setLayoutParams(layoutParams);

        //初始化地图控制器对象
        mapView.onCreate(savedInstanceState);
        // mapView.onCreate must receive the saved state before the map object is obtained and
        // configured.
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
        //比例尺控制是否显示地图上比例尺的控件。
        uiSettings.setScaleControlsEnabled(true);
        //设置地图是否可以倾斜
        uiSettings.setTiltGesturesEnabled(true);
        //设置地图是否可以旋转
        uiSettings.setRotateGesturesEnabled(false);
        //设置地图是否允许显示缩放按钮
        uiSettings.setZoomControlsEnabled(false);
        //设置控件监听
        ivSlow.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivFast.setOnClickListener(this);
        ivMapType.setOnClickListener(this);
    }

    private void initBitmap() {
        //设置起始位置图标
        iconStart = BitmapDescriptorFactory.fromResource(R.mipmap.ic_mk_start);
        iconEnd = BitmapDescriptorFactory.fromResource(R.mipmap.ic_mk_end);
        iconspot = BitmapDescriptorFactory.fromResource(R.mipmap.ic_blue_1);
        // 设置车辆图标
        carParking = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources()
                .getDrawable(R.mipmap.ic_carpark)));
        carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources()
                .getDrawable(R.mipmap.ic_caronline)));
    }

    /**
     * Scales the bitmap uniformly so its width becomes one twentieth of the screen width, keeping
     * the aspect ratio. Example: a 1080 px wide screen gives 54 px, so a 108 px icon is scaled by
     * 0.5 in both directions. The integer division rounds the target width down before scaling.
     */
    private Bitmap fitMarker(BitmapDrawable drawable) {
        Bitmap srcBmp = drawable.getBitmap();
        int bmpWidth = srcBmp.getWidth();
        int bmpHeight = srcBmp.getHeight();
        //设置统一图大小
        float scaleWidth = (float) (displayPx[0] / 20) / bmpWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(srcBmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
    }

    /**
     * Each run sends one tick, then reschedules itself with the current TimeCycle, so an interval
     * change applies from the next run. Because the tick is handled after this run has already
     * queued the next one, the removeCallbacks in playPath at the end cancels that pending run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(Play_Doing);
            handler.postDelayed(this, TimeCycle);
        }
    };
    private final int Play_Doing = 0;
    private final int Play_Finish = 3;
    private final int Play_Init = 4;
    /**
     * Built while the activity is constructed on the main thread, so its messages run there, where
     * views and the map are updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Play_Doing:
                    playPath();
                    break;
                case Play_Init:
                    // Falls through to default, which only breaks.
                    initPath(true);
                default:
                    break;
            }
        }
    };

    /**
     * Returns false when any space-separated word of the status string equals a fixed status word,
     * marking the point to be skipped; an empty string yields true.
     */
    private boolean component(String component) {
        String[] comps = component.split(" ");
        for (int i = 0; i < comps.length; i++) {
            if (comps[i].equals("\u672a\u5b9a\u4f4d")) {
                return false;
            }
        }
        return true;
    }

    /**
     * With isPlay true, collects the located points into a polyline and its bounding box, adds
     * markers or the line, and fits the camera; in every case it then resets the info labels and
     * sizes their text.
     */
    private void initPath(boolean isPlay) {
        //画轨迹
        if (isPlay) {
            locaitonBounds = new double[4];
            polylineOptions = new PolylineOptions();
            for (int i = 0; i < arrayPath.length(); i++) {
                JSONObject jsonLoc = arrayPath.optJSONObject(i);
                if (component(jsonLoc.optString("Component"))) {
                    double lat = jsonLoc.optDouble("Latitude");
                    double lng = jsonLoc.optDouble("Longitude");
                    // Zero or below counts as not yet set, so the first located point seeds each
                    // bound. Example: latitudes 30.2, 30.1, 30.3 leave index 0 at 30.1 and index 2
                    // at 30.3.
                    if (locaitonBounds[0] <= 0) {
                        locaitonBounds[0] = lat;
                    } else {
                        if (locaitonBounds[0] > lat) {
                            locaitonBounds[0] = lat;
                        }
                    }
                    if (locaitonBounds[1] <= 0) {
                        locaitonBounds[1] = lng;
                    } else {
                        if (locaitonBounds[1] > lng) {
                            locaitonBounds[1] = lng;
                        }
                    }
                    if (locaitonBounds[2] <= 0) {
                        locaitonBounds[2] = lat;
                    } else {
                        if (locaitonBounds[2] < lat) {
                            locaitonBounds[2] = lat;
                        }
                    }
                    if (locaitonBounds[3] <= 0) {
                        locaitonBounds[3] = lng;
                    } else {
                        if (locaitonBounds[3] < lng) {
                            locaitonBounds[3] = lng;
                        }
                    }
                    // Only located points join the path, so indices in this list no longer match
                    // arrayPath indices.
                    polylineOptions.add(new LatLng(lat, lng));
                }
            }
            //画轨迹
            List<LatLng> listPath = polylineOptions.getPoints();
            // Empty when no point is located; then nothing is drawn and the camera is not moved.
            if (listPath != null && listPath.size() > 0) {
                //至少两个轨迹点时才添加起点和终点
                if (listPath.size() >= 2) {
                    //添加起始标志
                    MarkerOptions markerStart = new MarkerOptions();
                    markerStart.anchor(0.5f, 1);//起始点渲染位置是字体图标底部中间点
                    markerStart.position(listPath.get(0));
                    markerStart.icon(iconStart);
                    aMap.addMarker(markerStart);
                    //添加终点标志
                    MarkerOptions markerEnd = new MarkerOptions();
                    markerEnd.anchor(0.5f, 1);
                    markerEnd.position(listPath.get(listPath.size() - 1));
                    markerEnd.icon(iconEnd);
                    aMap.addMarker(markerEnd);
                }
                try {
                    String carType;
                    //拿车型
                    if ((Boolean) CommonUtil.getPreference("isCompanyLogin", Boolean.class)) {
                        //如果是公司登录
                        //从表中拿出接受的车id拿对应的车型
                        String idCar=arrayPath.getJSONObject(0).getString("Id");
                        carType = CompanyMonitorActivity.mapType.get(idCar);
                    } else {
                        carType = (String) CommonUtil.getPreference("personalType", String.class);
                    }
                    // For these three types the route is drawn as dots at interior points only,
                    // since the first and last already carry start and end markers; with two
                    // points there is nothing in between.
                    if (carType.equals("A5B")||carType.equals("A5C")||carType.equals("A5D")) {
                        //如果是短重，不画线画点
                        if (listPath.size() > 2) {
                            MarkerOptions markerSpot = new MarkerOptions();
                            for (int i = 1; i < listPath.size() - 1; i++) {
                                markerSpot = new MarkerOptions();
                                markerSpot.anchor(0.5f, 1);//起始点渲染位置是字体图标底部中间点
                                markerSpot.position(listPath.get(i));
                                markerSpot.icon(iconspot);
                                aMap.addMarker(markerSpot);
                            }
                        }
                    } else {
                        //如果是其他
                        polylineOptions.color(Color.rgb(18, 182, 247));
                        aMap.addPolyline(polylineOptions);
                    }
                } catch (Exception e) {
                    // Any exception in this block, such as a missing type, skips the dots or line
                    // but not the camera fit below.
                    e.printStackTrace();
                }

                //设置可视区域
                LatLngBounds bounds = new LatLngBounds(
                        new LatLng(locaitonBounds[0], locaitonBounds[1]),
                        new LatLng(locaitonBounds[2], locaitonBounds[3]));
                // This local full-screen size shadows the field only for the camera call; the
                // label sizes below still use the field. The camera fits the bounds into this area
                // with 21 px padding.
                int[] displayPx = CommonUtil.getDisplayPx(context);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, displayPx[0], displayPx[1], 21);
                aMap.animateCamera(cameraUpdate);
            }
        }
        //显示信息（第一组界面信息）
        tvInfoTime.setText("\u65f6\u95f4:--");
        // Text size is a third of the bottom bar height: a 1800 px tall area gives a 120 px bar
        // and 40 px text.
        tvInfoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvInfoVelocity.setText("\u901f\u5ea6:--");
        tvInfoVelocity.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvInfoMile.setText("\u91cc\u7a0b:--");
        tvInfoMile.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvInfoState.setText("\u72b6\u6001:--");
        tvInfoState.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        //seekbar部分显示
        tvSkProgreass.setText("\u64ad\u653e\u8fdb\u5ea6:"
                + (arrayPath.length() == 0 ? 0 : playIndex * 100 / arrayPath.length()) + "%");
        tvSkProgreass.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        // Shows the initial multiple 2, matching the default 1000 ms interval.
        tvSkMultiple.setText("\u64ad\u653e\u901f\u5ea6:" + (playMultiple) + "\u500d");
        tvSkMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
    }

    /**
     * Advances playback by one located point per tick, skipping unlocated ones, and finishes when
     * the index passes the end of arrayPath.
     */
    private void playPath() {
        // End of track: cancel the pending run, reset to the start and mark Stop so the next press
        // replays from the beginning; an empty track lands here on the first tick.
        if (playIndex >= arrayPath.length()) {
            //播放结束
            handler.removeCallbacks(runnable);
            handler.sendEmptyMessage(Play_Finish);
            playIndex = 0;
            ivPlay.setImageResource(R.mipmap.ic_play_play);
            tvSkProgreass.setText("\u64ad\u653e\u8fdb\u5ea6:100%");
            ivPlay.setTag("Stop");
        } else {
            JSONObject jsonLoc = arrayPath.optJSONObject(playIndex);
            // Unlocated points are skipped without waiting a full interval by sending another tick
            // at once, so a run of them is consumed back to back.
            if (!component(jsonLoc.optString("Component"))) {
                playIndex++;
                handler.sendEmptyMessage(Play_Doing);
            } else {
                // Progress counts the shown point: index 4 of 10 points shows 50%. The multiple is
                // 2000 / TimeCycle, so 500 ms shows 4.
                tvSkProgreass.setText("\u64ad\u653e\u8fdb\u5ea6:" + (playIndex + 1) * 100 / arrayPath.length() + "%");
                tvSkMultiple.setText("\u64ad\u653e\u500d\u6570:" + 2000 / TimeCycle + "\u500d");
                tvInfoTime.setText("\u65f6\u95f4:" + jsonLoc.optString("Time"));
                tvInfoVelocity.setText("\u901f\u5ea6:" + jsonLoc.optString("Velocity") + "km/h");
                tvInfoMile.setText("\u91cc\u7a0b:" + jsonLoc.optString("RunMile") + "km");
                tvInfoState.setText("\u72b6\u6001:" + jsonLoc.optString("Component"));

                int angle = jsonLoc.optInt("Angle");
                float velocity = (float) jsonLoc.optDouble("Velocity");
                double lat = jsonLoc.optDouble("Latitude");
                double lng = jsonLoc.optDouble("Longitude");
                LatLng latLng = new LatLng(lat, lng);

                // 移动地图到当前位置
                CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
                aMap.animateCamera(cameraUpdate);
                if (markerVehicle == null) {
                    markerVehicle = aMap.addMarker(new MarkerOptions().position(latLng)
                            .anchor(0.5f, 0.5f));
                }
                markerVehicle.setPosition(latLng);
                // Example: a heading of 90 becomes a rotation of 270.
                markerVehicle.setRotateAngle(360 - angle);//逆时针转角度
                // A moving vehicle gets the online icon; zero speed, or a missing one, which
                // parses as NaN and fails the check, gets the parking icon.
                if (velocity > 0) {
                    markerVehicle.setIcon(carOnline);
                } else {
                    markerVehicle.setIcon(carParking);
                }
                // Advances only after a located point is shown, so progress and resume pick up at
                // the next point.
                playIndex++;
            }
        }
    }
}
