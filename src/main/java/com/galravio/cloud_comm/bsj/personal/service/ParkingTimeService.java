/*
 * Runs a parking countdown whose length in seconds comes from the "time" extra of each start
 * command. Every second it broadcasts the seconds left. At zero it rings and vibrates, depending
 * on ParkingTimeActivity's flags, and shows a dialog. A pause broadcast sets the static
 * isClickPause, after which ticks neither broadcast nor alarm, though the timer keeps running. The
 * dialog's button stops the sound, the vibration and the timer, and unregisters the pause
 * receiver; the next start command registers it again. A null start intent starts no countdown and
 * only records serviceHasException as true.
 */
package com.galravio.cloud_comm.bsj.personal.service;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.application.TrackingApplication;
import com.galravio.cloud_comm.bsj.personal.homepage.ParkingTimeActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import java.io.IOException;

import org.xutils.common.util.LogUtil;

/**
 * @describe 倒计时停车
 */
public class ParkingTimeService extends Service {
    public static final String UPDATE_TIME_BROADCAST_ACTION = "com.galravio.update_time_broadcast_action";
    public static final String PARKING_SERVICE_ACTION = "com.galravio.service.ParkingTimeService";
    private final IBinder mBinder = new ParkingTimeBinder();
    private MCountDownTimer timer;
    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    private Dialog dialog;
    /**
     * One Intent is reused for every tick broadcast; each tick overwrites its "leftTime" extra.
     */
    private Intent intent = new Intent(UPDATE_TIME_BROADCAST_ACTION);
    public static boolean isClickPause = false;  //是否点击了暂停按钮,默认没有点击
    /**
     * Tracks whether the dialog button unregistered the receiver, so onStartCommand registers it
     * again exactly once.
     */
    private boolean isPauseUnregistered = false;

    public class ParkingTimeBinder extends Binder {
        public ParkingTimeService getService() {
            return ParkingTimeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerPauseReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start replaces any running countdown instead of running two at once.
        if (timer != null) {
            timer.cancel(); //取消上次的计时
        }
        if (intent == null) {
            CommonUtil.setPreferences("serviceHasException", true);
        } else {
            CommonUtil.setPreferences("serviceHasException", false);
            // The alarm dialog's button unregisters the pause receiver; a new countdown needs it.
            if (isPauseUnregistered) {
                isPauseUnregistered = false;
                registerPauseReceiver();
            }
            int time = intent.getExtras().getInt("time", 0);
            // One extra second is added, e.g. time 10 gives an 11000 ms countdown with a tick
            // every 1000 ms.
            timer = new MCountDownTimer((time + 1) * 1000, 1000);//增加了一秒延迟
            timer.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.galravio.parking_pause_broadcast_action")) {
                isClickPause = true;
            }
        }
    };

    private void registerPauseReceiver() {
        registerReceiver(receiver, new IntentFilter("com.galravio.parking_pause_broadcast_action"));
    }

    class MCountDownTimer extends CountDownTimer {
        public MCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining time is a long, so the division below truncates before the float
            // conversion. For example, 5000 ms left becomes 4999, then 4 s, and broadcasts
            // leftTime 3.
            millisUntilFinished = millisUntilFinished - 1;
            if (!isClickPause) {
                float second = millisUntilFinished / 1000;
                LogUtil.i("倒计时：" + Math.round(second) + "---" + millisUntilFinished);
                intent.putExtra("leftTime", Math.round(second) - 1);
                TrackingApplication.getApplication().sendBroadcast(intent);
                // True when second is 1, i.e. on the tick with 1001 to 2000 ms left.
                if ((Math.round(second) - 1) == 0) {  //倒计时结束
                    //播放铃声
                    if (ParkingTimeActivity.isPlaySound) {
                        playSound();
                    }
                    //震动
                    if (ParkingTimeActivity.isPlayVibrator) {
                        playVibrator();
                    }
                    dialog = CommonUtil.showDialog(ParkingTimeService.this, R.string.app_name, "停车倒计时结束", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            if (timer != null) {
                                timer.cancel();
                            }
                            try {
                                // Wrapped because unregistering a receiver that is not registered
                                // throws IllegalArgumentException.
                                unregisterReceiver(receiver);
                                isPauseUnregistered = true;
                            } catch (Exception e) {

                            }
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                            }
                            if (mVibrator != null) {
                                mVibrator.cancel();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onFinish() {
        }
    }

    private void playSound() {
        // Plays the device's default ringtone once; errors from prepare are only logged, so start
        // is still called.
        mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
        mMediaPlayer.setLooping(false);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.start();
    }

    private void playVibrator() {
        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Waits 100 ms, vibrates 400 ms, waits 100 ms, vibrates 400 ms; the -1 means the pattern
        // does not repeat.
        long[] patter = {100, 400, 100, 400};
        mVibrator.vibrate(patter, -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // Wrapped because the dialog button may already have unregistered the receiver.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        stopSelf();
    }
}
