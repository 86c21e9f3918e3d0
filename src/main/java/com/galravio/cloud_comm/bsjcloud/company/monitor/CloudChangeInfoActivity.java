/*
 * Edits one vehicle's plate. onCreate fills the field from the intent, save sends the trimmed text
 * with the vehicle id, and a reply with flag 1 leads to changed(), which spreads the new plate
 * before closing with RESULT_OK. The static carPlate is shared with other screens. A company login
 * also shares CloudMonitorActivity's static mapVehicle, isChangeInfo and context, while a personal
 * login writes Resource.cloudCph instead.
 */
package com.galravio.cloud_comm.bsjcloud.company.monitor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudMonitorActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * "修改信息": changes a cloud vehicle's plate (after WriteCarInfoActivity's shape, against the cloud
 * API app/App/updateVehInfo.json). Extras: vehicleId, carPlate, loginTypeIsCompany (fatherGroupList
 * is passed null). After a change carPlate holds the new plate; from the company monitor the
 * monitor's vehicle table takes it (VehCloudResult type 3) and CloudMonitorActivity.isChangeInfo is
 * set so the monitor reloads the group; a personal login keeps it in Resource.cloudCph.
 */
@ContentView(R.layout.activity_cloud_change_info)
public class CloudChangeInfoActivity extends BaseActivity {

    /**
     * Static and public, so any class can read it after this screen closes: it is set from the
     * extra in onCreate and replaced with the saved plate in changed().
     */
    public static String carPlate;

    @ViewInject(R.id.activity_cloud_change_info_plate_et)
    EditText mEtPlate;

    private String vehicleId;
    private boolean loginTypeIsCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(true, "修改信息", null, null);
        vehicleId = getIntent().getStringExtra("vehicleId");
        carPlate = getIntent().getStringExtra("carPlate");
        // Defaults to false when the extra is absent, which sends a successful change down the
        // personal branch to Resource.cloudCph.
        loginTypeIsCompany = getIntent().getBooleanExtra("loginTypeIsCompany", false);
        mEtPlate.setText(carPlate);
    }

    @Event(R.id.activity_cloud_change_info_sure_btn)
    private void save(View v) {
        // Trimmed before the empty check, so input of only spaces is refused with a toast and no
        // request goes out; the same trimmed text is what gets sent and stored.
        final String plate = mEtPlate.getText().toString().trim();
        if (TextUtils.isEmpty(plate)) {
            ToastUtil.showShort("请输入车牌号");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("vehicleId", vehicleId);
        map.put("plate", plate);
        showProgressBar();
        CloudRequest.sendRecordRequest(this, "app/App/updateVehInfo.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                try {
                    JSONObject object = new JSONObject(response);
                    ToastUtil.showShort(object.optString("msg"));
                    // msg is toasted whatever the flag; only flag 1 applies the change, so a
                    // refused plate leaves the screen open for another try.
                    if (object.optInt("flag") == 1) {
                        changed(plate);
                    }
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

    private void changed(String plate) {
        carPlate = plate;
        if (loginTypeIsCompany) {
            CloudMonitorActivity.isChangeInfo = true;
            // With no map yet or no entry for this id, only the isChangeInfo flag is set and the
            // table is not touched.
            JSONObject vehicle = CloudMonitorActivity.mapVehicle == null ? null : CloudMonitorActivity.mapVehicle.get(vehicleId);
            if (vehicle != null && CloudMonitorActivity.context != null) {
                try {
                    // Key c of the vehicle object is replaced in place, so the map handed to
                    // content(3, ...) already carries the new plate.
                    vehicle.put("c", plate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((CloudMonitorActivity) CloudMonitorActivity.context).getVehCloudResult().content(3, CloudMonitorActivity.mapVehicle, null);
            }
        } else {
            Resource.cloudCph = plate;
        }
        setResult(RESULT_OK);
        finish();
        showBackwardAnim();
    }
}
