/*
 * Runs the fleet cloud login screen: it takes an account and password, checks that neither is
 * empty, posts them to the login endpoint and, on success, stores the returned account data in
 * preferences and static Resource fields before opening the monitoring screen and finishing the
 * host activity. The checkbox handlers write remember-password and auto-login preferences, which
 * init reads back when the view is created to prefill the fields. The drop-down loads saved users
 * from local storage into a popup, and picking one fills the fields and clicks the login button.
 * The public static isPersonCanLogin flag is false only while a login request is pending.
 */
package com.galravio.cloud_comm.bsjcloud.personal.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.WebActivity;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.adapter.LoginAdapter;
import com.galravio.cloud_comm.bsj.company.data.QueryData;
import com.galravio.cloud_comm.bsj.company.interfas.LoginResult;
import com.galravio.cloud_comm.bsj.main.BaseFragment;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudMonitorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 车队联网登录
 */
@ContentView(R.layout.cloud_login_company)
public class CloudCompanyFragment extends BaseFragment {

    //我要监控部分
    @ViewInject(R.id.cloudlogin_company_acount_et)
    EditText mEtAccount;
    @ViewInject(R.id.cloudlogin_company_password_et)
    EditText mEtPassword;
    @ViewInject(R.id.cloudlogin_company_rember_pass_cb)
    CheckBox mCbRemberPass;
    @ViewInject(R.id.cloudlogin_company_auto_login_cb)
    CheckBox mCbAutoLogin;
    @ViewInject(R.id.cloudlogin_company_loading_iv)
    ImageView mIvLoading;
    @ViewInject(R.id.cloudlogin_company_rl)
    RelativeLayout mRlLogin;
    @ViewInject(R.id.cloudlogin_company_invite_et)
    EditText mEtInvite;
    @ViewInject(R.id.activity_cloudlogin_drop_down)
    ImageView drow_down;
    @ViewInject(R.id.activity_cloudlogin_change_personal_tv)
    TextView mTvChange;
    @ViewInject(R.id.activity_cloudlogin_imageview_icon)
    ImageView mIvLogo;
    @ViewInject(R.id.activity_cloudlogin_invite_ll)
    LinearLayout mLlInvite;
    @ViewInject(R.id.activity_cloudlogin_back_oldversion_tv)
    TextView mTvBackOldVersion;

    /**
     * Built only when it is still null, so once a login succeeds in this fragment instance, later
     * successful logins reuse the same JSON and store the first account and password again.
     */
    private JSONObject objectUser = null;
    /**
     * Static, so it outlives this fragment instance; it is cleared before the request is sent and
     * set back at the start of both the success and the error callback.
     */
    public static boolean isPersonCanLogin = true;
    @ViewInject(R.id.activity_cloudlogin_username_linears)
    LinearLayout username;
    private PopupWindow popupWindow;
    private LoginAdapter loginAdapter;
    /**
     * Replaced by a fresh query result each time the drop-down is tapped.
     */
    private List<String> users = new ArrayList<String>();
    /**
     * Index 0 is used as the screen width for the popup: on a 1080-wide display the popup is 540
     * wide and shifted 216 to the right.
     */
    private int[] displayPx = new int[2];

    /**
     * Switches the login activity's static pager between pages 0 and 1; any current page other
     * than 0 goes to 0, so the pager must already exist when this is tapped.
     */
    @Event(2131296477)
    private void changeCompanal(View view) {
        if (CloudLoginActivity.mVpLogin.getCurrentItem() == 0) {
            CloudLoginActivity.mVpLogin.setCurrentItem(1);
        } else {
            CloudLoginActivity.mVpLogin.setCurrentItem(0);
        }
    }

