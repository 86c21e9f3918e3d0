/*
 * Parses the vehicle JSON from the intent, marks the vehicle on an AMap map, then asks the server
 * for the base-station fix. When the reply's flag is 1, it adds the fix's marker, its radius
 * circle and its reverse-geocoded address. Every coordinate passes through the single
 * CoordinateConverter, set up for GPS input, before it reaches the map. Each activity lifecycle
 * call is forwarded to the MapView.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.monitor.CoderResult;
import com.galravio.cloud_comm.bsj.company.monitor.GeoCoder;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 基站定位: the vehicle (extra vehicleInfo, the vehicle's JSON) and the fix of its base station
 * (key r, the cell "mcc,mnc,lac,ci", located by app/App/QueryBaseStation.json) on the map, with
 * the fix's address.
 */
@ContentView(R.layout.activity_cloud_base_station)
public class CloudBaseStationActivity extends BaseActivity {
    @ViewInject(R.id.activity_cloud_base_station_ll)
    LinearLayout mLlBoth;
    @ViewInject(R.id.activity_cloud_base_station_mv)
    MapView mapView;
    @ViewInject(R.id.activity_cloud_base_station_address_tv)
    TextView mTvAddress;

    private AMap aMap;
    private CoordinateConverter converter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
        }
        // The MapView gets onCreate with the saved state before its map is used; the later
        // overrides forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        converter = new CoordinateConverter(this);
        // Set once, so every later position call treats its input as GPS coordinates.
        converter.from(CoordinateConverter.CoordType.GPS);
        try {
            // A missing or malformed vehicleInfo extra makes this parse throw, and the outer catch
            // then skips the title, the markers and the request.
            final JSONObject veh = new JSONObject(getIntent().getStringExtra("vehicleInfo"));
            super.init(true, veh.optString("c"), null, null);
            // Keys j and i are passed as latitude and longitude in that order, both here and for
            // the fix.
            LatLng vehicle = position(veh.optDouble("j"), veh.optDouble("i"));
            // Anchor 0.5, 0.5 centres the vehicle icon on its point. The fix marker below uses
            // 0.5, 1, so that icon's bottom centre sits on the fix.
            aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(vehicle).title(veh.optString("c"))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_caronline)));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(vehicle, 15));
            Map<String, String> params = new HashMap<>();
            params.put("vehicleId", veh.optString("a"));
            params.put("cell", veh.optString("r"));
            showProgressBar();
            CloudRequest.sendRecordRequest(this, "app/App/QueryBaseStation.json", params, new TrackingRequest.SuccessResponseListener() {
                @Override
                public void onResponse(String response) {
                    disMissProgressBar();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any flag other than 1 shows msg and leaves only the vehicle marker on
                        // the map.
                        if (jsonObject.optInt("flag") == 1) {
                            showFix(jsonObject.optJSONObject("obj"));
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
                    disMissProgressBar();
                    ToastUtil.showShort(errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** WGS-84 as the map draws it (GCJ-02). */
    private LatLng position(double lat, double lon) {
        // coord must come before convert, because the converter converts the last coordinate it
        // was given.
        converter.coord(new LatLng(lat, lon));
        return converter.convert();
    }

    /** The base-station fix: its marker, its radius as a circle, its address. */
    private void showFix(JSONObject station) {
        LatLng fix = position(station.optDouble("j"), station.optDouble("i"));
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 1).position(fix).title("基站定位")
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_base_station)));
        // AMap takes the circle radius in metres; a missing radius key gives NaN through
        // optDouble.
        aMap.addCircle(new CircleOptions().center(fix).radius(station.optDouble("radius"))
                .strokeColor(Color.argb(80, 18, 182, 247)).fillColor(Color.argb(40, 18, 182, 247)).strokeWidth(3));
        // The camera moves from the vehicle at zoom 15 to the fix at zoom 14.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fix, 14));
        // The placeholder text stays until the GeoCoder callback replaces it with the address, or
        // with the failure text when the address is null.
        mTvAddress.setText("基站定位地址：正在获取...");
        new GeoCoder(this, fix, new CoderResult() {
            @Override
            public void address(String address, String extra) {
                mTvAddress.setText(address == null ? "基站定位地址：获取地址失败" : "基站定位地址：" + address);
            }
        });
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
        // The map is torn down before super.onDestroy, the reverse of onCreate, where super ran
        // first.
        mapView.onDestroy();
        super.onDestroy();
    }
}
