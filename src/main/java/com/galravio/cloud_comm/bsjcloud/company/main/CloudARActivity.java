/*
 * Drives the alarm-history screen in two steps that share the vehid and plate fields. Search fills
 * a result list; a tapped result sets the fields and runs query, which checks the time range and
 * loads the record list. onCreate seeds the fields from the intent and sets a default range from
 * the previous day's midnight up to now. It queries at once only when a vehicle id came with the
 * intent.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.company.interfas.ARClick;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsjcloud.adapter.CloudARAdapter;
import com.galravio.cloud_comm.bsjcloud.adapter.CloudARSearchAdapter;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 历史报警: the alarm records of one vehicle (extras vehicle = plate, vehid; both may be absent)
 * over a time range from app/App/QueryAlarmRecord.json, shown by CloudARAdapter; another vehicle
 * is found by plate, terminal or SIM through app/App/SearchVehicle.json (CloudARSearchAdapter).
 */
@ContentView(R.layout.activity_cloud_ar)
public class CloudARActivity extends BaseActivity {
    @ViewInject(R.id.activity_cloud_ar_ll)
    LinearLayout mLlBoth;
    @ViewInject(R.id.activity_cloud_ar_search_et)
    EditText mEtSearch;
    @ViewInject(R.id.activity_cloud_ar_vehicle_tv)
    TextView mTvVehicle;
    @ViewInject(R.id.activity_cloud_ar_start_tv)
    TextView mTvStart;
    @ViewInject(R.id.activity_cloud_ar_end_tv)
    TextView mTvEnd;
    @ViewInject(R.id.activity_cloud_ar_prompt_tv)
    TextView mTvPrompt;
    @ViewInject(R.id.activity_cloud_ar_search_lv)
    ListView mLvSearch;
    @ViewInject(R.id.activity_cloud_ar_record_lv)
    ListView mLvRecord;

    private String vehid, plate;

    @Event(R.id.activity_cloud_ar_search_tv)
    private void search(View view) {
        String keyword = mEtSearch.getText().toString().trim();
        // The keyword must be at least two characters after trimming before any request is sent.
        if (keyword.length() < 2) {
            ToastUtil.showShort("请输入至少两位车牌号、终端号或SIM号");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        CloudRequest.sendRecordRequest(this, "app/App/SearchVehicle.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONObject(response).optJSONArray("obj");
                    // A missing or empty obj array only shows a toast and leaves the earlier
                    // result list and its visibility unchanged.
                    if (array == null || array.length() == 0) {
                        ToastUtil.showShort("没有查询到车辆");
                        return;
                    }
                    mLvSearch.setAdapter(new CloudARSearchAdapter(CloudARActivity.this, array, arClick));
                    mLvSearch.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                ToastUtil.showShort(errorMsg);
            }
        });
    }

    /** A search row picks that vehicle and queries its records. */
    private final ARClick arClick = new ARClick() {
        @Override
        public void content(int code, JSONObject item) {
            // The chosen vehicle replaces whatever the intent supplied, so later queries use it.
            vehid = item.optString("vehicleId");
            plate = item.optString("plate");
            mTvVehicle.setText(plate);
            mLvSearch.setVisibility(View.GONE);
            // query ignores its view argument, so null is passed to call it directly.
            query(null);
        }
    };

    @Event({R.id.activity_cloud_ar_start_tv, R.id.activity_cloud_ar_end_tv})
    private void pickTime(View view) {
        // Both time fields share CloudPathActivity's picker, which is handed the tapped TextView
        // that query later reads back.
        CloudPathActivity.pickTime(this, (TextView) view);
    }

    @Event(R.id.activity_cloud_ar_query_tv)
    private void query(View view) {
        if (TextUtils.isEmpty(vehid)) {
            ToastUtil.showShort("请先搜索选择车辆");
            return;
        }
        String start = mTvStart.getText().toString();
        String end = mTvEnd.getText().toString();
        // checkRange returns null when the range is acceptable and otherwise the message to show;
        // when there is a message, nothing is sent.
        String error = CloudPathActivity.checkRange(start, end);
        if (error != null) {
            ToastUtil.showShort(error);
            return;
        }
        // The progress bar opened here is closed in both callbacks, before the response is
        // examined.
        showProgressBar();
        Map<String, String> params = new HashMap<>();
        params.put("vehicleId", vehid);
        // The fields hold minutes only, so seconds are added to make the range inclusive. A start
        // of 08:00 becomes 08:00:00 and an end of 09:30 becomes 09:30:59, which keeps the whole
        // last minute.
        params.put("startTime", start + ":00");
        params.put("endTime", end + ":59");
        CloudRequest.sendRecordRequest(this, "app/App/QueryAlarmRecord.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only flag 1 counts as success; any other flag shows the server's msg and
                    // keeps the current records.
                    if (jsonObject.optInt("flag") != 1) {
                        ToastUtil.showShort(jsonObject.optString("msg"));
                        return;
                    }
                    JSONArray records = jsonObject.optJSONArray("obj");
                    // The prompt shows only for an empty result. The adapter is set either way, so
                    // the old rows are replaced.
                    mTvPrompt.setVisibility(records.length() == 0 ? View.VISIBLE : View.GONE);
                    mLvRecord.setAdapter(new CloudARAdapter(CloudARActivity.this, records));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                disMissProgressBar();
                ToastUtil.showShort(errorMsg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The immersive status bar setup runs only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
        }
        super.init(true, "历史报警", null, null);
        vehid = getIntent().getStringExtra("vehid");
        plate = getIntent().getStringExtra("vehicle");
        mTvVehicle.setText(TextUtils.isEmpty(plate) ? "请先搜索选择车辆" : plate);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        mTvEnd.setText(format.format(c.getTime()));
        // Starting from the current time, setting hour and minute to 0 gives today's midnight, and
        // going one day back gives the previous midnight. Seconds are not cleared, but the format
        // omits them.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.DAY_OF_MONTH, -1);
        mTvStart.setText(format.format(c.getTime()));
        // Without a vehicle id from the intent, the user has to search first, so no query runs
        // here.
        if (!TextUtils.isEmpty(vehid)) {
            query(null);
        }
    }
}
