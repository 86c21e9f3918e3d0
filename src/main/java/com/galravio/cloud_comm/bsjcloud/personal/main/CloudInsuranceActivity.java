/*
 * Shows a vehicle's insurance and maintenance record as read-only text. onCreate reads the vehicle
 * id and the insurance company and type lists from the launching intent. changeInfo then turns
 * those lists into id-to-name maps before the record is requested, because the response handler
 * reads both maps. The response is first checked with org.json for a "1" flag and a non-empty obj,
 * then parsed again with Gson into InsuranceInfo. Its fields fill the text views, with company ids
 * and lists of type ids turned into names.
 */
package com.galravio.cloud_comm.bsjcloud.personal.main;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.bean.InsuranceCompany;
import com.galravio.cloud_comm.bsj.bean.InsuranceInfo;
import com.galravio.cloud_comm.bsj.bean.InsuranceType;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cloud_insurance)
public class CloudInsuranceActivity extends BaseActivity  {

    private String vehicleId;
    private InsuranceCompany insuranceCompany;
    private InsuranceType insuranceType;
    private InsuranceInfo insuranceInfo;
    /**
     * Company id to company name. The key is the numeric id turned to text by appending "", so
     * lookups must use the same string form.
     */
    private Map<String, String> company;
    /**
     * Type id, as text, to type name; read by getInsuranceType for both the current and the next
     * insurance type.
     */
    private Map<String, String> type;

    @ViewInject(R.id.activity_message_alert_ll)
    LinearLayout mLvAlert;
    @ViewInject(R.id.activity_message_no_alert_tv2)
    TextView mTvNoAlert;
    @ViewInject(R.id.activity_cloud_insuranceCompany_tv)
    TextView mTvInsuranceCompany;
    @ViewInject(R.id.activity_cloud_insuranceNum_tv)
    TextView mTvInsuranceNum;
    @ViewInject(R.id.activity_cloud_insuranceType_tv)
    TextView mTvInsuranceType;
    @ViewInject(R.id.activity_cloud_nextCompany_tv)
    TextView mTvNextCompany;
    @ViewInject(R.id.activity_cloud_nextInsuranceType_tv)
    TextView mTvNextInsuranceType;
    @ViewInject(R.id.activity_cloud_registerDate_tv)
    TextView mTvRegisterDate;
    @ViewInject(R.id.activity_cloud_remark_tv)
    TextView mTvRemark;
    @ViewInject(R.id.activity_cloud_remindSetting_tv)
    TextView mTvRemindSetting;
    @ViewInject(R.id.activity_cloud_totalMoney_tv)
    TextView mTvTotalMoney;
    @ViewInject(R.id.activity_cloud_firstDate_tv)
    TextView mTvFirstDate;
    @ViewInject(R.id.activity_cloud_nextDate_tv)
    TextView mTvNextData;
    @ViewInject(R.id.activity_cloud_firstInterval_et)
    TextView mTvFirstInterval;
    @ViewInject(R.id.activity_cloud_firstMileage_tv)
    TextView mTvFirstMileage;
    @ViewInject(R.id.activity_cloud_nextMileage_tv)
    TextView mTvNextMileage;
    @ViewInject(R.id.activity_cloud_remark2_et)
    TextView mTvRemark2;
    @ViewInject(R.id.activity_cloud_serviceContent_tv)
    TextView mTvServiceContent;
    @ViewInject(R.id.activity_cloud_serviceInterval_tv)
    TextView mTvServiceInterval;
    @ViewInject(R.id.activity_cloud_serviceNum_et)
    TextView mTvServiceNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars need API 19 (KitKat), so older devices keep the
        // default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // getExtras() returns null when the intent carries no extras, and changeInfo calls
        // getObj() on both lists. The launcher must therefore supply vehicleId, insuranceCompany
        // and insuranceType.
        Bundle bundle = this.getIntent().getExtras();
        vehicleId = bundle.getString("vehicleId");
        insuranceCompany = (InsuranceCompany) bundle.getSerializable("insuranceCompany");
        insuranceType = (InsuranceType) bundle.getSerializable("insuranceType");
        init(true, "保养保险", null, null);

        changeInfo();

