/*
 * Shows one of two guidance lists under the title from the title extra: index 0, or no index at
 * all, gives knowledge_maintain, and any other value gives knowledge_fuel.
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
 * 汽车百科: extras title and index (0 保养指南, 1 省油宝典); short guidance from res/values
 * arrays knowledge_maintain and knowledge_fuel.
 */
@ContentView(R.layout.activity_guide)
public class CarKnowledgeActivity extends BaseActivity {
    @ViewInject(R.id.activity_guide_lv)
    ListView mLvGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(true, getIntent().getStringExtra("title"), null, null);
        // getIntExtra falls back to 0, so a caller that omits index gets the maintenance guide;
        // index 1 and index 2 both show the fuel guide.
        int array = getIntent().getIntExtra("index", 0) == 0 ? R.array.knowledge_maintain : R.array.knowledge_fuel;
        mLvGuide.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(array)));
    }
}
