/*
 * Lets the user pick a vehicle group from a tree list, shows that group's vehicles under all,
 * online, offline and expired tabs, and on tapping a usable vehicle reports the choice to a static
 * listener and opens the monitor screen. Vehicle data arrives through the VehCloudResult returned
 * by getVehCloudResult. Its content() either replaces or merges into CloudMonitorActivity's static
 * map and array, rebuilds the four static lists, and posts message 1001 so the handler updates the
 * tab counts. The handler also zeroes everything on 1002 and anchors the sliding panel on 1003.
 * While the panel is dragged, the group list and the vehicle list trade height.
 */
package com.galravio.cloud_comm.bsjcloud.company.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApplication;
import com.galravio.cloud_comm.bsj.company.interfas.VehCloudResult;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.SlidingUpPanelLayout;
import com.galravio.cloud_comm.bsjcloud.adapter.SelectVehicleAdapter;
import com.galravio.cloud_comm.bsjcloud.adapter.TreeAdapter;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudMonitorActivity;
import com.galravio.cloud_comm.bsjcloud.company.service.EmuVehCloudService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSelectVehicleActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to the current instance in init; the vehicle click, the back key and the back icon all
	 * start the monitor screen through it.
	 */
	public static Activity activity;
	TextView mTvCurrentGroup;
	ListView mLvCarGroup;
	static TextView mTvAll, mTvOnline, mTvOffline,mTvExpired;
	/**
	 * Ordered all, online, offline, expired, so a tab's position matches both vehicleListViewType
	 * and the index given to setTabSelector.
	 */
	static TextView tvTabs[];
	static ListView mLvVehicle;
	SlidingUpPanelLayout mLayout;
	LinearLayout mLlSub;
	SelectVehicleAdapter vehicleAdapter;
	/**
	 * The online list takes vehicles whose p is 1, 2 or 4 and the expired list takes 5. The
	 * offline list takes every other value, including a missing p, which optInt reads as 0.
	 */
	static List<JSONObject> allLineVehicle = new ArrayList<JSONObject>();
	static List<JSONObject> onlineVehicle = new ArrayList<JSONObject>();
	static List<JSONObject> offlineVehicle = new ArrayList<JSONObject>();
	static List<JSONObject> expiredVehicle = new ArrayList<JSONObject>();
	static int vehicleListViewType = 0; // 0 全部，1 在线，2 离线，3 到期
	/**
	 * While false, content() only dismisses the progress bar and drops the result.
	 */
	static boolean currentGroupHasVehicle = true;
	String currentGroup;
	/**
	 * Set only through setOnClickVehicleListener and called directly on a usable vehicle tap, so
	 * it must be set before the user picks a vehicle.
	 */
	static ClickVehicleListener clickVehicleListener;
	/**
	 * Both heights are computed once in init from the screen height minus the status bar, and the
	 * slide listener derives the live list heights from them.
	 */
	int groupListViewHeight;
	int vehicleListViewHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_cloud_select_vehicle);
		super.init(true, "车辆列表", null, null);
		init();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// When the monitor screen flags a group search, the tree is reset to no selection and the
		// vehicle list is emptied. Message 1002 then zeroes the counts and clears the shared
		// array, and the All tab is highlighted.
		if(CloudMonitorActivity.isClickSearchGroup) {
			mTvCurrentGroup.setText(getResources().getString(R.string.select_group));
			TreeAdapter.setAllNodeUnselected(EmuVehCloudService.vehicleTreeDataList);
			mLvCarGroup.setAdapter(new TreeAdapter(TrackingApplication.getApplication(), EmuVehCloudService.vehicleTreeDataList));
			vehicleAdapter = new SelectVehicleAdapter(TrackingApplication.getApplication(), new ArrayList<JSONObject>());
			mLvVehicle.setAdapter(vehicleAdapter);
			handler.sendEmptyMessage(1002);
			setTabSelector(0);
		}
	}

	private void init() {
		activity = this;

		mLayout = (SlidingUpPanelLayout) findViewById(R.id.activity_cloud_select_vehicle_sliding_layout);
		mLlSub = (LinearLayout) findViewById(R.id.dragView);
		mTvCurrentGroup = (TextView) findViewById(R.id.activity_cloud_select_vehicle_current_group_tv);
		mLvCarGroup = (ListView) findViewById(R.id.activity_cloud_select_vehicle_car_group_lv);
		mTvAll = (TextView) findViewById(R.id.activity_cloud_select_vehicle_all_tv);
		mTvOnline = (TextView) findViewById(R.id.activity_cloud_select_vehicle_online_tv);
		mTvOffline = (TextView) findViewById(R.id.activity_cloud_select_vehicle_offline_tv);
		mTvExpired = (TextView) findViewById(R.id.activity_cloud_select_vehicle_expired_tv);
		mLvVehicle = (ListView) findViewById(R.id.activity_cloud_select_vehicle_vehicle_lv);
		tvTabs = new TextView[] { mTvAll,mTvOnline, mTvOffline, mTvExpired };

		mLayout.setCoveredFadeColor(getResources().getColor(android.R.color.transparent));
		mLayout.setDragView(R.id.activity_cloud_select_vehicle_drag_ll);
		mLayout.setOverlayed(true);


		// 获得可滑动的车组列表的listView的高度
		groupListViewHeight = (int) (CommonUtil.getScreenHeight(this)
				- CommonUtil.getStatusBarHeight(this) - getResources()
				.getDimension(R.dimen.px_230));
		vehicleListViewHeight = (int) (CommonUtil.getScreenHeight(this)
				- CommonUtil.getStatusBarHeight(this) - 100
		- getResources().getDimension(R.dimen.px_150));

		mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// The panel is re-anchored at whatever offset it has reached, so it holds that
				// position.
				mLayout.setAnchorPoint(slideOffset);
				mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

				ViewGroup.LayoutParams layoutParams;
				// 改变mLvCarGroup高度
				layoutParams = mLvCarGroup.getLayoutParams();
				// Shrinks linearly from groupListViewHeight at offset 0 to px_35 at offset 1; with
				// a base of 1000 and px_35 of 35, offset 0.5 gives 1000 - 500 + 17.5, cast to 517.
				layoutParams.height = (int) (groupListViewHeight - groupListViewHeight
						* slideOffset + getResources().getDimension(
						R.dimen.px_35)
						* slideOffset);
				mLvCarGroup.setLayoutParams(layoutParams);

				// 改变mLvVehicle的高度
				ViewGroup.LayoutParams vehicleLayoutParams = mLvVehicle.getLayoutParams();
				// The vehicle list gets what is left of vehicleListViewHeight after the group list
				// and a px_20 gap, so growing one list shrinks the other.
				vehicleLayoutParams.height = (int) (vehicleListViewHeight
						- layoutParams.height - getResources().getDimension(
						R.dimen.px_20));
				mLvVehicle.setLayoutParams(vehicleLayoutParams);

			}

			@Override
			public void onPanelHidden(View panel) {
			}

			@Override
			public void onPanelExpanded(View panel) {
			}

			@Override
			public void onPanelCollapsed(View panel) {
			}

			@Override
			public void onPanelAnchored(View panel) {
			}

		});

		// 300毫秒后设置锚
		Message msg = new Message();
		// Handled by case 1003, which anchors the panel at 0.5.
		msg.what = 1003;
		handler.sendMessageDelayed(msg, 300);

		mLvCarGroup.setAdapter(new TreeAdapter(TrackingApplication
				.getApplication(), EmuVehCloudService.vehicleTreeDataList));
		// 点击车组的车组名，获取选定组的车辆列表
		TreeAdapter trA = new TreeAdapter();
		trA.setOnClickGroupLisetner(new TreeAdapter.ClickGroupListener() {
			@Override
			public void onClick(final String currentGroup, int state) {
				CloudSelectVehicleActivity.this.currentGroup = currentGroup;
				mTvCurrentGroup.setText("当前车组：" + currentGroup);
				if (state == 0) { // 无服务车辆

					// Cleared first so that any result still arriving for an earlier group is
					// ignored by content().
					currentGroupHasVehicle = false;
					vehicleAdapter = new SelectVehicleAdapter(
							TrackingApplication.getApplication(),
							new ArrayList<JSONObject>());
					mLvVehicle.setAdapter(vehicleAdapter);

					handler.sendEmptyMessage(1002); // 发送 1002，说明当前车组无服务车辆
					setTabSelector(0);
				} else {
                    currentGroupHasVehicle = true;
                    showProgressBar();
                    // The lists are emptied here because the type 1 branch of content() appends to
                    // allLineVehicle without clearing it; the progress bar stays up until
                    // content() dismisses it.
                    allLineVehicle.clear();
                    onlineVehicle.clear();
                    offlineVehicle.clear();
                    expiredVehicle.clear();
                    Resource.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
				}
			}
		});

		mTvAll.setOnClickListener(this);
		mTvOnline.setOnClickListener(this);
		mTvOffline.setOnClickListener(this);
		mTvExpired.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		// 点击车辆：通知监听器所选车辆，并返回监控页面
		mLvVehicle
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						JSONObject object = (JSONObject) parent
								.getItemAtPosition(position);
						// A p of 5 is the same value content() sorts into the expired list, so
						// expired vehicles and never-online vehicles only get a toast.
						int p = object.optInt("p");
						if (p == 5) {
							ToastUtil.showShort("该车服务已到期，请您及时续费");

						} else if (object.optString("g").equals("从未上线")) {
							ToastUtil.showShort(object.optString("c")
									+ "无位置信息");
						} else {
							// Passes the clicked group name, the c field as vehicle and the a
							// field as vehicleId; currentGroup is still null if no group was
							// clicked since creation.
							clickVehicleListener.onClick(currentGroup,
									object.optString("c"),
									object.optString("a"));
							activity.startActivity(new Intent(
									CloudSelectVehicleActivity.this,
									CloudMonitorActivity.class));
							showBackwardAnim();
						}

					}
				});
	}
	/**
	 * Returned by getVehCloudResult; each accepted call ends by posting 1001 with the caller's
	 * counts array.
	 */
	private VehCloudResult vCloudResult = new VehCloudResult() {
		@Override
		public void content(int type,
							LinkedHashMap<String, JSONObject> mapVehicle, int[] counts) {
			disMissProgressBar();
			if (!currentGroupHasVehicle) {
				return; // 若当前组无车，则不做处理
			}
			if (type == 1) { // 替换整个车辆表
				// The received map object itself becomes CloudMonitorActivity.mapVehicle, so later
				// merge results putAll into that same object; arrayVehicle follows its insertion
				// order.
				CloudMonitorActivity.mapVehicle = null;

				CloudMonitorActivity.mapVehicle = mapVehicle;
				CloudMonitorActivity.arrayVehicle = new JSONArray(
						mapVehicle.values());
				CloudMonitorActivity.DataRefresh();

				// Appends without clearing, so it relies on the group click having emptied
				// allLineVehicle; the other three lists are cleared just below.
				for (int i = 0; i < CloudMonitorActivity.arrayVehicle.length(); i++) {
					try {
						allLineVehicle
								.add((JSONObject) CloudMonitorActivity.arrayVehicle
										.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				vehicleAdapter = new SelectVehicleAdapter(TrackingApplication
						.getApplication(), allLineVehicle);
				mLvVehicle.setAdapter(vehicleAdapter);
				setTabSelector(0);// 显示当前车组所有车辆

				onlineVehicle.clear();
				offlineVehicle.clear();
				expiredVehicle.clear();
				int p;
				for (int i = 0; i < CloudMonitorActivity.arrayVehicle.length(); i++) {
					JSONObject vehicle = CloudMonitorActivity.arrayVehicle.optJSONObject(i);
					p = vehicle.optInt("p");

					if (p == 1 || p == 2 || p == 4) {
						onlineVehicle.add(vehicle);
					} else if(p == 5){
						expiredVehicle.add(vehicle);
					} else {
						offlineVehicle.add(vehicle);
					}
				}

			} else { // 合并到已有车辆表
				try{

					// Entries with an existing key are overwritten in place and keep their
					// original position in the LinkedHashMap. If no type 1 result has set the map
					// yet, the call throws, and the exception text is shown as a long toast.
					CloudMonitorActivity.mapVehicle.putAll(mapVehicle);

					CloudMonitorActivity.arrayVehicle = new JSONArray(
							CloudMonitorActivity.mapVehicle.values());
					CloudMonitorActivity.DataRefresh();

					// Unlike the type 1 branch, all four lists are rebuilt from the merged array.
					allLineVehicle.clear();
					onlineVehicle.clear();
					offlineVehicle.clear();
					expiredVehicle.clear();
					int p;
					for (int i = 0; i < CloudMonitorActivity.arrayVehicle.length(); i++) {
						JSONObject vehicle = CloudMonitorActivity.arrayVehicle.optJSONObject(i);
						allLineVehicle.add(vehicle);
						p = vehicle.optInt("p");
						if (p == 1 || p == 2 || p == 4) {
							onlineVehicle.add(vehicle);
						} else if(p == 5) {
							expiredVehicle.add(vehicle);
						} else {
							offlineVehicle.add(vehicle);
						}
					}
				}catch (Exception e){
					ToastUtil.showLong(e.toString());
				}

			}

			// The tab counts come from the counts array as sent by the caller, not from the list sizes
			// above; the handler reads indexes 0 to 3, so the array needs at least four entries.
			try{
				Message msg = new Message();
				msg.what = 1001;
				msg.obj = counts;
				handler.sendMessage(msg);
			}catch (Exception e){
				ToastUtil.showLong(e.toString());
			}

		}
	};

	// handler 用于在车辆一栏，将总车辆数量、在线车辆数量、离线车辆数量、到期车辆数量显示出来
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what) {
				// Posted after every accepted result; a merge result can come before any tab, reset
				// or type 1 result has set vehicleAdapter.
				case 1001: {
					int[] counts = (int[]) msg.obj;
					mTvAll.setText("全部(" + counts[0] + ")");
					mTvOnline.setText("在线(" + counts[1] + ")");
					mTvOffline.setText("离线(" + counts[2] + ")");
					mTvExpired.setText("到期(" + counts[3] + ")");
					if (vehicleAdapter != null) vehicleAdapter.notifyDataSetChanged();
					break;
				}
				case 1002: {
					// Only the labels, arrayVehicle and three of the lists are reset;
					// allLineVehicle keeps its contents until the next group click.
					mTvAll.setText("全部(0)");
					mTvOnline.setText("在线(0)");
					mTvOffline.setText("离线(0)");
					mTvExpired.setText("到期(0)");

					CloudMonitorActivity.arrayVehicle = new JSONArray();
					onlineVehicle.clear();
					offlineVehicle.clear();
					expiredVehicle.clear();
					break;
				}
				case 1003: {
					mLayout.setAnchorPoint(0.5f); // 使 SlidingUpPanelLayout 参数变得生效
					mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
					break;
				}
			}
            // Returning false lets the Handler's own handleMessage also run, which for a plain
            // Handler does nothing.
            return false;
        }
    });

	public VehCloudResult getVehCloudResult() {
		return vCloudResult;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the monitor screen and is consumed; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.startActivity(new Intent(CloudSelectVehicleActivity.this,
					CloudMonitorActivity.class));
			showBackwardAnim();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_cloud_select_vehicle_all_tv: {
			vehicleListViewType = 0;
			List<JSONObject> tempAllLineVehicle = new ArrayList<JSONObject>();
			// The All tab builds a new list from arrayVehicle instead of reusing allLineVehicle,
			// so it reflects the array emptied by 1002 and data merged since.
			for (int i = 0; i < CloudMonitorActivity.arrayVehicle.length(); i++) {
				try {
					tempAllLineVehicle
							.add((JSONObject) CloudMonitorActivity.arrayVehicle
									.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			vehicleAdapter = new SelectVehicleAdapter(TrackingApplication.getApplication(), tempAllLineVehicle);
			mLvVehicle.setAdapter(vehicleAdapter);
			vehicleAdapter.notifyDataSetChanged();
			setTabSelector(0);
			break;
		}
		case R.id.activity_cloud_select_vehicle_online_tv: {
			vehicleListViewType = 1;
			// The online, offline and expired tabs wrap the static lists directly, so a later
			// rebuild of a list shows once 1001 calls notifyDataSetChanged.
			vehicleAdapter = new SelectVehicleAdapter(TrackingApplication
					.getApplication(), onlineVehicle);
			mLvVehicle.setAdapter(vehicleAdapter);
			vehicleAdapter.notifyDataSetChanged();
			setTabSelector(1);
			break;
		}
		case R.id.activity_cloud_select_vehicle_offline_tv: {
		    vehicleListViewType = 2;
		    vehicleAdapter = new SelectVehicleAdapter(TrackingApplication
                    .getApplication(), offlineVehicle);
            mLvVehicle.setAdapter(vehicleAdapter);
            vehicleAdapter.notifyDataSetChanged();
			setTabSelector(2);
			break;
		}
		case R.id.activity_cloud_select_vehicle_expired_tv: {
			vehicleListViewType = 3;
			vehicleAdapter = new SelectVehicleAdapter(TrackingApplication
					.getApplication(), expiredVehicle);
			mLvVehicle.setAdapter(vehicleAdapter);
			vehicleAdapter.notifyDataSetChanged();
			setTabSelector(3);
			break;
		}
		case R.id.activity_base_back1_iv: {
			activity.startActivity(new Intent(CloudSelectVehicleActivity.this,
					CloudMonitorActivity.class));
			showBackwardAnim();
			break;
		}
		default: {
			// do nothing
		}
		}
	}

	/**
	 * For index 0 the All tab gets its own shape, the last tab gets the offline shape, and the
	 * middle tabs get the theme color with white text. Every other tab gets a transparent
	 * background with theme-colored text. For example, 2 highlights only the offline tab, and an
	 * index outside 0 to 3 leaves every tab unselected.
	 */
	private void setTabSelector(int index) {
		for (int i = 0; i < tvTabs.length; i++) {
			if (i == index) {
				if (i == 0) {
					tvTabs[i]
							.setBackgroundResource(R.drawable.cloud_company_all_car_selected_shape);
				} else if(i == (tvTabs.length - 1)){
					tvTabs[i]
							.setBackgroundResource(R.drawable.cloud_company_offline_selected_shape);
				} else {
					tvTabs[i].setBackgroundResource(R.color.thememain);
				}
				tvTabs[i].setTextColor(TrackingApplication.getApplication()
						.getResources().getColor(R.color.white));
			} else {
				tvTabs[i].setBackgroundResource(R.color.trans);
				tvTabs[i].setTextColor(TrackingApplication.getApplication()
						.getResources().getColor(R.color.thememain));
			}
		}
	}

	/**
	 * Receives the group name, the vehicle's c field and its a field when a vehicle with a
	 * position is tapped.
	 */
	public interface ClickVehicleListener {
		void onClick(String group, String vehicle, String vehicleId);
	}

	public void setOnClickVehicleListener(ClickVehicleListener listener) {
		clickVehicleListener = listener;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists are static and outlive the activity, so these three are emptied here;
		// allLineVehicle is left as it is.
		onlineVehicle.clear();
		offlineVehicle.clear();
		expiredVehicle.clear();
	}
}
