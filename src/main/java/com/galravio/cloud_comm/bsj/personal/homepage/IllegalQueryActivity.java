/*
 * Queries traffic violations for the car saved in preferences. onResume reads the plate, engine
 * and frame numbers, and only when all three are present does it post them to the server and list
 * the answer. Each violation becomes a two-line row, and the summary line totals rows, fines and
 * points. The car line opens WriteCarInfoActivity; because the query sits in onResume, returning
 * from that screen runs it again with whatever was saved.
 */
package com.galravio.cloud_comm.bsj.personal.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.personal.setting.WriteCarInfoActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 违章查询: the violations of the car whose plate, engine and frame numbers WriteCarInfoActivity
 * stores (prefs car_number, engine_number, class_number), from app/AppSingle/queryIllegal.json.
 * With none stored it opens WriteCarInfoActivity; the query runs on each return.
 */
@ContentView(R.layout.activity_illegal_query)
public class IllegalQueryActivity extends BaseActivity {
    @ViewInject(R.id.activity_illegal_query_car_tv)
    TextView mTvCar;
    @ViewInject(R.id.activity_illegal_query_result_tv)
    TextView mTvResult;
    @ViewInject(R.id.activity_illegal_query_lv)
    ListView mLvIllegal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(true, "违章查询", null, null);
        // Only the plate is checked here; missing engine or frame numbers are caught in onResume,
        // which then shows a prompt instead of querying.
        if (TextUtils.isEmpty((String) CommonUtil.getPreference("car_number", String.class))) {
            openWriteCarInfo(null);
        }
    }

    /**
     * Bound by xUtils to the car text view, and also called from onCreate with a null view, which
     * the method never reads.
     */
    @Event(R.id.activity_illegal_query_car_tv)
    private void openWriteCarInfo(View view) {
        startActivity(new Intent(this, WriteCarInfoActivity.class));
        showForwardAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String plate = (String) CommonUtil.getPreference("car_number", String.class);
        String engine = (String) CommonUtil.getPreference("engine_number", String.class);
        String frame = (String) CommonUtil.getPreference("class_number", String.class);
        // All three values are required; if any is empty no request is made and the result line
        // and list keep their previous content.
        if (TextUtils.isEmpty(plate) || TextUtils.isEmpty(engine) || TextUtils.isEmpty(frame)) {
            mTvCar.setText("请先完善车辆资料 >");
            return;
        }
        mTvCar.setText(plate + " >");
        Map<String, String> params = new HashMap<>();
        params.put("plate", plate);
        params.put("engineNo", engine);
        params.put("frameNo", frame);
        showProgressBar();
        CloudRequest.sendRecordRequest(this, "app/AppSingle/queryIllegal.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                try {
                    JSONObject json = new JSONObject(response);
                    // Any flag other than 1 counts as failure: the server's msg is shown and the
                    // list is cleared so no stale rows remain.
                    if (json.optInt("flag") != 1) {
                        mTvResult.setText(json.optString("msg"));
                        mLvIllegal.setAdapter(null);
                        return;
                    }
                    JSONArray obj = json.optJSONArray("obj");
                    List<Map<String, String>> rows = new ArrayList<>();
                    int fine = 0, point = 0;
                    // A missing obj array is treated as empty, giving 暂无违章记录.
                    for (int i = 0; obj != null && i < obj.length(); i++) {
                        JSONObject item = obj.getJSONObject(i);
                        // Missing fine or point fields count as 0. For example, fines 200 and 100
                        // with points 3 and 0 give 共2条违章，罚款300元，扣3分.
                        fine += item.optInt("fine");
                        point += item.optInt("point");
                        Map<String, String> row = new HashMap<>();
                        row.put("title", item.optString("time") + "  " + item.optString("address"));
                        row.put("detail", item.optString("reason") + "  罚款" + item.optInt("fine") + "元  扣" + item.optInt("point") + "分");
                        rows.add(row);
                    }
                    mTvResult.setText(rows.isEmpty() ? "暂无违章记录" : "共" + rows.size() + "条违章，罚款" + fine + "元，扣" + point + "分");
                    mLvIllegal.setAdapter(new SimpleAdapter(IllegalQueryActivity.this, rows, android.R.layout.simple_list_item_2,
                            new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
                } catch (JSONException e) {
                    // On a malformed response the bar is already hidden; the result line and list
                    // keep their previous content.
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                // On a transport error the bar is hidden and the error text is shown as a toast;
                // the list is left unchanged.
                disMissProgressBar();
                ToastUtil.showShort(error);
            }
        });
    }
}
