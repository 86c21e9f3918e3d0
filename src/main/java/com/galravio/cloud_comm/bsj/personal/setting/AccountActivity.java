/*
 * Shows the installed version name after a fixed label, using the same single-TextView layout as
 * the about screen and the title from the intent extra.
 */
package com.galravio.cloud_comm.bsj.personal.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 版本信息 (extra title): the installed version of the app.
 */
@ContentView(R.layout.activity_text_info)
public class AccountActivity extends BaseActivity {
    @ViewInject(R.id.activity_text_info_tv)
    TextView mTvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(true, getIntent().getStringExtra("title"), null, null);
        // If the package lookup fails, the line reads V0.
        mTvInfo.setText("当前版本：V" + CommonUtil.getCurrentVersionName(this));
    }
}
