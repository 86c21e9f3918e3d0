/*
 * Loads two lists over HTTP for the logged-in user through TrackingRequest: vehicle groups from
 * "VehGroup" and vehicles from "Vehicle". setRespondListener queues handler messages 0 and 1, so
 * the group request starts first and vehicle paging starts at index 0. Vehicle pages are merged
 * into arrayVehicles one request at a time, and each reply decides whether the next index is asked
 * for. The full list reaches VehicleResult only when the server answers with an object that holds
 * IsOver.
 */
package com.galravio.cloud_comm.bsj.company.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.interfas.EmuResult;
import com.galravio.cloud_comm.bsj.company.interfas.VehicleResult;
import com.galravio.cloud_comm.bsj.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class VehicleService extends Service {

    private JSONArray arrayEmus;
    private JSONArray arrayVehicles;
    private Context context;
    private VehicleResult vehicleResult;
    private EmuResult emuResult;
    private ScheduledExecutorService scheduledThreadPool;
    private VehicleBinder binder = new VehicleBinder();


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    private void getEmuArray() {
        Map map = new HashMap();
        map.put("token","");
        map.put("uid", Resource.EVUid);
        // A new random value on each request keeps the parameter sets distinct.
        map.put("r",""+ Math.random());

        TrackingRequest.sendRequest(context, "VehGroup", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // An object reply carrying IsOver reports code 0 with a new empty array, and
                    // an object without it reports nothing; any other text is parsed as the group
                    // array, kept in arrayEmus and reported as code 1.
                    if(response.startsWith("{") && response.endsWith("}")){
                        JSONObject object = new JSONObject(response);
                        if(object.has("IsOver")){
                            JSONArray arrayEmus = new JSONArray();
                            emuResult.content(0,arrayEmus);
                        }
                    }else{
                        arrayEmus = new JSONArray(response);
                        if (emuResult != null)
                            emuResult.content(1,arrayEmus);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(error);
            }
        });
    }

    /**
     * 按页请求车辆列表，直到服务器返回结束标志
     */
    private void getVehiclesArray(int index) {
        // Index 0 starts a fresh accumulator, so calling this again restarts the list rather than
        // appending to it.
        if (index == 0) {
            arrayVehicles = new JSONArray();
        }
        Map map = new HashMap();
        map.put("token",Resource.EVToken);
        map.put("uid", Resource.EVUid);
        map.put("index", ""+index);
        map.put("r",""+ Math.random());
        TrackingRequest.sendRequest(context, "Vehicle",map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // Pages are requested strictly one after another: the next index is asked for only
                // from inside the previous success callback, and an error callback ends paging
                // after its toast.
                if(!addToVehicleArray(response)){
                    getVehiclesArray(index+1);
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(error);
            }
        });
    }

    // 返回true表示车辆列表已请求完毕
    private boolean addToVehicleArray(String response){
        boolean isOver = false;
        try {
            // An empty accumulator means nothing usable has arrived yet, so an empty first array
            // "[]" makes the next page be treated as the first as well.
            if (arrayVehicles == null || arrayVehicles.length() == 0){ // 首页
                if(response.startsWith("{") && response.endsWith("}")){
                    JSONObject object = new JSONObject(response);
                    if(object.has("IsOver")){
                        if (vehicleResult != null)
                            vehicleResult.content(0,arrayVehicles);
                    }
                    // Any object reply ends paging, here and for later pages, but the list is
                    // reported only when that object holds IsOver.
                    isOver = true;
                }else {
                    arrayVehicles = new JSONArray(response);
                }
            } else { // 追加后续分页
                if(response.startsWith("[") && response.endsWith("]")){
                    // Joins the two arrays as text: for a stored [1,2] and a reply [3], "[1,2"
                    // plus "," plus "3]" gives "[1,2,3]".
                    String arrayToString = arrayVehicles.toString();
                    String arraySubString = arrayToString.substring(0,arrayToString.length()-1);
                    arraySubString = arraySubString+",";
                    String responseSubString = response.substring(1,response.length());
                    arraySubString = arraySubString + responseSubString;
                    arrayVehicles = new JSONArray(arraySubString);
                }else{
                    JSONObject object = new JSONObject(response);
                    if(object.has("IsOver")){
                        if (vehicleResult != null)
                            vehicleResult.content(0,arrayVehicles);
                    }
                    isOver = true;
                }
            }
        }catch (Exception e){
            // A reply that does not parse ends paging, as an object reply does.
            isOver = true;
            LogUtil.i("拼接车辆数组出错",e);
        }
        return isOver;
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 starts the group request, and message 1 restarts vehicle paging from index
            // 0.
            if (msg.what == 0) {
                    getEmuArray();
            } else if (msg.what == 1) {
                getVehiclesArray(0);
            }
        }
    };

    public void setRespondListener(VehicleResult vehicleResult,EmuResult emuResult) {
        this.vehicleResult = vehicleResult;
        this.emuResult = emuResult;
        handler.sendEmptyMessage(0);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scheduledThreadPool != null)
            scheduledThreadPool.shutdown();
        LogUtil.d("--->VehileService");
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId){
        return START_STICKY;
    }

    public class VehicleBinder extends Binder {
        public VehicleService getService() {
            return VehicleService.this;
        }
    }
}
