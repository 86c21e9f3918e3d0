/*
 * Lists a vehicle's audio recordings and plays one when its row is tapped. onCreate sets up one
 * MediaPlayer and starts the list request on a new thread, and getVoiceFile binds the returned
 * records to the adapter. A tap marks the row, then downloads that recording through
 * getVoiceFileItem. playAmrVoice writes the bytes to a cache file, and startPlaying plays it
 * through the shared player. onDestroy releases the player, and onCompletion reports the end of
 * playback.
 */
package com.galravio.cloud_comm.bsjcloud.personal.monitor;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.bean.VoiceFile;
import com.galravio.cloud_comm.bsj.bean.VoiceFileItem;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.adapter.VoiceFileAdapter;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_cloud_voice_file)
public class CloudVoiceFileActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener {
	ListView mListView;
	VoiceFileAdapter mVoiceFileAdapter;
	Context mContext;
	/**
	 * Records from the list request, replaced whole in getVoiceFile; a tapped row's position
	 * indexes this list to find its file id.
	 */
	List<VoiceFileItem> list = new ArrayList<VoiceFileItem>();
	/**
	 * Created in onCreate, reused for every tap and reset before each new source, then released in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer; // 音频播放对象
	private LinearLayout linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(true, "录音文件", "",null);
		mContext = this;
		mediaPlayer = new MediaPlayer();
		// 设置音频播放完成的监听对象
		mediaPlayer.setOnCompletionListener(this);
		mListView = (ListView) findViewById(R.id.activity_cloud_voice_file_list);
		linear = (LinearLayout) findViewById(R.id.activity_cloud_voice_file_linear);
		showProgressBar();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row is marked selected, and invalidating the data set redraws the
				// rows so the mark shows.
				mVoiceFileAdapter.setSelectItem(position);
				mVoiceFileAdapter.notifyDataSetInvalidated();
				// Stops the current track as soon as the row is tapped, before the new recording
				// has downloaded.
				mediaPlayer.reset();
				getVoiceFileItem(position);
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				getVoiceFile();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 获得单个录音文件
	private void getVoiceFileItem(int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vehicleId", "" + Resource.cloudVehID);
		// The record's creation time is sent as the file id.
		params.put("fileId", list.get(position).getCrateTime());
		params.put("sessionId", Resource.sessionId);
		params.put("loginToken", Resource.loginToken);
		CloudRequest.sendRequestByte(mContext, "app/App/GetAudioInfo.json",
				params, new TrackingRequest.SuccessResponsByteListener() {
					@Override
					public void onResponseByte(byte[] response) {
						// An empty body plays nothing, and the error callback below does nothing
						// either, so a failed download stays silent.
						if (response.length > 0) {
							playAmrVoice(response);
						}
					}
				} , new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String error) {
					}
				});
	}

	// 获取录音文件列表
	private void getVoiceFile() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vehicleId", "" + Resource.cloudVehID);
		params.put("sessionId", Resource.sessionId);
		params.put("loginToken", Resource.loginToken);
		CloudRequest.sendRecordRequest(mContext, "app/App/AudioInfoList.json",
				params, new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.optString("flag").equals("1")) {
								VoiceFile voiceFileObj = new Gson().fromJson(
										response, VoiceFile.class);
								list = voiceFileObj.getObj();
								// 取消进度加载框
								disMissProgressBar();
								if (list.size() <= 0) {
									ToastUtil.showShort("没有录音文件!");
									return;
								}
								mVoiceFileAdapter = new VoiceFileAdapter(
										mContext, list);
								mListView.setAdapter(mVoiceFileAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} , new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String error) {
					}
				});
	}

	// 写入临时amr文件后播放
	private void playAmrVoice(byte[] body) {
		File tempAmrFile;
		try {
			// The audio bytes go to a temporary .amr file in the app's own cache because the player
			// reads from a file descriptor; deleteOnExit removes it only when the process ends.
			tempAmrFile = File.createTempFile("bsjVoice", ".amr",
					getCacheDir());
			tempAmrFile.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tempAmrFile);
			fos.write(body);
			// The stream is closed before playback so all the bytes are on disk before the player
			// opens the file.
			fos.close();
			startPlaying(tempAmrFile);
		} catch (IOException e) {
			Log.d("String", "string = " + e.toString());
			e.printStackTrace();
		}
	}

	private void startPlaying(File tempAmrFile) {
		try {
			FileInputStream fis = new FileInputStream(tempAmrFile);
			// An earlier tap's file may be playing already: back to idle before the new source.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fis.getFD());
			// prepare is synchronous and returns only once the player is ready, so start can
			// follow at once.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			// A failure to open or prepare the file leaves the player silent, with no message.
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and the reset to null keep release from running twice on the same player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		ToastUtil.showShort("播放完毕");
	}
}
