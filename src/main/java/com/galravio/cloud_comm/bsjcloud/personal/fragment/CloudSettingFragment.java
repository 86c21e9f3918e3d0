/*
 * Settings page for the personal cloud account: tapping a row opens the matching screen, and the
 * header shows the current plate. One xUtils click handler receives all ten rows, fills in a
 * shared Intent for each and starts it with a forward animation. The phone row instead shows a
 * confirm popup and returns early. The vehicle ID and plate come from the static Resource fields
 * set at login. The charge and phone rows, with their borders, are shown only for one specific app
 * name.
 */
package com.galravio.cloud_comm.bsjcloud.personal.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.WebActivity;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.main.BaseFragment;
import com.galravio.cloud_comm.bsj.personal.setting.AboutActivity;
import com.galravio.cloud_comm.bsj.personal.setting.AccountActivity;
import com.galravio.cloud_comm.bsj.personal.setting.FeedbackActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudDetailInfoActivity;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.company.monitor.CloudChangeInfoActivity;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudChangePassowordActivity;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudChargeActivity;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudPushSettingActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 云平台设置Fragment
 */
@ContentView(R.layout.fragment_setting_cloud)
public class CloudSettingFragment extends BaseFragment {

    @ViewInject(R.id.activity_setting_text_vehicle_cloud)
    TextView username;
    /**
     * Holds the phone popup so its own button listener can dismiss it; it is replaced each time
     * the phone row is tapped.
     */
    PopupWindow popupWindow;
    @ViewInject(R.id.activity_setting_linear_push_cloud)
    LinearLayout linear_push;
    @ViewInject(R.id.activity_setting_linear_charge_cloud_border_v)
    View mVChargeBooder;
    @ViewInject(R.id.activity_setting_linear_phone_cloud_border_v)
    View mVPhoneBooder;

    @ViewInject(R.id.activity_setting_linear_charge_cloud)
    LinearLayout mLlCharge;
    @ViewInject(R.id.activity_setting_linear_phone_cloud)
    LinearLayout mLlPhone;

    @Event(value = {R.id.activity_setting_linear_push_cloud,
                    R.id.activity_setting_linear_account_cloud,
                    R.id.activity_setting_linear_edition_cloud,
                    R.id.activity_setting_linear_obout_cloud,
                    R.id.activity_setting_linear_write_car_info_cloud,
                    R.id.activity_setting_linear_modifypwd_cloud,
                    R.id.activity_setting_linear_feedback_cloud,
                    R.id.activity_setting_linear_charge_cloud,
                    R.id.activity_setting_exit_ll_cloud,
                    R.id.activity_setting_linear_phone_cloud,
    })
    private void touchSetting(View view) {
        // Cases fill in the target and extras on this Intent. The phone case returns before the
        // shared startActivity at the end.
        Intent intent = new Intent();
        switch (view.getId()){
            // 消息中心
            case R.id.activity_setting_linear_push_cloud:
                intent.setClass(getActivity(), CloudPushSettingActivity.class);
                intent.putExtra("title", "消息中心");
                break;
            // 账号管理
            case R.id.activity_setting_linear_account_cloud:
                intent.setClass(getActivity(), CloudDetailInfoActivity.class);
                // 车辆ID，车牌号
                intent.putExtra("vehicleid",Resource.cloudVehID+"");
                intent.putExtra("plate",Resource.cloudCph);
                break;
            // 版本信息
            case R.id.activity_setting_linear_edition_cloud:
                intent.setClass(getActivity(),AccountActivity.class);
                intent.putExtra("title", "版本信息");
                break;
            // 关于
            case R.id.activity_setting_linear_obout_cloud:
                intent.setClass(getActivity(),AboutActivity.class);
                intent.putExtra("title", "关于");
                break;
            // 填写车辆信息
            case R.id.activity_setting_linear_write_car_info_cloud:
                intent.setClass(getActivity(),CloudChangeInfoActivity.class);
                // This screen takes the ID under vehicleId and the plate under carPlate, unlike
                // the account screen's keys vehicleid and plate.
                intent.putExtra("vehicleId",Resource.cloudVehID+"");
                intent.putStringArrayListExtra("fatherGroupList", null);
                // Marks the caller as the personal login rather than the company one.
                intent.putExtra("loginTypeIsCompany",false);
                intent.putExtra("carPlate",Resource.cloudCph);
                break;
            // 修改密码
            case R.id.activity_setting_linear_modifypwd_cloud:
                intent.setClass(getActivity(),CloudChangePassowordActivity.class);
                intent.putExtra("title", "修改密码");
                break;
            // 用户反馈
            case R.id.activity_setting_linear_feedback_cloud:
                intent.setClass(getActivity(),FeedbackActivity.class);
                intent.putExtra("title", "用户反馈");
                break;
            // 流量续费
            case R.id.activity_setting_linear_charge_cloud:
                intent.setClass(getActivity(), CloudChargeActivity.class);
                intent.putExtra("title", "流量续费");
                break;
            // 电话联系
            case R.id.activity_setting_linear_phone_cloud:
                popupWindow = CommonUtil.showDialogWithCustomSure(getActivity(), "温馨提示",
                        "联系电话：400-555-0100", "拨打", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The call is placed only when getSimState reports SIM_OK;
                                // otherwise a toast says no SIM was found. ACTION_CALL dials
                                // directly and requires the CALL_PHONE permission.
                                String simStatus = new CommonUtil().getSimState(getActivity());
                                if (simStatus.equals("SIM_OK")) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4005550100"));
                                    startActivity(intent);
                                } else {
                                    ToastUtil.showShort("手机未检测到SIM卡");
                                }
                                // The popup closes after either outcome.
                                popupWindow.dismiss();
                            }
                        }, true);
                // The popup is centered on screen, and linear_push supplies the window to attach
                // it to. Returning here skips the shared startActivity below.
                popupWindow.showAtLocation(linear_push, android.view.Gravity.CENTER, 0, 0);
                return;
            // 退出登录
            case R.id.activity_setting_exit_ll_cloud:
                // The login page is chosen by the static Resource.isNewVersionLogin: 0 opens
                // CloudLoginActivity, and 1 opens WebActivity.
                if (Resource.isNewVersionLogin == 0) {
                    intent.setClass(getActivity(), CloudLoginActivity.class);
                } else if (Resource.isNewVersionLogin == 1) {
                    intent.setClass(getActivity(), WebActivity.class);
                }
                // The host activity is finished here, but the case still goes on to the shared
                // startActivity, which opens the chosen login page.
                showBackwardAnim();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only one specific app name string shows the charge and phone rows with their borders;
        // every other build hides all four views.
        if (getResources().getString(R.string.app_name).equals("车安宝")) {
            mVChargeBooder.setVisibility(View.VISIBLE);
            mVPhoneBooder.setVisibility(View.VISIBLE);
            mLlCharge.setVisibility(View.VISIBLE);
            mLlPhone.setVisibility(View.VISIBLE);
        } else {
            mVChargeBooder.setVisibility(View.GONE);
            mVPhoneBooder.setVisibility(View.GONE);
            mLlCharge.setVisibility(View.GONE);
            mLlPhone.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // The plate is refreshed on every resume, so a change to Resource.cloudCph made on another
        // screen appears on return.
        super.onResume();
        // 显示用户车牌号
        username.setText(Resource.cloudCph);
    }

    @Override
    public void onDestroy() {
        // Dismisses any progress indicator shown through BaseActivity's static method before the
        // fragment is destroyed.
        BaseActivity.disMissProgressBar();
        super.onDestroy();
    }
}
