/*
 * Loads the low-battery list once, when the screen opens, and closes as soon as a row is tapped.
 * Each listener on the request hides the progress bar it started. The result is set twice at most:
 * a canceled default first, then RESULT_OK with the picked id if a row is tapped.
 */
package com.galravio.cloud_comm.bsjcloud.company.monitor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.company.interfas.AlarmClick;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsjcloud.adapter.CloudLowpowerAdapter;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 低电量车辆: the account's vehicles whose battery is low (app/App/QueryLowPower.json) in
 * CloudLowpowerAdapter. A tap returns the vehicle id as extra FromVehid; leaving without a pick
 * returns an empty FromVehid, since CloudMonitorActivity reads data.getExtras() unchecked.
 */
@ContentView(R.layout.activity_cloud_lowpower)
public class CloudLowpowerActivity extends BaseActivity {
    @ViewInject(R.id.activity_cloud_lowpower_ll)
    LinearLayout mLlBoth;
    @ViewInject(R.id.activity_cloud_lowpower_lv)
    ListView mLvLowpower;
    @ViewInject(R.id.activity_cloud_lowpower_prompt_tv)
    TextView mTvPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status-bar setup runs only on API level 19 or higher.
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
        }
        super.init(true, "低电量车辆", null, null);
        // Set before the request, so leaving at any moment, even before the list arrives, still
        // returns an Intent with the FromVehid extra.
        setResult(RESULT_CANCELED, new Intent().putExtra("FromVehid", ""));
        showProgressBar();
        CloudRequest.sendRecordRequest(this, "app/App/QueryLowPower.json", null, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A flag other than 1 only toasts msg; no adapter is set and the prompt keeps
                    // its layout visibility.
                    if (jsonObject.optInt("flag") != 1) {
                        ToastUtil.showShort(jsonObject.optString("msg"));
                        return;
                    }
                    JSONArray array = jsonObject.optJSONArray("obj");
                    // The prompt shows only when obj is an empty array; otherwise the list takes
                    // its place.
                    mTvPrompt.setVisibility(array.length() == 0 ? View.VISIBLE : View.GONE);
                    // The adapter receives the click listener below, which is how a tapped row's
                    // id gets back here.
                    mLvLowpower.setAdapter(new CloudLowpowerAdapter(CloudLowpowerActivity.this, array, click));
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

    /** A row hands back its vehicle id to the monitor. */
    private final AlarmClick click = new AlarmClick() {
        @Override
        public void content(int code, String vehicleId) {
            // The code argument is ignored; only the vehicle id goes back, under the same
            // FromVehid key as the canceled default.
            setResult(RESULT_OK, new Intent().putExtra("FromVehid", vehicleId));
            finish();
            showBackwardAnim();
        }
    };
}
