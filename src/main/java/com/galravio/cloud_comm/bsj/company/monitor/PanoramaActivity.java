/*
 * Shows one point on an AMap map: the lat and lon String extras become a centred marker titled
 * with the plate, whose info window is opened at once, and the camera is zoomed in on it. The
 * address line starts as a placeholder and is replaced by the GeoCoder callback. The MapView
 * lifecycle calls are forwarded from the activity's own onCreate, onResume, onPause,
 * onSaveInstanceState and onDestroy, as the map library requires.
 */
package com.galravio.cloud_comm.bsj.company.monitor;

import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 街景: the street view is a renderer, so this shows the point (extras lon, lat as Strings,
 * GCJ-02) on the map with the plate (extra plate) and the point's address.
 */
@ContentView(R.layout.activity_panorama)
public class PanoramaActivity extends BaseActivity {
    @ViewInject(R.id.activity_panorama_ll)
    LinearLayout mLlBoth;
    @ViewInject(R.id.activity_panorama_mv)
    MapView mapView;
    @ViewInject(R.id.activity_panorama_address_tv)
    TextView mTvAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The immersive status bar setup runs only on API 19 and later.
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
        }
        String plate = getIntent().getStringExtra("plate");
        super.init(true, "街景", null, null);
        // The MapView needs its onCreate with the saved state before getMap and the marker calls
        // below.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        // LatLng takes latitude first, so lat is read before lon; a missing or non-numeric extra
        // makes parseDouble throw and the screen fails to open.
        LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
                Double.parseDouble(getIntent().getStringExtra("lon")));
        // An anchor of 0.5, 0.5 puts the icon's centre on the point, and the title is what the
        // info window shows.
        final Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(point).title(plate)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_caronline)));
        marker.showInfoWindow();
        // Zoom level 18 is close enough to show the streets around the point.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 18));
        mTvAddress.setText(plate + "  地址：正在获取...");
        new GeoCoder(this, point, new CoderResult() {
            @Override
            public void address(String address, String adCode) {
                // A null address means the lookup failed and shows the failure text; adCode is not
                // used here.
                mTvAddress.setText(plate + "  " + (address == null ? "地址：获取地址失败" : "地址：" + address));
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
        // The map is destroyed before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }
}
