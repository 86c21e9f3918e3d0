/*
 * Keeps one TCP connection to the tracking center for the logged-in user and relays its traffic.
 * SocketResult events drive the work: a connect queues a real-time request and starts a heartbeat
 * timer, a failure or key 4 schedules a rebuild through onNetWork, and vehicle replies are parsed
 * and handed to the DataResult listener. Outgoing packets are built and sent from the Handler, so
 * the timer thread and the delayed Runnables only post message numbers to it. setRespondListener
 * opens the first connection, and onDestroy stops the timer, socket and pending rebuilds.
 */
package com.galravio.cloud_comm.bsj.company.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.company.interfas.DataResult;
import com.galravio.cloud_comm.bsj.company.main.CompanyMonitorActivity;
import com.galravio.cloud_comm.bsj.company.net.FormaterBytes;
import com.galravio.cloud_comm.bsj.company.net.MakePackage;
import com.galravio.cloud_comm.bsj.company.net.SocketResult;
import com.galravio.cloud_comm.bsj.company.net.SocketTCP;
import com.galravio.cloud_comm.bsj.personal.monitor.ControlActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.util.UtilDate;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.xutils.common.util.LogUtil;

public class DataService extends Service implements ControlActivity.OnSettingChangedListener {

    /**
     * Used as the fixed delay between heartbeats; with the 1-second initial delay, heartbeats go
     * out at about 1 s, 11 s and 21 s after the first connection.
     */
    private int CycleSend =10; // socket连接后心跳间隔,单位秒
    private int delayedSend =10000; // socket连接后延时发送实时数据时间
    private int delayedcreate = 10000; // 有网络时延时重建socket连接时间
    private int noNetdelayedcreate = 30000; // 连接无网络时尝试连接socket时间
    /**
     * Set on the first successful connection and never cleared here, so the heartbeat timer is
     * started once for the service's life, even when the socket is rebuilt.
     */
    private boolean isJudge=false;//设置定时器标需要标志
    /**
     * Cleared in onDestroy, so a key 4 event that arrives afterwards no longer closes and rebuilds
     * the socket.
     */
    private boolean isCreate = true;

    private Context context;
    private DataResult dataResult;
    private SocketTCP socketTCP;
    private ScheduledExecutorService scheduledThreadPool;

    // 连接成功后置为false，重建连接时置为true
    private boolean isPushSend = true;

