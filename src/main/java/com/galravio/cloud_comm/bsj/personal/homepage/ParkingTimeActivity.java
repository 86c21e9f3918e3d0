/*
 * Parking countdown screen in front of ParkingTimeService. Start sends the picked minutes,
 * converted to seconds, to the service. timeReceiver turns the leftTime extra of each
 * UPDATE_TIME_BROADCAST_ACTION broadcast into an mm:ss label, and pause sends an app-local pause
 * broadcast. The static switches are shared with the service, and a stored serviceHasException
 * flag is reported once and cleared when the screen opens.
 */
package com.galravio.cloud_comm.bsj.personal.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.personal.service.ParkingTimeService;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 停车计时: pick minutes, start ParkingTimeService with extra time (seconds), show the countdown
 * it broadcasts; the sound and vibration switches are the static isPlaySound / isPlayVibrator the
 * service reads at the end; pause mutes the countdown.
 */
@ContentView(R.layout.activity_parking_time)
public class ParkingTimeActivity extends BaseActivity {
    /**
     * onCreate copies these into the checkboxes and each tap writes them back, so the choice
     * outlasts this screen within the process.
     */
    public static boolean isPlaySound = true;
    public static boolean isPlayVibrator = true;

    @ViewInject(R.id.activity_parking_time_np)
    NumberPicker mNpMinute;
    @ViewInject(R.id.activity_parking_time_left_tv)
    TextView mTvLeft;
    @ViewInject(R.id.activity_parking_time_sound_cb)
    CheckBox mCbSound;
    @ViewInject(R.id.activity_parking_time_vibrator_cb)
    CheckBox mCbVibrator;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing or negative values clamp to 0. For example, 125 s shows 02:05, and the
            // 240-minute maximum, 14400 s, shows 240:00 because %02d only pads.
            int left = Math.max(0, intent.getIntExtra("leftTime", 0));
            mTvLeft.setText(String.format("%02d:%02d", left / 60, left % 60));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(true, "停车计时", null, null);
        mNpMinute.setMinValue(1);
        mNpMinute.setMaxValue(240);
        mNpMinute.setValue(30);
        mCbSound.setChecked(isPlaySound);
        mCbVibrator.setChecked(isPlayVibrator);
        // An unset key reads as false, so the Boolean cast is never null. Clearing the flag right
        // after the toast shows the notice only once.
        if ((boolean) CommonUtil.getPreference("serviceHasException", Boolean.class)) {
            ToastUtil.showShort("上次停车计时被中断，请重新设置");
            CommonUtil.setPreferences("serviceHasException", false);
        }
        IntentFilter filter = new IntentFilter(ParkingTimeService.UPDATE_TIME_BROADCAST_ACTION);
        // The receiver-export flag exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timeReceiver, filter);
        }
    }

    @Event({R.id.activity_parking_time_start_btn, R.id.activity_parking_time_pause_btn,
            R.id.activity_parking_time_sound_cb, R.id.activity_parking_time_vibrator_cb})
    private void touchParking(View view) {
        switch (view.getId()) {
            case R.id.activity_parking_time_start_btn:
                // Reset on every start so a value left in the shared static flag does not carry
                // into the new run.
                ParkingTimeService.isClickPause = false;
                Intent intent = new Intent(this, ParkingTimeService.class);
                // For example, the preselected 30 minutes sends 1800.
                intent.putExtra("time", mNpMinute.getValue() * 60);
                startService(intent);
                break;
            case R.id.activity_parking_time_pause_btn:
                // setPackage keeps the pause broadcast inside this app. The paused label stays
                // until a later countdown broadcast, if any, overwrites it.
                sendBroadcast(new Intent("com.galravio.parking_pause_broadcast_action").setPackage(getPackageName()));
                mTvLeft.setText("已暂停");
                break;
            case R.id.activity_parking_time_sound_cb:
                // A CheckBox toggles before its click handler runs, so isChecked already gives the
                // new state.
                isPlaySound = mCbSound.isChecked();
                break;
            case R.id.activity_parking_time_vibrator_cb:
                isPlayVibrator = mCbVibrator.isChecked();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(timeReceiver);
    }
}
