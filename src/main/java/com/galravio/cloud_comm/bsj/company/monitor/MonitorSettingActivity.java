/*
 * Shows and edits a vehicle's wake-up report-back settings: four daily clock slots, a weekly
 * schedule, and a repeat interval. On creation, init groups the injected widgets into arrays and
 * calls requestSetting, which fetches the current settings through the "WakeUp" request and parses
 * its AwakenTime string. That string has the form "*R:hhmm,hhmm*W:switch,days,hhmm". Tapping a
 * time label opens a picker dialog; the pickers write the static hour and minute, which the
 * confirm handler then formats into the label. The send button validates the form, rebuilds the
 * same string format and posts it with BackInterval. The button stays disabled while either
 * request is in flight.
 */
package com.galravio.cloud_comm.bsj.company.monitor;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.main.CompanyMonitorActivity;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsj.widget.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_monitor_setting)
public class MonitorSettingActivity extends BaseActivity {

    /**
     * Root layout handed to the immersive status bar helper in onCreate.
     */
    @ViewInject(R.id.activity_monitor_setting_both_ll)
    LinearLayout mLlBoth;
    @ViewInject(R.id.activity_monitor_setting_send_A5_setting_btn)
    Button mBtSendA5;

    @ViewInject(R.id.activity_monitor_setting_A5_setting_ll)
    LinearLayout mLlA5;

    @ViewInject(R.id.activity_monitor_setting_clock_first_cb)
    CheckBox mCbFirstGroup;
    @ViewInject(R.id.activity_monitor_setting_clock_second_cb)
    CheckBox mCbSecondGroup;
    @ViewInject(R.id.activity_monitor_setting_clock_third_cb)
    CheckBox mCbThirdGroup;
    @ViewInject(R.id.activity_monitor_setting_clock_fourth_cb)
    CheckBox mCbFourthGroup;

    @ViewInject(R.id.activity_monitor_setting_clock_close_rb)
    RadioButton mRbClose;
    @ViewInject(R.id.activity_monitor_setting_clock_open_rb)
    RadioButton mRbOpen;

    @ViewInject(R.id.activity_monitor_setting_timer_et)
    EditText mEtTimerTime;

    @ViewInject(R.id.activity_monitor_setting_timer_cb)
    CheckBox mCbTimer;

    @ViewInject(R.id.activity_monitor_setting_first_click_tv)
    TextView mTvFirstGroup;
    @ViewInject(R.id.activity_monitor_setting_second_click_tv)
    TextView mTvSecondGroup;
    @ViewInject(R.id.activity_monitor_setting_third_click_tv)
    TextView mTvThirdGroup;
    @ViewInject(R.id.activity_monitor_setting_fourth_click_tv)
    TextView mTvFourthGroup;

    @ViewInject(R.id.activity_monitor_setting_week_close_rb)
    RadioButton mRbWeekClose;
    @ViewInject(R.id.activity_monitor_setting_week_open_rb)
    RadioButton mRbWeekOpen;

    @ViewInject(R.id.activity_monitor_setting_monday_cb)
    CheckBox mCbMonday;
    @ViewInject(R.id.activity_monitor_setting_tuesday_cb)
    CheckBox mCbTuesday;
    @ViewInject(R.id.activity_monitor_setting_wednesday_cb)
    CheckBox mCbWednesday;
    @ViewInject(R.id.activity_monitor_setting_thursday_cb)
    CheckBox mCbThursday;
    @ViewInject(R.id.activity_monitor_setting_friday_cb)
    CheckBox mCbFriday;
    @ViewInject(R.id.activity_monitor_setting_saturday_cb)
    CheckBox mCbSaturday;
    @ViewInject(R.id.activity_monitor_setting_sunday_cb)
    CheckBox mCbSunday;

    @ViewInject(R.id.activity_monitor_setting_week_time_click_tv)
    TextView mTvWeekTime;

    /**
     * Index i of mCbClock pairs with label mTvClock[i]. mCbWeek runs Monday at index 0 to Sunday
     * at index 6, so the day digit in the protocol is index plus one.
     */
    private CheckBox[] mCbClock = null;
    private TextView[] mTvClock = null;
    private CheckBox[] mCbWeek = null;