        requestInsuranceInfo();

    }

    private void changeInfo(){
        company = new HashMap<>();
        type = new HashMap<>();
        // A repeated id keeps the last name, since put overwrites. For example, entries with ids 3
        // and 7 give the keys "3" and "7".
        for (int i = 0; i < insuranceCompany.getObj().size(); i++) {
            company.put(insuranceCompany.getObj().get(i).getId()+"", insuranceCompany.getObj().get(i).getName());
        }

        for (int i = 0; i < insuranceType.getObj().size(); i++) {
            type.put(insuranceType.getObj().get(i).getId()+"", insuranceType.getObj().get(i).getName());
        }

    }

    /**
     * Shared failure handler for the request: it shows the error text and closes the progress bar
     * that requestInsuranceInfo opened.
     */
    TrackingRequest.ErrorResponseListener errorListener = new TrackingRequest.ErrorResponseListener() {
        @Override
        public void onErrorResponse(String errorMsg) {
            ToastUtil.showShort(errorMsg);
            disMissProgressBar();
        }
    };

    private void requestInsuranceInfo() {

        // The progress bar is closed either at the start of the success callback or by
        // errorListener.
        showProgressBar();
        Map<String, String> params = new HashMap<>();
        params.put("vehicleId", vehicleId);
        CloudRequest.sendRecordRequest(this, "http/ClientCd149/GetInsuranceAndMaintain.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any flag other than "1" leaves every view as it was and shows no message.
                    if(jsonObject.optString("flag").equals("1")){
                        JSONObject objJson = jsonObject.getJSONObject("obj");
                        // An empty obj serialises as "{}". In that case only the "no information"
                        // note is shown, and the detail layout is hidden.
                        if (!"{}".equals(objJson.toString())) {
                            Log.d("testobj", String.valueOf(objJson.toString().length()));

                            Gson gson = new Gson();
                            // The whole response is parsed again by Gson. The JSONObject above
                            // served only for the flag and empty-obj checks.
                            insuranceInfo = gson.fromJson(response, InsuranceInfo.class);
                            // Each field shows an empty string when its value is null. A company
                            // id with no entry in the company map also gives empty text.
                            mTvInsuranceCompany.setText(company.get(insuranceInfo.getObj().getInsurance().getInsuranceCompany())==null ?"":company.get(insuranceInfo.getObj().getInsurance().getInsuranceCompany())+"");
                            mTvInsuranceNum.setText(insuranceInfo.getObj().getInsurance().getInsuranceNum() ==null?"":insuranceInfo.getObj().getInsurance().getInsuranceNum()+"");
                            // getInsuranceType runs twice per field, once for the test and once
                            // for the text. It returns "" rather than null when nothing matches,
                            // so the text is then empty.
                            mTvInsuranceType.setText(getInsuranceType(insuranceInfo.getObj().getInsurance().getInsuranceType())==null?"":getInsuranceType(insuranceInfo.getObj().getInsurance().getInsuranceType())+"");
                            mTvNextCompany.setText(company.get(insuranceInfo.getObj().getInsurance().getNextCompany())==null?"":company.get(insuranceInfo.getObj().getInsurance().getNextCompany())+"");
                            mTvNextInsuranceType.setText(getInsuranceType(insuranceInfo.getObj().getInsurance().getNextInsuranceType())==null ?"":getInsuranceType(insuranceInfo.getObj().getInsurance().getNextInsuranceType())+"");
                            mTvRegisterDate.setText(insuranceInfo.getObj().getInsurance().getRegisterDate() ==null?"":insuranceInfo.getObj().getInsurance().getRegisterDate()+"");
                            mTvRemark.setText(insuranceInfo.getObj().getInsurance().getRemark() ==null?"":insuranceInfo.getObj().getInsurance().getRemark()+"");
                            // The remind setting is compared with 0 rather than null, so a stored
                            // zero displays as blank.
                            mTvRemindSetting.setText(insuranceInfo.getObj().getInsurance().getRemindSetting() ==0?"":insuranceInfo.getObj().getInsurance().getRemindSetting()+"");
                            mTvTotalMoney.setText(insuranceInfo.getObj().getInsurance().getTotalMoney() ==null?"":insuranceInfo.getObj().getInsurance().getTotalMoney()+"");
                            mTvFirstDate.setText(insuranceInfo.getObj().getMaintain().getFirstDate() ==null?"":insuranceInfo.getObj().getMaintain().getFirstDate()+"");
                            mTvNextData.setText(insuranceInfo.getObj().getMaintain().getNextDate() ==null?"":insuranceInfo.getObj().getMaintain().getNextDate()+"");
                            mTvFirstInterval.setText(insuranceInfo.getObj().getMaintain().getFirstInterval()==null?"":insuranceInfo.getObj().getMaintain().getFirstInterval()+"");
                            mTvFirstMileage.setText(insuranceInfo.getObj().getMaintain().getFirstMileage() ==null?"":insuranceInfo.getObj().getMaintain().getFirstMileage()+"");
                            mTvNextMileage.setText(insuranceInfo.getObj().getMaintain().getNextMileage()==null?"":insuranceInfo.getObj().getMaintain().getNextMileage()+"");
                            mTvRemark2.setText(insuranceInfo.getObj().getMaintain().getRemark()==null?"":insuranceInfo.getObj().getMaintain().getRemark()+"");
                            mTvServiceContent.setText(insuranceInfo.getObj().getMaintain().getServiceContent()==null?"":insuranceInfo.getObj().getMaintain().getServiceContent()+"");
                            mTvServiceInterval.setText(insuranceInfo.getObj().getMaintain().getServiceInterval()==null ? "" : insuranceInfo.getObj().getMaintain().getServiceInterval()+"");
                            mTvServiceNum.setText(insuranceInfo.getObj().getMaintain().getServiceNum() ==null?"":insuranceInfo.getObj().getMaintain().getServiceNum()+"");


                            // A record was found, so the detail layout replaces the empty note.
                            mLvAlert.setVisibility(View.VISIBLE);
                            mTvNoAlert.setVisibility(View.GONE);
                        } else {
                            mTvNoAlert.setVisibility(View.VISIBLE);
                            mTvNoAlert.setText("暂无保养保险信息");
                            mLvAlert.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, errorListener);
    }

    // Turns a comma-separated list of type ids into a comma-separated list of type names
    private String getInsuranceType(String ids) {

        StringBuilder type = new StringBuilder();
        // Null, "" and "[]" all yield "". Ids are split on bare commas without trimming, so "1, 2"
        // produces " 2", which matches no key.
        if (ids != null && !("".equals(ids)) && !("[]".equals(ids))) {
            String[] typeIds = ids.split(",");
            for (int i = 0; i < typeIds.length; i++) {
                // Ids missing from the type map are skipped. For example, with "1"→A and "2"→B,
                // the input "1,5,2" appends "A," and "B," and ends as "A,B".
                String name = this.type.get(typeIds[i]);
                if (name != null) {
                    type.append(name).append(",");
                }
            }
            // When no id matched, the builder is empty and "" is returned instead of cutting a
            // character; otherwise only the trailing comma is removed.
            return type.length() > 0 ? type.substring(0, type.length() - 1) : "";
        }
        return "";
    }
}
