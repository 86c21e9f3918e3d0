/*
 * Shows one cloud-platform vehicle's latest report as a two-line list of label and value rows. Its
 * insurance button chains two list requests before opening the insurance screen. onCreate reads
 * the vehicleid and plate extras and sends QueryVehicleInfo with the session from Resource; a flag
 * of "1" hands obj to showDetail, which builds rows through addRow and binds them to the ListView.
 * openInsurance runs requestList twice in sequence, keeps the first response in companyList until
 * the second arrives, then parses both with Gson into the intent. Each request shows the progress
 * bar and hides it on success and on error.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.bean.InsuranceCompany;
import com.galravio.cloud_comm.bsj.bean.InsuranceType;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudInsuranceActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 车辆详情 of the cloud platform, after DetailInfoActivity: extras vehicleid and plate; the
 * vehicle's details from app/App/QueryVehicleInfo.json as label and value rows. Its 保养保险 row
 * opens CloudInsuranceActivity with the insurance company and type lists from
 * http/ClientCd149/GetInsuranceCompany.json and GetInsuranceType.json.
 */
@ContentView(R.layout.activity_cloud_detail_info)
public class CloudDetailInfoActivity extends BaseActivity {
    @ViewInject(R.id.activity_cloud_detail_plate_tv)
    TextView mTvPlate;
    @ViewInject(R.id.activity_cloud_detail_lv)
    ListView mLvDetail;

    /**
     * Indexed by the report's p value in showDetail; an index outside 0 to 5 shows "--".
     */
    private static final String[] STATUS = {"从未上线", "行驶", "停车", "离线", "报警", "已过期"};
    /**
     * Indexed by n in showDetail; an index outside 0 to 4 shows "--".
     */
    private static final String[] FIX_MODE = {"未定位", "卫星定位", "WIFI定位", "多基站定位", "单基站定位"};
    private String vehicleid;
    /**
     * Raw text of the company-list response, held between the first and second requestList
     * callbacks of openInsurance.
     */
    private String companyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because the insurance intent built later in openInsurance needs it too.
        vehicleid = getIntent().getStringExtra("vehicleid");
        init(true, "车辆详情", null, null);
        mTvPlate.setText(getIntent().getStringExtra("plate"));
        showProgressBar();
        Map<String, String> params = new HashMap<>();
        params.put("vehicleId", vehicleid);
        params.put("sessionId", Resource.sessionId);
        params.put("loginToken", Resource.loginToken);
        // flag is compared as text, and optString turns a numeric 1 into "1", so both forms pass;
        // any other flag shows the server's msg and leaves the list empty.
        CloudRequest.sendRecordRequest(this, "app/App/QueryVehicleInfo.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.optString("flag").equals("1")) {
                        ToastUtil.showShort(json.optString("msg"));
                        return;
                    }
                    // getJSONObject throws when obj is absent or not an object; the catch only
                    // prints the trace, so nothing is shown.
                    showDetail(json.getJSONObject("obj"));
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

    private void showDetail(JSONObject obj) {
        List<Map<String, String>> rows = new ArrayList<>();
        addRow(rows, "车牌号", obj.optString("c"));
        addRow(rows, "设备类型", obj.optString("d"));
        // optInt gives 0 for a missing p, which shows 从未上线 rather than "--"; for example p = 3
        // shows 离线 and p = 7 shows "--".
        int p = obj.optInt("p");
        addRow(rows, "车辆状态", p >= 0 && p < STATUS.length ? STATUS[p] : "--");
        // The unit is appended unconditionally, so a missing k shows just "km/h".
        addRow(rows, "速度", obj.optString("k") + "km/h");
        addRow(rows, "方向", CommonUtil.getAngleDecribe(obj.optString("m")));
        addRow(rows, "经度", obj.optString("i"));
        addRow(rows, "纬度", obj.optString("j"));
        int n = obj.optInt("n");
        addRow(rows, "定位方式", n >= 0 && n < FIX_MODE.length ? FIX_MODE[n] : "--");
        addRow(rows, "信号", obj.optString("h"));
        // Battery uses has() rather than an empty check, so an o that is present but empty still
        // shows "%" alone.
        addRow(rows, "电量", obj.has("o") ? obj.optString("o") + "%" : "--");
        // PT is read as milliseconds since the epoch and shown in the device's time zone; a
        // missing PT shows "--".
        addRow(rows, "定位时间", obj.has("PT") ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(obj.optLong("PT"))) : "--");
        addRow(rows, "报警信息", obj.optString("l").isEmpty() ? "--" : obj.optString("l"));
        // Each row's label goes to text1 and its value to text2 of the stock two-line item.
        mLvDetail.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"label", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Builds one row map with the keys label and value that the adapter in showDetail reads.
     */
    private static void addRow(List<Map<String, String>> rows, String label, String value) {
        Map<String, String> row = new HashMap<>();
        row.put("label", label);
        row.put("value", value);
        rows.add(row);
    }

    /** 保养保险: fetches the company list, then the type list, then opens CloudInsuranceActivity. */
    @Event(R.id.activity_cloud_detail_insurance_tv)
    private void openInsurance(View view) {
        // The type request starts only after the company request succeeds, so a failure at either
        // step stops the chain and nothing opens.
        requestList("http/ClientCd149/GetInsuranceCompany.json", new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                companyList = response;
                requestList("http/ClientCd149/GetInsuranceType.json", new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // response here is the type list; the outer response is shadowed by this
                        // parameter, which is why the company list comes from the field.
                        Gson gson = new Gson();
                        Intent intent = new Intent(CloudDetailInfoActivity.this, CloudInsuranceActivity.class);
                        intent.putExtra("vehicleId", vehicleid);
                        intent.putExtra("insuranceCompany", gson.fromJson(companyList, InsuranceCompany.class));
                        intent.putExtra("insuranceType", gson.fromJson(response, InsuranceType.class));
                        startActivity(intent);
                        showForwardAnim();
                    }
                });
            }
        });
    }

    private void requestList(String path, final TrackingRequest.SuccessResponseListener next) {
        showProgressBar();
        // Posts an empty parameter map. On flag "1" the whole unparsed response goes on to next;
        // otherwise msg is toasted and next never runs.
        CloudRequest.sendRecordRequest(this, path, new HashMap<String, String>(), new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // Hidden before next runs, so the second requestList in openInsurance shows the
                // bar again for its own request.
                disMissProgressBar();
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.optString("flag").equals("1")) {
                        ToastUtil.showShort(json.optString("msg"));
                        return;
                    }
                    next.onResponse(response);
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
