/*
 * Replays a vehicle's recorded track on an AMap map. The track record is picked from
 * CloudPathActivity.listNotes by the intent's index, and its "path" JSON becomes arrayPath. A
 * Play_Init message starts a worker thread that converts every GPS point and gathers the raw
 * bounds; its done message brings control back to the main thread, which draws the markers and
 * polyline and fits the camera. Playback is a Runnable that reposts itself every TimeCycle ms and
 * sends Play_Doing, so each tick moves the vehicle marker one record on. The play button's tag
 * ("Stop", "Play", "Pause") holds the play state, and each marker's zIndex is the arrayPath index
 * its info window reads.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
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
import com.galravio.cloud_comm.bsj.company.monitor.CoderResult;
import com.galravio.cloud_comm.bsj.company.monitor.GeoCoder;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 功  能：轨迹回放
* 说  明：此界面功能为播放轨迹
* */
public class CloudPlayActivity extends BaseActivity implements View.OnClickListener, AMap.OnMarkerClickListener {

    private final Context context = this;
    private LinearLayout linear;
    private ImageView tvBack;
    private TextView tvTitle;
    private MapView mapView;

    private TextView tvInfoTime, tvInfoVelocity, tvInfoMile, tvInfoState;

    private LinearLayout layoutBottom;
    private TextView tvSkProgreass;
    private TextView tvSkMultiple;
    private ImageView ivSlow, ivPlay, ivFast;
    private ImageView ivMapType;

    /**
     * Becomes true on the first playback tick, so the polyline is added in playPath only once per
     * activity instance.
     */
    private boolean isPlayed = false;
    /**
     * Shown as the initial speed text; it matches 2000 / TimeCycle for the starting 1000 ms cycle,
     * and playPath later writes the multiple from TimeCycle instead.
     */
    private int playMultiple = 2;
    /**
     * Index of the next record in arrayPath that playPath will show; it goes back to 0 after the
     * last record.
     */
    private int playIndex;

    private AMap aMap;
    private UiSettings uiSettings;
    CoordinateConverter converter;

    private Map<String, String> mapPlay;
    /**
     * What codes the handler switches on; Play_Finish is sent at the end of playback but has no
     * case in handleMessage.
     */
    private final int Play_Doing = 0, Play_Finish = 3, Play_Init = 4, INIT_PATH_DATA_DONE = 5;
    /**
     * One JSON object per track point, with keys a (latitude), o (longitude), t, s, g, d, i, e and
     * x read elsewhere.
     */
    private JSONArray arrayPath;
    private ProgressDialog progressDialog;
    private PolylineOptions polylineOptions;
    private BitmapDescriptor iconStart, iconEnd, iconParking, iconspot;

    /**
     * Filled by LoadPath on the worker thread and read by loadPath on the main thread after
     * INIT_PATH_DATA_DONE arrives.
     */
    private double[] locaitonBounds;

    private BitmapDescriptor carParking, carOnline;
    /**
     * Set in initWidget; fitMarker reads it, so initWidget must run before initBitmap.
     */
    private int[] displayPx;