    @Event(R.id.activity_cloudlogin_drop_down)
    private void onTouch(View view) {
        // If the query below throws, users keeps this cleared list, so the size check fails and no
        // popup appears; a null result is also skipped.
        if (users != null) {
            users.clear();
        }
        try {
            users = new QueryData(getActivity()).select("CloudUser");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (users != null && users.size() > 0) {
            showPopupWindow(users);
        }
    }

    @Event(R.id.cloudlogin_company_rember_pass_cb)
    private void remberPass(View view) {
        CommonUtil.setPreferences("cloudRemberPass", mCbRemberPass.isChecked());
    }

    /**
     * Turning auto-login on also checks and stores remember-password and writes false to
     * pCloudAutoLogin; turning it off leaves remember-password as it is.
     */
    @Event(R.id.cloudlogin_company_auto_login_cb)
    private void autoLogin(View view) {
        CommonUtil.setPreferences("cloudAutoLogin", mCbAutoLogin.isChecked());
        if (mCbAutoLogin.isChecked()) {
            mCbRemberPass.setChecked(true);
            CommonUtil.setPreferences("cloudRemberPass", mCbRemberPass.isChecked());
            CommonUtil.setPreferences("pCloudAutoLogin", false);
        }
    }


    @Event(R.id.activity_cloudlogin_back_oldversion_tv)
    private void toBackOldVersion(View view) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        startActivity(intent);

        // Written after the web screen is started, so the next launch does not treat the old
        // version as the last login type.
        CommonUtil.setPreferences("lastLoginTypeIsOldVersion", false);
    }