    /**
     * Static, so the picker selection is shared with the confirm listener built in clockTimeClick
     * and outlives the activity instance; clockTimeClick resets both to 12:30 before each dialog.
     */
    private static int hour = 12;
    private static int minute = 30;

    /**
     * Holds the currently open time dialog so the confirm listener can close it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(true, "A5回传设置", null, null);
        // The status bar helper is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
        }
        init();
    }

    private void init() {
        //默认选中闹钟关闭
        mRbClose.setChecked(true);
        //默认选中星期闹钟关闭
        mRbWeekClose.setChecked(true);

        // Built here rather than at field declaration because the injected views are only assigned
        // after the content view is set.
        mCbClock = new CheckBox[]{mCbFirstGroup, mCbSecondGroup, mCbThirdGroup, mCbFourthGroup};
        mTvClock = new TextView[]{mTvFirstGroup, mTvSecondGroup, mTvThirdGroup, mTvFourthGroup};
        mCbWeek = new CheckBox[]{mCbMonday, mCbTuesday, mCbWednesday, mCbThursday, mCbFriday, mCbSaturday, mCbSunday};

        requestSetting();
    }

    //接口获取数据
    private void requestSetting() {
        showProgressBar();
        // Keeps sending off until the current settings have loaded or the request has failed, so a
        // send cannot race the initial fill.
        mBtSendA5.setEnabled(false);
        // Credential fallbacks: uid uses EVToken, else EVUid, else VehID; vehid uses the monitor
        // screen's CarID when non-empty, else VehID. The same chain is repeated in clickSendA5Btn.
        String vehid = String.valueOf(Resource.VehID);
        String uid = !TextUtils.isEmpty(Resource.EVUid) ? Resource.EVUid : vehid;
        String token = Resource.Token;
        String evToken = !TextUtils.isEmpty(Resource.EVToken) ? Resource.EVToken : uid;
        String vehID = String.valueOf(Resource.VehID);
        String EVBVehId = !TextUtils.isEmpty(CompanyMonitorActivity.CarID) ? CompanyMonitorActivity.CarID : vehID;
        Map<String, String> map = new HashMap<>();
        map.put("uid", evToken);
        map.put("token", token);
        map.put("vehid", EVBVehId);
        TrackingRequest.sendRequest(this, "WakeUp", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                mBtSendA5.setEnabled(true);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing key makes get throw JSONException, which is caught below and only
                    // logged, so fields filled before the failure keep their new values.
                    String timeBackInterval = (String) obj.get("TimeBackInterval");
                    // "0" means the interval timer is off; the value is still copied into the edit
                    // box.
                    if (timeBackInterval.equals("0")) {
                        mCbTimer.setChecked(false);
                    } else {
                        mCbTimer.setChecked(true);
                    }
                    mEtTimerTime.setText(timeBackInterval);
                    Editable edt = mEtTimerTime.getText();
                    // Moves the cursor to the end of the inserted interval text.
                    Selection.setSelection(edt, edt.length());

                    String time = (String) obj.get("AwakenTime");
                    // Skips parsing when there is no value or when it is exactly "*R", meaning no
                    // clocks and no week part. Example: "*R:0800,1200*W:1,135,0930" becomes
                    // ["R:0800,1200","W:1,135,0930"] after dropping the first '*' and splitting on
                    // '*'.
                    if (!TextUtils.isEmpty(time) && !time.equals("*R")) {
                        String[] times = time.substring(1).split("\\*");
                        //只有星期，无闹钟
                        if (time.contains("*W") && !time.contains("*R")) {
                            // Week-only value, e.g. "*W:1,27,0700": times[0] is "W:1,27,0700", and
                            // dropping "W:" leaves "1,27,0700", so Tuesday and Sunday are checked
                            // and the label shows 07:00.
                            String week = times[0].substring(2);
                            String[] weekFields = week.split("\\,");
                            // Week part layout is switch,days,time: weekFields[0] is "1" for on,
                            // weekFields[1] the day digits, weekFields[2] the HHmm time.
                            if (weekFields[0].equals("1")) {
                                mRbWeekOpen.setChecked(true);
                            } else {
                                mRbWeekClose.setChecked(true);
                            }

                            char[] chars = weekFields[1].toCharArray();
                            for (int i = 0; i < chars.length; i++) {
                                // Each day digit '1' to '7' selects mCbWeek[digit - 1]; for
                                // example "135" checks Monday, Wednesday and Friday.
                                mCbWeek[Integer.valueOf(String.valueOf(chars[i])) - 1].setChecked(true);
                            }
                            if (chars.length > 0) {
                                // Inserts a colon after the hour digits: "0930" becomes "09:30".
                                mTvWeekTime.setText(new StringBuilder(weekFields[2]).insert(2, ":"));
                            }
                            return;
                        }

                        // Drops the "R:" prefix, e.g. "R:0800,1200" becomes "0800,1200".
                        String clocks = times[0].substring(2);
                        String[] clockTimes = clocks.split("\\,");
                        if (clockTimes.length == 0) {
                            mRbClose.setChecked(true);
                        } else {
                            mRbOpen.setChecked(true);
                            // Slots are filled in order from the first: two times check and label
                            // only the first two slots, e.g. "08:00" and "12:00".
                            for (int i = 0; i < clockTimes.length; i++) {
                                mCbClock[i].setChecked(true);
                                mTvClock[i].setText(new StringBuilder(clockTimes[i]).insert(2, ":"));
                            }
                        }

                        // No '*W' section follows the clocks, so the week controls keep their
                        // defaults.
                        if (times.length == 1) {
                            return;
                        }

                        // Second section, parsed the same way as the week-only case.
                        String week = times[1].substring(2);
                        String[] weekFields = week.split("\\,");
                        if (weekFields[0].equals("1")) {
                            mRbWeekOpen.setChecked(true);
                        } else {
                            mRbWeekClose.setChecked(true);
                        }

                        char[] chars = weekFields[1].toCharArray();
                        for (int i = 0; i < chars.length; i++) {
                            mCbWeek[Integer.valueOf(String.valueOf(chars[i])) - 1].setChecked(true);
                        }
                        if (chars.length > 0) {
                            mTvWeekTime.setText(new StringBuilder(weekFields[2]).insert(2, ":"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(error);
                disMissProgressBar();
                mBtSendA5.setEnabled(true);
            }
        });
    }

    //点击闹钟设置时间
    @Event({R.id.activity_monitor_setting_first_click_tv, R.id.activity_monitor_setting_second_click_tv,
            R.id.activity_monitor_setting_third_click_tv, R.id.activity_monitor_setting_fourth_click_tv,
            R.id.activity_monitor_setting_week_time_click_tv})
    private void clockTimeClick(View view) {
        // Resets to 12:30 so that confirming without scrolling either picker yields 12:30 rather
        // than the previous dialog's choice.
        hour = 12;
        minute = 30;
        // showDialog shows the dialog before returning, so the field is already assigned by the
        // time the confirm button can be tapped.
        dialog = showDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // view is the tapped label, so one handler serves all five labels. Hours are
                // written unpadded and minutes padded, e.g. 8 and 5 give "8:05".
                switch (view.getId()) {
                    case R.id.activity_monitor_setting_first_click_tv:
                        mTvFirstGroup.setText(String.format(hour + ":%s", minute <= 9 ? "0" + minute : minute + ""));
                        break;
                    case R.id.activity_monitor_setting_second_click_tv:
                        mTvSecondGroup.setText(String.format(hour + ":%s", minute <= 9 ? "0" + minute : minute + ""));
                        break;
                    case R.id.activity_monitor_setting_third_click_tv:
                        mTvThirdGroup.setText(String.format(hour + ":%s", minute <= 9 ? "0" + minute : minute + ""));
                        break;
                    case R.id.activity_monitor_setting_fourth_click_tv:
                        mTvFourthGroup.setText(String.format(hour + ":%s", minute <= 9 ? "0" + minute : minute + ""));
                        break;
                    case R.id.activity_monitor_setting_week_time_click_tv:
                        mTvWeekTime.setText(String.format(hour + ":%s", minute <= 9 ? "0" + minute : minute + ""));
                        break;
                }
                dialog.cancel();
            }
        });
    }

    //点击发送A5指令
    @Event(R.id.activity_monitor_setting_send_A5_setting_btn)
    private void sendA5(View view) {
        clickSendA5Btn();
    }

    //发送A5指令
    private void clickSendA5Btn() {
        // Stays "0" unless the interval checkbox is ticked.
        String timerTime = "0";
        int clockCheckCount = 0;
        for (int i = 0; i < mCbClock.length; i++) {
            if (mCbClock[i].isChecked()) {
                clockCheckCount++;
            }
        }
        // Starts at 1 and adds index+1 for each checked day. Every added term is at least 1, so it
        // remains 1 only when no day is checked; Monday plus Wednesday gives 1+1+3=5. It is used
        // only for that emptiness test.
        Integer weekSwitch = 1;
        for (int i = 0; i < mCbWeek.length; i++) {
            if (mCbWeek[i].isChecked()) {
                weekSwitch += i + 1;
            }
        }
        // Checks run in this order, and the button is disabled only after all three pass, so a
        // failed check leaves it usable.
        if (clockCheckCount == 0 && mRbOpen.isChecked()) {
            ToastUtil.showShort("请设置闹钟");
            return;
        }

        if (mCbTimer.isChecked() && (TextUtils.isEmpty(mEtTimerTime.getText().toString()) || mEtTimerTime.getText().toString().equals("0"))) {
            ToastUtil.showShort("请设置定时时间");
            return;
        }

        if (weekSwitch == 1 && mRbWeekOpen.isChecked()) {
            ToastUtil.showShort("请选择星期");
            return;
        }

        mBtSendA5.setEnabled(false);

        // Every checked slot is written regardless of the open/close radio. Labels like "8:05"
        // lose the colon and are zero-padded to four digits, so "8:05" and "14:30" give
        // "*R:0805,1430,".
        StringBuilder clockTime = new StringBuilder("*R:");
        for (int i = 0; i < mCbClock.length; i++) {
            if (mCbClock[i].isChecked()) {
                String clockText = mTvClock[i].getText().toString();
                String hhmm = clockText.replace(":", "");
                if (hhmm.length() == 3) {
                    hhmm = "0" + hhmm;
                }
                clockTime.append(hhmm).append(",");
            }
        }

        // Drops the trailing comma: "*R:0805,1430," becomes "*R:0805,1430". With no slot checked,
        // "*R:" becomes "*R", the value requestSetting treats as empty.
        String a5Time = clockTime.toString().substring(0, clockTime.toString().length() - 1);
        // Clocks closed and week open: the clock part is discarded. Monday and Friday at "7:00"
        // give "*W:1,15,0700". The switch digit is always written as 1.
        if (mRbClose.isChecked() && mRbWeekOpen.isChecked()) {
            StringBuilder week = new StringBuilder("*W:1,");
            for (int i = 0; i < mCbWeek.length; i++) {
                if (mCbWeek[i].isChecked()) {
                    week.append(String.valueOf(i + 1));
                }
            }

            String weekTimeText = mTvWeekTime.getText().toString();
            String weekTime = weekTimeText.replace(":", "");
            if (weekTime.length() == 3) {
                weekTime = "0" + weekTime;
            }

            a5Time = week.toString() + "," + weekTime;
        } else if (mRbOpen.isChecked() && mRbWeekOpen.isChecked()) {
            StringBuilder week = new StringBuilder("*W:1,");
            for (int i = 0; i < mCbWeek.length; i++) {
                if (mCbWeek[i].isChecked()) {
                    week.append(String.valueOf(i + 1));
                }
            }
            String weekTimeText = mTvWeekTime.getText().toString();
            String weekTime = weekTimeText.replace(":", "");
            if (weekTime.length() == 3) {
                weekTime = "0" + weekTime;
            }
            a5Time += week.toString() + "," + weekTime;
        } else if (mRbClose.isChecked() && mRbWeekClose.isChecked()) {
            // Both closed sends an empty AwakenTime; clocks open with week closed sends the clock
            // string alone.
            a5Time = "";
        }

        String vehid = String.valueOf(Resource.VehID);
        String uid = !TextUtils.isEmpty(Resource.EVUid) ? Resource.EVUid : vehid;
        String token = Resource.Token;
        String evToken = !TextUtils.isEmpty(Resource.EVToken) ? Resource.EVToken : uid;
        String vehID = String.valueOf(Resource.VehID);
        String EVBVehId = !TextUtils.isEmpty(CompanyMonitorActivity.CarID) ? CompanyMonitorActivity.CarID : vehID;
        Map<String, String> map = new HashMap<>();
        map.put("uid", evToken);
        map.put("token", token);
        map.put("vehid", EVBVehId);
        map.put("AwakenTime", a5Time);
        if (mCbTimer.isChecked()) {
            timerTime = mEtTimerTime.getText().toString();
        }
        // BackInterval carries the edit box text only when the timer is ticked, otherwise "0".
        map.put("BackInterval", timerTime);
        showProgressBar();
        TrackingRequest.sendRequest(this, "WakeUp", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // Only the literal body "true" produces the success toast; any other body just
                // re-enables the button.
                if (response.equals("true")) {
                    ToastUtil.showShort("发送A5回传指令成功");
                }
                mBtSendA5.setEnabled(true);
                disMissProgressBar();
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(error);
                mBtSendA5.setEnabled(true);
                disMissProgressBar();
            }
        });
    }

    //点击设置闹钟时间
    private Dialog showDialog(final View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the dialog supplies its own window as container.
        View convertView = inflater.inflate(R.layout.dialog_monitor_setting_time_picker, null);// 得到加载view
        final Dialog dialog = new Dialog(this, R.style.dialog);// 创建自定义样式dialog
        dialog.setContentView(convertView);
        //设置dialog的宽度
        Window window = dialog.getWindow();
        // Widgets are looked up through the dialog, since they live in its content view, not the
        // activity's.
        PickerView hourPv = (PickerView) dialog.findViewById(R.id.activity_monitor_setting_select_hour_pv);
        PickerView minutePv = (PickerView) dialog.findViewById(R.id.activity_monitor_setting_select_minute_pv);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.activity_monitor_setting_select_time_cancel_tv);
        TextView sureTv = (TextView) dialog.findViewById(R.id.activity_monitor_setting_select_time_sure_tv);

        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();
        // The hour list runs from "00" to "23", which is 24 entries.
        for (int i = 0; i < 24; i++) {
            hours.add((i < 10 ? "0" : "") + i);
        }

        // Minutes "00" to "59", zero-padded like the hours.
        for (int i = 0; i < 60; i++) {
            minutes.add((i < 10 ? "0" : "") + i);
        }
        hourPv.setData(hours);
        hourPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Integer.valueOf drops the padding, so "07" becomes 7; this is why clockTimeClick
                // re-pads minutes.
                hour = Integer.valueOf(text);
            }
        });

        minutePv.setData(minutes);
        minutePv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = Integer.valueOf(text);
            }
        });

        // With back and outside touches disabled, only the confirm or cancel text closes the
        // dialog.
        dialog.setCancelable(false);//点击其他地方不消失
        //添加点击事件
        sureTv.setOnClickListener(listener);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Width is 90% of the stored screen width, e.g. 1080 px gives 972 px; height wraps the
        // content.
        int slidWidth = Resource.ScreenWidth;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = (int) (slidWidth * 0.9);
        // Attributes are set before show so the dialog opens at its final size.
        window.setAttributes(layoutParams);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onPause() {
        // Hides the keyboard from the interval box before the activity leaves the foreground.
        hintKbTwo();
        super.onPause();
    }

    /**
     * 强制隐藏输入法键盘
     */
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs only when the input method is active and a focused view with a window token exists.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                // First hides the keyboard from the focused view's window, only if it was opened
                // implicitly, then hides it from the interval box's window with no flag condition.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                imm.hideSoftInputFromWindow(mEtTimerTime.getWindowToken(), 0);
            }
        }
    }
}
