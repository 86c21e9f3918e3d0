/*
 * Android screen for reading and editing a vehicle's wake-up schedule and timed report interval on
 * a server. onCreate builds the view arrays and calls requestSetting, which fetches the current
 * settings and parses the AwakenTime string into up to four daily clock times and one weekly
 * schedule. clickSendA5Btn checks the form, rebuilds that string from the same widgets, pads the
 * interval and posts both back. Every time row opens the picker dialog from showDialog; the static
 * hour and minute fields carry the picked value from the picker listeners to the row's OK handler.
 */
package com.galravio.cloud_comm.bsjcloud.company.monitor;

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
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsj.widget.PickerView;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_monitor_cloudsetting)
public class CloudA5SettingActivity extends BaseActivity {

    @ViewInject(R.id.activity_cloudmonitor_setting_send_A5_setting_btn)
    Button mBtSendA5;
    @ViewInject(R.id.activity_cloudmonitor_setting_clock_open_rb)
    RadioButton mRbOpen;
    @ViewInject(R.id.activity_cloudmonitor_setting_clock_close_rb)
    RadioButton mRbClose;
    @ViewInject(R.id.activity_cloudmonitor_setting_timer_et)
    EditText mEtTimerTime;
    @ViewInject(R.id.activity_cloudmonitor_setting_clock_first_cb)
    CheckBox mCbFirstGroup;
    @ViewInject(R.id.activity_cloudmonitor_setting_clock_second_cb)
    CheckBox mCbSecondGroup;
    @ViewInject(R.id.activity_cloudmonitor_setting_clock_third_cb)
    CheckBox mCbThirdGroup;
    @ViewInject(R.id.activity_cloudmonitor_setting_clock_fourth_cb)
    CheckBox mCbFourthGroup;
    @ViewInject(R.id.activity_cloudmonitor_setting_first_click_tv)
    TextView mTvFirstGroup;
    @ViewInject(R.id.activity_cloudmonitor_setting_second_click_tv)
    TextView mTvSecondGroup;
    @ViewInject(R.id.activity_cloudmonitor_setting_third_click_tv)
    TextView mTvThirdGroup;
    @ViewInject(R.id.activity_cloudmonitor_setting_fourth_click_tv)
    TextView mTvFourthGroup;
    @ViewInject(R.id.activity_cloudmonitor_setting_week_open_rb)
    RadioButton mRbWeekOpen;
    @ViewInject(R.id.activity_cloudmonitor_setting_week_close_rb)
    RadioButton mRbWeekClose;
    @ViewInject(R.id.activity_cloudmonitor_setting_week_time_click_tv)
    TextView mTvWeekTime;
    @ViewInject(R.id.activity_cloudmonitor_setting_monday_cb)
    CheckBox mCbMonday;
    @ViewInject(R.id.activity_cloudmonitor_setting_tuesday_cb)
    CheckBox mCbTuesday;
    @ViewInject(R.id.activity_cloudmonitor_setting_wednesday_cb)
    CheckBox mCbWednesday;
    @ViewInject(R.id.activity_cloudmonitor_setting_thursday_cb)
    CheckBox mCbThursday;
    @ViewInject(R.id.activity_cloudmonitor_setting_friday_cb)
    CheckBox mCbFriday;
    @ViewInject(R.id.activity_cloudmonitor_setting_saturday_cb)
    CheckBox mCbSaturday;
    @ViewInject(R.id.activity_cloudmonitor_setting_sunday_cb)
    CheckBox mCbSunday;
    @ViewInject(R.id.activity_cloudmonitor_setting_A5_setting_ll)
    LinearLayout mLlA5;
    @ViewInject(R.id.activity_cloudmonitor_setting_both_ll)
    LinearLayout mLlBoth;


    /**
     * Dialog currently shown by clockTimeClick. It is assigned when showDialog returns, which is
     * before any click on its OK button can run on the main thread, so the OK handler can cancel
     * it through this field.
     */
    private Dialog dialog;

    /**
     * Static, so the value is shared across every instance of this screen. The picker listeners
     * write it and the OK handler reads it.
     */
    private static int hour = 12;
    private static int minute = 30;