    /**
     * 我要监控
     */
    @Event(R.id.cloudlogin_company_rl)
    private void loginPerson(View view) {

        // Returns silently while the other login fragment's static flag is false; the account is
        // checked before the password, so at most one toast appears. The checks use untrimmed
        // text, so an all-space account passes here but is sent as an empty string.
        if (!CloudPersonFragment.isCompanyCanLogin) return;
        if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
            ToastUtil.showShort("请输入账户名");
            return;
        } else if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            ToastUtil.showShort("请输入密码");
            return;
        }

        // Clearing the flag and disabling the button before the request stops a second submit
        // until a callback re-enables them.
        isPersonCanLogin = false;
        mRlLogin.setEnabled(false);

        showLoginProgressBar();
        login();
        // The last-login-type preferences are saved as soon as the request is sent, whether or not
        // the login then succeeds.
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", false);
        CommonUtil.setPreferences("lastLoginTypeIsCompany", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        // API level 22 and lower hides the old-version link.
        if (Build.VERSION.SDK_INT <= 22)
            mTvBackOldVersion.setVisibility(View.GONE);  //6.0 以下的，不显示该按钮
    }

    private void init() {
        //获取分辨率
        displayPx = CommonUtil.getDisplayPx(getActivity());

        mIvLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_face_zbcl));
        mIvLogo.setLayoutParams(calImageLayoutParams(getActivity(), mIvLogo, null));
        // The switch label's text and gravity depend on the app name and on which last-login-type
        // preference is read; the last branch keeps the layout's default gravity.
        if (getResources().getString(R.string.app_name).equals("智驾通17")||getResources().getString(R.string.app_name).equals("智驾云")) {
            boolean lastTypeIsCompany = (boolean) (CommonUtil.getPreference("lastLoginTypeIsCompany", Boolean.class));
            if (lastTypeIsCompany) {
                mTvChange.setText("切换个人版  >");
                mTvChange.setGravity(Gravity.RIGHT);
            } else {
                mTvChange.setText("< 切换个人版 ");
                mTvChange.setGravity(Gravity.LEFT);
            }
        } else {
            boolean pLastTypeIsPersonal = (boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class);
            if (pLastTypeIsPersonal) {
                mTvChange.setText("< 切换个人版");
                mTvChange.setGravity(Gravity.LEFT);
            } else {
                mTvChange.setText("切换个人版 >");
            }
        }

        //隐藏邀请码
        mLlInvite.setVisibility(View.GONE);

        //是否记住密码
        if ((boolean) CommonUtil.getPreference("cloudRemberPass", Boolean.class)) {
            // These stored values come from the name and password in the server's success
            // response, not from the typed text.
            mEtAccount.setText((String) CommonUtil.getPreference("cloudAccount", String.class));
            mEtPassword.setText((String) CommonUtil.getPreference("cloudPassword", String.class));
            mCbRemberPass.setChecked(true);
        } else {
            mEtAccount.setText("");
            mEtPassword.setText("");
            mCbRemberPass.setChecked(false);
        }

        //是否自动登录
        if ((boolean) CommonUtil.getPreference("cloudAutoLogin", Boolean.class)) {
            // Only mirrors the preference in the checkbox; nothing in this fragment starts a login
            // from it.
            mCbAutoLogin.setChecked(true);
        } else {
            mCbAutoLogin.setChecked(false);
        }
    }

    private void login() {
        Map<String, String> params = new HashMap<String, String>();
        // Both values are trimmed before sending, matching the trimmed values saved locally after
        // success.
        params.put("user", mEtAccount.getText().toString().trim());
        params.put("psw", mEtPassword.getText().toString().trim());

        if (!TextUtils.isEmpty("1038"))
            params.put("appType", "1038");
        CloudRequest.sendRecordRequest(getActivity(), "login/AppLogin/login.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // The button and flag are restored before parsing, so they recover even if the
                // response is not valid JSON.
                isPersonCanLogin = true;
                mRlLogin.setEnabled(true);
                dismissLoginProgressBar();
                try {
                    JSONObject obj = new JSONObject(response);
                    // A flag of "1" is success; any other value shows the server's msg text.
                    if (obj.optString("flag").equals("1")) {
                        JSONObject cloudLoginUser = obj.optJSONObject("obj");
                        CommonUtil.setPreferences("cloudAccount", cloudLoginUser.optString("name"));
                        CommonUtil.setPreferences("cloudPassword", cloudLoginUser.optString("password"));
                        // optInt yields 0 for a missing or non-numeric key, so these Resource
                        // values default to 0.
                        Resource.cloudEVUid = cloudLoginUser.optInt("userId");

                        Resource.accountType = cloudLoginUser.optInt("accountType");

                        Resource.isOffOil = cloudLoginUser.optInt("isOffOil");

                        if (objectUser == null) {
                            objectUser = new JSONObject();
                            objectUser.putOpt("account", mEtAccount.getText().toString().trim());
                            objectUser.putOpt("pwd", mEtPassword.getText().toString().trim());
                        }
                        String user = objectUser.toString();
                        //是否记住密码
                        if (mCbRemberPass.isChecked()) {
                            // With remember-password checked, the account's JSON is saved under
                            // CloudUser with the trimmed account as key; otherwise that account's
                            // row is deleted, taking it out of the list the drop-down reads.
                            new QueryData(getActivity()).update("CloudUser", mEtAccount.getText().toString().trim(), user);
                        } else {
                            new QueryData(getActivity()).delete("CloudUser", mEtAccount.getText().toString().trim());
                        }

                        // The login time is recorded before the monitor screen starts; it is
                        // passed cloudAutoLogin false, and the host activity is finished so Back
                        // does not return to the login screen.
                        Resource.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
                        Intent intent = new Intent(getActivity(), CloudMonitorActivity.class);
                        intent.putExtra("cloudAutoLogin", false);
                        startActivity(intent);
                        showForwardAnim();
                        getActivity().finish();
                    } else {
                        //登录失败
                        ToastUtil.showShort(obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(error);
                isPersonCanLogin = true;
                mRlLogin.setEnabled(true);
                dismissLoginProgressBar();
            }
        });
    }

    /**
     * 显示登录中进度
     */
    private void showLoginProgressBar() {
        // Loads the spinner's rotate animation; the linear interpolator keeps its speed constant
        // through each turn.
        Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.sw_rotate);
        // 使用ImageView显示动画
        rotateAnim.setInterpolator(new LinearInterpolator());
        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.setAnimation(rotateAnim);
        mIvLoading.animate();
    }

    /**
     * 消失登录中进度
     */
    private void dismissLoginProgressBar() {
        // Clearing the animation first stops the rotation; hiding alone would leave it attached to
        // the view.
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
    }

    private void showPopupWindow(List<String> mList) {
        // 利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the popup window supplies the container.
        View view = inflater.inflate(R.layout.login_popu, null);
        ListView mlistview = (ListView) view.findViewById(R.id.list);
        loginAdapter = new LoginAdapter(getActivity(), mList, result);
        mlistview.setAdapter(loginAdapter);
        // The final true makes the popup focusable; it is anchored below the username row and
        // shifted right by a fifth of the screen width.
        popupWindow = new PopupWindow(view, displayPx[0] / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.prompt_bg));
        // 如果点击了popupwindow的外部，popupwindow也会消失
        popupWindow.showAsDropDown(username, displayPx[0] / 5, 0);
    }


    //适配器调用
    LoginResult result = new LoginResult() {

        @Override
        public void result(String account) {
            // Reached only through the adapter built in showPopupWindow, so popupWindow is set by
            // then. The string is the JSON saved at 251, so the account and pwd keys match the
            // ones written at 245; performClick reruns loginPerson with its empty-field checks and
            // guard flag.
            popupWindow.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(account);
                mEtAccount.setText(jsonObject.optString("account"));
                mEtPassword.setText(jsonObject.optString("pwd"));
                mRlLogin.performClick();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

}
