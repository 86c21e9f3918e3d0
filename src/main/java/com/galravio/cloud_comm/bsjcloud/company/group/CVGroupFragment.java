/*
 * Lists vehicles from a JSON array, filtered by pageType: 0 keeps all, 1 keeps "p" values 1 or 2,
 * and 2 keeps 0 or 3. A header shows the matching label and the count. setList filters and caches
 * the array, and binds it straight away if the view exists; otherwise onCreateView's initData
 * binds the cached result. The scroll listener records the first visible row so that each rebind
 * restores it.
 */
package com.galravio.cloud_comm.bsjcloud.company.group;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsjcloud.adapter.CListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 类名称：CVGroupFragment
 */
public class CVGroupFragment extends Fragment{
    /**
     * Set only by setList; it is still null if the view is created before any data arrives.
     */
    private Context context;
    private View viewParent;

    //屏幕宽高
    private int[] displayPx;
    private TextView vehiclenum;
    private ListView listView;
    private JSONArray arrayFilter;
    private CListAdapter adapter;
    private SelectReslut selectReslut;
    /**
     * 用于标记不同分组前往菜单页
     */
    public int pageType;

    /**
     * The first visible row, recorded on scroll and restored after each rebind in setList.
     */
    private int listViewPosition=0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewParent = inflater.inflate(R.layout.fragment_group_ev, container, false);
        LogUtil.v("onCreateView");
        initWidget(viewParent);
        initData();
        return viewParent;
    }



    /**
     * 初始化控件
     */
    private void initWidget(View view) {
        CommonUtil commonUtil = new CommonUtil();
        // Uses the context field from setList rather than getActivity(), so its value depends on
        // whether setList has already run.
        displayPx = commonUtil.getDisplayPxWithoutStateBar(context);
        vehiclenum = (TextView) view.findViewById(R.id.vehiclenum);
        // Same sizing as the group fragment: 1/18 of the usable height for the header, 1/45 for
        // the text size.
        vehiclenum.setHeight(displayPx[1] / 18);
        vehiclenum.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1]/15/3);

        listView = (ListView) view.findViewById(R.id.fragment_group_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                //滚动后记录位置
                listViewPosition= firstVisibleItem;
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // True only when setList ran before the view existed; this binds the data cached at that
        // time.
        if(context != null){

            adapter = new CListAdapter(this.context,arrayFilter,selectReslut);

            String text = null;
            // A pageType outside 0–2 leaves text null, and string concatenation then prints "null"
            // before the count.
            switch (this.pageType) {
                case 0:
                    text = "车辆总数:";
                    break;
                case 1:
                    text = "在线车辆:";
                    break;
                case 2:
                    text = "离线车辆:";
                    break;
            }
            vehiclenum.setText(text + arrayFilter.length() +"辆");
            listView.setAdapter(adapter);


        }
    }

    /**
     *
     * @param context 上下文
     * @param array 车辆数组
     */
    public void setList(Context context, JSONArray array, SelectReslut mSelectReslut) {
        selectReslut = mSelectReslut;
        this.context = context;
        arrayFilter =new JSONArray();
        // Example with pageType 1 and p values 0, 1, 2, 3: only 1 and 2 are kept, so the header
        // reads 2. optInt gives 0 for a missing "p", so such a vehicle counts as offline.
        for(int j =0;j<array.length();j++) {
            JSONObject infoTemp =array.optJSONObject(j);
            switch (this.pageType) {
                case 0:
                    arrayFilter.put(infoTemp);
                    break;
                case 1:
                    if(infoTemp.optInt("p")==1||infoTemp.optInt("p")==2){
                        arrayFilter.put(infoTemp);
                    }
                    break;
                case 2:
                    if(infoTemp.optInt("p")==0||infoTemp.optInt("p")==3){
                        arrayFilter.put(infoTemp);
                    }
                    break;
            }
        }
        String text = null;
        // Repeats initData's label choice, so both binding paths show the same header.
        switch (this.pageType) {
            case 0:
                text = "车辆总数:";
                break;
            case 1:
                text = "在线车辆:";
                break;
            case 2:
                text = "离线车辆:";
                break;
        }
        // Before the view exists only the filtered data is stored; after that the list is rebuilt
        // and the scroll position restored.
        if (listView != null) {
            // A new adapter is built over the freshly filtered array, and the recorded row is
            // restored afterwards.
            vehiclenum.setText(text + arrayFilter.length() +"辆");
            adapter = new CListAdapter(context,arrayFilter,selectReslut);
            listView.setAdapter(adapter);
            listView.setSelection(listViewPosition);
        }
    }



}
