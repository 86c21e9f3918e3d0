/*
 * Shows a drill-down list of vehicle groups built from two JSON arrays, with the matching vehicles
 * appended once a single group is opened. setList finds the root level by following each group's
 * fVehGroupID up through the vehGroupID map, then lists every group whose parent is one of those
 * roots. Navigation state lives in rootGroupsFid, the current comma-separated parent ids, and in
 * series, a stack of earlier values. The emuID callback pushes onto series and descends; a header
 * click pops and goes back. setList may run before or after onCreateView: data is stored either
 * way, and the list is bound by whichever of the two runs second.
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
import com.galravio.cloud_comm.bsj.company.interfas.EmuID;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsjcloud.adapter.CEListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 类名称：CEGroupFragment
 */
public class CEGroupFragment extends Fragment{
    /**
     * Set only by setList; initData treats null as "no data yet".
     */
    private Context context;
    private View viewParent;
    //屏幕宽高
    private int[] displayPx;
    private TextView vehiclenum;
    private ListView listView;
    /**
     * The rows currently shown: child groups, plus vehicles when one group is opened.
     */
    private JSONArray arrayemu;
    private CEListAdapter adapter;
    private SelectReslut selectReslut;

    /**
     * 用于标记不同分组前往菜单页
     */
    public int pageType;

