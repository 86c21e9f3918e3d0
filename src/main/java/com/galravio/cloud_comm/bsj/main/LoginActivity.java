/*
 * Company and personal login forms switched by two tabs. Each button checks its fields, then
 * lookUpInvite fetches and stores the server addresses and runs the validate request. A company
 * success stores the uid, token and account in Resource and the preferences and opens
 * CompanyMonitorActivity. A personal success stores the vehicle id, token and car type and opens
 * MainActivity. isLogining, set and cleared by showLoading, ignores further login taps while a
 * request chain is running. The dropdowns refill the fields from accounts that saveUser kept in
 * the "User" or "PersonalUser" table.
 */
package com.galravio.cloud_comm.bsj.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.company.adapter.LoginAdapter;
import com.galravio.cloud_comm.bsj.company.data.QueryData;
import com.galravio.cloud_comm.bsj.company.interfas.LoginResult;
import com.galravio.cloud_comm.bsj.company.main.CompanyMonitorActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录 (older platform): the company login (invite, then validate; account kept in cAccount,
 * cPassword, cAutoLogin for CompanyMonitorActivity's own auto-login) leading to
 * CompanyMonitorActivity, and the personal login (invite, then plate and password through
 * validate) leading to MainActivity. Saved accounts of either kind drop down from the account field.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.activity_login_company_tv)
    TextView mTvCompany;
    @ViewInject(R.id.activity_login_personal_tv)
    TextView mTvPersonal;
    @ViewInject(R.id.activity_login_company_ll)
    LinearLayout mLlCompany;
    @ViewInject(R.id.activity_login_personal_ll)
    LinearLayout mLlPersonal;
    @ViewInject(R.id.activity_login_company_account_ll)
    LinearLayout mLlCompanyAccount;
    @ViewInject(R.id.activity_login_company_account_et)
    EditText mEtAccount;
    @ViewInject(R.id.activity_login_company_password_et)
    EditText mEtPassword;
    @ViewInject(R.id.activity_login_company_rember_cb)
    CheckBox mCbRember;
    @ViewInject(R.id.activity_login_company_auto_cb)
    CheckBox mCbAutoLogin;
    @ViewInject(R.id.activity_login_personal_account_ll)
    LinearLayout mLlPlate;
    @ViewInject(R.id.activity_login_personal_plate_et)
    EditText mEtPlate;
    @ViewInject(R.id.activity_login_personal_password_et)
    EditText mEtPersonalPassword;
    @ViewInject(R.id.activity_login_personal_rember_cb)
    CheckBox mCbPersonalRember;
    @ViewInject(R.id.activity_login_loading_iv)
    ImageView mIvLoading;

    private PopupWindow popupWindow;
    private boolean isLogining = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login screen has no back button.
        super.init(false, getString(R.string.login_label), null, null);
        // 自动登录: CompanyMonitorActivity looks up the invite and validates by itself
        if ((boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class)
                && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            toCompanyMonitor();
            return;
        }
        // Remembered credentials are filled in, and the checkbox state is restored with them.
        if ((boolean) CommonUtil.getPreference("cRemberPass", Boolean.class)) {
            mEtAccount.setText((String) CommonUtil.getPreference("cAccount", String.class));
            mEtPassword.setText((String) CommonUtil.getPreference("cPassword", String.class));
            mCbRember.setChecked(true);
        }
        mCbAutoLogin.setChecked((boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class));
        showCompany(true);
    }

    @Event({R.id.activity_login_company_tv, R.id.activity_login_personal_tv})
    private void changeType(View view) {
        showCompany(view.getId() == R.id.activity_login_company_tv);
    }

    /**
     * The tabs are shown as selected with the theme colour and unselected with a clear background.
     */
    private void showCompany(boolean company) {
        mLlCompany.setVisibility(company ? View.VISIBLE : View.GONE);
        mLlPersonal.setVisibility(company ? View.GONE : View.VISIBLE);
        mTvCompany.setBackgroundResource(company ? R.color.thememain : R.color.trans);
        mTvPersonal.setBackgroundResource(company ? R.color.trans : R.color.thememain);
    }

    @Event(R.id.activity_login_company_auto_cb)
    private void autoLogin(View view) {
        // Turning auto-login on also turns remember on, because auto-login reuses the stored
        // password; turning either off here does not change the other.
        if (mCbAutoLogin.isChecked()) {
            mCbRember.setChecked(true);
        }
    }

    @Event({R.id.activity_login_company_drop_iv, R.id.activity_login_personal_drop_iv})
    private void dropDown(View view) {
        final boolean company = view.getId() == R.id.activity_login_company_drop_iv;
        List<String> users = new QueryData(this).select(company ? "User" : "PersonalUser");
        // With no saved accounts of that kind, no popup opens.
        if (users.size() == 0) {
            return;
        }
        View content = LayoutInflater.from(this).inflate(R.layout.login_popu, null);
        ListView listView = (ListView) content.findViewById(R.id.list);
        listView.setAdapter(new LoginAdapter(this, users, new LoginResult() {
            @Override
            public void result(String account) {
                // popupWindow is already set here because a row can only be tapped after the popup
                // is shown.
                popupWindow.dismiss();
                try {
                    // Each entry is the JSON written by saveUser, with "account" and "pwd";
                    // company picks fill the company fields and personal picks the plate fields.
                    JSONObject user = new JSONObject(account);
                    (company ? mEtAccount : mEtPlate).setText(user.optString("account"));
                    (company ? mEtPassword : mEtPersonalPassword).setText(user.optString("pwd"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
        int[] displayPx = CommonUtil.getDisplayPx(this);
        // The popup is half the screen wide and focusable; the background drawable is what gives
        // it a visible frame.
        popupWindow = new PopupWindow(content, displayPx[0] / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.prompt_bg));
        // The popup opens under the account row of the active form, moved right by a fifth of the
        // screen width.
        popupWindow.showAsDropDown(company ? mLlCompanyAccount : mLlPlate, displayPx[0] / 5, 0);
    }

    /** 企业登录: invite, then validate. */
    @Event(R.id.activity_login_company_btn)
    private void loginCompany(View view) {
        // A second tap during a login is ignored; showLoading(false) on each reply or error path
        // allows the next one.
        if (isLogining) return;
        final String account = mEtAccount.getText().toString().trim();
        final String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShort("请输入账户名");
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort("请输入密码");
            return;
        }
        lookUpInvite(new Runnable() {
            @Override
            public void run() {
                validateCompany(account, password);
            }
        });
    }

    /** Looks up the invite, keeps what CompanyMonitorActivity.requestInvite keeps of its reply, then runs next. */
    private void lookUpInvite(final Runnable next) {
        showLoading(true);
        Map<String, String> params = new HashMap<String, String>();
        // Both login kinds use the same fixed invite code.
        params.put("Invite", "CD22");
        TrackingRequest.sendInviteRequest(this, params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // An error reply carries ErrorCode and Message; the message is shown and
                    // validate is not run.
                    if (result.has("ErrorCode")) {
                        showLoading(false);
                        ToastUtil.showShort(result.optString("Message"));
                        return;
                    }
                    // The addresses are kept in preferences for later launches and also copied
                    // into TrackingApiConfig so the validate request that follows can use them at
                    // once.
                    CommonUtil.setPreferences("CommonUrl", result.getString("web"));
                    CommonUtil.setPreferences("CenterAdress", result.getString("center"));
                    // The login and load paths from the reply are relative, so they get the HTTP
                    // base URL in front.
                    CommonUtil.setPreferences("AdUrl", TrackingApiConfig.TRACKING_HTTP_URL + result.getString("login"));
                    CommonUtil.setPreferences("StartUrl", TrackingApiConfig.TRACKING_HTTP_URL + result.getString("load"));
                    TrackingApiConfig.TRACKING_COMMON_URL = result.getString("web");
                    TrackingApiConfig.TRACKING_COMMON_CENTER = result.getString("center");
                    // next runs with the spinner still showing; the validate reply hides it.
                    next.run();
                } catch (JSONException e) {
                    // A missing key makes getString throw and ends here: the spinner hides and no
                    // message is shown.
                    showLoading(false);
                    e.printStackTrace();
                }
            }
        }, errorListener);
    }

    private void validateCompany(final String account, final String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", account);
        params.put("psw", password);
        TrackingRequest.sendRequest(this, "validate", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                showLoading(false);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Success needs a Uid and no ErrorCode; without a Message the toast falls back
                    // to "登录失败".
                    if (obj.has("ErrorCode") || !obj.has("Uid")) {
                        ToastUtil.showShort(obj.optString("Message", "登录失败"));
                        return;
                    }
                    Resource.EVUid = obj.optString("Uid");
                    Resource.EVToken = obj.optString("Token");
                    CommonUtil.setPreferences("isCompanyLogin", true);
                    CommonUtil.setPreferences("lastLoginTypeIsPersonal", false);
                    // Account and password are stored whatever the remember box says, because
                    // CompanyMonitorActivity's own auto-login reads them.
                    CommonUtil.setPreferences("cAccount", account);
                    CommonUtil.setPreferences("cPassword", password);
                    CommonUtil.setPreferences("cRemberPass", mCbRember.isChecked());
                    CommonUtil.setPreferences("cAutoLogin", mCbAutoLogin.isChecked());
                    // The dropdown entry follows the remember box: kept when it is checked,
                    // removed when it is not.
                    saveUser("User", account, password, mCbRember.isChecked());
                    toCompanyMonitor();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener);
    }

    /** 个人登录: plate and password. */
    @Event(R.id.activity_login_personal_btn)
    private void loginPersonal(View view) {
        if (isLogining) return;
        final String plate = mEtPlate.getText().toString().trim();
        final String password = mEtPersonalPassword.getText().toString().trim();
        if (TextUtils.isEmpty(plate)) {
            ToastUtil.showShort("请输入车牌号");
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort("请输入密码");
            return;
        }
        lookUpInvite(new Runnable() {
            @Override
            public void run() {
                validatePersonal(plate, password);
            }
        });
    }

    private void validatePersonal(final String plate, final String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", plate);
        params.put("psw", password);
        TrackingRequest.sendRequest(this, "validate", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                showLoading(false);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A personal success is marked by VehID instead of Uid.
                    if (obj.has("ErrorCode") || !obj.has("VehID")) {
                        ToastUtil.showShort(obj.optString("Message", "登录失败"));
                        return;
                    }
                    Resource.VehID = obj.optString("VehID");
                    Resource.Token = obj.optString("Token");
                    // The car type from the reply is kept for the personal screens.
                    CommonUtil.setPreferences("personalType", obj.optString("CarType"));
                    CommonUtil.setPreferences("isCompanyLogin", false);
                    CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
                    // Unlike the company login, the personal login stores nothing for auto-login;
                    // only the dropdown entry is kept or removed.
                    saveUser("PersonalUser", plate, password, mCbPersonalRember.isChecked());
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    showForwardAnim();
                    // The login screen is finished so back does not return to it.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener);
    }

    /**
     * Shared by both the invite and validate requests, so every failure hides the spinner and
     * frees isLogining.
     */
    private final TrackingRequest.ErrorResponseListener errorListener = new TrackingRequest.ErrorResponseListener() {
        @Override
        public void onErrorResponse(String error) {
            showLoading(false);
            ToastUtil.showShort(error);
        }
    };

    /** Keeps the account for the dropdown when its password is remembered, else forgets it. */
    private void saveUser(String type, String account, String password, boolean remember) {
        if (remember) {
            try {
                JSONObject user = new JSONObject();
                user.put("account", account);
                user.put("pwd", password);
                // The entry is stored under its table and account name.
                new QueryData(this).update(type, account, user.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Unchecking remember removes any earlier entry for this account from the dropdown.
            new QueryData(this).delete(type, account);
        }
    }

    private void toCompanyMonitor() {
        Intent intent = new Intent(this, CompanyMonitorActivity.class);
        intent.putExtra("isNoticeClick", false);
        intent.putExtra("plate", "");
        startActivity(intent);
        showForwardAnim();
        // Finishing here means back from CompanyMonitorActivity does not come back to this form,
        // whether it came from auto-login or a company login.
        finish();
    }

    private void showLoading(boolean show) {
        // isLogining follows the spinner, so the login buttons are locked exactly while it spins.
        isLogining = show;
        if (show) {
            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoading.startAnimation(CommonUtil.getRotateAnimation(this));
        } else {
            mIvLoading.clearAnimation();
            mIvLoading.setVisibility(View.GONE);
        }
    }
}
