/*
 * Shows the chosen vehicle's plate and type and sends one control command per button tap. Both
 * buttons share touchControl, which picks the command from the tapped view's id. Nothing is
 * disabled while a command is pending, so each tap sends its own request, and the reply's msg is
 * shown whatever its flag.
 */
package com.galravio.cloud_comm.bsjcloud.personal.monitor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 控制 of the personal cloud monitor: extras carType, vehid, title, carPlate; cuts or restores
 * oil and power of that vehicle through app/App/CommandDown.json (commandType OFFOIL / ONOIL, as
 * CloudMonitorActivity's control centre sends them) and shows the reply's msg.
 */
@ContentView(R.layout.activity_cloud_control)
public class CloudControlActivity extends BaseActivity {
    @ViewInject(R.id.activity_cloud_control_plate_tv)
    TextView mTvPlate;
    private String vehid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and reused for every command this screen sends.
        vehid = getIntent().getStringExtra("vehid");
        init(true, getIntent().getStringExtra("title"), null, null);
        // Plate and type joined with two spaces; an absent extra appears as the text null.
        mTvPlate.setText(getIntent().getStringExtra("carPlate") + "  " + getIntent().getStringExtra("carType"));
    }

    @Event({R.id.activity_cloud_control_offoil_btn, R.id.activity_cloud_control_onoil_btn})
    private void touchControl(View view) {
        Map<String, String> map = new HashMap<>();
        map.put("commandMsg", "");
        // Any view other than the off button sends ONOIL, which holds because the Event binding
        // delivers only these two ids.
        map.put("commandType", view.getId() == R.id.activity_cloud_control_offoil_btn ? "OFFOIL" : "ONOIL");
        map.put("vehicleId", vehid);
        // Current epoch milliseconds, taken fresh on each tap.
        map.put("nowTime", String.valueOf(System.currentTimeMillis()));
        // Session and token are read from Resource at tap time, so values changed after the screen
        // opened are still used.
        map.put("sessionId", Resource.sessionId);
        map.put("loginToken", Resource.loginToken);
        showProgressBar();
        CloudRequest.sendRecordRequest(this, "app/App/CommandDown.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                try {
                    ToastUtil.showShort(new JSONObject(response).optString("msg"));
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
