/*
 * Lists vehicles from a JSON array filtered by pageType, so one fragment class serves the all,
 * online, offline and alarm pages. A header shows the page's label and the count. setList stores
 * and filters the data, and the view is created from that filtered array. Later setList calls
 * rebuild the adapter and restore the scroll position.
 */
package com.galravio.cloud_comm.bsj.company.group;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.adapter.ListAdapter;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class GroupFragment extends Fragment {
	/**
	 * Selects the filter and header label: 0 all, 1 online, 2 offline, 3 alarm. It must be set
	 * before setList runs.
	 */
	public int pageType;
	private View viewParent;
	private ListView listView;
	private TextView vehiclenum;
	private Context context;
	private SelectReslut selectReslut;
	private ListAdapter adapter;
	private JSONArray arrayFilter;
	private int[] displayPx;
	private int listViewPosition = 0;

	public GroupFragment(){	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewParent = inflater.inflate(R.layout.fragment_group_ev, container,
				false);
		// context comes from the activity here, so initData builds the adapter whenever the view
		// is created. It expects setList to have filled arrayFilter already.
		context = getActivity();
		LogUtil.v("onCreateView");
		initWidget(viewParent);
		initData();

		return viewParent;
	}

	/**
	 * 初始化控件
	 */
	private void initWidget(View view) {
		displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
		vehiclenum = view.findViewById(R.id.vehiclenum);
		// Header height is an eighteenth of the usable screen height, and text size is a fifteenth
		// of it divided by 3. 1800 px gives a 100 px row and 40 px text.
		vehiclenum.setHeight(displayPx[1] / 18);
		vehiclenum.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
		listView = view.findViewById(R.id.fragment_group_listview);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Remembered so a rebuilt list can return to the same first row.
				listViewPosition = firstVisibleItem;
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if(context != null){
			adapter = new ListAdapter(context, arrayFilter, selectReslut, pageType);
			String msg = null;
			switch (pageType){
				case 0:
					msg = "车辆总数:";
					break;
				case 1:
					msg = "在线车辆:";
					break;
				case 2:
					msg = "离线车辆:";
					break;
				case 3:
					msg = "报警车辆:";
					break;
			}
			vehiclenum.setText(msg + arrayFilter.length() + "辆");
			listView.setAdapter(adapter);
		}
	}

	public void setList(Context context, JSONArray array, SelectReslut selectReslut){
		this.selectReslut = selectReslut;
		this.context = context;
		/**
		 * 根据传来的标志位进行筛选,使一个fragment可用于多个页面
		 */
		arrayFilter = new JSONArray();
		// "Status" is a comma string whose field 1 is the online flag and field 0 the alarm flag.
		// For example, "1,0" is an alarm on an offline vehicle, so it is listed on pages 2 and 3.
		for(int i=0;i<array.length();i++){
			JSONObject obj = array.optJSONObject(i);
			switch (pageType){
				case 0:
					arrayFilter.put(obj);
					break;
				case 1:
					if(obj.has("Status")){
						if(obj.optString("Status").split(",")[1].equals("1")){
							arrayFilter.put(obj);
						}
					}
					break;
				case 2:
					if(obj.has("Status")){
						if(obj.optString("Status").split(",")[1].equals("0")){
							arrayFilter.put(obj);
						}
					}else{
							// Vehicles with no Status at all count as offline.
							arrayFilter.put(obj);
					}
					break;
				case 3:
					if(obj.has("Status")){
						if(obj.optString("Status").split(",")[0].equals("1")){
							arrayFilter.put(obj);
						}
					}
					break;
			}
		}
		String msg = null;
		switch (pageType){
			case 0:
				msg = "车辆总数:";
				break;
			case 1:
				msg = "在线车辆:";
				break;
			case 2:
				msg = "离线车辆:";
				break;
			case 3:
				msg = "报警车辆:";
				break;
		}
		// Before the view exists only the filtered array is kept, and onCreateView's initData
		// shows it.
		if(adapter != null){
			vehiclenum.setText(msg + arrayFilter.length() + "辆");
			adapter = new ListAdapter(context, arrayFilter, selectReslut, pageType);
			listView.setAdapter(adapter);
			listView.setSelection(listViewPosition);
		}

	}
}
