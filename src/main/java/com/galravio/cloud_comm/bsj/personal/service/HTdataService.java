/*
 * Runs a bound service that fetches a vehicle's base record over HTTP and its live position over a
 * TCP socket, merges the two and passes the result to a DataResult listener. onCreate starts the
 * HTTP fetch, and setRespondListener opens the socket. Socket events arrive in socketResult, which
 * parses replies and schedules the next poll. Every outgoing packet goes through the main-thread
 * handler: message 1 reconnects, 2 polls, 3 sends a heartbeat, and 4 and 5 start and stop
 * monitoring. combinArray joins whichever data has arrived, so the HTTP and TCP replies may come
 * in either order. Socket failures close the socket and retry after 10 s unless the service is
 * being destroyed.
 */
package com.galravio.cloud_comm.bsj.personal.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.company.net.DataResult;
import com.galravio.cloud_comm.bsj.company.net.MakePackage;
import com.galravio.cloud_comm.bsj.company.net.SocketResult;
import com.galravio.cloud_comm.bsj.company.net.SocketTCP;
import com.galravio.cloud_comm.bsj.personal.monitor.ControlActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class HTdataService extends Service implements ControlActivity.OnSettingChangedListener {

    private Context context;
    private SocketTCP socketTCP;
    /**
     * Set only in onDestroy; onNetWork checks it so a destroyed service schedules no reconnect.
     */
    private boolean isClose = false;
    /**
     * Cleared when the HTTP reply contains "IsOver"; combinArray then reports only the base record
     * with code 0.
     */
    private boolean isData = true;
    private int CycleSend = 30;// 心跳包发送间隔 单位：秒
    /**
     * Milliseconds between one poll reply and the next poll request (message 2).
     */
    private int delayedSend = 30000;// 延长发送
    private ScheduledExecutorService scheduledThreadPool = null;
    private DataResult dataResult;
    private HTDataBinder binder = new HTDataBinder();
    private JSONArray arrayData;
    private JSONObject vehData = new JSONObject();
    /**
     * Set when a TCP reply is empty and no live data has ever arrived; combinArray then reports
     * the base record alone with code 1.
     */
    private boolean isnull = false;

    public class HTDataBinder extends Binder {
        public HTdataService getService() {
            return HTdataService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 会自动重新启动
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ControlActivity controlActivity = new ControlActivity();
        controlActivity.setOnSettingChangedListener(this);
        isClose = false;
        context = this;
        getVehicle();
    }

    private void getVehicle() {
        Map map = new HashMap<>();
        map.put("uid", "" + Resource.VehID);
        map.put("token", "" + Resource.Token);
        map.put("getForApp", "");
        TrackingRequest.sendRequest(context, "Vehicle", map,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        // This branch only clears the flag; the report with code 0 happens on the
                        // next combinArray call from the TCP path.
                        if (result.contains("IsOver")) {
                            isData = false;
                        } else {
                            try {
                                vehData = new JSONObject(result);
                                // Merges only if live data is already in; otherwise the TCP reply
                                // path calls combinArray once it parses its array.
                                if (arrayData != null && arrayData.length() > 0) {
                                    LogUtil.i("---------http数据-----");
                                    combinArray();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String msg) {
                        ToastUtil.showShort(msg);
                    }
                });

    }

    // 初始化TCP连接
    private void initData() {
        socketTCP = new SocketTCP(TrackingApiConfig.TRACKING_COMMON_CENTER,
                socketResult, "2," + Resource.VehID);
    }

    SocketResult socketResult = new SocketResult() {

        @Override
        public void content(int type, byte[] data) {
            switch (type) {
                case 3:// 请求成功
                    LogUtil.i("接收成功---->" + data);
                    // Bytes are masked with 0xFF so they compare as unsigned values; this branch
                    // handles replies whose bytes 5 and 6 are 0xf1 and 2.
                    if ((data[5] & 0xFF) == 0xf1 && (data[6] & 0xFF) == 2) {
                        try {
                            String result = new MakePackage().parseBytes(data);
                            if (result != null && result.toString().length() > 0) {
                                arrayData = new JSONArray(result);
                                LogUtil.i("---------实时数据-----");
                                combinArray();
                                // Each parsed reply queues the next poll delayedSend ms later,
                                // e.g. a new request every 30 s.
                                handler.postDelayed(runnable, delayedSend);
                            } else {
                                // An empty reply (the end of a round, or a round with no
                                // position) schedules the next request too, in place of any
                                // pending one, so polling goes on.
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, delayedSend);
                                // Only true until the first non-empty reply; after that, empty
                                // replies just keep the last array.
                                if (arrayData == null) {
                                    isnull = true;
                                    combinArray();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if ((data[5] & 0xFF) == 0xf1 && (data[6] & 0xFF) == 0) {
                        LogUtil.i("" + data);
                    }
                    // 监控连接
                    if ((data[5] & 0xFF) == 0xf1 && (data[6] & 0xFF) == 4) {
                        String msg = new MakePackage().parseBytes(data);
                        System.out.println(msg);
                        // Shows only the text after the last comma of the parsed reply.
                        ToastUtil.showShort(msg.substring(msg.lastIndexOf(",") + 1));
                    }
                    break;
                case 0:// 连接成功
                    // On connect the first data request goes out at once, in place of a poll
                    // still pending from an earlier connection, and the heartbeat pool is started
                    // only once, even over reconnects.
                    handler.removeCallbacks(runnable);
                    // Message 2 sends the poll packet, which arrives back as type 3 above.
                    handler.sendEmptyMessage(2);
                    if (scheduledThreadPool == null) {
                        geTheartBeatState();// 开启心跳
                    }
                    break;
                case 1:// 创建socket失败
                    LogUtil.i("------创建失败->");
                    // Both failure types close the socket before onNetWork schedules a new one 10
                    // s later.
                    socketTCP.closeSocket();
                    onNetWork();
                    break;
                case 4:// 读取exception
                    LogUtil.i("------接受数据失败->");
                    socketTCP.closeSocket();
                    onNetWork();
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
    Runnable create = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Built on the service's main thread, so every send runs there, including the heartbeats
     * posted from the pool threads. Messages 2 to 5 need socketTCP, which initData creates.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    initData();
                    break;
                case 2:// 发送2请求指令
                    byte[] dataPkg = new MakePackage().generalPackage(2, "2,"
                            + Resource.VehID);
                    socketTCP.sendPkg(dataPkg);
                    break;
                case 3:// 发送心跳包
                    byte[] heartbeatPkg = new MakePackage()
                            .generalPackage(0, "");
                    socketTCP.sendPkg(heartbeatPkg);
                    break;
                case 4:// 监控连接 f1,1,
                    byte[] dailPkg = new MakePackage().generalPackage(0x04,
                            Resource.VehID + "," + "1" + ",");
                    socketTCP.sendPkg(dailPkg);
                    break;
                case 5:// 取消监控 f1,2,
                    byte[] disDailPkg = new MakePackage()
                            .generalPackage(0x04, Resource.VehID + "," + "2" + ",");
                    socketTCP.sendPkg(disDailPkg);
                    break;
            }
        }
    };

    // 重连
    private void onNetWork() {
        // Both network branches retry through the create runnable, which posts message 1 and so
        // calls initData 10 s later. The only difference is that when offline the user is told and
        // the listener gets the base record with code 3.
        if (!isClose) {// 退出应用,不再重新连接
            if (!(CommonUtil.isNetworkConnected(context))) {// 网络不可用
                ToastUtil.showShort("网络不可用,请检查...");
                if (dataResult != null) {
                    dataResult.content(3, vehData);
                }
                handler.postDelayed(create, 10000);
            } else {// 网络可用，延时10秒后重新尝试连接socket
                handler.postDelayed(create, 10000);
            }
        }
    }

    // 线程池定时发送心跳
    private void geTheartBeatState() {
        // The first call makes a 5-thread pool. The task below first runs after 1 s and then
        // CycleSend seconds after each run ends; each run only posts message 3.
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(5);
        } else {
            scheduledThreadPool.shutdown();
        }
        // 参数：1、任务体 2、首次执行的延时时间
        // 3、任务执行间隔 4、间隔时间单位
        scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(3);
            }
        }, 1, CycleSend, TimeUnit.SECONDS);
    }

    /**
     * Reports to dataResult with one of three outcomes. If isData is false, code 0 with the base
     * record. If there is no live array and isnull is set, code 1 with the base record. If both
     * sides are non-empty, code 0 with the first live entry enriched by the base record.
     */
    private void combinArray() {
        if (!isData) {//没有数据,跳出
            if (dataResult != null) {
                dataResult.content(0, vehData);
            }
            return;
        }
        if (arrayData == null && vehData != null && isnull) {// 如果没有实时定位,就返回基本信息
            dataResult.content(1, vehData);
        } else if (vehData != null && arrayData != null
                && vehData.length() > 0 && arrayData.length() > 0) {
            // Only the first array element is used, and it is changed in place, so a repeat call
            // just overwrites the same keys.
            JSONObject jsonObject = arrayData.optJSONObject(0);
            try {
                // optString gives an empty string for a missing key, so an HTTP record without C
                // still yields a "vehName" entry of "".
                jsonObject.put("vehName", vehData.optString("C"));
                jsonObject.put("BZ", vehData.optString("H"));
                jsonObject.put("type", vehData.optString("D"));
                jsonObject.put("SIM", vehData.optString("B"));
                jsonObject.put("DeviceNo", vehData.optString("F"));
                jsonObject.put("CameraNo", vehData.optString("G"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (dataResult != null) {
                dataResult.content(0, jsonObject);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Set first so any socket failure callback from the close below does not schedule a
        // reconnect.
        isClose = true;
        handler.removeCallbacks(create);
        handler.removeCallbacks(runnable);
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdown();
        }
        if (socketTCP != null) {
            socketTCP.closeSocket();
        }
        super.onDestroy();
    }

    public void setRespondListener(DataResult dataResult) {
        this.dataResult = dataResult;
        // The TCP connection opens only once a listener is set, so no results arrive before
        // someone is listening; a connection opened for an earlier listener is closed first.
        if (socketTCP != null) {
            socketTCP.closeSocket();
        }
        initData();
    }

    @Override
    public void onSet(int result) {
        // Any value other than 1 or 2 is ignored.
        switch (result) {
            case 1:// 监控
                handler.sendEmptyMessage(4);
                break;
            case 2:// 取消监控
                handler.sendEmptyMessage(5);
                break;
        }

    }

}
