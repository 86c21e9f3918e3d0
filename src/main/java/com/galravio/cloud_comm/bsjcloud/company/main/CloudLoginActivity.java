package com.galravio.cloud_comm.bsjcloud.company.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.adapter.FragmentAdapter;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsjcloud.personal.fragment.CloudCompanyFragment;
import com.galravio.cloud_comm.bsjcloud.personal.fragment.CloudPersonFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * 云平台登录: the personal and the company login pages in one ViewPager; the page of the last
 * kind of login comes first, as the pages' switch texts ("< 切换企业版" / "切换个人版 >") tell.
 */
@ContentView(R.layout.activity_cloud_login)
public class CloudLoginActivity extends BaseActivity {
    /** The login pager; the two login pages switch pages through it. */
    public static ViewPager mVpLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static so the login pages can switch pages. It holds the pager of the most recent
        // instance.
        mVpLogin = (ViewPager) findViewById(R.id.activity_cloud_login_vp);
        boolean personalFirst;
        // Under these two app names the stored flag is "last login was company" and is inverted;
        // other builds read a "last login was personal" flag.
        if (getString(R.string.app_name).equals("智驾通17") || getString(R.string.app_name).equals("智驾云")) {
            personalFirst = !(Boolean) CommonUtil.getPreference("lastLoginTypeIsCompany", Boolean.class);
        } else {
            personalFirst = (Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class);
        }
        List<Fragment> fragments = new ArrayList<>();
        // Index 0 is the page shown first.
        if (personalFirst) {
            fragments.add(new CloudPersonFragment());
            fragments.add(new CloudCompanyFragment());
        } else {
            fragments.add(new CloudCompanyFragment());
            fragments.add(new CloudPersonFragment());
        }
        mVpLogin.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
    }
}
