/*
 * Hosts the personal main screen. The home page fragment is added at start, and the tab group
 * switches between it and the monitor fragment by hiding one and showing the other. The title
 * bar's right text opens the push settings. A static reference to the live activity serves as the
 * Context for the static progress helpers, so those helpers only work between onCreate and
 * onDestroy.
 */
package com.galravio.cloud_comm.bsj.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.personal.fragment.HomePageFragment;
import com.galravio.cloud_comm.bsj.personal.fragment.MonitorFragment;
import com.galravio.cloud_comm.bsj.personal.setting.PushSettingActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人版主界面 (older platform), after CloudMainActivity's shape: the home page and monitor tabs;
 * the title bar's right text opens the push settings. Started by LoginActivity's personal login.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    /** The live main screen; the fragments use it as their Context. Cleared in onDestroy. */
    public static FragmentActivity instance;
    @ViewInject(R.id.main_tab_rg)
    RadioGroup mRgTab;
    Fragment homepageFragment = new HomePageFragment();
    Fragment monitorFragment = new MonitorFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the fragments and the static progress helpers can reach this screen as soon
        // as they are created.
        instance = this;
        super.init(false, getString(R.string.app_name), "消息", null);
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PushSettingActivity.class));
                showForwardAnim();
            }
        });
        // Only the home page is added up front; the monitor is added in setFragmentById the first
        // time its tab is checked.
        getSupportFragmentManager().beginTransaction().add(R.id.content, homepageFragment).commit();
        mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setFragmentById(checkedId);
            }
        });
    }

    /** 切换首页、监控 */
    private void setFragmentById(int checkedId) {
        // Any id other than the home tab selects the monitor. For example, checking the monitor
        // the first time hides the home page, adds the monitor and shows it; later switches only
        // hide and show, so both fragments stay alive.
        boolean home = checkedId == R.id.tab_homepage_bt;
        Fragment show = home ? homepageFragment : monitorFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(home ? monitorFragment : homepageFragment);
        if (!show.isAdded()) {
            transaction.add(R.id.content, show);
        }
        transaction.show(show).commit();
        // The title follows the tab: the app name on the home page, 监控中心 on the monitor.
        super.init(false, home ? getString(R.string.app_name) : "监控中心", "消息", null);
    }

    /** 显示进度条 */
    public static void showMainProgressBar() {
        mIvProgress.setVisibility(View.VISIBLE);
        // instance must be non-null here; mIvProgress is static state, since this static method
        // reaches it.
        mIvProgress.startAnimation(CommonUtil.getRotateAnimation(instance));
    }

    /** 取消显示进度条 */
    public static void disMissMainProgressBar() {
        mIvProgress.clearAnimation();
        mIvProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
