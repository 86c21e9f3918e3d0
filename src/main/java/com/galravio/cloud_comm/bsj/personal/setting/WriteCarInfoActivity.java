/*
 * Form for a car's plate, engine and frame numbers, stored in the car_number, engine_number and
 * class_number preferences. onCreate sets up the status bar and title, then init fills the fields
 * from those preferences. The confirm button saves all three only when none of them is empty.
 */
package com.galravio.cloud_comm.bsj.personal.setting;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_write_car_info)
public class WriteCarInfoActivity extends BaseActivity {
    @ViewInject(R.id.write_car_info_car_number_et)
    EditText mEtCarNumber;

    @ViewInject(R.id.write_car_info_engine_number_et)
    EditText mEtEngineNumber;

    @ViewInject(R.id.write_car_info_class_number_et)
    EditText mEtClassNumber;
    @ViewInject(R.id.activity_carinfo_linear)
    LinearLayout linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化沉侵栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "完善车辆资料", null, null);

        init();
    }

    private void init() {
        // Fills each field from the same preference key that save writes.
        mEtCarNumber.setText((String) CommonUtil.getPreference("car_number",String.class));
        mEtEngineNumber.setText((String) CommonUtil.getPreference("engine_number",String.class));
        mEtClassNumber.setText((String) CommonUtil.getPreference("class_number",String.class));
    }

    @Event(R.id.write_car_info_sure_btn)
    private void save(View v) {
        // On failure check runs twice, once to test and once to get the message; nothing is saved
        // unless all three fields have text.
        if (check() == null) {
            CommonUtil.setPreferences("car_number", mEtCarNumber.getText().toString());
            CommonUtil.setPreferences("engine_number", mEtEngineNumber.getText().toString());
            CommonUtil.setPreferences("class_number", mEtClassNumber.getText().toString());
            ToastUtil.showShort("保存车辆资料成功");
        } else {
            ToastUtil.showShort(check());
        }
    }

    /**
     * Returns null when all three fields have text, otherwise a prompt for one empty field. Later
     * checks overwrite earlier ones, so the order of priority is plate, then engine, then frame:
     * with all three empty, the plate prompt is returned.
     */
    private String check() {
        String message = null;
        if (TextUtils.isEmpty(mEtClassNumber.getText().toString())) {
            message = "请输入车架号";
        }
        if (TextUtils.isEmpty(mEtEngineNumber.getText().toString())) {
            message = "请输入发动机号";
        }
        if (TextUtils.isEmpty(mEtCarNumber.getText().toString())) {
            message = "请输入车牌号";
        }
        return message;
    }
}
