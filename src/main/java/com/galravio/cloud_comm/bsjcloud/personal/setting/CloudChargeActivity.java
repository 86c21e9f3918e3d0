/*
 * Flow-renewal screen whose image opens a fixed payment-code URL in whatever app handles
 * ACTION_VIEW for it.
 */
package com.galravio.cloud_comm.bsjcloud.personal.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Description: 设置界面-流量续费
 */
@ContentView(R.layout.activity_setting_charge)
public class CloudChargeActivity extends BaseActivity {	

	@Event(R.id.view_iamgeview)
	private void onClickViewImage(View view){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("https://qr.alipay.com/PAYMENT_CODE");
		intent.setData(content_url);
		startActivity(intent);	
		showForwardAnim();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the fixed header title for this screen.
		super.init(true, "流量续费", null, null);
	}
	
	

	
}
