/*
 * Password change screen with fields for the old password and for the new password entered twice.
 * The submit button runs check to validate the fields locally, and only passes with no error
 * message go on to requestChangePas. That method posts the vehicle id and both passwords to
 * modifyPwd. On success it opens the login screen and closes this activity and CloudMainActivity.
 * While the request is pending, the progress bar is shown and the button is disabled; both
 * callbacks undo that state.
 */
package com.galravio.cloud_comm.bsjcloud.personal.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description: 设置界面-更改密码
 */
@ContentView(R.layout.activity_cloudchange_password)
public class CloudChangePassowordActivity extends BaseActivity {
	/**
	 * Header text passed in by the caller under the intent extra "title".
	 */
	private String title;
	@ViewInject(R.id.change_password_old_password_et_cloud)
	EditText mEtOldPassword;
	@ViewInject(R.id.change_password_new_password_et_cloud)
	EditText mEtNewPassword;
	@ViewInject(R.id.change_password_repeat_new_password_et_cloud)
	EditText mEtReNewPassword;
	@ViewInject(R.id.change_password_sumbit_btn_cloud)
	Button mBtCertain;
	@ViewInject(R.id.activity_change_password_linear_cloud)
	LinearLayout  linear;
	@Event(R.id.change_password_sumbit_btn_cloud)
	private void sumbit(View view){
		String errorInfo = check();
		if (!TextUtils.isEmpty(errorInfo)) {
			ToastUtil.showShort(errorInfo);
		} else {	
				requestChangePas();//设备修改密码接口
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The immersive status bar is applied only from KitKat on, and it needs the injected root
		// layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
		}
		title = getIntent().getStringExtra("title");
		super.init(true, title, "", null);
	}

	/**
	 * 本地校验三个密码框的数据
	 * 
	 * @return 返回异常提示信息
	 */
	private String check() {
		// Each later check overwrites the message, so priority runs mismatch, then missing old,
		// then missing new, then missing repeat. With all three empty the result is "请输入原密码".
		String errorInfo = null;
		if (TextUtils.isEmpty(mEtReNewPassword.getText().toString())) {
			errorInfo = "请确认输入新密码";
		}
		if (TextUtils.isEmpty(mEtNewPassword.getText().toString())) {
			errorInfo = "请输入新密码";
		}
		if (TextUtils.isEmpty(mEtOldPassword.getText().toString())) {
			errorInfo = "请输入原密码";
		}
		// The mismatch check runs only when both new fields are filled. It comes last, so with the
		// old field empty and the new fields different, the mismatch message wins.
		if (!TextUtils.isEmpty(mEtReNewPassword.getText().toString())&
				!TextUtils.isEmpty(mEtNewPassword.getText().toString())&& !mEtNewPassword.getText().toString()
				.equals(mEtReNewPassword.getText().toString())) {
			errorInfo = "新密码与确认密码不相同";
		}

		return errorInfo;
	}

	/**
	 * 请求设备修改密码接口
	 */
	private void requestChangePas() {
		// Disabling the button stops a second tap from sending a duplicate request until a
		// callback enables it again.
		showProgressBar();
		mBtCertain.setEnabled(false);
		Map<String, String> map = new HashMap<String, String>();
		// The account is identified by the global cloud vehicle id, not by anything typed on this
		// screen.
		map.put("vid", String.valueOf(Resource.cloudVehID));
		map.put("oldPwd", mEtOldPassword.getText().toString());
		map.put("newPwd", mEtNewPassword.getText().toString());
		CloudRequest.sendRecordRequest(this, "app/AppSingle/modifyPwd.json", map,
				new TrackingRequest.SuccessResponseListener() { // 成功后的回调
					@Override
					public void onResponse(String content) {
						disMissProgressBar(); // 关闭加载等待框
						mBtCertain.setEnabled(true);
						try {
							JSONObject json = new JSONObject(content);
							// 调用成功
							if (json.optInt("flag") == 1) {
								ToastUtil.showShort(
										new JSONObject(content).optString("msg"));
								// 返回登录界面
								startActivity(new Intent(CloudChangePassowordActivity.this,
										CloudLoginActivity.class ));
								// Closing this screen and the main activity, if it still exists,
								// leaves the login screen as the only one in view after the
								// password change.
								finish();
								if (CloudMainActivity.instance != null) {
									CloudMainActivity.instance.finish();
								}
								showForwardAnim();
							} else {
								ToastUtil.showShort(
										new JSONObject(content).optString("msg"));
							}

						} catch (JSONException e) {
							// The progress bar was already dismissed and the button re-enabled, so
							// a parse failure only loses the message.
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() { // 失败后的回调
					@Override
					public void onErrorResponse(String content) {
						disMissProgressBar(); // 关闭加载等待框
						mBtCertain.setEnabled(true);
						// The error text from the request layer is shown to the user unchanged.
						ToastUtil.showShort(content);
					}
				});
	}
}
