/*
 * Shows one vehicle on an AMap map with a circular geofence, lets the user size the fence with a
 * seek bar, and sets, fetches or removes it on the tracking server through TrackingRequest calls
 * to "Circle". Vehicle JSON comes from the launching intent and later from a local broadcast: C is
 * latitude, B longitude, F the uid, E the heading and G a status word. The isEnclosure flag
 * decides whether the circle follows the vehicle and whether the seek bar is locked. Removing a
 * fence takes two steps: a TCP packet through SocketTCP, then, if the reply allows it, the HTTP
 * delete. Failed steps open a popup whose retry button repeats the step named by a tag.
 */
package com.galravio.cloud_comm.bsj.personal.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.company.net.FormaterBytes;
import com.galravio.cloud_comm.bsj.company.net.MakePackage;
import com.galravio.cloud_comm.bsj.company.net.SocketResult;
import com.galravio.cloud_comm.bsj.company.net.SocketTCP;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.main.MainActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述：车辆的电子围栏  活动 页面
 * Activity的切换动画
 * TCP/IP请求连接Tracking车辆报警区域 （取消）
 * 加载地图、设置circle、图片、移动地图坐标
 */
@ContentView(R.layout.activity_cloud_enclosure)
public class EnclosureActivity extends BaseActivity
{
    @ViewInject(R.id.activity_enclosure_linear) LinearLayout linear;
    @ViewInject(R.id.activity_enclosure_sbprogress) SeekBar sbprogress;
    @ViewInject(R.id.activity_enclosure_tvsbnumber) TextView tvsbnumber;
    @ViewInject(R.id.activity_enclosure_tvreset) TextView tvreset;
    @ViewInject(R.id.activity_enclosure_tvquery) TextView tvquery;
    @ViewInject(R.id.activity_enclosure_tvsetting) TextView tvsetting;
    @ViewInject(R.id.activity_enclosure_tvdelete) TextView tvdelete;

    private AMap aMap;
    private MapView mapView;
    private Circle circle;
    /**
     * Working fence radius in metres, derived from the seek bar as 200 + 18 * progress, so
     * progress 10 gives 380 m; it is also sent as the radius when a fence is set.
     */
    private int radius = 200;
    /**
     * latLng is the fence centre and stays null until a fence is loaded or set; vehLatLng is the
     * latest vehicle position from the intent or a broadcast.
     */
    private LatLng latLng, vehLatLng;
    /**
     * True while the server is known to hold a fence; while true the circle stays put and seek bar
     * moves are undone.
     */
    private boolean isEnclosure = false;
    /**
     * object is replaced by every broadcast, so F, B and C used by later requests come from the
     * newest vehicle data; fenceObject holds the last parsed fence reply.
     */
    private JSONObject object, fenceObject;
    private String data;
    private SocketTCP socketTCP;
    private BitmapDescriptor carParking, carOnline, carOffline, carAlarm;
    private Marker mkVehicle;

