/*
 * Loads once, in onCreate, the alarm records of the vehicle in Resource.cloudVehID whose kind is
 * given by the title extra. Each record shows its time and content as the two lines of a stock
 * two-line row. The title extra serves both as the bar title and, unchanged, as the type
 * parameter, so whatever string the caller passes is what the server is asked for.
 */
package com.galravio.cloud_comm.bsjcloud.personal.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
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
import org.xutils.view.annotation.ViewInject;

/**
 * 消息提醒列表: the alarms of one kind (extra title: 超速提醒, 低电压提醒, 防拆除提醒, 点火提醒)
 * of the logged-in vehicle, newest first, from app/AppSingle/getAlarmRecord.json.
 */
@ContentView(R.layout.activity_cloud_message_alert)
public class CloudMessageAlertActivity extends BaseActivity {
    @ViewInject(R.id.activity_cloud_message_alert_lv)
    ListView mLvAlert;
    @ViewInject(R.id.activity_cloud_message_alert_no_tv)
    TextView mTvNoAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        init(true, title, null, null);
        showProgressBar();
        Map<String, String> params = new HashMap<>();
        // The vehicle id goes out as its decimal string.
        params.put("vid", String.valueOf(Resource.cloudVehID));
        params.put("type", title);
        CloudRequest.sendRecordRequest(this, "app/AppSingle/getAlarmRecord.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                try {
                    JSONObject json = new JSONObject(response);
                    // A flag other than 1 only toasts msg; the list and the empty hint keep their
                    // layout state.
                    if (json.optInt("flag") != 1) {
                        ToastUtil.showShort(json.optString("msg"));
                        return;
                    }
                    JSONArray obj = json.optJSONArray("obj");
                    List<Map<String, String>> rows = new ArrayList<>();
                    // The null check in the condition makes a missing obj give zero rows, so the
                    // empty hint shows.
                    for (int i = 0; obj != null && i < obj.length(); i++) {
                        Map<String, String> row = new HashMap<>();
                        // getJSONObject throws on a non-object entry, which ends in the catch
                        // below with no adapter set.
                        row.put("time", obj.getJSONObject(i).optString("time"));
                        row.put("content", obj.getJSONObject(i).optString("content"));
                        rows.add(row);
                    }
                    mTvNoAlert.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    // Keys map by position: time goes into text1, content into text2.
                    mLvAlert.setAdapter(new SimpleAdapter(CloudMessageAlertActivity.this, rows, android.R.layout.simple_list_item_2,
                            new String[]{"time", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                disMissProgressBar();
                ToastUtil.showShort(error);
            }
        });
    }
}
