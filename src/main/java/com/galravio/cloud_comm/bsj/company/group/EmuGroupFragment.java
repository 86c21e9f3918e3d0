/*
 * Shows a navigable tree of vehicle groups built from a flat JSON array, where each group has a
 * VehGroupID and a parent FVehGroupID. Vehicles attach to a group through their "E" field. setList
 * finds the top-level parent ids and lists the groups under them; once a group is opened, it also
 * lists that group's vehicles. Opening a group pushes the current parent ids onto a stack, and the
 * header button pops it to go back one level. Each change rebuilds the list with a new adapter and
 * restores the scroll position.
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
import com.galravio.cloud_comm.bsj.company.adapter.EmuListAdapter;
import com.galravio.cloud_comm.bsj.company.interfas.EmuID;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

//设备分组的fragment
public class EmuGroupFragment extends Fragment {
    public int pageType;
    private View viewParent;
    private ListView listView;
    private TextView vehiclenum;
    private Context context;
    private SelectReslut selectReslut;
    private EmuListAdapter adapter;
    /**
     * arrayemu holds the rows now shown. cacheEmu and cacheVehicle keep the last groups and
     * vehicles passed in, so navigation can rebuild without new data.
     */
    private JSONArray arrayemu,cacheEmu,cacheVehicle;
    private int[] displayPx;
    /**
     * First visible row, updated while scrolling and reapplied after each rebuild.
     */
    private int listViewPosition = 0;
    private String rootGroupsFid = null;//当前所有根目录fid拼起来
    private String[] Fid = null;//当前所有根目录fid
    private List<String> series = new ArrayList<>();//fid数组，用于返回上一级目录

    public EmuGroupFragment(){

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        viewParent = inflater.inflate(R.layout.fragment_group_ev, container,
                false);
        LogUtil.i("onCreateView");
        initWidget(viewParent);
        initData();

        return viewParent;
    }

    /**
     * 初始化控件
     */
    private void initWidget(View view) {
        CommonUtil commonUtil = new CommonUtil();
        // Header height is an eighteenth of the usable screen height, and text size is a fifteenth
        // of it divided by 3. With integer division, 1800 px gives a 100 px row and 40 px text.
        displayPx = commonUtil.getDisplayPxWithoutStateBar(getActivity());
        vehiclenum = view.findViewById(R.id.vehiclenum);
        vehiclenum.setHeight(displayPx[1] / 18);
        vehiclenum.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        // The header doubles as a back button while inside a group and as a vehicle count at top
        // level. With no vehicles it is hidden.
        if(series != null && series.size() > 0){
            vehiclenum.setText("返回上一级");
        }else{
            if (cacheVehicle != null && cacheVehicle.length() > 0){
                vehiclenum.setText("车辆总数:" + cacheVehicle.length());
            }else{
                vehiclenum.setVisibility(View.GONE);
            }
        }
        listView = view.findViewById(R.id.fragment_group_listview);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                listViewPosition = firstVisibleItem;
            }
        });

        vehiclenum.setOnClickListener(v -> {
            // Going back restores the parent ids saved when the current group was opened, then
            // rebuilds from the cached data.
            if (series.size()>0) {
                rootGroupsFid = series.get(series.size()-1);
                series.remove(series.size()-1 );
                setList(context,cacheEmu,cacheVehicle,selectReslut);
                if(series != null && series.size() == 0){
                    if (cacheVehicle != null && cacheVehicle.length() > 0){
                        vehiclenum.setText("车辆总数:" + cacheVehicle.length());
                    }else{
                        vehiclenum.setVisibility(View.GONE);
                    }
                }
            } else if (cacheVehicle != null && cacheVehicle.length() > 0){
                vehiclenum.setText("车辆总数:" + cacheVehicle.length());
            }else{
                vehiclenum.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Only setList sets context. The list therefore gets an adapter only when setList ran
        // before the view was created, because setList itself only replaces an existing adapter.
        if(context != null){
            adapter = new EmuListAdapter(context, arrayemu,selectReslut, emuID);
            listView.setAdapter(adapter);
        }
    }

    public void setList(Context context, JSONArray cacheEmu, JSONArray cacheVehicle, SelectReslut selectReslut){
        this.selectReslut = selectReslut;
        this.cacheVehicle = cacheVehicle;
        this.cacheEmu = cacheEmu;
        this.context = context;
        // Root ids are computed once, on the first call. After that, only navigation changes
        // rootGroupsFid.
        if(rootGroupsFid == null){
            Map<String,String> parents = new HashMap<>();
            // Maps each group id to its parent id. A later group with the same id overwrites the
            // earlier entry.
            for(int i=0;i<cacheEmu.length();i++){
                JSONObject group = cacheEmu.optJSONObject(i);
                parents.put(group.optString("VehGroupID"), group.optString("FVehGroupID"));
            }
            // Loops over the map size but indexes cacheEmu, so only the first parents.size() entries
            // are walked.
            for(int i=0;i<parents.size();i++){
                getRootGroup(parents, cacheEmu.optJSONObject(i).optString("FVehGroupID"));
            }
        }


        // A comma list means the top level with several roots; a single value is one opened group.
        // Without groups there is no root yet, and no group row is shown.
        Fid = rootGroupsFid == null ? new String[0] : rootGroupsFid.split(",");
        arrayemu = new JSONArray();
        // Keeps, in input order, the groups whose parent id is one of the current ids. For
        // example, with Fid ["0"] and groups A (parent 0) and B (parent A), only A is listed.
        for(int i=0;i<cacheEmu.length();i++){
            JSONObject group = cacheEmu.optJSONObject(i);
            for (String fid : Fid) {
                if (group.optString("FVehGroupID").equals(fid)) {
                    arrayemu.put(group);
                    break;
                }
            }
        }
        if(series != null && series.size() > 0){
            // Vehicles are appended after the child groups only below the top level and only when
            // a single group id is current.
            if((!rootGroupsFid.contains(","))){
                for(int i=0;i<cacheVehicle.length();i++){
                    JSONObject obj = cacheVehicle.optJSONObject(i);
                    if(obj.optString("E").equals(rootGroupsFid))
                        arrayemu.put(obj);
                }
            }
        }

        // Before the view exists the adapter is null, so only the data is stored here.
        if(adapter != null){
            adapter = new EmuListAdapter(context, arrayemu,selectReslut,emuID);
            listView.setAdapter(adapter);
            listView.setSelection(listViewPosition);
            vehiclenum.setVisibility(View.VISIBLE);
            if(series != null && series.size() > 0){
                vehiclenum.setText("返回上一级");
            }else{
                if (cacheVehicle != null && cacheVehicle.length() > 0){
                    vehiclenum.setText("车辆总数:" + cacheVehicle.length());
                }else{
                    vehiclenum.setVisibility(View.GONE);
                }
            }
        }

    }

    /*
     * 拿到根目录的fid
     */
    private void getRootGroup(Map<String,String> parents, String key){
        // Walks up parent links until it reaches an id that is not itself a group, and records
        // that id as a root. Example: with A→0 and B→A, starting from B's parent "A" leads to "0",
        // which has no entry and becomes the root.
        String nextKey = parents.get(key);
        if(nextKey != null){
            getRootGroup(parents, nextKey);
        }else{
            if(rootGroupsFid == null){
                rootGroupsFid = key;
            }else{
                // Compares whole fids, so a key that is only part of an earlier fid is still added.
                if (!("," + rootGroupsFid + ",").contains("," + key + ",")) {
                    rootGroupsFid += ","+ key;
                }
            }
        }
    }
    //点击回调，用于处理传来的Fid
    EmuID emuID = new EmuID() {
      // groupId becomes the single current parent, so the rebuild lists the groups whose parent is
      // groupId and the vehicles whose "E" equals it.
      @Override
      public void state(String groupId) {
          series.add(rootGroupsFid);
          rootGroupsFid = groupId;
          setList(context,cacheEmu,cacheVehicle,selectReslut);
      }
    };
}
