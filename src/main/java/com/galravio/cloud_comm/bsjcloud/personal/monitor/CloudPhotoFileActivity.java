/*
 * Shows a vehicle's photos as a list and opens a tapped one in a large dialog. onCreate starts the
 * list request on a new thread, and getPhotoFile then asks for each photo's bytes by index through
 * getPhotoFileItem. Every reply, good or failed, goes to showImageView, which adds it to imgList
 * or counts it in missing. Completion is found by count, not by reply order, so the adapter is
 * built only once the last reply is in.
 */
package com.galravio.cloud_comm.bsjcloud.personal.monitor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.bean.PhotoFile;
import com.galravio.cloud_comm.bsj.bean.PhotoFileItem;
import com.galravio.cloud_comm.bsj.bean.PhotoFileList;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.adapter.PhotoFileAdapter;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_cloud_photo_file)
public class CloudPhotoFileActivity extends BaseActivity {
	ListView mListView; // 图片列表
	PhotoFileAdapter mPhotoFileAdapter; // 图片适配器
	Context mContext;
	/**
	 * Photo records from the list request, replaced whole in getPhotoFile; the indexes passed to
	 * getPhotoFileItem and showImageView point into this list.
	 */
	List<PhotoFileItem> list = new ArrayList<PhotoFileItem>();
	/**
	 * Holds only the photos whose bytes arrived, sorted, and backs the adapter, so a row position
	 * indexes this list, not list, once any photo is missing.
	 */
	List<PhotoFileList> imgList = new ArrayList<PhotoFileList>();
	int missing = 0; // 未取到的图片数
	Dialog mImageDialog; // 显示大图的窗口
	private LinearLayout linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(true, "照片列表", "",null);
		mContext = this;
		mListView = (ListView) findViewById(R.id.activity_cloud_photo_file_list);
		linear = (LinearLayout) findViewById(R.id.activity_cloud_photo_file_linear);
		showProgressBar();
		// 设置点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is valid for imgList because the adapter is built on imgList.
				showDialogImage(position);
			}
		});
		// The list request starts off the creating thread; the progress bar shown above stays up
		// until showImageView or the empty-list branch dismisses it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPhotoFile();
			}
		}).start();
	}

	//放大图片
	private void showDialogImage(int position) {
		//创建Dialog对象 
		mImageDialog = new Dialog(mContext, R.style.edit_AlertDialog_style); 
		//设置 Dialog对象的布局 
		mImageDialog.setContentView(R.layout.dialog_show_image); 
		//加载图片
		ImageView iv = (ImageView) mImageDialog.findViewById(R.id.iv_big_image);
		// getImgUrl gives back the raw response bytes that showImageView stored, which Glide
		// decodes into the view.
		Glide.with(mContext).load(imgList.get(position).getImgUrl()).into(iv);
		mImageDialog.setCanceledOnTouchOutside(true);
		// 获得dialog的window窗口
		Window window = mImageDialog.getWindow();
		// 设置window的属性 
		WindowManager.LayoutParams params = window.getAttributes();
		// The window is offset 40 pixels on the y axis and not at all on the x axis.
		params.x = 0;
		params.y = 40;
		mImageDialog.onWindowAttributesChanged(params); 
		//显示Dialog 
		mImageDialog.show(); 	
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

	// 获取单张图片文件
	private void getPhotoFileItem(final int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vehicleId", "" + Resource.cloudVehID);
		// The record's creation time is sent as the file id, so one byte request goes out per
		// record.
		params.put("fileId", list.get(position).getCrateTime());
		params.put("sessionId", Resource.sessionId);
		params.put("loginToken", Resource.loginToken);
		CloudRequest.sendRequestByte(mContext, "app/App/GetImgFileStream.json",
				params, new TrackingRequest.SuccessResponsByteListener() {

					@Override
					public void onResponseByte(byte[] response) {
						// An empty body is dropped: it adds nothing to imgList and is counted as missing.
						showImageView(position, response.length > 0 ? response : null);
					}
				} , new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String error) {
						showImageView(position, null);
					}
				});
	}

	/**
	 * 往imgList里添加图片对象
	 * 
	 * @param position
	 *            第position个图片
	 * @param response
	 *            图片数据，null 为未取到
	 */
	private void showImageView(int position, byte[] response) {
		// Example: with five records where three replies carry bytes and two fail, the fifth reply
		// makes 3 + 2 equal 5, and the adapter shows three photos.
		PhotoFileList pflItem = new PhotoFileList();
		pflItem.setCrateTime(list.get(position).getCrateTime());
		pflItem.setSize(list.get(position).getSize());
		pflItem.setImgUrl(response);
		if (response != null) {
			imgList.add(pflItem);
		} else {
			missing++;
		}
		// The adapter is built once every requested image has arrived or failed (a null response);
		// the ones that failed or came back empty are left out.
		if (imgList.size() + missing == list.size()) {
			// Uses the natural ordering of PhotoFileList, so that class must be Comparable.
			Collections.sort(imgList); // 排序
			// 取消进度加载框
			disMissProgressBar();
			mPhotoFileAdapter = new PhotoFileAdapter(mContext, imgList); // 创建适配器
			mListView.setAdapter(mPhotoFileAdapter); // 设置适配器
		}
	}

	// 获取图片列表
	private void getPhotoFile() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("vehicleId", "" + Resource.cloudVehID);
		params.put("sessionId", Resource.sessionId);
		params.put("loginToken", Resource.loginToken);
		CloudRequest.sendRecordRequest(mContext, "app/App/ImgFileInfoList.json",
				params, new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Only flag "1" is handled; any other flag, or a body that fails to
							// parse, leaves the screen unchanged.
							if (json.optString("flag").equals("1")) {
								PhotoFile photoFileObj = new Gson().fromJson(
										response, PhotoFile.class);
								list = photoFileObj.getList();
								// An empty list has to stop here, because no showImageView call
								// would follow to dismiss the progress bar.
								if (list.size() <= 0) {
									disMissProgressBar();
									ToastUtil.showShort("没有图片文件!");
									return;
								}
								// 逐个请求每张图片
								for (int i = 0; i < list.size(); i++) {
									getPhotoFileItem(i);
								}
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
}
