/*
 * Shows a vehicle and one circular fence on an AMap map, and lets the user size, save, delete or
 * reset that fence. onCreate draws the vehicle from the vehicleInfo extra, then getEnclosure asks
 * the server for a saved fence. From then on isEnclosure, latLng, radius and mProgress hold the
 * fence state shared by the slider listener, the buttons and the broadcast receiver. While no
 * fence is saved the slider resizes the circle and each broadcast moves it with the vehicle; once
 * a fence is saved, the slider snaps back and the circle stays put. Positions arrive as GPS
 * coordinates and pass through one CoordinateConverter before drawing.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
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
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 围栏设置 of the cloud platform, after EnclosureActivity: the vehicle (extra vehicleInfo, the
 * vehicle's JSON) and its circular fence on the map, the radius set with the slider, the fence
 * read, saved and deleted through app/App/QueryFence.json, SaveFence.json and DeleteFence.json,
 * and the vehicle moved by the broadcast com.galravio.enclosure_broadcast_action.
 */
@ContentView(R.layout.activity_cloud_enclosure)
public class CloudEnclosureActivity extends BaseActivity {
    @ViewInject(R.id.activity_enclosure_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_enclosure_map)
    MapView mapView;
    @ViewInject(R.id.activity_enclosure_sbprogress)
    SeekBar sbprogress;
    @ViewInject(R.id.activity_enclosure_tvsbnumber)
    TextView tvsbnumber;
    @ViewInject(R.id.activity_enclosure_tvquery)
    TextView tvquery;
    @ViewInject(R.id.activity_enclosure_tvsetting)
    TextView tvsetting;
    @ViewInject(R.id.activity_enclosure_tvdelete)
    TextView tvdelete;

