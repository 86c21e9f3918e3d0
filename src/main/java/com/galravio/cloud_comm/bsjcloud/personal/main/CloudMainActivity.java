/*
 * Runs the personal cloud app's main screen. A four-tab radio bar swaps fragments in one content
 * container, and the title bar carries an emergency-call button plus, when the app name contains
 * "智驾", a notice button. At startup the activity either logs in again with stored credentials,
 * retrying on request errors, or expects Resource to hold the login data already. Both paths then
 * register push under the vehicle id and fetch the group's emergency phone and the insurance and
 * maintenance reminders. Reminder replies fill one shared popup and dim the window until it is
 * dismissed. A double back press exits through a broadcast.
 */
package com.galravio.cloud_comm.bsjcloud.personal.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.WebActivity;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.personal.fragment.CloudHomePageFragment;
import com.galravio.cloud_comm.bsjcloud.personal.fragment.CloudMessageFragment;
import com.galravio.cloud_comm.bsjcloud.personal.fragment.CloudMonitorFragment;
import com.galravio.cloud_comm.bsjcloud.personal.fragment.CloudSettingFragment;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudJpushUtil;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudPushRegister;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main_cloudperson)
public class CloudMainActivity extends BaseActivity {
    /**
     * Set in initView and cleared in onDestroy; showMainProgressBar loads its animation through
     * it, so it is only usable while this activity exists.
     */
    public static FragmentActivity instance;
    /**
     * True from onResume until onPause, so it tells whether this screen is in the foreground.
     */
    public static boolean isNotice = true;
    /**
     * Screen size from getDisplayPxWithoutStateBar; index 0 sizes the popup width and index 1 its
     * height.
     */
    private int[] displayPx;
    @ViewInject(R.id.linear_cloud)
    LinearLayout linear;
    @ViewInject(R.id.main_tab_rg_cloud)
    RadioGroup mRgTab;
    Fragment homepageFragment = new CloudHomePageFragment();
    Fragment monitorFragment = new CloudMonitorFragment();
    Fragment messFragment = new CloudMessageFragment();
    Fragment settingFragment = new CloudSettingFragment();
    /**
     * Filled in initView in tab order home, monitor, message, setting; setFragmentById hides every
     * entry before showing the chosen tab.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Holds the latest emergency dialog so its own button listeners can dismiss it.
     */
    PopupWindow popupWindow;
    private FragmentManager fragmentManager;
    /**
     * Last tab accepted by the debounce; a tap rejected within 800 ms checks this id again.
     */
    int lastCheckId = 0;
    private long lastClickTime = 0;
    /**
     * Filled by requestSosNumber; until that reply arrives sosPhoneNumber is null, so the
     * emergency button shows the no-number hint.
     */
    private String currentGroup;
    private String sosPhoneNumber;
    private TextView mInsuranceTipTv, mDismissTv, mInsuranceTitleTv, mMaintainTipTv, mMaintainTitleTv;
    /**
     * A single popup holds both the insurance and the maintenance sections; it is built in
     * initPopWindow and reused by both show methods.
     */
    private PopupWindow mInsuranceTipPop;
    /**
     * Read from the "pCloudAutoLogin" intent extra in onCreate.
     */
    private boolean isAuto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields such as mRgTab and linear, which initView and the popups
        // use right after.
        x.view().inject(this);
        // 是否显示公告按钮
        if (getString(R.string.app_name).contains("智驾")) {
            super.init(false, getString(R.string.app_name), null, onNoteClickListener);
        } else {
            super.init(false, getString(R.string.app_name), null, null);
        }
        // initView must run before setDefaultFragment, which uses the fragmentManager it assigns,
        // and initPopWindow must run before any reminder reply, whose handlers write into the
        // popup's text views.
        initView();
        initPopWindow();  //初始化保险提醒popupwindow
        setDefaultFragment();
        isAuto = getIntent().getBooleanExtra("pCloudAutoLogin", false);
        // With auto login, push registration and the two requests wait for a successful login
        // reply so they use the vehicle id it stores.
        if (isAuto) {
            autoLogin();
        } else {
            getRegisterJpush();
            requestSosNumber();
            requestInsuranceTip();
        }
        setSosDrawable();
    }

    private void initView() {
        instance = this;
        // 添加fragment到列表
        fragmentList.add(homepageFragment);
        fragmentList.add(monitorFragment);
        fragmentList.add(messFragment);
        fragmentList.add(settingFragment);
        // 初始化fragment管理器
        fragmentManager = getSupportFragmentManager();
        // 设置监听事件
        mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // lastClickTime starts at 0, so the first tap is always accepted. Example: a tap
                // 500 ms after an accepted one is rejected, while a tap 900 ms after it switches
                // the tab.
                if (System.currentTimeMillis() - lastClickTime > 800) {// 防止频繁点击
                    lastCheckId = checkedId;
                    lastClickTime = System.currentTimeMillis();
                    setFragmentById(checkedId);
                } else {
                    // Checking lastCheckId fires this listener again; that call is also rejected,
                    // and checking the already checked id changes nothing, so the switch back
                    // settles.
                    mRgTab.check(lastCheckId);
                }
            }
        });
    }

    /**
     * 初始化保险提醒popupwindow
     */
    private void initPopWindow() {
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(this);
        @SuppressLint("InflateParams") View insuranceView = LinearLayout.inflate(this, R.layout.dialog_show_insurance_image, null);
        insuranceView.measure(0, 0);
        // Example: a 1080 × 1920 usable screen gives a 712 × 1152 popup, since the int casts drop
        // the fraction of 712.8.
        mInsuranceTipPop = new PopupWindow(insuranceView, (int) (displayPx[0] * 0.66), (int) (displayPx[1] * 0.6));
        // 不获取焦点
        mInsuranceTipPop.setFocusable(false);
        mInsuranceTipPop.setContentView(insuranceView);
        mInsuranceTipTv = insuranceView.findViewById(R.id.insuranceTipTv);
        mMaintainTipTv = insuranceView.findViewById(R.id.maintainTipTv);
        mInsuranceTitleTv = insuranceView.findViewById(R.id.insuranceTitleTv);
        mMaintainTitleTv = insuranceView.findViewById(R.id.maintainTitleTv);
        mDismissTv = insuranceView.findViewById(R.id.dismissTv);
        mDismissTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInsuranceTipPop.dismiss();
                // Restores the full opacity that was lowered to 0.5 when a reminder was shown.
                backgroundAlpha(1f);//设置窗口不透明
            }
        });
    }

    /**
     * Registers push under the alias from CloudJpushUtil.getAlias with "1", tagged "vehicleId"
     * with Resource.cloudVehID, so cloudVehID must be set first. Registration is skipped only when
     * firstPushSetting is true and isPushState is false.
     */
    public void getRegisterJpush() {
        // 判断极光推送是否打开
        if ((boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class)) {
            if ((boolean) CommonUtil.getPreference("isPushState", Boolean.class)) {
                String mAlias = CloudJpushUtil.getAlias(CloudMainActivity.this, "1");
                CloudPushRegister.getRegister(CloudMainActivity.this, mAlias, "vehicleId", String.valueOf(Resource.cloudVehID));
            }
        } else {// 没有进入过推送设置,默认打开
            String mAlias = CloudJpushUtil.getAlias(CloudMainActivity.this, "1");
            CloudPushRegister.getRegister(CloudMainActivity.this, mAlias, "vehicleId", String.valueOf(Resource.cloudVehID));
        }
    }

    /**
     * 显示进度条
     */
    public static void showMainProgressBar() {
        // Needs instance to be non-null; the linear interpolator keeps the sw_rotate spin at a
        // constant speed.
        Animation showAnim = AnimationUtils.loadAnimation(CloudMainActivity.instance, R.anim.sw_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        showAnim.setInterpolator(lin);
        mIvProgress.setVisibility(View.VISIBLE);
        mIvProgress.setAnimation(showAnim);
        mIvProgress.animate();
    }

    /**
     * 取消显示进度条
     */
    public static void disMissMainProgressBar() {
        mIvProgress.clearAnimation();
        mIvProgress.setVisibility(View.GONE);
    }

    /**
     * 公告按钮点击事件
     */
    private View.OnClickListener onNoteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Disabling the notice button blocks repeat requests while one is pending; both reply
            // handlers enable it again.
            mIvNote.setEnabled(false);
            // 显示进度条
            showProgressBar();
            // 初始化参数
            Map<String, String> map = new HashMap<String, String>();
            map.put("sessionId", Resource.sessionId);
            map.put("loginToken", Resource.loginToken);

            // Sends the session id and login token; on success the notice text is shown in a
            // one-button dialog anchored at the tab bar.
            CloudRequest.sendRecordRequest(CloudMainActivity.this, "app/AppSingle/GetGroupNote.json", map, new TrackingRequest.SuccessResponseListener() {
                @Override
                public void onResponse(String result) {
                    mIvNote.setEnabled(true);
                    // 隐藏进度条
                    disMissMainProgressBar();
                    String noteText = "暂无公告";
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject objJsonObject = jsonObject.optJSONObject("obj");
                        // Falls back to "暂无公告" when "obj" is absent or "notice" is missing or
                        // empty.
                        if (objJsonObject != null && objJsonObject.has("notice") && !TextUtils.isEmpty(objJsonObject.optString("notice"))) {
                            noteText = objJsonObject.optString("notice");
                        }
                    } catch (JSONException e) {
                        // On malformed JSON the default "暂无公告" text is still shown in the dialog
                        // below.
                        e.printStackTrace();
                    }
                    CommonUtil.showDialogWithCustomSure(CloudMainActivity.this, "公告信息", noteText, "我知道了", null, false)
                            .showAtLocation(mRgTab, Gravity.CENTER, 0, 0);
                }
            }, new TrackingRequest.ErrorResponseListener() {

                @Override
                public void onErrorResponse(String result) {
                    mIvNote.setEnabled(true);
                    // 隐藏进度条
                    disMissMainProgressBar();
                    ToastUtil.showShort(result);
                }
            });
        }
    };

    /**
     * 设置应急标志图片
     */
    private void setSosDrawable() {
        Drawable drawable = getResources().getDrawable(R.mipmap.cloud_personal_sos);
        // setCompoundDrawables draws with the bounds set here, so the icon appears at half its
        // minimum size; for example, 64 × 64 becomes 32 × 32.
        drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);//设置图片大小
        mTvRight.setCompoundDrawables(drawable, null, null, null);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拨叫车组应急电话
                if (!TextUtils.isEmpty(sosPhoneNumber)) {
                    popupWindow = CommonUtil.showDialogWithCustomSure(CloudMainActivity.this,
                            "联系车组：" + currentGroup,
                            "联系电话：" + sosPhoneNumber, "拨打", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 判断SIM卡状态
                                    if (new CommonUtil().getSimState(CloudMainActivity.this).equals("SIM_OK")) {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                                .parse("tel:" + sosPhoneNumber));
                                        startActivity(intent);
                                    } else {
                                        ToastUtil.showShort("手机未检测到SIM卡");
                                    }
                                    popupWindow.dismiss();
                                }
                            }, true);
                    popupWindow.showAtLocation(linear, Gravity.CENTER, 0, 0);
                } else {
                    popupWindow = CommonUtil.showDialogPopupWindow(CloudMainActivity.this, "温馨提示",
                            "当前车辆暂无车组人员应急电话\r\n请到客户端车组资料添加信息",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                    popupWindow.showAtLocation(linear, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    /**
     * 初始使用定义一个fragment
     */
    private void setDefaultFragment() {
        // Puts homepageFragment into R.id.content, so the home tab shows this same page again.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, homepageFragment);
        // 提交事务
        transaction.commitAllowingStateLoss();
    }

    /**
     * 切换四个Fragment
     */
    public void setFragmentById(int checkedId) {
        // Hides every fragment in fragmentList that is not already hidden, then shows the chosen
        // one.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 每次选中后,隐藏其他Fragment
        for (int i = 0; i < fragmentList.size(); i++) {
            if (!fragmentList.get(i).isHidden()) {
                transaction.hide(fragmentList.get(i));
            }
        }
        // 根据id进行切换
        switch (checkedId) {
            case R.id.tab_homepage_bt_cloud:
                // Each tab fragment is added to R.id.content on its first selection and afterwards
                // only hidden or shown, so it keeps its state between tab switches.
                if (!homepageFragment.isAdded()) {
                    transaction.add(R.id.content, homepageFragment).show(homepageFragment);
                } else {
                    transaction.show(homepageFragment);
                }
                // The other tabs call init with their own titles, so returning home re-applies the
                // app title, the notice-button rule and the emergency icon.
                if (getString(R.string.app_name).contains("智驾")) {
                    super.init(false, getString(R.string.app_name), null, onNoteClickListener);
                } else {
                    super.init(false, getString(R.string.app_name), null, null);
                }
                setSosDrawable();
                break;

            case R.id.tab_monitor_bt_cloud:
                transaction.show(fragmentList.get(1));
                if (!monitorFragment.isAdded()) {
                    transaction.add(R.id.content, monitorFragment).show(monitorFragment);
                } else {
                    transaction.show(monitorFragment);
                }
                super.init(false, "监控中心", null, null);
                break;

            case R.id.tab_message_bt_cloud:
                if (!messFragment.isAdded()) {
                    transaction.add(R.id.content, messFragment).show(messFragment);
                } else {
                    transaction.show(messFragment);
                }
                super.init(false, "消息", null, null);
                break;

            case R.id.tab_setting_bt_cloud:
                if (!settingFragment.isAdded()) {
                    transaction.add(R.id.content, settingFragment).show(settingFragment);
                } else {
                    transaction.show(settingFragment);
                }
                super.init(false, "账户", null, null);
                break;
            default:
                break;
        }
        // 提交事务
        transaction.commit();
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // 初始化参数
        Map<String, String> map = new HashMap<>();
        // The credentials come from the stored "pCloudAccount" and "pCloudPassword" preferences.
        map.put("plate", (String) CommonUtil.getPreference("pCloudAccount", String.class));
        map.put("psw", (String) CommonUtil.getPreference("pCloudPassword", String.class));
        if (!TextUtils.isEmpty("1038")) {
            map.put("appType", "1038");
        }
        map.put("sessionId", Resource.sessionId);
        map.put("loginToken", Resource.loginToken);
        CloudRequest.sendRecordRequest(CloudMainActivity.this, "login/AppSingleLogin/login.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String flag = jsonObject.optString("flag");
                    // On flag "1", the vehicle id, the plate (the stored account) and the car type
                    // are put into Resource before push registration, which reads cloudVehID.
                    if (flag.equals("1")) {
                        JSONObject objJsonObject = jsonObject.optJSONObject("obj");
                        Resource.cloudVehID = objJsonObject.optInt("VehID");
                        Resource.cloudCph = (String) CommonUtil.getPreference("pCloudAccount", String.class);
                        Resource.cloudCarType = objJsonObject.optString("CarType");
                        // 注册推送
                        getRegisterJpush();
                    } else {
                        ToastUtil.showShort(jsonObject.optString("msg"));
                        startActivity(new Intent(CloudMainActivity.this, CloudLoginActivity.class));
                        showBackwardAnim();
                        finish();
                        // Returning skips the emergency-phone and reminder requests, because this
                        // activity is finishing and the login screen takes over.
                        return;
                    }
                    // 获取车组应急电话
                    requestSosNumber();
                    requestInsuranceTip();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String result) {
                // times counts failures across retries and is not reset in this class. Failures 1
                // to 5 retry at once; the sixth shows the error and opens the login screen.
                times++;
                if (times > 5) {
                    ToastUtil.showShort(result);
                    startActivity(new Intent(CloudMainActivity.this, CloudLoginActivity.class));
                    showBackwardAnim();
                    finish();
                } else {
                    autoLogin();
                }
            }
        });
    }

    /**
     * Fetches the group name and emergency phone used by the emergency button. A flag other than 1
     * shows the server message and leaves both values unchanged, and request errors are only
     * logged.
     */
    private void requestSosNumber() {
        // 初始化参数
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionId", Resource.sessionId);
        map.put("loginToken", Resource.loginToken);

        CloudRequest.sendRecordRequest(CloudMainActivity.this, "app/AppSingle/GetGroupInfo.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("flag") == 1) {
                        JSONObject objJsonObject = jsonObject.optJSONObject("obj");
                        currentGroup = objJsonObject.optString("groupName");
                        sosPhoneNumber = objJsonObject.optString("phone");
                    } else {
                        ToastUtil.showShort(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {

            @Override
            public void onErrorResponse(String result) {
                LogUtil.e(result);
            }
        });
    }

    /**
     * Failure count for autoLogin retries.
     */
    private int times = 0;
    /**
     * Time of the last back press that showed the exit hint; it is 0 until the first press.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: with exitTime 0 the first press always shows the hint and records the time. A
        // second press 1500 ms later exits, while one 2500 ms later only shows the hint again.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    ToastUtil.showShort("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    // Exiting opens WebActivity, broadcasts "action.exit" and finishes this
                    // activity.
                    Intent intent = new Intent();
                    intent.setClass(CloudMainActivity.this, WebActivity.class);
                    startActivity(intent);
                    Intent exitIntent = new Intent();
                    exitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    exitIntent.setAction("action.exit");
                    sendBroadcast(exitIntent);
                    finish();
                }
                // Both branches consume the press, so the back key never closes this activity
                // through the default handling.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics library's onResume and onPause calls are paired across these two
        // callbacks.
        MobclickAgent.onResume(this);
        isNotice = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isNotice = false;
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static reference does not outlive this activity.
        instance = null;
        super.onDestroy();
    }

    /**
     * Sends an empty parameter map. With flag 1 and a non-empty "obj", each reminder is checked
     * only when both of its fields are present, and both may fill the same popup in turn.
     */
    private void requestInsuranceTip() {
        // 初始化参数
        Map<String, String> map = new HashMap<>();
        CloudRequest.sendRecordRequest(this, "app/AppSingle/GetInsuranceAndMaintainWarn.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject resultJsonObj = new JSONObject(result);
                    int flag = resultJsonObj.optInt("flag");
                    switch (flag) {
                        case 1:
                            JSONObject objectJsonObj = resultJsonObj.optJSONObject("obj");
                            if (objectJsonObj.length() > 0) {
                                if (objectJsonObj.has("insuranceDay") && objectJsonObj.has("remindSetting")) {
                                    showInsurancePopWindow(objectJsonObj.optInt("insuranceDay"), objectJsonObj.optInt("remindSetting"));
                                }
                                if (objectJsonObj.has("maintainDay") && objectJsonObj.has("maintainMileage")) {
                                    showMaintainPopWindow(objectJsonObj.optInt("maintainDay"), objectJsonObj.optInt("maintainMileage"));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {

            @Override
            public void onErrorResponse(String result) {
                LogUtil.e(result);
            }
        });
    }

    private void showInsurancePopWindow(int insuranceDay, int remindSetting) {
        // Example: insuranceDay 20 and remindSetting 10 give 10, which lies inside −30…15, so the
        // popup says 20 days remain; an insuranceDay of 0 or less gives the expired text instead.
        int judgement = insuranceDay - remindSetting;
        // 判断天数
        if (judgement >= -30 && judgement <= 15) {
            mInsuranceTitleTv.setVisibility(View.VISIBLE);
            mInsuranceTipTv.setVisibility(View.VISIBLE);
            if (insuranceDay > 0) {
                mInsuranceTipTv.setText("您的爱车保险还有" + insuranceDay + "天过期,欢迎您来我司进行续保。");
            } else {
                mInsuranceTipTv.setText("您的爱车保险已过期,欢迎您来我司进行续保。");
            }
            // showAtLocation cannot be called on a popup that is already showing, so dismissing
            // first lets the second reminder show the same popup again with its section filled in.
            if (mInsuranceTipPop.isShowing()) {
                mInsuranceTipPop.dismiss();
            }
            mInsuranceTipPop.showAtLocation(linear, Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);//设置窗口透明度
        }
    }

    private void showMaintainPopWindow(int maintainDay, int maintainMileage) {
        // && binds tighter than ||, so the popup shows when the days lie within −30…15 or the
        // mileage lies within −300…300. For example, 5 days and 500 km shows it with the "about to
        // reach" text; only when both values are ≤ 0 does the "reached" text appear.
        if (maintainDay >= -30 && maintainDay <= 15 || maintainMileage >= -300 && maintainMileage <= 300) {
            mMaintainTitleTv.setVisibility(View.VISIBLE);
            mMaintainTipTv.setVisibility(View.VISIBLE);
            if (maintainDay <= 0 && maintainMileage <= 0) {
                mMaintainTipTv.setText("您的爱车已达到保养里程标准(或保养时间标准),欢迎您来我司进行保养。");
            } else {
                mMaintainTipTv.setText("您的爱车即将达到保养里程标准(或保养时间标准),欢迎您来我司进行保养。");
            }
            if (mInsuranceTipPop.isShowing()) {
                mInsuranceTipPop.dismiss();
            }
            mInsuranceTipPop.showAtLocation(linear, Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);//设置窗口透明度
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Setting the window's own alpha fades all of its content; the popup's dismiss handler
        // sets it back to 1.
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
}