    /**
     * The first visible row, restored after each rebuild so the list does not jump to the top.
     */
    private int listViewPosition=0;
    private JSONArray cacheVehicle;
    private JSONArray cacheEmu;
    /**
     * Null until setList computes it. At the top level it may hold several comma-separated ids;
     * after drilling in it holds the single opened group id.
     */
    private String rootGroupsFid = null;
    private String[] Fid = null;
    /**
     * Stack of earlier rootGroupsFid values; it is non-empty exactly when the user has drilled
     * below the top level.
     */
    private List<String> series = new ArrayList<String>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewParent = inflater.inflate(R.layout.fragment_group_ev, container, false);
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
        // Reads the size via getActivity(), so the fragment must be attached before its view is
        // created.
        displayPx = commonUtil.getDisplayPxWithoutStateBar(getActivity());
        vehiclenum = (TextView) view.findViewById(R.id.vehiclenum);
        // For a 1800 px usable height, the header is 100 px tall and its text is 1800/15/3 = 40
        // px.
        vehiclenum.setHeight(displayPx[1] / 18);
        vehiclenum.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1]/15/3);
        // The header doubles as a back button while drilled in; otherwise it shows the vehicle
        // count, or is hidden when there are no vehicles.
        if (series != null&&series.size()>0) {
            vehiclenum.setText("返回上一级");
        } else if(cacheVehicle != null && cacheVehicle.length()>0){
            vehiclenum.setText("车辆总数:"+cacheVehicle.length());
        }else {
            vehiclenum.setVisibility(View.GONE);
        }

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


        vehiclenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (series.size()>0){
                    // Restores the previous parent ids from the top of the stack, pops them, and
                    // rebuilds from the cached arrays.
                    rootGroupsFid = series.get(series.size() - 1);
                    series.remove(series.size()-1);
                    setList(context,cacheEmu,cacheVehicle,selectReslut);

                    if(series!=null&&series.size()==0){
                        if(cacheVehicle != null && cacheVehicle.length()>0){
                            vehiclenum.setText("车辆总数:"+cacheVehicle.length());
                        }else {
                            vehiclenum.setVisibility(View.GONE);
                        }
                    }

                }else {
                    // At the top level a click only refreshes the count header.
                    if(cacheVehicle != null && cacheVehicle.length()>0){
                        vehiclenum.setText("车辆总数:"+cacheVehicle.length());
                    }else {
                        vehiclenum.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void initData() {
        // context is set only by setList, so the list is bound here only if setList ran first.
        if (context != null) {
            adapter = new CEListAdapter(context, arrayemu, null, null, null);
            listView.setAdapter(adapter);
        }
    }


    /**
     * @param context 上下文
     * @param cacheEmu 分组数组
     *@param cacheVehicle 车辆数组
     */
    public void setList(Context context, JSONArray cacheEmu,JSONArray cacheVehicle, SelectReslut mSelectReslut) {
        // The inputs are cached so that the back click and the emuID callback can rebuild without
        // the caller.
        selectReslut = mSelectReslut;
        this.cacheVehicle = cacheVehicle;
        this.cacheEmu = cacheEmu;
        this.context = context;

            //判断rootGroupsFid 是否为空，如果rootGroupsFid 为空则获取根组别，再通过根组别分解出部门组
            if (rootGroupsFid == null) {
                //生成数据，通过遍历json存入组别fid形成字符串数组
                Map<String, String> maps = new HashMap<String, String>();
                // Maps each group id to its parent id; a repeated vehGroupID keeps the last parent
                // read.
                for (int i = 0; i < cacheEmu.length(); i++) {
                    JSONObject emu = null;
                    emu = cacheEmu.optJSONObject(i);
                    //  第一次先将以id为key值 父id为value值 存入map中
                    maps.put(emu.optString("vehGroupID"), emu.optString("fVehGroupID"));
                }
                //  通过遍历map获取根组别的id
                for (int i = 0; i < maps.size(); i++) {
                    // Example: A has parent "0", B has parent A, C has parent B. Walking C goes
                    // B→A→"0"; "0" is not a key in the map, so it becomes the root, and A is then
                    // listed as the only top-level row.
                    JSONObject emu = cacheEmu.optJSONObject(i);
                    getRootGroup(maps, emu.optString("fVehGroupID"));
                }
            }

            //分割根组别的id
            Fid = rootGroupsFid == null ? new String[0] : rootGroupsFid.split(",");
            // Rebuilt on every call, so no rows are carried over from the previous level.
            arrayemu = new JSONArray();
            //  对存入根组别的json进行遍历生成部门组json
            for (int i = 0; i < cacheEmu.length(); i++) {
                JSONObject object = cacheEmu.optJSONObject(i);
                for (int j = 0; j < Fid.length; j++) {
                    // The break keeps a group from being added twice when several ids in Fid match
                    // it.
                    if (object.optString("fVehGroupID").equals(Fid[j])) {
                        arrayemu.put(object);
                        break;
                    }
                }

            }
        // Vehicles are appended only when drilled in to a single group id; each vehicle's "e"
        // field is matched against that id.
        if (series != null&&series.size()>0 && !rootGroupsFid.contains(",")) {
            for (int i = 0; i < cacheVehicle.length(); i++) {
                JSONObject vehicle = cacheVehicle.optJSONObject(i);
                if (vehicle.optString("e").equals(rootGroupsFid)) {
                    arrayemu.put(vehicle);
                }
            }
        }
            // Before the view exists only the data is stored; initData binds it later.
            if (listView != null) {
                adapter = new CEListAdapter(context, arrayemu, null, null, null);
                listView.setAdapter(adapter);
                // Restores the row position recorded by the scroll listener.
                listView.setSelection(listViewPosition);
                if (series != null&&series.size()>0) {
                    vehiclenum.setText("返回上一级");
                } else if(cacheVehicle != null && cacheVehicle.length()>0){
                    vehiclenum.setText("车辆总数:"+cacheVehicle.length());
                }else{
                    vehiclenum.setVisibility(View.GONE);
                }
            }


    }

    /**
     * @param maps 组别Map
     * @param key  父id
     */
    private void getRootGroup(Map<String, String> maps, String key) {
        // Recurses through parent links until it reaches an id that has no entry in the map, and
        // records that id as a root.
        String parentId = maps.get(key);
        if (parentId != null) {
            getRootGroup(maps, parentId);
        } else {
            if (rootGroupsFid == null) {
                rootGroupsFid = key;
            } else if (!("," + rootGroupsFid + ",").contains("," + key + ",")) {
                rootGroupsFid = rootGroupsFid + "," + key;

            }
        }
    }


    /**
     * Drill-down callback: saves the current parent ids on the stack, makes the chosen group the
     * sole parent, and rebuilds the list.
     */
    EmuID emuID=new EmuID() {
        @Override
        public void state(String emuID) {
            series.add(rootGroupsFid);
            rootGroupsFid =emuID;
            setList(context,cacheEmu,cacheVehicle,selectReslut);
        }
    };
}