    private String currentInfo;
    private MarkerOptions pointOptions;
    Marker marker;
    private Marker markerVehicle;
    /**
     * Delay in ms between playback ticks; the slow and fast buttons keep it between 125 and 2000.
     */
    private int TimeCycle = 1000;
    /**
     * Read in loadPath to choose between mid-point markers and a polyline with parking markers.
     */
    private String vehtype = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWidget runs first because initBitmap's fitMarker divides displayPx, which initWidget
        // fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        initWidget();
        initBitmap();
        initData(savedInstanceState);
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
        // Stops the tick loop and sets the tag to "Pause", so a later tap on play resumes from the
        // current playIndex; onResume does not restart playback by itself.
        handler.removeCallbacks(runnable);
        ivPlay.setImageResource(R.mipmap.ic_play_play);
        ivPlay.setTag("Pause");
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_play_textview_back://返回
                ((Activity) context).finish();
                showBackwardAnim();
                break;
            case R.id.activity_play_imageview_slow://慢
                // Speed buttons act only while the tag is "Play", so they cannot start playback on
                // their own.
                if (ivPlay.getTag().equals("Play")) {
                    // Doubling is allowed only from 1000 ms or less: 1000 becomes 2000, and then
                    // no further, so the slowest rate is 1x (2000 / 2000).
                    if (TimeCycle <= 1000) {
                        TimeCycle *= 2;
                        // Removing and reposting restarts the loop right away, so the new delay
                        // takes effect on the next tick instead of after the old one.
                        handler.removeCallbacks(runnable);
                        handler.post(runnable);
                    }
                }
                break;
            case R.id.activity_play_imageview_play://开始、停止动画
                // polylineOptions is built by LoadPath, so a tap before the path has loaded is
                // ignored.
                if (polylineOptions == null) {
                    break;
                }
                Object obj = ivPlay.getTag();
                // "Stop" (initial or finished) and "Pause" both start the loop; playIndex decides
                // where it resumes.
                if (obj.equals("Stop") || obj.equals("Pause")) {
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                    ivPlay.setImageResource(R.mipmap.ic_play_pause);
                    ivPlay.setTag("Play");
                } else {
                    handler.removeCallbacks(runnable);
                    ivPlay.setImageResource(R.mipmap.ic_play_play);
                    ivPlay.setTag("Pause");
                }
                if (marker != null)
                    marker.destroy();
                break;
            case R.id.activity_play_imageview_fast://快
                if (ivPlay.getTag().equals("Play")) {
                    // Halving is allowed from 250 ms or more: 1000 to 500 to 250 to 125, after
                    // which 125 < 250 stops it, so the top rate is 16x (2000 / 125).
                    if (TimeCycle >= 250) {
                        TimeCycle /= 2;
                        handler.removeCallbacks(runnable);
                        handler.post(runnable);
                    }
                }
                break;

