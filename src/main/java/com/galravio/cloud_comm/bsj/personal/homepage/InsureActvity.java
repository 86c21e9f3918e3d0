/*
 * Shows a fixed list of insurance guidance: onCreate loads the string array insure_guide from
 * resources and hands it to the ListView through a plain ArrayAdapter, one row per entry.
 */
package com.galravio.cloud_comm.bsj.personal.homepage;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 车辆投保 (from the home page, no extras): short guidance from res/values array insure_guide.
 */
@ContentView(R.layout.activity_guide)
public class InsureActvity extends BaseActivity {
    @ViewInject(R.id.activity_guide_lv)
    ListView mLvGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(true, "车辆投保", null, null);
        // No item click listener is attached, so the rows only display text.
        mLvGuide.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.insure_guide)));
    }
}
