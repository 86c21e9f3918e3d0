/*
 * Personal-account login page for the cloud platform. It prefills fields from saved preferences,
 * offers locally stored past logins in a popup, and posts the credentials to the login endpoint.
 * Tapping the login row validates input, disables the row, sets the static isCompanyCanLogin flag
 * to false, starts a spinner and calls login(). Both response callbacks re-enable the row, set the
 * flag back to true and stop the spinner. A reply with flag "1" stores the vehicle ID, plate and
 * car type in static Resource fields, saves or removes the account in the history store, and
 * replaces this screen with CloudMainActivity. Picking a history entry fills the fields and runs
 * the same login through performClick.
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
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;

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
 * 云平台个人登录Fragment
 */
@ContentView(R.layout.cloud_login_person)
public class CloudPersonFragment extends BaseFragment {

    @ViewInject(R.id.activity_cloudlogin_imageview_person_icon)
    ImageView mIvLogo;
    @ViewInject(R.id.activity_cloudlogin_personal_acount_ll)
    LinearLayout username;
    @ViewInject(R.id.cloudlogin_personal_acount_et)
    EditText mEtAccount;
    @ViewInject(R.id.cloudlogin_personal_password_et)
    EditText mEtPassword;
    @ViewInject(R.id.cloudlogin_person_invite_et)
    EditText mEtInvite;
    @ViewInject(R.id.cloudlogin_personal_rember_pass_cb)
    CheckBox mCbRemberPass;
    @ViewInject(R.id.cloudlogin_parsonal_auto_login_cb)
    CheckBox mCbAutoLogin;
    @ViewInject(R.id.cloudlogin_personal_rl)
    RelativeLayout mRlLogin;
    @ViewInject(R.id.cloudlogin_personal_loading_iv)
    ImageView mIvLoading;
    @ViewInject(R.id.activity_cloudlogin_change_company_tv)
    TextView mTvChange;
    @ViewInject(R.id.activity_cloudperson_login_invite_ll)
    LinearLayout mLlInvite;
    @ViewInject(R.id.activity_cloudlogin_back_oldversion_tv2)
    TextView mTvBackOldVersion;

    // 历史登录信息弹窗
    private PopupWindow popupWindow;
    // 历史登录用户的名字集合
    private List<String> users = new ArrayList<>();
    // 返回的屏幕分辨率
    private int[] displayPx = new int[2];
    // 是否可以登陆
    public static boolean isCompanyCanLogin = true;
    /**
     * This adapter is rebuilt each time the history popup opens. It is bound to that call's users
     * list and to the result callback below.
     */
    private LoginAdapter loginAdapter;

    // 历史登录回调函数
    LoginResult result = new LoginResult() {
        @Override
        public void result(String user) {
            // The popup is dismissed first; popupWindow is assigned in showPopupWindow before any
            // of its rows can call back here. The entry is expected in the shape login() stores,
            // with keys account, pwd and invite, and optString yields an empty string for a
            // missing key. performClick then runs loginPerson as a tap would, including its
            // empty-field checks.
            popupWindow.dismiss();
            try {
                JSONObject object = new JSONObject(user);
                mEtAccount.setText(object.optString("account"));
                mEtPassword.setText(object.optString("pwd"));
                mEtInvite.setText(object.optString("invite"));
                mRlLogin.performClick();
            } catch (JSONException e) {
                // If the JSON cannot be parsed, the error is only logged: the popup is already
                // closed, no field changes and no login starts.
                e.printStackTrace();
            }
        }
    };

    /**
     * 历史登录
     *
     * @param view
     */
    @Event(value = {R.id.activity_cloudlogin_username_ll})
    private void onTouch(View view) {
        // 显示历史登录记录弹窗
        if (users != null) {
            // The previous list is cleared and then replaced by a fresh query result.
            users.clear();
        }
        // Reads the rows stored under the CloudPersonalUser key, the same key that login() updates
        // or deletes. No popup is shown when the query returns null or an empty list.
        users = new QueryData(getActivity()).select("CloudPersonalUser");
        if (users != null && users.size() > 0) {
            showPopupWindow(users);
        }
    }

    /**
     * 记住密码
     *
     * @param view
     */
    @Event(value = {R.id.cloudlogin_personal_rember_pass_cb})
    private void remberPass(View view) {
        // Stores the checkbox state on every tap; init() reads this key to decide whether to
        // prefill the account and password.
        CommonUtil.setPreferences("pCloudRemberPass", mCbRemberPass.isChecked());
    }

    /**
     * 返回旧版本登录页面
     *
     * @param view
     */
    @Event(value = {R.id.activity_cloudlogin_back_oldversion_tv2})
    private void toBackOldVersion(View view) {
        // Opens WebActivity without finishing this screen.
        startActivity(new Intent(getActivity(), WebActivity.class));
        CommonUtil.setPreferences("lastLoginTypeIsOldVersion", false);
    }