    private int []screenSize = new int[2];
    private PopupWindow mSetfence;
    private TextView ppwTitle, ppwContent, ppwBack, ppwAgain;
    private View popupView;
    /**
     * Last accepted seek bar position; the locked branch of the listener snaps back to it.
     */
    private int mProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The immersive status bar helper is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19)
        {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "围栏设置", "", null);
        // Icons must be built before initWeight, because drawMarker inside it assigns them to the
        // marker.
        initBitmap();
        initWeight(savedInstanceState);
        // Registered here and unregistered in onDestroy, so every creation must reach that
        // onDestroy to keep the pair balanced.
        registerPositionChangeReceiver();
    }

    /**
     * 初始化地图、半径滑动条，并根据传入的车辆信息绘制车辆和获取围栏
     */
    public void initWeight(Bundle savedInstanceState)
    {
        mapView = (MapView) findViewById(R.id.activity_enclosure_map);
        // The AMap SDK needs the saved state forwarded to MapView.onCreate before the map is used.
        mapView.onCreate(savedInstanceState);
        if (aMap == null)
            aMap = mapView.getMap();
        sbprogress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // While a fence exists, the bar is pushed back to mProgress and a toast explains
                // why, so the drawn radius cannot drift from the saved one.
                if (isEnclosure == true)
                {
                    ToastUtil.showShort("围栏已设置");
                    sbprogress.setProgress(mProgress);
                }
                else
                {
                    // With no circle yet, progress changes are ignored, so radius and the label
                    // keep their old values; for example, progress 5 with a circle gives 200 + 90
                    // = 290 m.
                    if (circle != null)
                    {
                        mProgress = progress;
                        radius = 200 + 18 * progress;
                        tvsbnumber.setText("围栏半径为:"+radius+"m");
                        circle.setRadius(radius);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        // A missing or malformed extra makes JSONObject throw; the catch below swallows it and the
        // screen stays without marker or fence query.
        data = getIntent().getStringExtra("vehicleInfo");
        try
        {
            object = new JSONObject(data);
            // Only B and C are checked; if F is absent, getString throws after the marker is
            // drawn, so the fence is never fetched.
            if (object != null  && object.has("B") && object.has("C"))
            {
                drawMarker(object);
                getEnclosure(object.getString("F"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the four status icons once, each scaled by fitMarker; the casts expect every resource
     * to be a bitmap drawable.
     */
    private void initBitmap()
    {
        BitmapDrawable pcar = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_carpark);
        carParking = BitmapDescriptorFactory.fromBitmap(fitMarker(pcar));

        BitmapDrawable ocar  = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caronline);
        carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker(ocar));

        BitmapDrawable ofcar = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caroffline);
        carOffline = BitmapDescriptorFactory.fromBitmap(fitMarker(ofcar));

        BitmapDrawable alarmcar = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caralarm);
        carAlarm = BitmapDescriptorFactory.fromBitmap(fitMarker(alarmcar));
    }
    /**
     * 请求失败时的网络提示弹窗
     * @param message 显示的内容
     * @param judge 重试时要再次执行的操作的标记
     */
    public void getPopupWindow(final String message, final String judge)
    {
        // Every call inflates a new popup and overwrites mSetfence, so onDestroy can only dismiss
        // the latest one.
        popupView = LinearLayout.inflate(this, R.layout.dialog_common, null);
        // Width is 90% of the screen width measured through MainActivity.instance; height wraps
        // the content.
        mSetfence = new PopupWindow(popupView, (int) (CommonUtil.getScreenWidth(MainActivity.instance)*0.9),ViewGroup.LayoutParams.WRAP_CONTENT);
        ppwTitle = (TextView) popupView.findViewById(R.id.dialog_common_title_tv);
        ppwContent = (TextView) popupView.findViewById(R.id.dialog_common_content_tv);
        ppwBack = (TextView) popupView.findViewById(R.id.dialog_common_certain_tv);
        ppwAgain = (TextView) popupView.findViewById(R.id.dialog_common_cancel_tv);

        ppwTitle.setText("网络提示");
        ppwContent.setText(message);
        ppwBack.setText("返回上一级");
        ppwAgain.setText("重试");

        mSetfence.setOutsideTouchable(true);
        // Not focusable, so the activity underneath keeps receiving key events while the popup
        // shows.
        mSetfence.setFocusable(false);
        mSetfence.setContentView(popupView);
        mSetfence.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        ppwBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes this screen instead of dismissing the popup, using the base class's
                // backward animation.
                finish();       //返回调用Activity
                showBackwardAnim();
            }
        });
        ppwAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSetfence.dismiss();
                // The judge tag picks which step to repeat: "Enclosure" refetches the fence, "TCP"
                // restarts the socket exchange, "DeleteEnclosure" repeats the HTTP delete; any
                // other tag only dismisses.
                if (judge.equals("Enclosure"))
                {
                    getEnclosure(object.optString("F") + "");  // 获取围栏
                }
                else if (judge.equals("TCP"))
                {
                    initData();   //TCP取消区域报警
                }
                else if (judge.equals("DeleteEnclosure"))
                {
                    getDeleteEnclosure(object.optString("F"));   // 取消围栏
                }
            }
        });
    }

    // 按屏幕宽度缩放车辆图标
    private Bitmap fitMarker(BitmapDrawable drawable)
    {
        // Scales a bitmap so its width is one fifteenth of the screen width, keeping the aspect
        // ratio. On a 1080-pixel-wide screen the target is 72 px, so a 144-px icon gets scale 0.5
        // on both axes.
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenSize[0] = dm.widthPixels;
        screenSize[1] = dm.heightPixels;
        Bitmap bitmap = drawable.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = screenSize[0] / 15;
        // The float cast keeps a fractional scale; integer division would round most ratios down
        // to 0 or 1.
        float scaleWidth = newWidth / (float) width;
        float scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }


    // 注册位置改变的广播
    private void registerPositionChangeReceiver()
    {
        IntentFilter intentFilter = new IntentFilter("com.galravio.enclosure_broadcast_action");
        // On API 33 and above, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from
        // inside this app.
        if (Build.VERSION.SDK_INT >= 33)
        {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, intentFilter);
        }
    }


    // 位置改变的广播   marker圆圈的移动
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each matching broadcast replaces data and object, then moves the marker and, when no
            // fence is set, recentres the circle on the vehicle at the current radius.
            if (intent.getAction().equals("com.galravio.enclosure_broadcast_action"))
            {
                data = (String) intent.getExtras().get("vehicleInfo");
                try
                {
                    object = new JSONObject(data);
                    if (object != null && object.has("B") && object.has("C"))
                    {
                        // Updated before the marker check so that reset and setEnclosure use the
                        // newest position even when no marker exists yet.
                        vehLatLng = new LatLng(object.optDouble("C"), object.optDouble("B"));
                        // Updates are ignored until the first marker exists, that is, until the
                        // start-up intent was parsed; drawMarker also moves the camera back to the
                        // vehicle on every update.
                        if (mkVehicle != null)
                        {
                            mkVehicle.remove();
                            drawMarker(object);
                            if (isEnclosure == false)
                            {
                                if (circle != null)
                                {
                                    // The old circle is removed and a new one added instead of
                                    // moved, so the existing Circle reference becomes stale at
                                    // this point.
                                    circle.remove();
                                }
                                circle = aMap.addCircle(new CircleOptions()
                                        .center(vehLatLng)
                                        .radius(radius)
                                        .strokeColor(Color.argb(50, 1, 1, 1))
                                        .fillColor(Color.argb(50, 1, 1, 1))
                                        .strokeWidth(5));
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 获取区域报警
     * @param bid 车辆 uid
     */
    public void getEnclosure(String bid)
    {
        // Requests the fence for one uid with the getcircle flag. The literal reply "null" means
        // the server has no fence; anything else is parsed as fence JSON.
        Map<String, String> params = new HashMap<>();
        params.put("uid",bid);
        params.put("getcircle","");
        TrackingRequest.sendRequest(this, "Circle", params, new TrackingRequest.SuccessResponseListener()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        if (response.equals("null"))
                        {
                            // A default circle is drawn only on the first answer; if the receiver
                            // already drew one, just the buttons and label change.
                            if (circle == null)
                            {
                                isEnclosure = false;
                                tvdelete.setVisibility(View.GONE);
                                tvsetting.setVisibility(View.VISIBLE);
                                tvsbnumber.setText("围栏半径:200m");
                                if (vehLatLng != null)
                                {
                                    circle = aMap.addCircle(new CircleOptions()
                                            .center(vehLatLng)
                                            .radius(radius)
                                            .strokeColor(Color.argb(50, 1, 1, 1))
                                            .fillColor(Color.argb(50, 1, 1, 1))
                                            .strokeWidth(5));
                                    // Zoom 15 is used by every camera move in this screen.
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehLatLng, 15));
                                }
                            }
                        }else {
                            try
                            {
                                fenceObject = new JSONObject(response);
                                // All three keys must be present; otherwise nothing changes and
                                // the buttons keep their previous state.
                                if (fenceObject != null
                                        && fenceObject.has("Radius")
                                        && fenceObject.has("Longitude")
                                        && fenceObject.has("Latitude"))
                                {
                                    isEnclosure = true;
                                    tvdelete.setVisibility(View.VISIBLE);
                                    tvsetting.setVisibility(View.GONE);
                                    // When a circle already exists, isEnclosure becomes true but
                                    // latLng and the bar keep their old values, so the view-fence
                                    // toggle may have no centre to move to.
                                    if (circle == null)
                                    {
                                        latLng = new LatLng(fenceObject.optDouble("Latitude"), fenceObject.optDouble("Longitude"));
                                        circle = aMap.addCircle(new CircleOptions()
                                                .center(latLng)
                                                .radius(fenceObject.optInt("Radius"))
                                                .strokeColor(Color.argb(50, 1, 1, 1))
                                                .fillColor(Color.argb(50, 1, 1, 1))
                                                .strokeWidth(5));
                                        // Inverse of the bar formula, with integer division:
                                        // Radius 560 gives (560-200)/18 = 20, and 570 also gives
                                        // 20, so the bar can show a slightly smaller radius than
                                        // the server's.
                                        mProgress = (fenceObject.optInt("Radius")-200) / 18;
                                        radius = fenceObject.optInt("Radius");
                                        tvsbnumber.setText("围栏半径:"+ fenceObject.optInt("Radius") +"m");
                                        // isEnclosure is already true here, so the listener takes
                                        // its locked branch; mProgress was set first, so its
                                        // snap-back lands on the same value.
                                        sbprogress.setProgress(mProgress);
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new TrackingRequest.ErrorResponseListener()
                {
                    @Override
                    public void onErrorResponse(String error)
                    {
                        // Any transport error offers a retry of this same fetch through the popup.
                        getPopupWindow("获取围栏信息失败", "Enclosure");
                    }
                }
        );
    }
    /**
     * 取消区域报警(Tracking平台)
     * @param bid 车辆 uid
     */
    public void getDeleteEnclosure(String bid)
    {
        // Only the literal reply "true" counts as success; the circle stays on the map either way
        // and only the set and delete buttons swap.
        Map<String, String> params = new HashMap<>();
        params.put("uid",bid);
        params.put("deleteCircle","");
        TrackingRequest.sendRequest(this, "Circle", params, new TrackingRequest.SuccessResponseListener()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        if (response.equals("true"))
                        {
                            isEnclosure = false;
                            tvdelete.setVisibility(View.GONE);
                            tvsetting.setVisibility(View.VISIBLE);
                            ToastUtil.showShort("取消围栏成功");
                        }
                        else
                        {
                            tvsetting.setVisibility(View.GONE);
                            tvdelete.setVisibility(View.VISIBLE);
                            // Any other reply keeps the delete button shown and offers a retry of
                            // the HTTP delete alone, not of the TCP step.
                            getPopupWindow("取消围栏失败", "DeleteEnclosure");
                        }

                    }
                },
                new TrackingRequest.ErrorResponseListener()
                {
                    @Override
                    public void onErrorResponse(String error)
                    {
                        // A network error only shows the error text, with no retry popup.
                        ToastUtil.showShort(error);
                    }
                }
        );
    }
    /**
     * 设置区域报警
     * @param bid 车辆 uid
     */
    public void setEnclosure(String bid)
    {
        // Sends the vehicle's latest B and C as the centre plus the current radius; the caller
        // checks that object has F, since object is read here without a null check.
        Map<String, String> params = new HashMap<>();
        params.put("uid",bid);
        params.put("longitude",object.optString("B"));
        params.put("latitude",object.optString("C"));
        params.put("radius",radius+"");
        TrackingRequest.sendRequest(this, "Circle", params, new TrackingRequest.SuccessResponseListener()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        if (response.equals("true"))
                        {
                            isEnclosure = true;
                            // Records the fence centre as the current vehicle position, which the
                            // view-fence button then uses; the circle itself is left where it is.
                            latLng = vehLatLng;
                            tvdelete.setVisibility(View.VISIBLE);
                            tvsetting.setVisibility(View.GONE);
                            ToastUtil.showShort("设置围栏成功");
                        }
                        else
                        {
                            ToastUtil.showShort("设置围栏失败");
                        }
                    }
                },
                new TrackingRequest.ErrorResponseListener()
                {
                    @Override
                    public void onErrorResponse(String error)
                    {
                        ToastUtil.showShort(error);
                    }
                }
        );

    }

    // 将Marker打到地图上
    private void drawMarker(JSONObject object)
    {
        // For an empty or null object nothing is drawn, but the label still changes and the camera
        // still moves to the previous vehLatLng.
        if (object != null && object.length() > 0)
        {
            MarkerOptions options = new MarkerOptions();
            options.anchor(0.5f, 0.5f);
            mkVehicle = aMap.addMarker(options);
            // Each call adds a new marker; callers remove the old one first, as the receiver does.
            mkVehicle.setPeriod(25);
            Double longitude = object.optDouble("B");
            Double latitude = object.optDouble("C");
            int diffDirection = object.optInt("E");
            int status = object.optInt("G");
            vehLatLng = new LatLng(latitude, longitude);
            mkVehicle.setTitle(object.optString("E"));
            // G packs three flags: bits 8-11 alarm, bits 4-7 GPS, bits 0-3 ignition. G = 0x0111
            // gives alarm 1, gps 1, ign 1, so the alarm icon; G = 0x0010 gives gps 1, ign 0, alarm
            // 0, so the parked icon.
            int alarm = (status & 0x0F00) >> 8;
            int ign = (status & 0x000F);
            int gps = (status & 0x00F0) >> 4;
            // Any GPS value other than 1 shows the offline icon whatever the alarm and ignition
            // bits say; alarm wins over both online and parked.
            if (gps == 1)
            {
                if (ign == 1)
                {
                    if (alarm == 1)
                    {
                        mkVehicle.setIcon(carAlarm);
                    }
                    else
                    {
                        mkVehicle.setIcon(carOnline);
                    }
                }else
                {
                    if (alarm == 1)
                    {
                        mkVehicle.setIcon(carAlarm);
                    }
                    else
                    {
                        mkVehicle.setIcon(carParking);
                    }
                }
            }
            else
            {
                mkVehicle.setIcon(carOffline);
            }
            // The heading E is turned into the marker's rotation as 360 - E, so E = 90 gives 270.
            mkVehicle.setRotateAngle(360 - diffDirection);
            mkVehicle.setPosition(vehLatLng);
        }
        // The label says the next tap moves to the fence, matching the camera that now points at
        // the vehicle.
        tvquery.setText("查看围栏");
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehLatLng, 15));
    }

    // 设置、取消、查看、复位围栏按钮
    @Event(value = {R.id.activity_enclosure_tvdelete, R.id.activity_enclosure_tvquery,
            R.id.activity_enclosure_tvreset, R.id.activity_enclosure_tvsetting})
    private void touchSettingEnclosure(View view)
    {
        switch (view.getId())
        {
            case R.id.activity_enclosure_tvsetting:        // 设置围栏
                if (object != null  && object.has("F"))
                {
                    setEnclosure(object.optString("F") + "");
                }
                break;
            case R.id.activity_enclosure_tvdelete:         // 取消围栏
                if (object != null  && object.has("F"))
                {
                    // Deleting goes through the TCP exchange first; the HTTP delete runs only when
                    // the socket reply permits it.
                    initData();
                }
                break;
            case R.id.activity_enclosure_tvquery:           // 查看围栏
                // The label toggles between vehicle and fence, and only flips once the camera
                // actually moves, so a null target leaves the label unchanged.
                if (tvquery.getText().toString().equals("查看车辆"))
                {
                    if (vehLatLng != null)
                    {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehLatLng, 15));
                        tvquery.setText("查看围栏");
                    }
                } else if (tvquery.getText().toString().equals("查看围栏"))
                {
                    if (latLng != null)
                    {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        tvquery.setText("查看车辆");
                    }
                }
                break;
            case R.id.activity_enclosure_tvreset:            // 复位围栏
                // Reset is local only and sends nothing to the server. isEnclosure is cleared
                // before setProgress, so the listener accepts the change back to 0 and sets radius
                // to 200.
                isEnclosure = false;
                if (circle != null)
                {
                    if (vehLatLng != null)
                    {
                        circle.setCenter(vehLatLng);
                    }
                }
                // Clearing latLng makes the view-fence button do nothing until a fence is set
                // again.
                latLng = null;
                mProgress = 0;
                if (circle != null)
                {
                    sbprogress.setProgress(mProgress);
                    circle.setRadius(200);
                }
                tvdelete.setVisibility(View.GONE);
                tvsetting.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initData()
    {
        // Opens a TCP session to the tracking centre with "2," plus the uid; connection and reply
        // events arrive in socketResult below.
        socketTCP = new SocketTCP(TrackingApiConfig.TRACKING_COMMON_CENTER, socketResult,"2,"+ object.optString("F"));
    }

    SocketResult socketResult = new SocketResult()
    {
        @Override
        public void content(int msg, byte[] data)
        {
            // Event codes, per the existing notes: 0 connected, 1 connect failed, 3 reply
            // received, 4 receive failed. The failure codes just close the socket and show nothing
            // to the user.
            switch (msg)
            {
                case 0:                   //  请求成功
                    // On connect, a type 0x05 packet carrying the uid is built, logged as hex and
                    // sent on the same socket.
                    byte[] requestTCP = new MakePackage().generalPackage(0x05, object.optString("F"));
                    System.out.println(new FormaterBytes().toHexString(requestTCP));
                    socketTCP.sendPkg(requestTCP);
                    break;
                case 1:        // 请求失败
                    LogUtil.i("------创建失败->");
                    socketTCP.closeSocket();
                    break;
                case 4:             // 接受数据失败
                    LogUtil.i("------接受数据失败->");
                    socketTCP.closeSocket();
                    break;
                case 3:                   // 返回结果
                    socketTCP.closeSocket();
                    // Bytes 5 and 6 must be 0xF1 and 0x05, which marks the answer to this 0x05
                    // request; any other packet is dropped after the socket closes.
                    if ((data[5] & 0xFF) == 0xF1 && (data[6] & 0xFF) == 0x05)
                    {
                        String reply = new MakePackage().parseBytes(data);
                        if (!TextUtils.isEmpty(reply))
                        {
                            String[] splitStr = reply.split(",");
                            // The first comma field decides the outcome: "0" offers a TCP retry,
                            // "1" goes on to the HTTP delete, and any other value does nothing.
                            if (splitStr[0].equals("0"))
                            {
                                getPopupWindow("取消区域报警失败!", "TCP");
                            }
                            else if (splitStr[0].equals("1"))
                            {
                                getDeleteEnclosure(object.optString("F") + "");      // 取消围栏
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // Releases the map and dismisses a showing popup, so the popup's window is not left
        // attached to a destroyed activity.
        mapView.onDestroy();
        if(mSetfence != null && mSetfence.isShowing())
        {
            mSetfence.dismiss();
        }
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