    private String vehid;
    /**
     * Parallel arrays filled in init: mCbClock[i] enables the time shown in mTvClock[i], so the
     * same index means the same clock group when parsing and when sending.
     */
    private CheckBox[] mCbClock = null;
    private TextView[] mTvClock = null;
    /**
     * Index i stands for weekday digit i + 1 in the AwakenTime string (0 is Monday through 6 is
     * Sunday).
     */
    private CheckBox[] mCbWeek = null;

    @Event({R.id.activity_cloudmonitor_setting_first_click_tv
            , R.id.activity_cloudmonitor_setting_second_click_tv
            , R.id.activity_cloudmonitor_setting_third_click_tv
            , R.id.activity_cloudmonitor_setting_fourth_click_tv
            , R.id.activity_cloudmonitor_setting_week_time_click_tv})
    private void clockTimeClick(final View view) {
        // Reset before each dialog, so pressing OK without any picker reporting a selection writes
        // 12:30.
        hour = 12;
        minute = 30;
        dialog = showDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK listener keeps the clicked row's view, so a single dialog builder serves
                // all five time rows.
                switch (view.getId()) {
                    case R.id.activity_cloudmonitor_setting_first_click_tv:
                        // Hour is left unpadded and minute is padded to two digits: hour 9, minute
                        // 5 gives "9:05"; hour 14, minute 30 gives "14:30". clickSendA5Btn pads
                        // the three-digit form back to four.
                        mTvFirstGroup.setText(String.format(hour + ":%s", minute <= 9 ? "0" + minute : minute + ""));
                        break;
                    case R.id.activity_cloudmonitor_setting_second_click_tv:
                        mTvSecondGroup.setText(String.format(hour + ":%s", minute <= 9 ? "0" + minute : minute + ""));
                        break;
                    case R.id.activity_cloudmonitor_setting_third_click_tv:
                        mTvThirdGroup.setText(String.format(hour + ":%s", minute <= 9 ? "0" + minute : minute + ""));
                        break;
                    case R.id.activity_cloudmonitor_setting_fourth_click_tv:
                        mTvFourthGroup.setText(String.format(hour + ":%s", minute <= 9 ? "0" + minute : minute + ""));
                        break;
                    case R.id.activity_cloudmonitor_setting_week_time_click_tv:
                        mTvWeekTime.setText(String.format(hour + ":%s", minute <= 9 ? "0" + minute : minute + ""));
                        break;
                }
                dialog.cancel();
            }
        });
    }

    @Event(R.id.activity_cloudmonitor_setting_send_A5_setting_btn)
    private void sendA5(View view) {
        clickSendA5Btn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title passed here is the header text of this screen.
        super.init(true, "A5回传设置", null, null);
        // The immersed status bar helper runs only on API level 19 and above; older devices keep
        // the default bar.
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
        }
        init();
    }

    private void init() {
        // Both schedules start as closed, so the form is consistent if the query fails or returns
        // nothing to parse.
        mRbClose.setChecked(true);
        mRbWeekClose.setChecked(true);
        mCbClock = new CheckBox[]{mCbFirstGroup, mCbSecondGroup, mCbThirdGroup, mCbFourthGroup};
        mTvClock = new TextView[]{mTvFirstGroup, mTvSecondGroup, mTvThirdGroup, mTvFourthGroup};
        // The weekday order here fixes the mapping from array index to day digit that both parsing
        // and sending rely on.
        mCbWeek = new CheckBox[]{mCbMonday, mCbTuesday, mCbWednesday, mCbThursday, mCbFriday, mCbSaturday, mCbSunday};
        // Must run after the arrays exist, because the response handler indexes into them.
        requestSetting();
    }

    private void requestSetting() {
        showProgressBar();
        // The send button stays disabled until either callback runs. This keeps a send from racing
        // the initial load; both callbacks enable it again.
        mBtSendA5.setEnabled(false);
        // vehid is stored here and later sent as "vehId" by clickSendA5Btn, so this request has to
        // run before any send.
        vehid = getIntent().getStringExtra("vehid");
        Map<String, String> params = new HashMap<>();
        params.put("id", vehid);
        CloudRequest.sendRecordRequest(this, "app/App/A5PassBackInfoQuery.json", params
                , new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            disMissProgressBar();
                            mBtSendA5.setEnabled(true);
                            JSONObject jsonObject = new JSONObject(response);
                            // A flag of 1 means success. Any other value only shows the server's
                            // "msg" text.
                            if (jsonObject.optInt("flag") == 1) {
                                // "obj" is read as a string and parsed as a second JSON object.
                                JSONObject obj = new JSONObject(jsonObject.optString("obj"));
                                String timerStr = obj.optString("TimeBackInterval");
                                mEtTimerTime.setText(timerStr);
                                Editable etext = mEtTimerTime.getText();
                                // Moves the cursor to the end of the loaded interval text.
                                Selection.setSelection(etext, etext.length());
                                String awakenTime = obj.optString("AwakenTime");
                                // An empty value or bare "*R" leaves the default closed state
                                // untouched.
                                if (!TextUtils.isEmpty(awakenTime) && !awakenTime.equals("*R")) {
                                    // Drops the leading '*' and splits on the rest:
                                    // "*R:0630,1200*W:1,135,0800" gives ["R:0630,1200",
                                    // "W:1,135,0800"].
                                    String[] segments = awakenTime.substring(1).split("\\*");
                                    // Weekly-only form, such as "*W:1,135,0800": the first segment
                                    // holds the week data and there are no clock times.
                                    if (awakenTime.contains("*W") && !awakenTime.contains("*R")) {
                                        // substring(2) removes the "W:" tag: "1,135,0800" splits
                                        // to ["1", "135", "0800"], where the first element is the
                                        // on/off switch, then the day digits, then the time.
                                        String[] split = segments[0].substring(2).split("\\,");
                                        if (split[0].equals("1")) {
                                            mRbWeekOpen.setChecked(true);
                                        } else {
                                            mRbWeekClose.setChecked(true);
                                        }
                                        if (split.length != 1) {
                                            // Parsing the day digits as an integer and back drops
                                            // any leading zeros before each remaining digit is
                                            // read as a day.
                                            char[] chars = String.valueOf(Integer.parseInt(split[1])).toCharArray();
                                            for (int i = 0; i < chars.length; i++) {
                                                // Each digit d checks mCbWeek[d - 1]: "135" checks
                                                // Monday, Wednesday and Friday.
                                                mCbWeek[Integer.parseInt(String.valueOf(chars[i])) - 1].setChecked(true);
                                            }
                                            // The last element is the four-digit time; inserting
                                            // ':' at index 2 turns "0800" into "08:00".
                                            mTvWeekTime.setText(new StringBuilder(split[split.length - 1]).insert(2, ":"));
                                        }
                                        // Returns so the clock-time parsing below is skipped for
                                        // the weekly-only form.
                                        return;
                                    }
                                    // Clock segment: "R:0630,1200" becomes ["0630", "1200"] once
                                    // the tag is removed.
                                    String[] timeStr = segments[0].substring(2).split("\\,");

                                    if (timeStr.length == 0) {
                                        mRbClose.setChecked(true);
                                    } else {
                                        mRbOpen.setChecked(true);
                                        // Times fill the groups in order: the k-th time checks the
                                        // k-th box and sets its text, e.g. "0630" shows as
                                        // "06:30".
                                        for (int i = 0; i < timeStr.length; i++) {
                                            mCbClock[i].setChecked(true);
                                            mTvClock[i].setText(new StringBuilder(timeStr[i]).insert(2, ":"));
                                        }
                                    }

                                    // A single segment means there is no weekly part to read.
                                    if (segments.length == 1)
                                        return;
                                    // Second segment, parsed the same way as the weekly-only form
                                    // above.
                                    String[] split = segments[1].substring(2).split("\\,");
                                    if (split[0].equals("1")) {
                                        mRbWeekOpen.setChecked(true);
                                    } else {
                                        mRbWeekClose.setChecked(true);
                                    }
                                    if (split.length != 1) {
                                        char[] chars = String.valueOf(Integer.parseInt(split[1])).toCharArray();
                                        for (int i = 0; i < chars.length; i++) {
                                            mCbWeek[Integer.parseInt(String.valueOf(chars[i])) - 1].setChecked(true);
                                        }
                                        mTvWeekTime.setText(new StringBuilder(split[split.length - 1]).insert(2, ":"));
                                    }
                                }
                            } else {
                                ToastUtil.showShort(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String errorMsg) {
                        // On a network error the progress bar is also dismissed and the button
                        // enabled again, the same as on success.
                        ToastUtil.showShort(errorMsg);
                        disMissProgressBar();
                        mBtSendA5.setEnabled(true);
                    }
                });
    }

    private void clickSendA5Btn() {
        int clockCheckBoxCount = 0;
        for (int i = 0; i < mCbClock.length; i++) {
            if (mCbClock[i].isChecked()) {
                clockCheckBoxCount++;
            }
        }

        // Adds i + 1 for each checked day. It is only compared with zero, so it is nonzero exactly
        // when at least one day is checked.
        int weekCheckBoxCount = 0;
        for (int i = 0; i < mCbWeek.length; i++) {
            if (mCbWeek[i].isChecked()) {
                weekCheckBoxCount += i + 1;
            }
        }
        // An open schedule needs at least one selection. Neither check runs when its schedule is
        // closed.
        if (clockCheckBoxCount == 0 && mRbOpen.isChecked()) {
            ToastUtil.showShort("请设置闹钟");
            return;
        }
        if (weekCheckBoxCount == 0 && mRbWeekOpen.isChecked()) {
            ToastUtil.showShort("请选择星期");
            return;
        }

        // Disabled until the send request answers, so a second tap cannot send twice.
        mBtSendA5.setEnabled(false);

        // Builds the clock part: checked groups give "*R:" followed by each time without ':' and a
        // trailing comma, e.g. "*R:0630,1200,".
        String awakenTime = "*R:";
        for (int i = 0; i < mCbClock.length; i++) {
            if (mCbClock[i].isChecked()) {
                String temp = mTvClock[i].getText().toString().replace(":", "");
                // A time such as "6:30" becomes "630", then is padded to "0630".
                if (temp.length() == 3) {
                    temp = "0" + temp;
                }
                awakenTime += temp + ",";
            }
        }
        // Removes the last character: the trailing comma when any time was added ("*R:0630,1200"),
        // or the ':' when none was, leaving "*R".
        awakenTime = awakenTime.substring(0, awakenTime.length() - 1);
        // Clock closed and week open: the clock part is replaced, so checked clock groups are
        // ignored. Monday, Wednesday and Friday at 8:00 give "*W:1,135,0800".
        if (mRbClose.isChecked() && mRbWeekOpen.isChecked()) {
            awakenTime = "*W:1,";
            for (int i = 0; i < mCbWeek.length; i++) {
                if (mCbWeek[i].isChecked()) {
                    awakenTime += (i + 1);
                }
            }
            String tempStr = mTvWeekTime.getText().toString().replace(":", "");
            if (tempStr.length() == 3) {
                tempStr = "0" + tempStr;
            }
            awakenTime = awakenTime + "," + tempStr;
        } else if (mRbOpen.isChecked() && mRbWeekOpen.isChecked()) {
            awakenTime += "*W:1,";
            for (int i = 0; i < mCbWeek.length; i++) {
                if (mCbWeek[i].isChecked()) {
                    awakenTime += (i + 1);
                }
            }
            String tempStr = mTvWeekTime.getText().toString().replace(":", "");
            if (tempStr.length() == 3) {
                tempStr = "0" + tempStr;
            }
            awakenTime = awakenTime + "," + tempStr;
        } else if (mRbClose.isChecked() && mRbWeekClose.isChecked()) {
            awakenTime = "*D:000*W:0";
        } else if (mRbOpen.isChecked() && mRbWeekClose.isChecked()) {
            awakenTime += "*W:0";
        }

        String time = awakenTime;
        // When both schedules are closed and the interval field holds a number above zero, only
        // "*W:0" is sent instead of the full string.
        if(awakenTime.equals("*D:000*W:0") && !TextUtils.isEmpty(mEtTimerTime.getText().toString()) && Integer.valueOf(mEtTimerTime.getText().toString())>0){
            time = "*W:0";
        }
        Map<String, String> params = new HashMap<>();
        params.put("vehId", vehid);
        params.put("AwakenTime", time);
        // Pads the interval to three digits: empty gives "000", "5" gives "005", "15" gives "015".
        // Longer input is sent as typed.
        if (TextUtils.isEmpty(mEtTimerTime.getText().toString())) {
            params.put("BackInterval", "000");
        } else if (mEtTimerTime.getText().toString().length() == 1) {
            params.put("BackInterval", "00" + mEtTimerTime.getText().toString());
        } else if (mEtTimerTime.getText().toString().length() == 2) {
            params.put("BackInterval", "0" + mEtTimerTime.getText().toString());
        } else {
            params.put("BackInterval", mEtTimerTime.getText().toString());
        }

        showProgressBar();
        CloudRequest.sendRecordRequest(this, "app/App/backSet.json", params
                , new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mBtSendA5.setEnabled(true);
                            disMissProgressBar();
                            JSONObject jsonObject = new JSONObject(response);
                            // Both branches show the server's message, so success and failure
                            // differ only in its text.
                            if (jsonObject.optInt("flag") == 1) {
                                ToastUtil.showShort(jsonObject.optString("msg"));
                            } else {
                                ToastUtil.showShort(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.out.println(response);
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String errorMsg) {
                        ToastUtil.showShort(errorMsg);
                        mBtSendA5.setEnabled(true);
                        disMissProgressBar();
                    }
                });
    }

    /**
     * 时间段选择
     */
    private Dialog showDialog(View.OnClickListener clickListener) {
        // Builds a fresh dialog on each call. Its pickers, listeners and layout size are set up
        // every time.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_monitor_setting_time_picker, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();

        final PickerView hourPV = (PickerView) window.findViewById(R.id.activity_monitor_setting_select_hour_pv);
        final PickerView minutePV = (PickerView) window.findViewById(R.id.activity_monitor_setting_select_minute_pv);
        TextView cancle = (TextView) window.findViewById(R.id.activity_monitor_setting_select_time_cancel_tv);
        TextView ok = (TextView) window.findViewById(R.id.activity_monitor_setting_select_time_sure_tv);


        List<String> hourData = new ArrayList<>();
        List<String> minuteData = new ArrayList<>();
        // Hours "00" to "23" and minutes "00" to "59", each padded to two digits; onSelect parses
        // them back to plain integers.
        for (int i = 0; i < 24; i++) {
            String str = i < 10 ? "0" + i : "" + i;
            hourData.add(str);
        }
        for (int i = 0; i < 60; i++) {
            String str = i < 10 ? "0" + i : "" + i;
            minuteData.add(str);
        }

        hourPV.setData(hourData);
        hourPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Writes the shared static field that the caller's OK listener reads.
                hour = Integer.valueOf(text);
            }
        });

        minutePV.setData(minuteData);
        minutePV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = Integer.valueOf(text);
            }
        });

        // Back does not dismiss the dialog; only the cancel and OK buttons close it.
        dialog.setCancelable(false);

        // OK runs the caller's listener, which writes the time and cancels the dialog. Cancel only
        // closes it and leaves the row's text as it was.
        ok.setOnClickListener(clickListener);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        int screenW = Resource.ScreenWidth;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is 90 percent of the screen width stored in Resource: a 1080-pixel screen
        // gives 972. The height wraps the content.
        lp.width = (int) (screenW * 0.9);
        window.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onPause() {
        hintKbTwo();
        super.onPause();
    }

    /**
     * Hides the soft keyboard when the screen pauses, if a focused view with a window token
     * exists.
     */
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                // The second call uses the interval field's token with flags 0, so the keyboard is
                // hidden even when it was not opened implicitly.
                imm.hideSoftInputFromWindow(mEtTimerTime.getWindowToken(), 0); //强制隐藏键盘
            }
        }
    }
}
