/*
 * Guides the user by voice from their own position to the vehicle, both taken from intent extras.
 * AMapNavi gets this activity as its listener, and its successful initialisation triggers the
 * first route plan. A planned route fills the info line with length and time and starts GPS
 * guidance, and each guidance text is spoken through the system TTS. A broadcast carrying new
 * positions replaces the stored points and plans again. onDestroy unregisters the receiver and
 * releases the navigator, the TTS and the map view.
 */
package com.galravio.cloud_comm.bsj.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.enums.PathPlanningStrategy;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * GPS导航: a drive route from the person (extra peoLatLng) to the vehicle (extra vehLatlng)
 * through AMapNavi, its guidance spoken through TTS; planned again when the monitor reports
 * the vehicle moved (com.galravio.update_diatance_broadcast_action).
 */
@ContentView(R.layout.activity_gps_navi)
public class GPSNaviActivity extends BaseActivity implements AMapNaviListener {
    @ViewInject(R.id.activity_gps_navi_ll)
    LinearLayout mLlBoth;
    @ViewInject(R.id.activity_gps_navi_view)
    AMapNaviView mNaviView;
    @ViewInject(R.id.activity_gps_navi_info_tv)
    TextView mTvInfo;

    private AMapNavi mAMapNavi;
    private TTS tts;
    private LatLng peoLatLng, vehLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The immersive status bar is applied only from API 19 up.
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
        }
        super.init(true, "导航", null, null);
        peoLatLng = getIntent().getParcelableExtra("peoLatLng");
        vehLatLng = getIntent().getParcelableExtra("vehLatlng");
        // The map view must also get onResume, onPause and onDestroy, which the lifecycle methods
        // below forward.
        mNaviView.onCreate(savedInstanceState);
        tts = new SystemTTS(this);
        tts.init();
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        // Planning waits for onInitNaviSuccess, which calls calculate, so the first route is only
        // requested once the navigator reports it is ready.
        mAMapNavi.addAMapNaviListener(this);
        IntentFilter filter = new IntentFilter("com.galravio.update_diatance_broadcast_action");
        // From API 33 a runtime receiver must say whether it is exported; it is registered as not
        // exported, so only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /** Plans the drive from the person to the vehicle. */
    private void calculate() {
        List<NaviLatLng> from = new ArrayList<>();
        from.add(new NaviLatLng(peoLatLng.latitude, peoLatLng.longitude));
        List<NaviLatLng> to = new ArrayList<>();
        to.add(new NaviLatLng(vehLatLng.latitude, vehLatLng.longitude));
        // One start and one end point, no waypoints, default driving strategy; the answer arrives
        // in onCalculateRouteSuccess or onCalculateRouteFailure.
        mAMapNavi.calculateDriveRoute(from, to, null, PathPlanningStrategy.DRIVING_DEFAULT);
    }

    /** The monitor's report that the vehicle moved more than 1000 m: plan again. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The vehicle point is always replaced, while the person point is kept when the
            // broadcast carries none.
            vehLatLng = intent.getParcelableExtra("naviVehLatLng");
            LatLng peo = intent.getParcelableExtra("naviPeoLatLng");
            if (peo != null) {
                peoLatLng = peo;
            }
            tts.playText("车辆位置已变化，重新规划路线");
            calculate();
        }
    };

    @Override
    public void onInitNaviSuccess() {
        calculate();
    }

    @Override
    public void onInitNaviFailure() {
        ToastUtil.showShort("导航初始化失败");
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        AMapNaviPath path = mAMapNavi.getNaviPath();
        // Length is in metres and time in seconds. 12345 m gives 123.45, rounded to 123, then 12.3
        // 公里; 45 s gives 0 minutes, raised to 1 by Math.max.
        mTvInfo.setText("全程约" + Math.round(path.getAllLength() / 100.0) / 10.0 + "公里，约" + Math.max(1, path.getAllTime() / 60) + "分钟");
        mAMapNavi.startNavi(NaviType.GPS);
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        mTvInfo.setText("路线规划失败");
        tts.playText("路线规划失败");
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        tts.playText(text);
    }

    @Override
    public void onArriveDestination() {
        mTvInfo.setText("已到达车辆附近");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the navigator is released, so no broadcast can start a plan while it
        // is being torn down.
        unregisterReceiver(receiver);
        mAMapNavi.stopNavi();
        mAMapNavi.removeAMapNaviListener(this);
        mAMapNavi.destroy();
        tts.destroy();
        mNaviView.onDestroy();
        super.onDestroy();
    }
}
