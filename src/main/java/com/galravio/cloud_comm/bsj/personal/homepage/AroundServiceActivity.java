/*
 * Finds places of one kind around the user; the type extra serves both as the title and as the
 * search keyword. A single location fix starts the flow. On success, search runs a POI query
 * limited to the fix's city and a 5 km circle around it, and the results fill a two-line list with
 * name, distance, address and phone. The status line follows each step and ends with a count, an
 * empty message or an error.
 */
package com.galravio.cloud_comm.bsj.personal.homepage;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 周边服务: extra type (4S店服务, 代驾服务, 加油站, 洗车服务, 停车场, 汽配服务, 维修服务); the places of
 * that kind near the current location, nearest first, through the map SDK's POI search.
 */
@ContentView(R.layout.activity_around_service)
public class AroundServiceActivity extends BaseActivity {
    /** Search radius in metres. */
    private static final int RADIUS = 5000;
    @ViewInject(R.id.activity_around_service_tv)
    TextView mTvState;
    @ViewInject(R.id.activity_around_service_lv)
    ListView mLvPoi;
    private String type;
    private AMapLocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        init(true, type, null, null);
        mTvState.setText("正在定位...");
        showProgressBar();
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Only one fix is requested, so search runs once per opening of the screen.
        option.setOnceLocation(true);
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // On a failed fix the progress bar is hidden and the SDK's error text replaces the
                // status; no search is made.
                if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                    disMissProgressBar();
                    mTvState.setText(location.getErrorInfo());
                    return;
                }
                search(location);
            }
        });
        locationClient.startLocation();
    }

    private void search(AMapLocation location) {
        mTvState.setText("正在搜索附近的" + type + "...");
        // The type is the keyword, the category is left empty, and the city from the fix limits
        // the query.
        PoiSearch.Query query = new PoiSearch.Query(type, "", location.getCity());
        // Only the first page of up to 20 results is fetched; other places inside the radius are
        // not shown.
        query.setPageSize(20);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(), location.getLongitude()), RADIUS));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // Hidden before any check, so the bar goes away on failure as well as success.
                disMissProgressBar();
                if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) {
                    mTvState.setText("搜索失败，请稍后重试");
                    return;
                }
                // A search with a bound answers nearest first.
                List<Map<String, String>> rows = new ArrayList<>();
                for (PoiItem poi : result.getPois()) {
                    Map<String, String> row = new HashMap<>();
                    // The row keys match the from array below: title goes to text1, detail to
                    // text2.
                    row.put("title", poi.getTitle() + "  " + poi.getDistance() + "米");
                    row.put("detail", poi.getSnippet() + "  " + poi.getTel());
                    rows.add(row);
                }
                // RADIUS / 1000 is integer division, so 5000 gives 5 and an empty result reads
                // 附近5公里内没有 followed by the type.
                mTvState.setText(rows.isEmpty() ? "附近" + RADIUS / 1000 + "公里内没有" + type : "附近共" + rows.size() + "个" + type);
                mLvPoi.setAdapter(new SimpleAdapter(AroundServiceActivity.this, rows, android.R.layout.simple_list_item_2,
                        new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {
            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client created in onCreate.
        locationClient.onDestroy();
    }
}