    /**
     * 自动登录
     *
     * @param view
     */
    @Event(value = {R.id.cloudlogin_parsonal_auto_login_cb})
    private void autoLogin(View view) {
        // 保存自动登录
        CommonUtil.setPreferences("pCloudAutoLogin", mCbAutoLogin.isChecked());
        // Checking auto-login forces remember-password on and stores that too. Unchecking
        // auto-login leaves remember-password as it was.
        if (mCbAutoLogin.isChecked()) {
            // 如果自动登陆选中，则联动勾选记住密码
            mCbRemberPass.setChecked(true);
            // 保存记住密码
            CommonUtil.setPreferences("pCloudRemberPass", mCbRemberPass.isChecked());
            // 将cloudAutoLogin自动登陆保存为false
            CommonUtil.setPreferences("cloudAutoLogin", false);
        }
    }

    /**
     * 登录
     *
     * @param view
     */
    @Event(value = {R.id.cloudlogin_personal_rl})
    private void loginPerson(View view) {
        // Returns silently, with no toast, while the static flag on CloudCompanyFragment is false.
        if (!CloudCompanyFragment.isPersonCanLogin) {
            return;
        }
        // Only empty text is rejected here. Whitespace-only input passes this check, and login()
        // trims it before sending.
        if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
            ToastUtil.showShort("请输入账户名");
            return;
        } else if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            ToastUtil.showShort("请输入密码");
            return;
        }
        // 进行登录请求
        isCompanyCanLogin = false;
        // 设置登录按钮不可用
        mRlLogin.setEnabled(false);
        // 个人登录中显示菊花
        showLoginProgressBar();
        // The two preferences below are written whether or not the login later succeeds; init()
        // reads lastLoginTypeIsPersonal on the next visit.
        login();
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        CommonUtil.setPreferences("lastLoginTypeIsCompany", false);
    }

    /**
     * 切换登录方式
     *
     * @param view
     */
    @Event(value = {R.id.activity_cloudlogin_change_company_tv})
    private void changeCompanal(View view) {
        // Toggles the static pager on CloudLoginActivity between pages 0 and 1; from any other
        // page it moves to 0.
        if (CloudLoginActivity.mVpLogin.getCurrentItem() == 0) {
            CloudLoginActivity.mVpLogin.setCurrentItem(1);
        } else {
            CloudLoginActivity.mVpLogin.setCurrentItem(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        // The link back to the old version is hidden on API level 22 and below.
        if (Build.VERSION.SDK_INT <= 22) {
            mTvBackOldVersion.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    private void init() {
        // The screen size is read here because showPopupWindow sizes and offsets the popup from
        // it. For example, with 1080 as the first entry, the popup is 540 wide and shifted 216 to
        // the right.
        displayPx = CommonUtil.getDisplayPx(getActivity());
        // ICON适配
        mIvLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_face_zbcl));
        mIvLogo.setLayoutParams(calImageLayoutParams(getActivity(), mIvLogo, null));
        // 不再显示推荐码
        mLlInvite.setVisibility(View.GONE);
        // For two specific app name strings, the label follows lastLoginTypeIsCompany; for every
        // other build it follows lastLoginTypeIsPersonal. The text switches between a leading
        // arrow and a trailing arrow.
        if (getResources().getString(R.string.app_name).equals("智驾通17") || getResources().getString(R.string.app_name).equals("智驾云")) {
            // 如果上次登录显示为企业登陆，则按钮显示企业登录的提示语
            if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsCompany", Boolean.class)) {
                mTvChange.setText("< 切换企业版 ");
                mTvChange.setGravity(Gravity.LEFT);
            } else {
                mTvChange.setText("切换企业版 >");
                mTvChange.setGravity(Gravity.RIGHT);
            }
        } else {
            // 如果上次登录显示为个人登陆，则按钮显示个人登录的提示语
            if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                mTvChange.setText("切换企业版 >");
                mTvChange.setGravity(Gravity.RIGHT);
            } else {
                mTvChange.setText("< 切换企业版");
            }
        }

        // 记住密码功能
        if ((Boolean) CommonUtil.getPreference("pCloudRemberPass", Boolean.class)) {
            // The account and password are prefilled only when remember-password was stored as
            // true. Otherwise all three fields are emptied and the box is unchecked.
            mEtAccount.setText((String) CommonUtil.getPreference("pCloudAccount", String.class));
            mEtPassword.setText((String) CommonUtil.getPreference("pCloudPassword", String.class));
            mCbRemberPass.setChecked(true);
        } else {
            mEtAccount.setText("");
            mEtPassword.setText("");
            mEtInvite.setText("");
            mCbRemberPass.setChecked(false);
        }

        // 自动登录功能
        if ((Boolean) CommonUtil.getPreference("pCloudAutoLogin", Boolean.class)) {
            // Here the auto-login box only mirrors the stored flag; nothing in this fragment
            // starts a login from it.
            mCbAutoLogin.setChecked(true);
        } else {
            mCbAutoLogin.setChecked(false);
        }
    }


    /**
     * 登录请求
     */
    private void login() {
        Map<String, String> params = new HashMap<String, String>();
        // The account field is sent under the key "plate", and both values are trimmed before
        // sending.
        params.put("plate", mEtAccount.getText().toString().trim());
        params.put("psw", mEtPassword.getText().toString().trim());
        if (!TextUtils.isEmpty("1038")) {
            params.put("appType", "1038");
        }
        // Each listener first undoes the in-flight state set by loginPerson, so the button works
        // again even if the response cannot be parsed.
        CloudRequest.sendRecordRequest(getActivity(), "login/AppSingleLogin/login.json", params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // 启用登录按钮
                        mRlLogin.setEnabled(true);
                        isCompanyCanLogin = true;
                        dismissLoginProgressBar();
                        try {
                            final JSONObject object = new JSONObject(response);
                            // Only flag "1" counts as success. Any other flag shows the server's
                            // msg as a toast and keeps the user on this page.
                            if (object.optString("flag").equals("1")) {
                                final JSONObject obj = object.optJSONObject("obj");
                                // 记忆密码: the password only with remember password (or auto-login, which reads it) checked
                                CommonUtil.setPreferences("pCloudAccount", mEtAccount.getText().toString().trim());
                                CommonUtil.setPreferences("pCloudPassword", mCbRemberPass.isChecked() || mCbAutoLogin.isChecked() ? mEtPassword.getText().toString().trim() : "");
                                // These static fields carry the session to later screens;
                                // CloudSettingFragment reads cloudVehID and cloudCph.
                                Resource.cloudVehID = obj.optInt("VehID");
                                Resource.cloudCph = mEtAccount.getText().toString().trim();
                                Resource.cloudCarType = obj.optString("CarType");

                                // The history entry uses the same keys, account, pwd and invite,
                                // that the result callback reads back.
                                final JSONObject loginJson = new JSONObject();
                                loginJson.putOpt("account", mEtAccount.getText().toString().trim());
                                loginJson.putOpt("pwd", mEtPassword.getText().toString().trim());
                                loginJson.putOpt("invite", mEtInvite.getText().toString().trim());
                                String loginJsonStr = loginJson.toString();
                                // 保存用户登陆信息
                                if(mCbRemberPass.isChecked()) {
                                    // With remember-password checked, the entry for this account
                                    // is written to the history store. Otherwise any entry for the
                                    // account is removed, so it drops out of the popup list.
                                    new QueryData(getActivity()).update("CloudPersonalUser", mEtAccount.getText().toString().trim(), loginJsonStr);
                                } else {
                                    new QueryData(getActivity()).delete("CloudPersonalUser", mEtAccount.getText().toString().trim());
                                }
                                // Records in the shared Resource the time at which the login
                                // succeeded.
                                Resource.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
                                Intent intent = new Intent(getActivity(), CloudMainActivity.class);
                                // Passes false under the same key name that the stored auto-login
                                // preference uses.
                                intent.putExtra("pCloudAutoLogin", false);
                                startActivity(intent);
                                showForwardAnim();
                                // Finishing the host activity takes the login page off the back
                                // stack.
                                getActivity().finish();
                            } else {
                                ToastUtil.showShort(object.optString("msg"));
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; the button and spinner were already
                            // reset above.
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        // The error path runs the same reset and then shows the error text as a
                        // toast.
                        isCompanyCanLogin = true;
                        mRlLogin.setEnabled(true);
                        dismissLoginProgressBar();
                        ToastUtil.showShort(error);
                    }
                });
    }

    /**
     * 显示登录进度动画
     */
    private void showLoginProgressBar() {
        // Loads the rotation from sw_rotate and applies a linear interpolator so the spinner turns
        // at constant speed.
        Animation circleAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.sw_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        circleAnimation.setInterpolator(interpolator);
        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.setAnimation(circleAnimation);
        mIvLoading.animate();
    }

    /**
     * 隐藏登录进度动画
     */
    private void dismissLoginProgressBar() {
        // Clearing the animation before hiding the view stops the rotation; both response
        // callbacks call this method.
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
    }

    /**
     * 显示PopupWindow
     */
    private void showPopupWindow(List<String> users) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.login_popu, null);
        ListView list = (ListView) contentView.findViewById(R.id.list);
        // The adapter receives the result callback, so tapping a row dismisses this popup and
        // starts a login.
        loginAdapter = new LoginAdapter(getActivity(), users, result);
        list.setAdapter(loginAdapter);
        // 设置好参数之后再show
        popupWindow = new PopupWindow(contentView,
                displayPx[0] / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is created focusable and half the screen width wide, with this drawable as its
        // background.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.prompt_bg));
        // The popup is anchored below the account row and shifted right by one fifth of the screen
        // width.
        popupWindow.showAsDropDown(username, displayPx[0] / 5, 0);
    }
}