    /**
     * Replaced on every vehicle reply, and set to an empty array when the reply text is empty.
     */
    private JSONArray arrayVehicles;
    private DataBinder binder = new DataBinder();


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this service with a ControlActivity instance so that its onSet calls reach the
        // switch at the end of this class.
        ControlActivity controlActivity = new ControlActivity();
        controlActivity.setOnSettingChangedListener(this);
        context = this;
    }

    public void initData() {
        System.out.println("----->创建TCP");
        // The third argument is the login text "1," followed by the user id, the same text that
        // message 2 packs into its real-time request.
        socketTCP = new SocketTCP(TrackingApiConfig.TRACKING_COMMON_CENTER,socketResult,"1,"+Resource.EVUid);
    }

    /**
     * Receives socket events by key: 0 connected, 1 connect failed, 3 bytes received, and 4, which
     * is handled like a failure while the service is alive.
     */
    SocketResult socketResult = new SocketResult() {
        @Override
        public void content(int key, byte[] bys) {
            switch (key) {
                case 0: // TCP连接成功
                    handler.sendEmptyMessage(2);
                    if (isPushSend)
                        isPushSend = false;
                    if(!isJudge){
                        isJudge = true; // 开启定时器
                        geTheartBeatState();
                    }
                    break;
                case 1: // TCP连接失败
                    socketTCP.closeSocket();
                    onNetWork();
                    break;
                case 3: // 收到数据
                    // Bytes at offsets 5 and 6 identify the reply type; masking with 0xff turns
                    // the signed byte into 0-255, so a byte of -15 becomes 241, which equals 0xf1.
                    if ((bys[5] & 0xff) == 0xf1 && (bys[6] & 0xff) == 0x02) { // 车辆信息回馈码
                        try {
                            String infoResByte = new MakePackage().parseBytes(bys);
                            if (infoResByte != null && infoResByte.length() > 0 ) {
                                arrayVehicles = null;
                                if (arrayVehicles == null) {
                                    arrayVehicles = new JSONArray(infoResByte);
                                }


                                if (dataResult != null) {
                                    dataResult.content(0, arrayVehicles);
                                }
                            } else {
                                // An empty reply is reported as code 1 with an empty array, and a
                                // new real-time request goes out delayedSend (10000 ms) later
                                // through runnable and message 2.
                                arrayVehicles = new JSONArray();
                                handler.postDelayed(runnable, delayedSend);
                                dataResult.content(1, arrayVehicles);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if ((bys[5] & 0xff) == 0xf1 && (bys[6] & 0xff) == 0x04) { // 开关阀回馈码
                        String infoResByte = new MakePackage().parseBytes(bys);
                        // Keeps only the text after the last comma, so a reply of "a,b,done" shows
                        // "done"; with no comma, lastIndexOf gives -1 and the whole string is
                        // shown.
                        String infoSubStr = infoResByte.substring(infoResByte.lastIndexOf(",")+1);
                        ToastUtil.showShort(infoSubStr);
                    }
                    break;
                case 4:
                    if (isCreate) {
                        socketTCP.closeSocket();
                        onNetWork();
                    }
                    break;
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };

    Runnable createTCP = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * 根据网络状态延时重建TCP连接
     */
    public void onNetWork() {

        // Waits noNetdelayedcreate (30000 ms) without a network, or delayedcreate (10000 ms) with
        // one, before posting message 1, which builds a new socket.
        if (!CommonUtil.isNetworkConnected(context)) { // 无网络
            ToastUtil.showShort("网络不可用,请检查...");
            handler.postDelayed(createTCP, noNetdelayedcreate);
        } else { // 有网络
            handler.postDelayed(createTCP, delayedcreate);
        }
    }


    /**
     * Bound to the thread that created the service, so sends asked for by the timer and by the
     * delayed Runnables run here one at a time, in message order.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            byte[] buffA;
            switch (msg.what) {
                case 1:  // 发送连接
                    isPushSend = true;
                    initData();
                    break;
                case 2: // 发送实时数据
                    MakePackage mkpk = new MakePackage();
                    buffA = mkpk.generalPackage(2, "1"+","+Resource.EVUid);
                    LogUtil.v(new FormaterBytes().toHexString(buffA));
                    socketTCP.sendPkg(buffA);
                    break;
                case 3:  // 心跳收发
                    MakePackage mkpk3 = new MakePackage();
                    buffA = mkpk3.generalPackage(0, "");
                    socketTCP.sendPkg(buffA);
                    break;
                case 4: // 断油断电
                    MakePackage mkpk4 = new MakePackage();
                    // Messages 4 and 5 both build type 4 packets and differ only in the action
                    // field: CarID followed by ",1," for message 4 and ",2," for message 5.
                    String openStr4 = CompanyMonitorActivity.CarID+",1,";
                    buffA = mkpk4.generalPackage(4, openStr4);
                    socketTCP.sendPkg(buffA);
                    break;
                case 5: // 开油开电
                    MakePackage mkpk5 = new MakePackage();
                    String openStr5 = CompanyMonitorActivity.CarID+",2,";
                    buffA = mkpk5.generalPackage(4, openStr5);
                    socketTCP.sendPkg(buffA);
                    break;
                case 6: // 分享位置
                    MakePackage mkpk6 = new MakePackage();
                    // Uses the stored pushTcpTime preference, or the current formatted date when
                    // none is stored.
                    String dateStr = (String) CommonUtil.getPreference("pushTcpTime", String.class);
                    if (TextUtils.isEmpty(dateStr))
                        dateStr = UtilDate.getDateFormatter();
                    buffA = mkpk6.generalPackage(6, dateStr);
                    socketTCP.sendPkg(buffA);
                    break;
            }
        }
    };

    /**
     * 声明心跳连接状态
     */
    private void geTheartBeatState() {
        // Creates a five-thread scheduler on the first call; each tick only posts message 3, so
        // the heartbeat packet is built and sent on the handler thread.
        if (scheduledThreadPool==null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(5);
        } else {
            scheduledThreadPool.shutdown();
        }
        scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(3);
            }
        },1,CycleSend,TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCreate = false;
        if (scheduledThreadPool != null)
            scheduledThreadPool.shutdownNow();
        if (socketTCP != null)
            socketTCP.closeSocket();
        // Removes the pending rebuild and real-time Runnables so that neither fires after the
        // socket has been closed.
        handler.removeCallbacks(createTCP);
        handler.removeCallbacks(runnable);
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId){
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent, which this method ignores.
        return START_STICKY;
    }

    /**
     * Stores the listener before connecting, so the first vehicle reply already has a receiver.
     */
    public void setRespondListener(DataResult dataResult) {
        this.dataResult = dataResult;
        initData();
    }


    /**
     *  返回service对象
     */
    public class DataBinder extends Binder {
        public DataService getService() {
            return DataService.this;
        }
    }

    @Override
    public void onSet(int key) {
        // Key 1 queues message 4 and key 2 queues message 5; other keys are ignored.
        switch (key) {
            case 1:
                handler.sendEmptyMessage(4);
                break;
            case 2:
                handler.sendEmptyMessage(5);
                break;
        }
    }
}
