/*
 * Shows paged alarm records for one vehicle over a chosen time range. Three popups drive the
 * screen. A date popup offers today, yesterday or a custom range. A vehicle popup browses a group
 * tree, or a search result, built from the static group and vehicle arrays held by
 * CompanyMonitorActivity. A range popup holds date and time pickers. Picking a vehicle stores its
 * id in EPid and reopens the date popup. Picking a range stores startTime and endTime, clears
 * detailArr and calls getAlarmRecord, which appends each page to detailArr. Pulling up the list
 * asks for the next page with the same range and the index counter held in the activity.
 */
package com.galravio.cloud_comm.bsj.company.monitor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.adapter.ARListAdapter;
import com.galravio.cloud_comm.bsj.company.adapter.NoticeAdapter;
import com.galravio.cloud_comm.bsj.company.interfas.EmuID;
import com.galravio.cloud_comm.bsj.company.main.CompanyMonitorActivity;
import com.galravio.cloud_comm.bsj.company.net.AREmuPlate;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsj.widget.MyPullUpListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_alarmrecord)
public class AlarmRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by two users. initWeight moves it three days back and then two days forward to seed
     * the range popup, and the yesterday option resets it to now before stepping back a day.
     */
    private Calendar calendar;
    /**
     * Pattern "yyyy-MM-dd HH:mm"; callers split the formatted text on the space to get the date
     * part and the time part separately.
     */
    private SimpleDateFormat formatTime;
    private TextView today, yesterday, custom;
    //选择车辆和查询文本
    private EditText edsearch;
    //选择车辆
    @ViewInject(R.id.activity_alarmrecord_vehicle)
    TextView emuplate;
    //选择车辆总览
    private TextView vehiclenum;
    //选择车辆ListView
    private ListView listView;
    /**
     * Only index 0 is read. It sizes the date popup (a quarter of it), the vehicle popup (95%
     * wide, three quarters tall) and the x offset of the date popup.
     */
    private int[] displayPx;

    // 显示框
    private PopupWindow windowDate, windowEmu, windowSelect;

    /**
     * Rebuilt by setList on every level change or search.
     */
    private ARListAdapter adapter;
    /**
     * Replaced, never updated in place, whenever detailArr changes.
     */
    private NoticeAdapter alarmAdapter;
    /**
     * Set once the date popup has been shown on first focus, so later focus changes do not reopen
     * it.
     */
    private boolean isShow = false;

    @ViewInject(R.id.activity_alarmrecord_tvback)
    TextView tvback;
    private TextView tvStartDate, tvEndDate, tvStartTime, tvEndTime;
    //列表显示的车辆和搜索结果
    JSONArray arrayemu, arraySelect;
    //缓存的车辆和车组
    JSONArray cacheVehicle, cacheEmu;
    @ViewInject(R.id.activity_alarmrecord_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_alarmrecord_ivdate)
    ImageView ivdata;
    @ViewInject(R.id.activity_alarmrecord_ivlist)
    ImageView ivlist;
    @ViewInject(R.id.activity_alarmrecord_listview)
    MyPullUpListView alarmListview;
    @ViewInject(R.id.activity_alarmrecord_prompt)
    TextView tvPrompt;
    @ViewInject(R.id.activity_alarmrecord_ivloading)
    ImageView ivloading;
    @ViewInject(R.id.activity_arlayout_search)
    RelativeLayout layoutSearch;

    //存放报警记录的数组
    private JSONArray detailArr;
    // 点击车辆时传到服务器的数据（车辆ID()）
    private String EPid;
    // 开始时间与截至时间
    private String startTime, endTime;
    // 根车组ID,多个以逗号分隔
    private String rootGroupsFid = null;
    // rootGroupsFid拆分后的根车组ID
    private String[] Fid = null;
    // series保存上级车组ID,用于返回上一级
    private List<String> series = new ArrayList<String>();

    // 当前页码
    private int index = 0;
    // ListView现在在第几个item的位置
    private int listViewPosition = 0;
    /**
     * Sent to the server as the isGroup parameter; choosing a vehicle sets it to false.
     */
    private boolean isEmuPlate = false;
    /**
     * True while the search box holds text. setList then skips appending the current group's
     * vehicles, so a search shows only the matches.
     */
    private boolean isListPlate = false;

    /**
     * Bound by xUtils to the back label and the two icons. Each icon first closes the other icon's
     * popup, so at most one of the two is open at a time.
     */
    @Event({R.id.activity_alarmrecord_tvback, R.id.activity_alarmrecord_ivdate,
            R.id.activity_alarmrecord_ivlist})
    private void onTouch(View v) {
        switch (v.getId()) {
            case R.id.activity_alarmrecord_tvback:
                finish();
                showBackwardAnim();
                break;
            case R.id.activity_alarmrecord_ivdate:
                if (windowEmu.isShowing()) {
                    windowEmu.dismiss();
                }
                // The date icon toggles its popup: a second tap closes it.
                if (windowDate.isShowing()) {
                    windowDate.dismiss();
                } else {
                    windowDate.showAsDropDown(ivdata, displayPx[0] - 20, 0);
                }
                break;
            case R.id.activity_alarmrecord_ivlist:
                if (windowDate.isShowing()) {
                    windowDate.dismiss();
                }
                if (windowEmu.isShowing()) {
                    windowEmu.dismiss();
                } else {
                    // Reopening the vehicle popup with text still in the search box rebuilds the
                    // same filtered list the text watcher builds, not the full tree.
                    String search = edsearch.getText().toString().trim();
                    if (search != null && search.length() > 0) {
                        arraySelect = new JSONArray();
                        if (CompanyMonitorActivity.arrayFragment != null) {
                            for (int i = 0; i < CompanyMonitorActivity.arrayFragment.length(); i++) {
                                JSONObject obj = CompanyMonitorActivity.arrayFragment.optJSONObject(i);
                                String C = obj.optString("C");
                                String F = obj.optString("F");
                                String B = obj.optString("B");
                                // A vehicle matches when the text occurs, case-sensitively,
                                // anywhere in its C, F or B field.
                                if (C.contains(search) || F.contains(search) || B.contains(search)) {
                                    arraySelect.put(obj);
                                }
                            }
                        }
                        // An empty group array makes setList show arraySelect as a flat list with
                        // no group rows.
                        cacheEmu = new JSONArray();
                        if (arraySelect != null && arraySelect.length() == 0) {
                            vehiclenum.setText("没有查询到车辆");
                        }
                        setList(AlarmRecordActivity.this, cacheEmu, arraySelect);
                        windowEmu.showAsDropDown(layoutSearch);
                    } else {
                        windowEmu.setFocusable(true);
                        windowEmu.showAsDropDown(layoutSearch);
                        // With an empty search the popup shows the group tree from the static
                        // arrays, at whatever level rootGroupsFid currently holds.
                        setList(context, CompanyMonitorActivity.arrayEmu, CompanyMonitorActivity.arrayFragment);
                    }
                }
                break;
        }
    }

    /**
     * 车辆点击回调
     */
    AREmuPlate emuPlate = new AREmuPlate() {
        @Override
        public void content(int vehicletye, String ID, String CarNb) {
            isEmuPlate = false;
            emuplate.setText(CarNb);
            AlarmRecordActivity.this.EPid = ID;
            if (windowEmu.isShowing()) {
                windowEmu.dismiss();
            }
            if (!windowDate.isShowing()) {
                windowDate.showAsDropDown(ivdata, displayPx[0] - 20, 0);
            }
            // Choosing another vehicle clears any records shown for the previous one and restarts
            // paging, so they are never mixed with the new vehicle's results.
            index = 0;
            // With records on screen, an empty adapter replaces them; otherwise only the no-alarm
            // prompt is hidden.
            if (detailArr != null && detailArr.length() > 0) {
                detailArr = null;
                alarmAdapter = new NoticeAdapter(context, new JSONArray());
                alarmListview.setAdapter(alarmAdapter);
            } else {
                tvPrompt.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 点击子组回调
     */
    EmuID emuID = new EmuID() {
        @Override
        public void state(String id) {
            // Going into a subgroup pushes the current level onto series so the vehiclenum label
            // can pop back to it. The list is then rebuilt from the cached arrays with the child
            // id as the only level id.
            series.add(rootGroupsFid);
            rootGroupsFid = id;
            setList(context, cacheEmu, cacheVehicle);
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The date popup opens the first time the window gains focus, when the anchor ivdata is
        // attached to a window, which showing a popup requires.
        if (hasFocus) {
            if (windowDate != null && !isShow) {
                isShow = true;
                windowDate.showAsDropDown(ivdata);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Starts as the activity itself. setList overwrites it with the context it is given; every
     * call in this file passes the activity or this same field.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The immersive status bar setup needs KitKat or later and is skipped below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }

        // The vehicle id and plate come from the starting intent, so records can be requested
        // before any vehicle is picked in the popup.
        EPid = getIntent().getStringExtra("vehid");
        emuplate.setText(getIntent().getStringExtra("vehicle"));
        initWeight();

        // Reaching the bottom requests page index with the range stored by the last query. The
        // previous array response already advanced index.
        alarmListview.setMyPullUpListViewCallBack(new MyPullUpListView.MyPullUpListViewCallBack() {
            @Override
            public void scrollBottomState() {
                getAlarmRecord(index, startTime, endTime);
            }
        });
        // Keeps the last reported position so getAlarmRecord can scroll back there after replacing
        // the adapter with the merged list.
        alarmListview.setMyPullSelection(new MyPullUpListView.MyPullSelection() {
            @Override
            public void scrollSelection(int Position) {
                listViewPosition = Position;
            }
        });
    }


    /**
     * Builds the three popups and wires their views. It has to run before onTouch, emuPlate,
     * onWindowFocusChanged's show or onDestroy touch the popups, since those fields stay null
     * until here.
     */
    public void initWeight() {
        displayPx = CommonUtil.getDisplayPx(context);
        calendar = Calendar.getInstance(Locale.getDefault());
        formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        windowDate = new PopupWindow(context);
        View dateView = LinearLayout.inflate(context, R.layout.layout_windowdata, null);
        windowDate.setContentView(dateView);
        windowDate.setOutsideTouchable(false);
        windowDate.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bg_trans));
        // A quarter of the screen width, for example 270 px when it is 1080 px.
        windowDate.setWidth(displayPx[0] / 4);
        windowDate.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        today = (TextView) dateView.findViewById(R.id.layout_selectdate_today);
        yesterday = (TextView) dateView.findViewById(R.id.layout_selectdate_yestoday);
        custom = (TextView) dateView.findViewById(R.id.layout_selectdate_custom);
        today.setOnClickListener(this);
        yesterday.setOnClickListener(this);
        custom.setOnClickListener(this);

        windowEmu = new PopupWindow(context);
        View groupView = LinearLayout.inflate(context, R.layout.fragment_argroup, null);
        windowEmu.setContentView(groupView);
        // At 1080 px the vehicle popup is 1026 px wide and 1080 / 4 * 3 = 810 px tall. The integer
        // division runs first, so a width not divisible by 4 loses up to 3 px of height.
        int width = (int) (displayPx[0] * 0.95);
        int height = displayPx[0] / 4 * 3;
        windowEmu.setOutsideTouchable(false);
        windowEmu.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bg_trans));
        windowEmu.setWidth(width);
        windowEmu.setHeight(height);

        vehiclenum = (TextView) groupView.findViewById(R.id.vehiclenumar);
        edsearch = (EditText) groupView.findViewById(R.id.activity_argroup_edsearch);
        listView = (ListView) groupView.findViewById(R.id.fragment_argroup_listview);

        // 监听取消事件
        windowEmu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!windowDate.isShowing()) {
                    windowDate.showAsDropDown(ivdata, displayPx[0] - 20, 0);
                }
            }
        });

        //vehiclenum的点击事件
        vehiclenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // series is a stack of parent levels. Popping it restores the previous
                // rootGroupsFid and redraws from the cached arrays. Back at the top, the label
                // switches from the back prompt to the vehicle count.
                if (series.size() > 0) {
                    rootGroupsFid = series.get(series.size() - 1);
                    series.remove(series.size() - 1);
                    setList(context, cacheEmu, cacheVehicle);
                    if (series != null && series.size() == 0) {
                        if (cacheVehicle != null && cacheVehicle.length() > 0) {
                            vehiclenum.setText("车辆总数:" + cacheVehicle.length());
                        }
                    }
                } else if (cacheVehicle != null && cacheVehicle.length() > 0) {
                    vehiclenum.setText("车辆总数:" + cacheVehicle.length());
                }
            }
        });

        edsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. Non-empty text filters the static vehicle array the same way
                // onTouch does and shows the matches flat. Clearing the box restores the full tree
                // and the vehicles appended under a group.
                String search = edsearch.getText().toString();
                if (search.length() > 0) {
                    isListPlate = true;
                    arraySelect = new JSONArray();
                    if (CompanyMonitorActivity.arrayFragment != null) {
                        for (int i = 0; i < CompanyMonitorActivity.arrayFragment.length(); i++) {
                            JSONObject obj = CompanyMonitorActivity.arrayFragment.optJSONObject(i);
                            String C = obj.optString("C");
                            String F = obj.optString("F");
                            String B = obj.optString("B");
                            if (C.contains(search) || F.contains(search) || B.contains(search)) {
                                arraySelect.put(obj);
                            }
                        }
                    }

                    cacheEmu = new JSONArray();
                    if (arraySelect != null && arraySelect.length() == 0) {
                        vehiclenum.setText("没有查询到车辆");
                    }
                    setList(AlarmRecordActivity.this, cacheEmu, arraySelect);
                } else {
                    isListPlate = false;
                    setList(AlarmRecordActivity.this, CompanyMonitorActivity.arrayEmu, CompanyMonitorActivity.arrayFragment);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        windowSelect = new PopupWindow(context);
        View rangeView = LinearLayout.inflate(context, R.layout.window_date, null);
        windowSelect.setContentView(rangeView);
        windowSelect.setOutsideTouchable(false);
        windowSelect.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bg_trans));
        windowSelect.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        windowSelect.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        tvStartDate = (TextView) rangeView.findViewById(R.id.window_date_textview_startdate);
        tvStartTime = (TextView) rangeView.findViewById(R.id.window_date_textview_starttime);
        tvEndDate = (TextView) rangeView.findViewById(R.id.window_date_textview_enddate);
        tvEndTime = (TextView) rangeView.findViewById(R.id.window_date_textview_endtime);

        TextView tvCancel = (TextView) rangeView.findViewById(R.id.window_date_textview_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowSelect.dismiss();
            }
        });
        TextView tvSure = (TextView) rangeView.findViewById(R.id.window_date_textview_sure);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values use "yyyy-MM-dd HH:mm", the same pattern formatTime writes and
                // checkDate parses.
                String startTime = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                String endTime = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                // Stored in the fields so pull-up paging repeats the same range.
                AlarmRecordActivity.this.startTime = startTime;
                AlarmRecordActivity.this.endTime = endTime;

                // Clearing detailArr makes the first response replace the list rather than append
                // to it.
                detailArr = null;
                ivloading.setAnimation(CommonUtil.getRotateAnimation(context));
                ivloading.animate();
                ivloading.setVisibility(View.VISIBLE);
                // index here is the value the custom option reset to 0 before opening this popup.
                getAlarmRecord(index, startTime, endTime);
                windowDate.dismiss();
                windowSelect.dismiss();
            }
        });

        //开始时间初始化
        calendar.setTime(new Date());
        // Default range: the start date is three days before today at 00:00. The end-date step
        // below moves this same calendar two days forward, so the default end is yesterday at
        // 23:59.
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        Date date = calendar.getTime();
        String[] startParts = formatTime.format(date).split(" ");
        tvStartDate.setText(startParts[0]);
        tvStartTime.setText("00:00");
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tvStartDate.getText().toString();
                // Parses the shown "yyyy-MM-dd" text around its first and last hyphen to preset
                // the picker; a text ending "-03-05" gives month 3 and day 5.
                final int startyear = Integer.parseInt(text.substring(0, text.indexOf("-")));
                final int startmonth = Integer.parseInt(text.substring(text.indexOf("-") + 1, text.lastIndexOf("-")));
                final int startday = Integer.parseInt(text.substring(text.lastIndexOf("-") + 1, text.length()));
                DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String date;
                        // Pads month and day to two digits so the text stays "yyyy-MM-dd". For
                        // example, monthOfYear 2 with dayOfMonth 5 gives "-03-05", and monthOfYear
                        // 10 with day 12 gives "-11-12".
                        if ((monthOfYear + 1) <= 9 && dayOfMonth <= 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if ((monthOfYear + 1) > 9 && dayOfMonth <= 9) {
                            date = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if ((monthOfYear + 1) <= 9 && dayOfMonth > 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                        } else {
                            date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        }

                        tvStartDate.setText(date);
                        String startTime = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                        String endTime = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                        // checkDate reports a bad range with a toast; the chosen date stays in the
                        // field either way.
                        checkDate(startTime, endTime);
                    }
                }, startyear, startmonth - 1, startday);
                datePicker.show();
            }
        });
        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tvStartTime.getText().toString();
                // Parses "HH:mm" around the colon to preset a 24-hour picker.
                int hour = Integer.parseInt(text.substring(0, text.indexOf(":")));
                int minute = Integer.parseInt(text.substring(text.indexOf(":") + 1, text.length()));
                TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time;
                        // Pads hour and minute to two digits, so 7 and 5 become "07:05" and 14 and
                        // 30 stay "14:30".
                        if (hourOfDay <= 9 && minute <= 9) {
                            time = "0" + hourOfDay + ":0" + minute;
                        } else if (hourOfDay <= 9 && minute > 9) {
                            time = "0" + hourOfDay + ":" + minute;
                        } else if (hourOfDay > 9 && minute <= 9) {
                            time = hourOfDay + ":0" + minute;
                        } else {
                            time = hourOfDay + ":" + minute;
                        }
                        tvStartTime.setText(time);
                        String startTime = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                        String endTime = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                        checkDate(startTime, endTime);
                    }
                }, hour, minute, true);
                dialog.show();
            }
        });
        //结束时间初始化
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        Date endDate = calendar.getTime();
        String[] endParts = formatTime.format(endDate).split(" ");
        tvEndDate.setText(endParts[0]);
        tvEndTime.setText("23:59");
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tvEndDate.getText().toString();
                // Same parsing as the start date: year, month and day are cut around the first and
                // last hyphen.
                final int startyear = Integer.parseInt(text.substring(0, text.indexOf("-")));
                final int startmonth = Integer.parseInt(text.substring(text.indexOf("-") + 1, text.lastIndexOf("-")));
                final int startday = Integer.parseInt(text.substring(text.lastIndexOf("-") + 1, text.length()));
                DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String date;
                        // Same two-digit padding as the start date, keeping the end text parseable
                        // by checkDate and by the next click.
                        if ((monthOfYear + 1) <= 9 && dayOfMonth <= 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if ((monthOfYear + 1) > 9 && dayOfMonth <= 9) {
                            date = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                        } else if ((monthOfYear + 1) <= 9 && dayOfMonth > 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                        } else {
                            date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        }

                        tvEndDate.setText(date);
                        String startTime = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
                        String endTime = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
                        checkDate(startTime, endTime);
                    }
                }, startyear, startmonth - 1, startday);
                datePicker.show();
            }
        });
        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tvEndTime.getText().toString();
                // The shown "HH:mm" text is split at the colon to preset the picker, as for the
                // start time.
                int hour = Integer.parseInt(text.substring(0, text.indexOf(":")));
                int minute = Integer.parseInt(text.substring(text.indexOf(":") + 1, text.length()));
                TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time;
                        // Padding keeps "HH:mm" so the next click can parse this text again.
                        if (hourOfDay <= 9 && minute <= 9) {
                            time = "0" + hourOfDay + ":0" + minute;
                        } else if (hourOfDay <= 9 && minute > 9) {
                            time = "0" + hourOfDay + ":" + minute;
                        } else if (hourOfDay > 9 && minute <= 9) {
                            time = hourOfDay + ":0" + minute;
                        } else {
                            time = hourOfDay + ":" + minute;
                        }
                        tvEndTime.setText(time);
                    }
                }, hour, minute, true);
                dialog.show();
            }
        });
    }

    /**
     * Returns false, with a toast, when start is not before end or the span exceeds 3 whole days.
     * The span is the millisecond difference divided by 86,400,000 with truncation. So 00:00 on
     * one day to 23:59 three days later gives 3 and passes, while 00:00 to 00:00 four days later
     * gives 4 and fails. Text that does not parse is logged and counted as valid.
     */
    private boolean checkDate(String mSdate, String mEdate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date date1 = sdf.parse(mSdate.replace(" ", " "));
            Date date2 = sdf.parse(mEdate.replace(" ", " "));
            int betweenDays = (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));
            if (date1.getTime() >= date2.getTime()) {
                ToastUtil.showShort("开始时间不能大于或等于结束时间");
                return false;
            } else if (betweenDays > 3) {
                ToastUtil.showShort("时间跨度不能超过3天");
                return false;
            }
        } catch (ParseException e) {
            Log.e("onClick", "ParseException", e);
        }
        return true;
    }

    /**
     * 获取并设置列表
     */
    public void setList(Context context, JSONArray emu, JSONArray vehicle) {
        // Rebuilds the vehicle popup list for the level in rootGroupsFid and caches both arrays,
        // so emuID and the back label can redraw without the caller. Group rows are those whose
        // FVehGroupID is one of the level's ids. With no groups, the vehicle array itself is the
        // list.
        cacheEmu = emu;
        cacheVehicle = vehicle;
        this.context = context;
        // On first use the top level is computed. Each VehGroupID is mapped to its FVehGroupID,
        // and getRootGroup then follows parents until it reaches an id with no entry.
        if (rootGroupsFid == null) {
            Map<String, String> maps = new HashMap<String, String>();
            for (int i = 0; i < emu.length(); i++) {
                JSONObject obj = emu.optJSONObject(i);
                maps.put(obj.optString("VehGroupID"), obj.optString("FVehGroupID"));
            }
            for (int i = 0; i < maps.size(); i++) {
                JSONObject obj = emu.optJSONObject(i);
                // 递归
                getRootGroup(maps, obj.optString("FVehGroupID"));
            }
        }
        if (emu != null && emu.length() > 0) {
            // The top level may hold several comma-separated ids, such as "0,7"; after going into
            // a group it holds that single id.
            Fid = rootGroupsFid.split(",");
            arrayemu = new JSONArray();
            for (int i = 0; i < emu.length(); i++) {
                JSONObject emuOBJ = emu.optJSONObject(i);
                for (int j = 0; j < Fid.length; j++) {
                    if (emuOBJ.optString("FVehGroupID").equals(Fid[j])) {
                        arrayemu.put(emuOBJ);
                        break;
                    }
                }
            }
        } else {
            // An empty group array, as in search mode, makes the vehicles the whole list.
            arrayemu = vehicle;
        }
        if (!isListPlate) {
            if (series != null && series.size() > 0) {
                // Only a single-id level, reached through emuID, gets its own vehicles (those
                // whose E equals the id) appended after its child groups. The multi-id top level
                // shows groups only.
                if (!rootGroupsFid.contains(",")) {
                    for (int z = 0; z < vehicle.length(); z++) {
                        JSONObject emus = vehicle.optJSONObject(z);
                        if (emus.optString("E").equals(rootGroupsFid)) {
                            arrayemu.put(emus);
                        }
                    }
                }
            }
        }

        // A new adapter per rebuild, given both callbacks, so row clicks reach emuPlate for
        // vehicles and emuID for groups.
        adapter = new ARListAdapter(context, arrayemu, emuPlate, emuID);
        listView.setAdapter(adapter);
        // The label doubles as a back button: inside a subgroup it shows a back prompt, at the top
        // it shows the vehicle count.
        if (series != null && series.size() > 0) {
            vehiclenum.setText("返回上一级");
        } else if (vehicle != null && vehicle.length() > 0) {
            vehiclenum.setText("车辆总数:" + vehicle.length());
        }
    }

    /**
     * Follows parent links in maps until FatherID has no entry, then adds that id to rootGroupsFid
     * if it is not there yet. With maps {A=0, B=A}, starting at A finds 0 and stores "0"; a later
     * start at 0 finds it present and leaves it. Wrapping in commas keeps ",0,12," from matching
     * ",1,", which a plain contains would match.
     */
    private void getRootGroup(Map<String, String> maps, String FatherID) {
        String value = maps.get(FatherID);
        if (null != value) {
            getRootGroup(maps, value);
        } else {
            if (null == rootGroupsFid) {
                rootGroupsFid = FatherID;
            } else if (!("," + rootGroupsFid + ",").contains("," + FatherID + ",")) {
                rootGroupsFid = rootGroupsFid + "," + FatherID;
            }
        }
    }

    // 时间选择框点击事件
    @Override
    public void onClick(View v) {
        // Handles the three date popup options. Today and yesterday reset paging, clear detailArr
        // so the first response replaces the list, and fetch at once. Custom opens the range popup
        // instead.
        switch (v.getId()) {
            case R.id.layout_selectdate_today:
                index = 0;
                detailArr = null;
                tvPrompt.setVisibility(View.GONE);
                //设置旋转动画
                ivloading.setAnimation(CommonUtil.getRotateAnimation(context));
                ivloading.animate();
                ivloading.setVisibility(View.VISIBLE);
                Date dateToday = new Date();
                String[] timeToday = formatTime.format(dateToday).split(" ");
                // Today runs from 00:00 to the current minute.
                String today = timeToday[0] + " 00:00";
                String allToday = timeToday[0] + " " + timeToday[1];
                startTime = today;
                endTime = allToday;
                getAlarmRecord(index, today, allToday);
                windowDate.dismiss();
                break;
            case R.id.layout_selectdate_yestoday:
                index = 0;
                detailArr = null;
                tvPrompt.setVisibility(View.GONE);
                //设置旋转动画
                ivloading.setAnimation(CommonUtil.getRotateAnimation(context));
                ivloading.animate();
                ivloading.setVisibility(View.VISIBLE);
                // Resets the shared calendar to now before stepping back, because initWeight left
                // it moved.
                calendar.setTime(new Date());
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                Date date = calendar.getTime();
                String[] yesterdayParts = formatTime.format(date).split(" ");
                // Yesterday covers the whole day, 00:00 to 23:59.
                String yestoday = yesterdayParts[0] + " " + "00:00";
                String yestodaynow = yesterdayParts[0] + " " + "23:59";
                startTime = yestoday;
                endTime = yestodaynow;
                getAlarmRecord(index, yestoday, yestodaynow);
                windowDate.dismiss();
                break;
            case R.id.layout_selectdate_custom:
                index = 0;
                tvPrompt.setVisibility(View.GONE);
                windowDate.dismiss();
                // The range popup is shown centred, with a freshly inflated copy of the activity
                // layout passed as its parent view.
                LinearLayout linearLayout = new LinearLayout(context);
                View viewtop = getLayoutInflater().inflate(R.layout.activity_alarmrecord, linearLayout, false);
                windowSelect.showAtLocation(viewtop, Gravity.CENTER, 0, 0);
                break;
        }
    }

    public void getAlarmRecord(final int num, String from, String to) {
        // Requests one page of alarm records for EPid through the Install service and merges it
        // into detailArr. Times gain ":00" seconds, so "08:30" is sent as "08:30:00". A JSON array
        // reply is a page: index advances and the rows are appended. A JSON object with IsOver
        // marks the end of the data.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Resource.EVUid);
        params.put("id", EPid);
        params.put("from", from + ":00");
        params.put("to", to + ":00");
        params.put("isGroup", isEmuPlate + "");
        params.put("index", num + "");

        TrackingRequest.sendRequest(context, "Install", params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner stops on every reply, whatever its content.
                        ivloading.clearAnimation();
                        ivloading.setVisibility(View.GONE);
                        try {
                            if (response.startsWith("{") && response.endsWith("}")) {
                                JSONObject object = new JSONObject(response);
                                // An object reply carrying IsOver means no more rows, so the
                                // pull-up footer is removed.
                                if (object.has("IsOver")) {
                                    alarmListview.setDissFooter();
                                    // No earlier page means the range has no records at all, so
                                    // the prompt shows and an empty adapter replaces the list.
                                    // Otherwise only the end of paging is reported.
                                    if (detailArr == null) {
                                        tvPrompt.setVisibility(View.VISIBLE);
                                        tvPrompt.setText("没有报警信息!");
                                        detailArr = new JSONArray();
                                        alarmAdapter = new NoticeAdapter(context, detailArr);
                                        alarmListview.setAdapter(alarmAdapter);
                                    } else {
                                        ToastUtil.showShort("没有下一页！");
                                    }
                                }
                            } else if (response.startsWith("[") && response.endsWith("]")) {
                                // Advanced before parsing, so the next pull-up asks for the
                                // following page.
                                index++;
                                if (detailArr != null) {
                                    //历史数据不为空
                                    String backup = detailArr.toString();
                                    // Splices the two texts: "[a,b]" drops its "]" and gains ",",
                                    // the new "[c]" drops its "[", giving "[a,b,c]", which is then
                                    // parsed into a fresh array.
                                    String backstr = backup.substring(0, backup.length() - 1) + ",";
                                    String newstr = backstr + response.substring(1, response.length());
                                    detailArr = new JSONArray(newstr);
                                    alarmAdapter = new NoticeAdapter(context, detailArr);
                                    alarmListview.setAdapter(alarmAdapter);
                                    // Returns the list to the position it last reported before the
                                    // adapter was replaced.
                                    alarmListview.setSelection(listViewPosition);
                                } else {
                                    //历史数据为空
                                    detailArr = new JSONArray(response);
                                    alarmAdapter = new NoticeAdapter(context, detailArr);
                                    alarmListview.setAdapter(alarmAdapter);
                                    // A first page with fewer than 50 rows is treated as complete,
                                    // so the pull-up footer is removed.
                                    if (detailArr.length() < 50) {
                                        // 去掉上拉查看更多
                                        alarmListview.setDissFooter();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Malformed reply text or JSON errors only print a stack trace; the
                            // adapter is left as it was.
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        // On failure only the spinner stops; detailArr and index are unchanged, so
                        // pulling up again asks for the same page.
                        ivloading.clearAnimation();
                        ivloading.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the date and vehicle popups if open, so they are not left showing over a
        // finished activity.
        if (windowDate.isShowing()) {
            windowDate.dismiss();
        }
        if (windowEmu.isShowing()) {
            windowEmu.dismiss();
        }
    }
}
