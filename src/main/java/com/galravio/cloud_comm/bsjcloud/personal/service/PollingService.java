/*
 * Polls the server every four seconds about an audio or image capture command sent to a vehicle,
 * and shows the device's progress as toasts. onCreate sets isStart and starts a PollingThread.
 * Each thread calls putPollAudiImg, sleeps, then starts the next thread, so polling continues
 * until isStart is cleared. Request parameters come from global Resource fields, and one response
 * value changes Resource.pollType for later polls. Final outcomes and request errors call
 * stopSelf, and onDestroy then clears isStart.
 */
package com.galravio.cloud_comm.bsjcloud.personal.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingService extends Service {
	public static final String ACTION = "com.example.service.PollingService";
	
	
	
	/**
	 * Set on the main thread by onCreate and onDestroy, and read by each polling thread before it
	 * polls.
	 */
	private boolean isStart =  false;

	
	
	@Override
	public void onCreate() {
		isStart = true;
		new PollingThread().start();
	}
	
	public void putPollAudiImg(){
		Map<String, String> params = new HashMap<String,String>() ;
		params.put("nowTime", Resource.nowTime +"");
		params.put("multiType", Resource.multiType);
		params.put("vehicleId", Resource.cloudVehID +"");
		params.put("pollType", Resource.pollType);

		// The request is asynchronous, so this returns at once and the polling thread never waits
		// for the answer; the result arrives in one of the listeners.
		CloudRequest.sendRecordRequest(PollingService.this,
				"app/App/PollCmdAudiImg.json", params,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Values 1, 2, 4 and 6 are progress and polling continues; 3, 5, 7 and
							// 8 are final and stop the service; any other value, including a
							// missing obj read as "", is ignored.
							if(json.optString("obj").equals("1")){//命令下发，设备正在执行
								ToastUtil.showLong("命令已下发，设备正在执行");
							}else if(json.optString("obj").equals("2")){//设备收到命令，正在上传数据
								ToastUtil.showLong("设备收到命令，正在上传数据...");
								// Later polls send pollType "2" once the device reports that it is
								// uploading.
								Resource.pollType="2";

							}else if(json.optString("obj").equals("3")){//音频文件创建成功
								ToastUtil.showLong("音频文件创建成功");
								stopSelf();
							}else if(json.optString("obj").equals("4") || json.optString("obj").equals("6")){//设备收到命令，正在上传数据
								ToastUtil.showLong("设备收到命令，正在上传数据...");

							}else if(json.optString("obj").equals("5")){//图片文件创建成功
								ToastUtil.showLong("图片文件创建成功");
								stopSelf();
							}else if (json.optString("obj").equals("7")) {//上传数据失败
								ToastUtil.showLong("上传数据失败");
								stopSelf();
							}else if (json.optString("obj").equals("8")) {
								ToastUtil.showLong("文件创建失败");
								stopSelf();
							}
						} catch (JSONException e) {
							// An unparsable response is only logged, and polling goes on.
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String error) {
						ToastUtil.showShort("指令发送失败");
						stopSelf();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With the flag cleared, the next PollingThread started after the current sleep exits
		// without polling.
		isStart = false;
		this.stopSelf();
		System.out.println("Service:onDestroy");
	}

	class PollingThread extends Thread {
		@Override
		public void run() {
			if(isStart){
				try {
					putPollAudiImg();
					// The next thread starts only after this sleep, so requests go out about every
					// four seconds whether or not earlier responses have arrived.
					Thread.sleep(4000);//每4秒轮询一次
					new PollingThread().start();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Empty, so starting the service again does not begin a second polling chain; polling starts
	 * only from onCreate.
	 */
	@Override
	public void onStart(Intent intent, int startId) {

	}

}
