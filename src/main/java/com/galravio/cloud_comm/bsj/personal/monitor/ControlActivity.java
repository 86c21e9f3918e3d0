package com.galravio.cloud_comm.bsj.personal.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.main.CompanyMonitorActivity;
import com.galravio.cloud_comm.bsj.company.monitor.MonitorSettingActivity;
import com.galravio.cloud_comm.bsj.main.BaseActivity;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 控制中心 (older platform): cut or restore oil and power through the service that registered
 * the listener (DataService or HTdataService, which send TCP 0x04); A5 devices open the wake-up
 * settings, video-capable devices the videos. Extras: type, title, CarPlate, SIM, DevType,
 * CameraNum (the company monitor passes only type and title; the rest then comes from its
 * selected vehicle).
 */
@ContentView(R.layout.activity_control)
public class ControlActivity extends BaseActivity {

    /** 1 = cut oil and power, 2 = restore. */
    public interface OnSettingChangedListener {
        void onSet(int key);
    }

    /** Static: the services register on a throw-away instance. The last registrant wins. */
    private static OnSettingChangedListener onSettingChangedListener;

    @ViewInject(R.id.activity_control_setting_tv)
    private TextView tvSetting;
    @ViewInject(R.id.activity_control_video_tv)
    private TextView tvVideo;

    private String type, plate, sim, devType, cameraNum;

    /**
     * This writes the static field, so any instance, even one never shown, sets the listener every
     * screen uses.
     */
    public void setOnSettingChangedListener(OnSettingChangedListener listener) {
        onSettingChangedListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        plate = getIntent().getStringExtra("CarPlate");
        sim = getIntent().getStringExtra("SIM");
        devType = getIntent().getStringExtra("DevType");
        cameraNum = getIntent().getStringExtra("CameraNum");
        // No plate means the company monitor opened this screen. The vehicle data is then taken
        // from its videosList by matching CarID.
        if (plate == null) {
            // 企业监控: 取当前选中车辆的视频信息
            for (Map<String, String> map : CompanyMonitorActivity.videosList) {
                // Every entry must have a CarID, or this throws. If several entries match, the
                // last one wins.
                if (map.get("CarID").equals(CompanyMonitorActivity.CarID)) {
                    plate = map.get("CarPlate");
                    sim = map.get("SimID");
                    devType = map.get("DeviceType");
                    cameraNum = map.get("CameraNum");
                }
            }
        }
        super.init(true, getIntent().getStringExtra("title"), null, null);
        // type is required, and a missing extra fails here. A5 is matched anywhere in the text.
        tvSetting.setVisibility(type.contains("A5") ? View.VISIBLE : View.GONE);
        // Video needs an exact name after trimming, unlike the A5 check above.
        tvVideo.setVisibility(isVideoType(type.trim()) ? View.VISIBLE : View.GONE);
    }

    /** The device types CompanyMonitorActivity lists as video-capable. */
    private static boolean isVideoType(String t) {
        return t.equals("GPRS_EVDO") || t.equals("GPRS_EVDO1") || t.equals("GPRS_WIFI") || t.equals("GPRS_WIFI1")
                || t.equals("GPRS_DVR") || t.equals("GPRS_DVR1") || t.equals("GPRS_WCDMA") || t.equals("GPRS_WCDMA1");
    }

    @Event(R.id.activity_control_cut_tv)
    private void cut(View view) {
        // A service must have registered a listener before this tap, because the static field is
        // null until then.
        onSettingChangedListener.onSet(1);
    }

    @Event(R.id.activity_control_restore_tv)
    private void restore(View view) {
        onSettingChangedListener.onSet(2);
    }

    @Event(R.id.activity_control_setting_tv)
    private void setting(View view) {
        startActivity(new Intent(this, MonitorSettingActivity.class));
        showForwardAnim();
    }

    @Event(R.id.activity_control_video_tv)
    private void video(View view) {
        // These are the same four extras this screen takes, so the video screen also gets a
        // company vehicle's data.
        Intent intent = new Intent(this, VideosActivity.class);
        intent.putExtra("CarPlate", plate);
        intent.putExtra("SIM", sim);
        intent.putExtra("DevType", devType);
        intent.putExtra("CameraNum", cameraNum);
        startActivity(intent);
        showForwardAnim();
    }
}