            case R.id.activity_play_imageview_maptype://地图切换
                // Toggles between satellite and normal only; any other map type is left as it is.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("正在切换为普通地图");
                } else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("正在切换为卫星地图");
                }
                break;
        }
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        linear = (LinearLayout) findViewById(R.id.activity_play_linear);
        // The immersive status bar setup applies only from API 19 up.
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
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

        // Initial play state; onClick compares this tag to decide whether a tap starts or pauses.
        ivPlay.setTag("Stop");

        ivFast = (ImageView) findViewById(R.id.activity_play_imageview_fast);
        // Shared converter: every use sets a point with coord and then reads the result with
        // convert, so the two calls must stay paired.
        converter = new CoordinateConverter(this);
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);

        CommonUtil comUti = new CommonUtil();
        displayPx = comUti.getDisplayPxWithoutStateBar(context);
    }

    /**
     * 初始化数据
     */
    private void initData(Bundle savedInstanceState) {
        try {
            vehtype = getIntent().getStringExtra("vehtype");
            // Index defaults to 0; an out-of-range index or missing list is caught below and
            // leaves mapPlay null, which ends in the no-track toast.
            int index = getIntent().getIntExtra("index", 0);
            mapPlay = CloudPathActivity.listNotes.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mapPlay != null && mapPlay.size() != 0) {
            try {
                String strPath = mapPlay.get("path");
                arrayPath = CommonUtil.changeJSONArray(new JSONArray(strPath));
                // The message is queued on the main looper, so it is handled only after the rest
                // of initData has run and aMap has been set.
                handler.sendEmptyMessage(Play_Init);
            } catch (Exception e) {
                Log.e("initData", "Exception", e);
            }
        } else {
            ToastUtil.showShort("没有轨迹信息");
        }
        if (mapPlay != null)
            tvTitle.setText(mapPlay.get("plate"));
        tvBack.setOnClickListener(this);

        LinearLayout.LayoutParams linear_params = (LinearLayout.LayoutParams) layoutBottom.getLayoutParams();
        // The bottom bar is one fifteenth of the display height; loadPath sizes its text to a
        // third of this.
        linear_params.height = this.displayPx[1] / 15;
        layoutBottom.setLayoutParams(linear_params);

        // The MapView must get onCreate before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);//显示地图标尺
        uiSettings.setTiltGesturesEnabled(true);//倾斜手势
        uiSettings.setRotateGesturesEnabled(false);//旋转手势
        uiSettings.setZoomControlsEnabled(false);

        ivSlow.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivFast.setOnClickListener(this);
        ivMapType.setOnClickListener(this);
        aMap.setOnMarkerClickListener(this);
    }

    private void initBitmap() {
        iconStart = BitmapDescriptorFactory.fromResource(R.mipmap.ic_mk_start);
        iconEnd = BitmapDescriptorFactory.fromResource(R.mipmap.ic_mk_end);
        iconParking = BitmapDescriptorFactory.fromResource(R.mipmap.ic_play_path_parking);
        iconspot = BitmapDescriptorFactory.fromResource(R.mipmap.ic_blue_3);
        carParking = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_carpark)));
        carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caronline)));
    }

    /**
     * 设置图标大小
     *
     * @param bitmapDrawable
     */
    private Bitmap fitMarker(BitmapDrawable bitmapDrawable) {
        Bitmap originalBmp = bitmapDrawable.getBitmap();
        int width = originalBmp.getWidth();
        int height = originalBmp.getHeight();
        // displayPx[0] / 20 is integer division done before the cast, so a 1080 px wide display
        // gives 54; a 108 px wide icon then gets scale 0.5.
        float scale = ((float) (displayPx[0] / 20)) / width;//缩放到指定
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BITMAP
        matrix.postScale(scale, scale);
        // Scaling both axes by the same factor keeps the icon's aspect ratio.
        return Bitmap.createBitmap(originalBmp, 0, 0, width, height, matrix, true);
    }

    /*
    * 加载轨迹
    * */
    private void initPath(boolean showProgress) {
        // Only the true case does anything; the dialog is dismissed by the handler when
        // INIT_PATH_DATA_DONE arrives.
        if (showProgress) {
            progressDialog = CommonUtil.showProgressDialog(this, "正在绘制轨迹，请稍候...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A fresh zeroed array, so LoadPath's first point always sets all four slots.
                    locaitonBounds = new double[4];
                    LoadPath(locaitonBounds);
                }
            }).start();
        }
    }

    /**
     * Runs on a worker thread. It fills bounds as {min lat, min lon, max lat, max lon} from the raw
     * GPS values and fills polylineOptions with the converted points, then sends the done message.
     */
    private void LoadPath(double[] bounds) {
        polylineOptions = new PolylineOptions();
        for (int i = 0; i < arrayPath.length(); i++) {
            JSONObject obj = arrayPath.optJSONObject(i);
            double lat = obj.optDouble("a");//纬度
            double log = obj.optDouble("o");//经度
            // A slot at zero or below counts as unset and takes the current value; after that it
            // keeps the minimum (slots 0 and 1) or maximum (slots 2 and 3).
            if (bounds[0] <= 0) {
                bounds[0] = lat;
            } else if (bounds[0] > lat) {
                bounds[0] = lat;
            }
            if (bounds[1] <= 0) {
                bounds[1] = log;
            } else if (bounds[1] > log) {
                bounds[1] = log;
            }
            if (bounds[2] <= 0) {
                bounds[2] = lat;
            } else if (bounds[2] < lat) {
                bounds[2] = lat;
            }
            if (bounds[3] <= 0) {
                bounds[3] = log;
            } else if (bounds[3] < log) {
                bounds[3] = log;
            }
            // Bounds keep the raw GPS values, while the polyline gets the converted points.
            converter.coord(new LatLng(lat, log));
            polylineOptions.add(converter.convert());
        }
        // Sent from the worker thread; the handler runs loadPath on the main thread, where map
        // objects are changed.
        handler.sendEmptyMessage(INIT_PATH_DATA_DONE);
    }

    /**
     * 加载完成后，显示路线
     */
    private void loadPath() {
        List<LatLng> listLatLng = polylineOptions.getPoints();
        if (listLatLng != null && listLatLng.size() > 0) {
            // Start and end markers need at least two points; their zIndex values 0 and size-1 are
            // the arrayPath indexes setMarkerOption reads.
            if (listLatLng.size() >= 2) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.anchor(0.5f, 1);
                markerOptions.position(listLatLng.get(0));
                markerOptions.icon(iconStart);
                markerOptions.zIndex(0);
                aMap.addMarker(markerOptions);

                MarkerOptions endMarkerOptions = new MarkerOptions();
                endMarkerOptions.anchor(0.5f, 1);
                endMarkerOptions.position(listLatLng.get(listLatLng.size() - 1));
                endMarkerOptions.icon(iconEnd);
                endMarkerOptions.zIndex(listLatLng.size() - 1);
                aMap.addMarker(endMarkerOptions);
            }
            // Types containing "A5" but not "A5E" get a spot marker on each point between start
            // and end instead of a polyline and parking markers.
            if (vehtype.contains("A5") && !vehtype.contains("A5E")) {
                if (listLatLng.size() > 2) {
                    MarkerOptions markerMids = new MarkerOptions();
                    // Runs from 1 to size-2, so start and end keep their own icons; with 5 points
                    // it marks indexes 1, 2 and 3.
                    for (int i = 1; i < listLatLng.size() - 1; i++) {
                        markerMids = new MarkerOptions();
                        markerMids.anchor(0.5f, 1);
                        markerMids.position(listLatLng.get(i));
                        markerMids.icon(iconspot);
                        markerMids.zIndex(i);
                        aMap.addMarker(markerMids);
                    }
                }
            } else {
                aMap.addPolyline(polylineOptions.color(Color.rgb(18, 182, 247)));

                JSONObject obj = new JSONObject();
                for (int i = 0; i < arrayPath.length(); i++) {
                    try {
                        obj = arrayPath.getJSONObject(i);
                        // Driving points are skipped, so only parked or offline points get a
                        // parking marker.
                        int state = obj.optInt("x");//行驶状态 1：行驶 2：停车 其他：离线
                        if (state == 1)
                            continue;
                        //标记点
                        LatLng latLng_loc = new LatLng(Double.valueOf(obj.optString("a")), Double.valueOf(obj.optString("o")));
                        // The point is converted again here because polylineOptions holds no
                        // per-record state to match it against.
                        converter.coord(latLng_loc);
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.anchor(0.5f, 1);
                        markerOptions.icon(iconParking);
                        markerOptions.zIndex(i);
                        markerOptions.position(converter.convert());
                        aMap.addMarker(markerOptions);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The camera box comes from the raw GPS bounds that LoadPath collected.
            LatLng latLng_Sw = new LatLng(locaitonBounds[0], locaitonBounds[1]);
            LatLng latLng_Ne = new LatLng(locaitonBounds[2], locaitonBounds[3]);
            LatLngBounds bounds = new LatLngBounds(latLng_Sw, latLng_Ne);
            int[] px = CommonUtil.getDisplayPx(context);
            // Fits the box into the full display size with 50 px padding.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, px[0], px[1], 50));
            // For a one-point track the box has no size, so the camera is also moved onto that
            // point over 500 ms.
            if (locaitonBounds[0] > 0 && locaitonBounds[1] > 0 && locaitonBounds[0] == locaitonBounds[2] && locaitonBounds[1] == locaitonBounds[3]) {//当西南经纬度 等于东北经纬度时，适当移动一下地图中心位置
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng_Sw), 500, null);
            }
        }

        tvInfoTime.setText("时间:--");
        // Text size is display height / 15 / 3 px; on an 1800 px display that is 120 / 3 = 40 px.
        tvInfoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.displayPx[1] / 15 / 3);
        tvInfoVelocity.setText("速度:--");
        tvInfoVelocity.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.displayPx[1] / 15 / 3);
        tvInfoMile.setText("里程:--");
        tvInfoMile.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.displayPx[1] / 15 / 3);
        tvInfoState.setText("状态:--");
        tvInfoState.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.displayPx[1] / 15 / 3);

        // With no records the progress shows 0% instead of dividing by zero.
        tvSkProgreass.setText("播放进度:" + (arrayPath.length() == 0 ? 0 : playIndex * 100 / arrayPath.length()) + "%");
        tvSkProgreass.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.displayPx[1] / 15 / 3);
        tvSkMultiple.setText("播放速度:" + playMultiple + "倍");
        tvSkMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.displayPx[1] / 15 / 3);
    }

    /*Handler*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Play_Init:
                    initPath(true);
                    break;
                case Play_Doing:
                    playPath();
                    break;
                case INIT_PATH_DATA_DONE:
                    loadPath();
                    // The null check also covers a load that ran without a dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run queues one playback step and then reschedules itself with the current
            // TimeCycle, so a speed change applies from the next delay.
            handler.sendEmptyMessage(Play_Doing);
            handler.postDelayed(this, TimeCycle);
        }
    };

    /*播放轨迹*/
    private void playPath() {
        if (!isPlayed)
            aMap.addPolyline(polylineOptions.color(Color.rgb(18, 182, 247)));
        isPlayed = true;

        // Past the last record: the loop stops, playIndex resets to 0 and the tag becomes "Stop",
        // so the next tap on play starts over.
        if (playIndex >= arrayPath.length()) {
            handler.removeCallbacks(runnable);
            handler.sendEmptyMessage(Play_Finish);
            playIndex = 0;
            ivPlay.setImageResource(R.mipmap.ic_play_play);
            tvSkProgreass.setText("播放进度:100%");
            ivPlay.setTag("Stop");
        } else {
            JSONObject jsonObject = arrayPath.optJSONObject(playIndex);

            // Progress counts the record being shown: with 8 records and playIndex 3 it is (3 + 1)
            // * 100 / 8 = 50%.
            tvSkProgreass.setText("播放进度:" + (playIndex + 1) * 100 / arrayPath.length() + "%");
            // A 500 ms cycle gives 2000 / 500 = 4x, and 2000 ms gives 1x.
            tvSkMultiple.setText("播放倍数:" + 2000 / TimeCycle + "倍");
            tvInfoTime.setText("时间:" + jsonObject.optString("t"));
            tvInfoVelocity.setText("速度:" + jsonObject.optString("s") + "km/h");
            tvInfoMile.setText("里程:" + jsonObject.optString("g") + "km");

            String strloc = "";
            // i equal to "1" shows as located, e equal to "0" means ACC on, and x is 1 for
            // driving, 2 for parked and anything else offline.
            strloc = jsonObject.optString("i").equals("1") ? "已定位" : "";
            String stracc = jsonObject.optString("e").equals("0") ? "ACC开" : "ACC关";
            String strXa = jsonObject.optString("x").equals("1") ? "行驶" : ("" + (jsonObject.optString("x").equals("2") ? "停车" : "离线"));
            tvInfoState.setText("状态:" + strloc + "\t" + stracc + "\t" + strXa);

            int direction = jsonObject.optInt("d");//方向
            float speed = (float) jsonObject.optDouble("s");//速度

            double lat = jsonObject.optDouble("a");//纬度
            double log = jsonObject.optDouble("o");//经度
            LatLng latlng = new LatLng(lat, log);

            // 动作
            converter.coord(latlng);
            // The camera follows the converted point on each tick.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(converter.convert()));
            if (markerVehicle == null) {
                // The marker is made once with the raw point and moved to the converted point on
                // the next line, so it shows the converted position.
                markerVehicle = aMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.5f));
            }
            markerVehicle.setPosition(converter.convert());
            // zIndex is the record index, as on the other markers, so a click shows this record.
            markerVehicle.setZIndex(playIndex);
            // The heading is turned into 360 - d, so d of 90 gives a rotation of 270.
            markerVehicle.setRotateAngle(360 - direction);
            // Any positive speed shows the moving icon; zero or a missing speed shows the parked
            // icon.
            if (speed > 0) {
                markerVehicle.setIcon(carOnline);
            } else {
                markerVehicle.setIcon(carParking);
            }
            playIndex++;
        }
    }

    // 标记点击事件，用于显示或者隐藏infoWindows，而不触发手势事件
    @Override
    public boolean onMarkerClick(Marker marker) {
        // A tap on a marker whose window is open consumes the event; the vehicle marker's window
        // is left open, others are closed.
        if (marker.isInfoWindowShown()) {
            if (!marker.equals(markerVehicle))
                marker.hideInfoWindow();
            return true;
        }
        //显示InfoWindow，并获取地址信息
        setMarkerOption(marker, "地址:正在获取...");
        marker.showInfoWindow();
        // Returning false leaves the map's own click handling on after the window is shown.
        return false;

    }

    /**
     * Shared with setMarkerOption across clicks; each call sets both before they are read.
     */
    private String location = "";
    private String acc;

    /**
     * 设置InfoWindow内部显示信息
     *
     * @param marker
     * @param addr
     */
    private void setMarkerOption(final Marker marker, String addr) {
        pointOptions = marker.getOptions();
        // The marker's zIndex doubles as its index into arrayPath: start marker uses 0, end marker
        // uses size-1, mid and parking markers use their loop index, the vehicle marker the record
        // it shows. Any marker added with a different zIndex would read the wrong record here.
        JSONObject obj = arrayPath.optJSONObject((int) pointOptions.getZIndex());

        // The located text carries a trailing tab so the title separates it from the ACC text.
        if (obj.optString("i").equals("1")) {
            location = "已定位" + "\t";
        } else {
            location = "";
        }
        if (obj.optString("e").equals("0")) {
            acc = "ACC开";
        } else {
            acc = "ACC关";
        }

        double lat = obj.optDouble("a");//纬度
        double log = obj.optDouble("o");//经度
        LatLng latLng = new LatLng(lat, log);
        converter.coord(latLng);
        //地址描述
        if (addr.equals("地址:正在获取...")) {
            final MarkerOptions options = pointOptions;
            // Captured now as a final value, so a click on another marker that changes location
            // and acc does not change this marker's title.
            final String state = "状态:" + location + acc;
            GeoCoder coder = new GeoCoder(context, converter.convert(), new CoderResult() {
                @Override
                public void address(String address, String adCode) {
                    String sAddr = "";
                    // A null address shows the failure text instead.
                    if (address == null)
                        sAddr = "地址:获取地址失败...";
                    else
                        sAddr = "地址:" + (new CommonUtil().lengthDivision(12, address));
                    //反编地址信息
                    String oldStr = "地址:正在获取...";
                    // The callback swaps the placeholder text in this marker's own snippet, so a
                    // click on another marker meanwhile does not change what this one shows.
                    String newInfo = options.getSnippet().replace(oldStr, sAddr);
                    options.title(state);
                    options.snippet(newInfo);
                    marker.setMarkerOptions(options);
                    // Showing the window again redraws it with the new snippet.
                    marker.showInfoWindow();
                }
            });
        }
        //速度
        String speed = obj.optString("s");
        //里程
        String mile = obj.optString("g");
        //时间
        String time = obj.optString("t").replace("~~", "~\r\n\t\t\t");

        // The address line is last, so the placeholder the callback replaces is at the end of the
        // snippet.
        currentInfo =
                "速度:" + speed + "km/h" +
                        "\n里程:" + mile + "km" +
                        "\n时间:" + time +
                        "\n" + addr;
        pointOptions.title("状态:" + location + "\t" + acc);
        pointOptions.snippet(currentInfo);
        // Sets the placeholder text before the lookup's callback replaces it with the address.
        marker.setMarkerOptions(pointOptions);
    }
}