    private AMap aMap;
    private CoordinateConverter converter;
    private Circle circle;
    /**
     * Fence radius in metres, 200 at start, tied to the slider as 200 + 18 × progress.
     */
    private int radius = 200;
    /**
     * Slider position matching radius; the listener compares against it to detect a move while a
     * fence is saved.
     */
    private int mProgress = 0;
    /** latLng: the saved fence's centre; vehLatLng: the vehicle (both as drawn). */
    private LatLng latLng, vehLatLng;
    /**
     * True while a fence is saved for this vehicle; set through showSaved and by the reset button.
     */
    private boolean isEnclosure = false;
    /**
     * The latest vehicle JSON. Key a is the vehicle id sent with every fence request, and i and j
     * are the coordinates SaveFence sends.
     */
    private JSONObject object;
    private Marker mkVehicle;
    private BitmapDescriptor carParking, carOnline, carOffline, carAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "围栏设置", "", null);
        carParking = BitmapDescriptorFactory.fromResource(R.mipmap.ic_carpark);
        carOnline = BitmapDescriptorFactory.fromResource(R.mipmap.ic_caronline);
        carOffline = BitmapDescriptorFactory.fromResource(R.mipmap.ic_caroffline);
        carAlarm = BitmapDescriptorFactory.fromResource(R.mipmap.ic_caralarm);
        // Set once to convert from GPS; position() reuses it for every point.
        converter = new CoordinateConverter(this);
        converter.from(CoordinateConverter.CoordType.GPS);
        // MapView needs its lifecycle calls forwarded, starting here before getMap; the overrides
        // at the end of the class forward the rest.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        sbprogress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A saved fence keeps its radius until it is deleted or reset.
                if (isEnclosure) {
                    // setProgress below re-enters this listener with progress equal to mProgress,
                    // so this check stops a second toast and any loop.
                    if (progress != mProgress) {
                        ToastUtil.showShort("围栏已设置");
                        sbprogress.setProgress(mProgress);
                    }
                } else if (circle != null) {
                    // circle is null until getEnclosure answers, so moves before then leave radius
                    // at its old value.
                    mProgress = progress;
                    // Progress 0 gives 200 m; progress 10 gives 200 + 180 = 380 m.
                    radius = 200 + 18 * progress;
                    tvsbnumber.setText("围栏半径:" + radius + "m");
                    circle.setRadius(radius);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        try {
            // A missing or malformed extra lands in the catch, so no marker is drawn and no fence
            // is queried, but the receiver below is still registered.
            object = new JSONObject(getIntent().getStringExtra("vehicleInfo"));
            // drawMarker must run first: it sets vehLatLng, which getEnclosure uses to centre the
            // circle when no fence is saved.
            drawMarker(object);
            getEnclosure();
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter filter = new IntentFilter("com.galravio.enclosure_broadcast_action");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /** The vehicle's position (keys j latitude, i longitude, WGS-84) as the map draws it. */
    private LatLng position(double lat, double lon) {
        // coord and convert share the converter's state, so they must run as a pair; the result is
        // in the map's coordinate system, not the raw input.
        converter.coord(new LatLng(lat, lon));
        return converter.convert();
    }

    /** Draws or moves the vehicle marker: icon by state p, heading m. */
    private void drawMarker(JSONObject veh) {
        // j is passed as latitude and i as longitude.
        vehLatLng = position(veh.optDouble("j"), veh.optDouble("i"));
        // Created once with its icon centred on the point; later calls only update it.
        if (mkVehicle == null) {
            mkVehicle = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(vehLatLng));
        }
        // p values 1, 2 and 4 each have their own icon; every other value, including a missing p
        // read as 0, shows the offline icon.
        switch (veh.optInt("p")) {
            case 1:
                mkVehicle.setIcon(carOnline);
                break;
            case 2:
                mkVehicle.setIcon(carParking);
                break;
            case 4:
                mkVehicle.setIcon(carAlarm);
                break;
            default:
                mkVehicle.setIcon(carOffline);
        }
        mkVehicle.setTitle(veh.optString("c"));
        // m is subtracted from 360 to give the marker's rotation; for example m = 90 gives 270.
        mkVehicle.setRotateAngle(360 - veh.optInt("m"));
        mkVehicle.setPosition(vehLatLng);
        // The label is reset because the camera moves back to the vehicle just below, on every
        // call, each broadcast included.
        tvquery.setText("查看围栏");
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehLatLng, 15));
    }

    private void drawCircle(LatLng center, int r) {
        // The old circle is removed first, so only one fence circle is on the map at a time.
        if (circle != null) {
            circle.remove();
        }
        circle = aMap.addCircle(new CircleOptions()
                .center(center)
                .radius(r)
                .strokeColor(Color.argb(50, 1, 1, 1))
                .fillColor(Color.argb(50, 1, 1, 1))
                .strokeWidth(5));
    }

    /** Shows the buttons of a saved fence (delete) or of none (save). */
    private void showSaved(boolean saved) {
        // Exactly one of the delete and save buttons is visible, matching isEnclosure.
        isEnclosure = saved;
        tvdelete.setVisibility(saved ? View.VISIBLE : View.GONE);
        tvsetting.setVisibility(saved ? View.GONE : View.VISIBLE);
    }

    /** Reads the vehicle's fence: obj {Radius, Longitude, Latitude} or null when it has none. */
    private void getEnclosure() {
        Map<String, String> params = new HashMap<>();
        params.put("vehicleId", object.optString("a"));
        CloudRequest.sendRecordRequest(this, "app/App/QueryFence.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // optJSONObject returns null when obj is absent or not an object, and that
                    // counts as no saved fence.
                    JSONObject fence = new JSONObject(response).optJSONObject("obj");
                    if (fence != null && fence.has("Radius")) {
                        // showSaved runs before setProgress so the listener sees isEnclosure as
                        // true and leaves the circle alone.
                        showSaved(true);
                        latLng = position(fence.optDouble("Latitude"), fence.optDouble("Longitude"));
                        radius = fence.optInt("Radius");
                        // This inverts 200 + 18 × progress with integer division: 380 m gives 10,
                        // and 390 m also gives 10.
                        mProgress = (radius - 200) / 18;
                        drawCircle(latLng, radius);
                        // mProgress is already set, so the listener finds progress equal to it and
                        // shows no toast.
                        sbprogress.setProgress(mProgress);
                    } else {
                        showSaved(false);
                        // With no fence, a draft circle of the current radius (200 at start) is
                        // drawn around the vehicle.
                        drawCircle(vehLatLng, radius);
                    }
                    tvsbnumber.setText("围栏半径:" + radius + "m");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                ToastUtil.showShort("获取围栏信息失败");
            }
        });
    }

    /** Saves a fence of the current radius around the vehicle's position. */
    private void setEnclosure() {
        Map<String, String> params = new HashMap<>();
        params.put("vehicleId", object.optString("a"));
        // The raw i and j from the vehicle JSON are sent, not the converted position, so the fence
        // is centred where the vehicle is when saving.
        params.put("longitude", object.optString("i"));
        params.put("latitude", object.optString("j"));
        params.put("radius", radius + "");
        CloudRequest.sendRecordRequest(this, "app/App/SaveFence.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // flag is read with optInt here, so a text "1" also reads as 1.
                    if (jsonObject.optInt("flag") == 1) {
                        showSaved(true);
                        // The drawn centre becomes the vehicle's current drawn position, the same
                        // point the request sent.
                        latLng = vehLatLng;
                        drawCircle(latLng, radius);
                        ToastUtil.showShort("设置围栏成功");
                    } else {
                        ToastUtil.showShort(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                ToastUtil.showShort(errorMsg);
            }
        });
    }

    private void deleteEnclosure() {
        Map<String, String> params = new HashMap<>();
        params.put("vehicleId", object.optString("a"));
        CloudRequest.sendRecordRequest(this, "app/App/DeleteFence.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("flag") == 1) {
                        showSaved(false);
                        // With latLng cleared, the 查看围栏 button does nothing until a fence is saved
                        // again.
                        latLng = null;
                        // Redraws a draft circle around the vehicle at the last radius; with
                        // isEnclosure false the slider resizes it again.
                        drawCircle(vehLatLng, radius);
                        ToastUtil.showShort("取消围栏成功");
                    } else {
                        ToastUtil.showShort(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                ToastUtil.showShort(errorMsg);
            }
        });
    }

    @Event({R.id.activity_enclosure_tvdelete, R.id.activity_enclosure_tvquery,
            R.id.activity_enclosure_tvreset, R.id.activity_enclosure_tvsetting})
    private void touchSettingEnclosure(View view) {
        switch (view.getId()) {
            case R.id.activity_enclosure_tvsetting:      // 设置围栏
                setEnclosure();
                break;
            case R.id.activity_enclosure_tvdelete:       // 取消围栏
                deleteEnclosure();
                break;
            case R.id.activity_enclosure_tvquery:        // 查看围栏 / 查看车辆
                // The button's own text holds the toggle state: 查看车辆 means the camera is on the
                // fence.
                if (tvquery.getText().toString().equals("查看车辆")) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehLatLng, 15));
                    tvquery.setText("查看围栏");
                } else if (latLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    tvquery.setText("查看车辆");
                }
                break;
            case R.id.activity_enclosure_tvreset:        // 复位围栏 (local only, like EnclosureActivity)
                // isEnclosure is cleared before setProgress, so the listener does not snap the
                // slider back; when a circle exists, the listener itself also sets radius to 200.
                isEnclosure = false;
                latLng = null;
                mProgress = 0;
                sbprogress.setProgress(0);
                radius = 200;
                tvsbnumber.setText("围栏半径:" + radius + "m");
                drawCircle(vehLatLng, radius);
                showSaved(false);
                break;
        }
    }

    /** The monitor's 10 s broadcast: the vehicle's latest JSON moves the marker (and an unsaved circle). */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Replacing object means a later save sends the newest coordinates.
                object = new JSONObject(intent.getStringExtra("vehicleInfo"));
                drawMarker(object);
                // A saved fence stays where it was saved; only a draft circle follows the vehicle.
                if (!isEnclosure && circle != null) {
                    circle.setCenter(vehLatLng);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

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
        // Unregistered before the map is destroyed, matching the registration that onCreate always
        // makes.
        unregisterReceiver(receiver);
        mapView.onDestroy();
        super.onDestroy();
    }
}
