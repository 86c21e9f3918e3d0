/*
 * Shows four alert categories for the personal cloud account and opens the alert screen for the
 * row that is tapped. xUtils injects the layout and the four rows, and sends clicks on all four
 * rows to one handler. That handler passes the category's title to CloudMessageAlertActivity as
 * the "title" extra.
 */
package com.galravio.cloud_comm.bsjcloud.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.main.BaseFragment;
import com.galravio.cloud_comm.bsjcloud.personal.message.CloudMessageAlertActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 云平台消息fragment
 */
@ContentView(R.layout.fragment_message_cloud)
public class CloudMessageFragment extends BaseFragment {

    /**
     * These rows are injected by xUtils from the layout; the click handler below identifies rows
     * by view id and never reads these fields.
     */
    @ViewInject(R.id.activity_message_linear_speeding_cloud)
    LinearLayout mLinSpeeding;
    @ViewInject(R.id.activity_message_linear_lowvoltage_cloud)
    LinearLayout mLinLowvoltage;
    @ViewInject(R.id.activity_message_linear_antidemolition_cloud)
    LinearLayout mLinAntidemolition;
    @ViewInject(R.id.activity_message_linear_ignition_cloud)
    LinearLayout mLinIgnition;

    /**
     * One handler serves all four rows, and the switch tells them apart by view id. A new row
     * needs its id both in this list and in a case below; without a case, the alert screen opens
     * with no "title" extra.
     */
    @Event(value = {R.id.activity_message_linear_speeding_cloud,
            R.id.activity_message_linear_ignition_cloud,
            R.id.activity_message_linear_antidemolition_cloud,
            R.id.activity_message_linear_lowvoltage_cloud})
    private void touchMsgAlert(View view) {
        Intent intent = new Intent(getActivity(), CloudMessageAlertActivity.class);
        switch (view.getId()) {
            // 防拆除提醒
            case R.id.activity_message_linear_antidemolition_cloud:
                intent.putExtra("title", "防拆除提醒");
                break;
            // 点火提醒
            case R.id.activity_message_linear_ignition_cloud:
                intent.putExtra("title", "点火提醒");
                break;
            // 低电压提醒
            case R.id.activity_message_linear_lowvoltage_cloud:
                intent.putExtra("title", "低电压提醒");
                break;
            // 超速提醒
            case R.id.activity_message_linear_speeding_cloud:
                intent.putExtra("title", "超速提醒");
                break;
        }
        // Every row reaches this point, so each tap opens the alert screen and then runs the
        // forward transition animation from BaseFragment.
        startActivity(intent);
        showForwardAnim();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Dismisses any progress indicator shown through BaseActivity's static method before the
        // fragment is destroyed.
        BaseActivity.disMissProgressBar();
        super.onDestroy();
    }
}
