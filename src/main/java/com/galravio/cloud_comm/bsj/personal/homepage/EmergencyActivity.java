package com.galravio.cloud_comm.bsj.personal.homepage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 汽车事故应急处理 (from the home page, no extras): the numbers to call from res/values array
 * emergency_numbers; a tap opens the dialer with that number.
 */
@ContentView(R.layout.activity_guide)
public class EmergencyActivity extends BaseActivity {
    @ViewInject(R.id.activity_guide_lv)
    ListView mLvGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(true, "事故应急处理", null, null);
        // The array stays final for the listener; position indexes the same array the adapter
        // shows.
        final String[] numbers = getResources().getStringArray(R.array.emergency_numbers);
        mLvGuide.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, numbers));
        mLvGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The number is the text after the last space, e.g. "医疗急救 120" dials 120.
                String number = numbers[position].substring(numbers[position].lastIndexOf(' ') + 1);
                // A row with no space dials its whole text, since lastIndexOf gives -1.
                // ACTION_DIAL only fills in the dialer: the user places the call, and no
                // CALL_PHONE permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
            }
        });
    }
}
