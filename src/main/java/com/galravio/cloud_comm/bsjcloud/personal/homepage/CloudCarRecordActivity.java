/*
 * Shows one vehicle's expense records for a single month, both as a pie chart by category and as a
 * list, and lets the user add a record for the month. The year and month live in year_month and in
 * the two labels. The paging buttons change both and then call requestRecord, which reads the
 * labels and posts the vehicle id and month to the server. It then rebuilds the chart arrays,
 * recordList and the total from the reply. The add button opens a bottom popup whose confirm
 * button calls addRecord, which reloads the month on success.
 */
package com.galravio.cloud_comm.bsjcloud.personal.homepage;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.util.UtilDate;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsj.widget.PieChartView;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *随车记录二级页面
 */
@ContentView(R.layout.activity_carrecord_cloud)
public class CloudCarRecordActivity extends BaseActivity {
    /**
     * The labels hold text such as "2024年" and "3月". requestRecord and the add button parse these
     * strings back into numbers, so any change to the suffixes or format must be made in all of
     * those places.
     */
    @ViewInject(R.id.activity_carrecord_text_year_cloud)
    TextView mTvYear;//年
    @ViewInject(R.id.activity_carrecord_text_month_cloud)
    TextView mTvMonth;//月
    @ViewInject(R.id.activity_carrecord_linear_cloud)
    LinearLayout linear;
    /**
     * A single holder field shared by every getView call. Each call overwrites it, so it only
     * reflects the row being bound at that moment.
     */
    private ViewHolder viewHolder;
    @ViewInject(R.id.activity_carrecord_chart_cloud)
    LinearLayout mLlChart;
    private GraphicalView graphicalView;
    /**
     * Sum of the integer "money" values of the month shown. requestRecord sets it to zero, and its
     * response then adds each detail row to it.
     */
    private int totalCharge = 0;

    private EditText mEtMoney;//费用
    private RadioGroup mRgRecordType;//类型
    private TextView mTvType;

    private EditText mEtRemarks;//备注
    private Button mBtSure, //确定
            mBtCancle;//取消
    private PopupWindow mPwAddRecord;//弹框
    /**
     * Screen width, used as the popup's width so the form spans the screen.
     */
    private int width;
    @ViewInject(R.id.activity_car_record_lv_cloud)
    ListView mLvRecord;
    /**
     * Holds one map per expense row, with keys Type, Money, Time and Remark. It backs
     * RecordAdapter and is cleared at the start of each record response.
     */
    private List<Map<String, String>> recordList = new ArrayList<>();
    @ViewInject(R.id.activity_car_record_no_result_tv_cloud)
    TextView mTvNoRecord;//无记录提示
    @ViewInject(R.id.activity_car_record_border_v_cloud)
    View mVDevider;
    @ViewInject(R.id.activity_car_record_total_charge_tv_cloud)
    TextView mTvTotalCharge;//总费用
    private ImageView mIvProgress;//加载

    /**
     * values, names and colors are parallel arrays sized to the number of categories in the last
     * response. Index i describes the same pie slice in all three.
     */
    private double[] values = null;//各类型的数值
    private String[] names = null;//各类型的名称
    private int[] colors = null;//各类型的颜色
    //必须为不同的几种颜色的数组做颜色工厂
    private int[] colorFactory = new int[]{Color.parseColor("#56abe4"), Color.parseColor("#c6f2bd"),
            Color.parseColor("#fefe41"), Color.parseColor("#a7bbc8"), Color.parseColor("#febbff"),
            Color.parseColor("#4EEE94"), Color.parseColor("#8F8F8F"), Color.parseColor("#FF3030"),
            Color.parseColor("#76EE00"), Color.parseColor("#F4A460")};

    /**
     * Holds the year and month as strings, with the month unpadded, e.g. {"2024", "3"}. Paging
     * edits it and copies it into the labels.
     */
    private String[] year_month;

    /**
     * 切换月份、添加记录
     */
    @Event({R.id.activity_carrecord_img_plus_cloud, R.id.activity_carrecord_img_reduce_cloud, R.id.activity_record_img_add_cloud})
    private void touchCarRecord(View view) {
        // Both paging branches update year_month and the labels before calling requestRecord,
        // because requestRecord reads the month from the labels, not from year_month.
        switch (view.getId()) {
            case R.id.activity_carrecord_img_plus_cloud://下月
                if (year_month != null && year_month.length > 0) {
                    // Moving forward from December wraps to January and bumps the year, e.g.
                    // {"2023", "12"} becomes {"2024", "1"}. Both labels are rewritten only in this
                    // case.
                    if (year_month[1].equals("12")) {
                        year_month[1] = "1";
                        year_month[0] = "" + (Integer.parseInt(year_month[0]) + 1);
                        mTvYear.setText(year_month[0] + "年");
                        mTvMonth.setText(year_month[1] + "月");
                    } else {
                        year_month[1] = "" + (Integer.parseInt(year_month[1]) + 1);
                        mTvMonth.setText(year_month[1] + "月");
                    }
                }
                requestRecord();
                break;
            case R.id.activity_carrecord_img_reduce_cloud://前月
                // Backward paging stops at January 2016. When the labels read "1月" and a year
                // ending in "2016年", it returns without changing the month or sending a request.
                // The single & evaluates both sides but gives the same result as &&.
                if (mTvMonth.getText().toString().equals("1月") & mTvYear.getText().toString().endsWith("2016年")) {
                    return;
                }
                if (year_month != null && year_month.length > 0) {
                    // Moving back from January wraps to December of the previous year, e.g.
                    // {"2024", "1"} becomes {"2023", "12"}.
                    if (year_month[1].equals("1")) {
                        year_month[1] = "12";
                        year_month[0] = "" + (Integer.parseInt(year_month[0]) - 1);
                        mTvYear.setText(year_month[0] + "年");
                        mTvMonth.setText(year_month[1] + "月");
                    } else {
                        year_month[1] = "" + (Integer.parseInt(year_month[1]) - 1);
                        mTvMonth.setText(year_month[1] + "月");
                    }
                }
                requestRecord();
                break;
            case R.id.activity_record_img_add_cloud:
                // The month is parsed from the label, e.g. "3月" becomes 3.
                int month = Integer.valueOf((mTvMonth.getText().toString().replace("月", "")) .trim());
                String monthKey = "";
                if (month < 10) {
                    monthKey = "0" + month;
                }else {
                    monthKey = String.valueOf(month);
                }
                // The key joins the year label and the padded month, then drops "年", e.g. "2024年"
                // + "03" gives "202403".
                monthKey = (mTvYear.getText().toString() + monthKey).replace("年", "");
                // The popup opens only when this key equals UtilDate.getDate() with its last two
                // characters removed. Any other month shown gets a toast and no popup.
                if (monthKey.equals(UtilDate.getDate().substring(0, UtilDate.getDate().length() - 2))) {
                    // The form is reset each time it opens, so earlier input does not carry over.
                    // clearCheck also makes getCheckedRadioButtonId return -1, so confirm demands
                    // a type again.
                    mEtMoney.setText("");
                    mTvType.setText("");
                    mRgRecordType.clearCheck();
                    // Tapping add while the popup is showing closes it instead of reopening it.
                    if (mPwAddRecord.isShowing()) {
                        mPwAddRecord.dismiss();
                    } else {
                        mPwAddRecord.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                        // Dims the window behind the popup. The dismiss listener sets the alpha
                        // back to 1.
                        setBackgroundAlpha(0.2f);
                    }
                } else {
                    ToastUtil.showShort("当前月份不能添加账单");
                    return;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 19) {
            // The immersive status bar helper is applied only on API 19 and above.
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "随车记录", "", null);
        // init must run before requestRecord, since requestRecord parses the year and month labels
        // that init fills in.
        init();
        requestRecord();
    }

    private void init() {
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM");
        Date date = new Date();
        // Formatting gives e.g. "2024-03", which splits into {"2024", "03"}.
        year_month = simple.format(date).split("-");
        mTvYear.setText(year_month[0] + "年");
        // parseInt drops the leading zero, so the month is kept as the paging checks compare it
        // ("1", not "01") and the label shows "3月" rather than "03月".
        year_month[1] = "" + Integer.parseInt(year_month[1]);
        mTvMonth.setText(year_month[1] + "月");

        // The popup's view is inflated once here, and every form field is looked up inside it. The
        // popup fields are therefore null until init has run.
        View pwView = LinearLayout.inflate(this, R.layout.record_dialog, null);
        width = CommonUtil.getScreenWidth(this);
        mRgRecordType = (RadioGroup) pwView.findViewById(R.id.activity_car_record_type_rg);
        // The type label mirrors the checked radio button. addRecord sends this label's text as
        // the record type, so the label text is the category the server stores.
        mRgRecordType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.activity_car_record_oil_rb://加油
                        mTvType.setText("加油");
                        break;
                    case R.id.activity_car_record_safety_rb://保险
                        mTvType.setText("保险");
                        break;
                    case R.id.activity_car_record_shopping_rb://购物
                        mTvType.setText("购物");
                        break;
                    case R.id.activity_car_record_repair_rb://维修
                        mTvType.setText("维修");
                        break;
                    case R.id.activity_car_record_other_rb://其他
                        mTvType.setText("其他");
                        break;
                }
            }
        });
        mEtMoney = (EditText) pwView.findViewById(R.id.record_dialog_edit_money);
        mTvType = (TextView) pwView.findViewById(R.id.record_dialog_edit_type);
        mEtRemarks = (EditText) pwView.findViewById(R.id.record_dialog_edit_remarks);
        mBtSure = (Button) pwView.findViewById(R.id.record_dialog_btn_determine);
        mBtCancle = (Button) pwView.findViewById(R.id.record_dialog_btn_cancel);
        mIvProgress = (ImageView) pwView.findViewById(R.id.activity_car_record_loading_iv);

        // The popup is as wide as the screen and wraps its height. Being focusable lets its
        // EditTexts take input, and being outside-touchable lets a tap outside dismiss it through
        // the dismiss listener.
        mPwAddRecord = new PopupWindow(pwView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPwAddRecord.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPwAddRecord.setOutsideTouchable(true);
        mPwAddRecord.setFocusable(true);
        // Every way of closing the popup ends here, including an outside tap, cancel and
        // addRecord's dismiss. Each one hides the keyboard and restores the window alpha.
        mPwAddRecord.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {//POP关闭后，隐藏键盘
                CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtMoney);
                CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtRemarks);
                setBackgroundAlpha(1f);
            }
        });
        mPwAddRecord.setContentView(pwView);
        mPwAddRecord.setAnimationStyle(R.style.popwin_anim_style);
        mBtSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty amount and a checked type are both required. If either is missing, a
                // toast is shown and nothing is sent.
                if (TextUtils.isEmpty(mEtMoney.getText().toString())) {
                    ToastUtil.showShort("请输入金额");
                    return;
                }
                if (mRgRecordType.getCheckedRadioButtonId() == -1) {
                    ToastUtil.showShort("请选择类型");
                    return;
                }
                //添加记录
                addRecord();
                // The button stays disabled after sending until addRecord's response or error
                // handler enables it again, so repeated taps cannot queue duplicate requests.
                mBtSure.setEnabled(false);
                CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtMoney);
                CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtRemarks);
            }
        });
        mBtCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtMoney);
                CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtRemarks);
                // dismiss also fires the dismiss listener, so the keyboard and alpha work is
                // repeated there.
                mPwAddRecord.dismiss();
                setBackgroundAlpha(1f);
            }
        });

    }

    //显示添加进度条
    private void showAddProgressBar() {
        // A rotating animation with a linear interpolator keeps the loading icon spinning at a
        // constant speed. disMissAddProgressBar clears the animation again.
        Animation animation = AnimationUtils.loadAnimation(CloudCarRecordActivity.this, R.anim.sw_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);

        mIvProgress.setVisibility(View.VISIBLE);
        mIvProgress.setAnimation(animation);
        mIvProgress.animate();
    }

    //隐藏添加进度条
    private void disMissAddProgressBar() {
        mIvProgress.clearAnimation();
        mIvProgress.setVisibility(View.GONE);
    }

    //添加记录
    private void addRecord() {
        showAddProgressBar();
        Map<String, String> params = new HashMap<>();
        // The vehicle id comes from Resource.cloudVehID. Money and remark are sent exactly as
        // typed, and the type is sent as the label text.
        params.put("vid", String.valueOf(Resource.cloudVehID));
        params.put("money", mEtMoney.getText().toString());
        params.put("type", mTvType.getText().toString());
        params.put("remark", mEtRemarks.getText().toString());

        CloudRequest.sendRecordRequest(CloudCarRecordActivity.this, "app/AppSingle/addTrackRecord.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissAddProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int flag = jsonObject.optInt("flag");
                    // flag 1 means the record was added. The window is restored, the button is
                    // enabled again, and the month is reloaded so the new row, chart and total
                    // appear.
                    if (flag == 1) {//添加成功
                        setBackgroundAlpha(1f);
                        ToastUtil.showShort("添加成功");
                        mBtSure.setEnabled(true);
                        requestRecord();
                    } else {
                        // Any other flag shows the server's msg, and the popup then closes just as
                        // on success.
                        ToastUtil.showShort(new JSONObject(response).optString("msg"));
                        mBtSure.setEnabled(true);
                    }
                    // The popup is dismissed after any reply that parses as JSON. If parsing
                    // fails, the popup stays open with the button enabled.
                    mPwAddRecord.dismiss();
                } catch (JSONException e) {
                    mBtSure.setEnabled(true);
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorInfo) {
                // On a request error the popup stays open with the button enabled again, so the
                // user can retry.
                disMissAddProgressBar();
                ToastUtil.showShort(errorInfo);
                mBtSure.setEnabled(true);
            }
        });
    }

    //请求记录
    private void requestRecord() {
        // Reset here because the response adds to totalCharge. Without it, totals from months
        // viewed earlier would accumulate.
        totalCharge = 0;
        showProgressBar();
        Map<String, String> params = new HashMap<>();
        params.put("vid", String.valueOf(Resource.cloudVehID));
        // The month is padded to two digits for the time parameter, e.g. "2024年" and "3月" give
        // "2024-03".
        int month = Integer.valueOf(mTvMonth.getText().toString().replace("月", ""));
        String paddedMonth = "";
        if (month < 10) {
            paddedMonth = "0" + month;
        }else {
            paddedMonth = String.valueOf(month);
        }
        params.put("time", mTvYear.getText().toString().replace("年", "") + "-" + paddedMonth);

        CloudRequest.sendRecordRequest(CloudCarRecordActivity.this, "app/AppSingle/getTrackRecord.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // Cleared first, so the list only holds rows from this response.
                recordList.clear();
                disMissProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int flag = jsonObject.optInt("flag");
                    if (flag == 1) {
                        // Each entry in obj is one category with Type, Ratio and a Detail array of
                        // its rows.
                        JSONArray obj = jsonObject.optJSONArray("obj");
                        values = new double[obj.length()];
                        names = new String[obj.length()];
                        colors = new int[obj.length()];

                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject jObj = (JSONObject) obj.get(i);
                            // A ratio such as "25%" becomes the slice value 25.0. The slice name
                            // joins the type and the raw ratio, e.g. "加油25%". The slice color is
                            // picked from colorFactory by the category's position.
                            values[i] = Double.valueOf(jObj.getString("Ratio").replace("%", "").trim());
                            names[i] = (jObj.getString("Type") + jObj.getString("Ratio")).trim();
                            colors[i] = colorFactory[i];

                            // Detail rows from all categories are flattened into recordList, and
                            // each row's money is added to the total as an int.
                            JSONArray detail = jObj.getJSONArray("Detail");
                            for (int j = 0; j < detail.length(); j++) {
                                JSONObject jd = (JSONObject) detail.get(j);
                                totalCharge += jd.getInt("money");
                                Map<String, String> record = new HashMap<>();
                                record.put("Type", jd.getString("type"));
                                record.put("Money", jd.getString("money"));
                                record.put("Time", jd.getString("insertTime"));
                                // remark is optional and becomes "" when absent. The adapter shows
                                // a placeholder text for empty remarks.
                                if (jd.has("remark")) {
                                    record.put("Remark", jd.getString("remark"));
                                } else {
                                    record.put("Remark", "");
                                }
                                recordList.add(record);
                            }
                        }
                        // When there are rows, the list, divider, chart and total are shown. When
                        // there are none, all of them are hidden and the no-record text is shown
                        // instead.
                        if (recordList.size() > 0) {
                            mTvNoRecord.setVisibility(View.GONE);
                            mLvRecord.setVisibility(View.VISIBLE);
                            mVDevider.setVisibility(View.VISIBLE);
                            initChart();
                            //记录排序
                            Collections.sort(recordList, new RecordComparator());
                            mTvTotalCharge.setVisibility(View.VISIBLE);
                            mTvTotalCharge.setText("总支出：" + totalCharge + "元");
                            // A new adapter is set on each load, and it reads the freshly filled
                            // recordList.
                            mLvRecord.setAdapter(new RecordAdapter());
                        } else {
                            mTvTotalCharge.setVisibility(View.GONE);
                            mTvNoRecord.setVisibility(View.VISIBLE);
                            mVDevider.setVisibility(View.GONE);
                            mLvRecord.setVisibility(View.GONE);
                            mLlChart.setVisibility(View.GONE);
                        }
                    } else {
                        // Any flag other than 1 only shows the server's msg. The views keep their
                        // previous state.
                        ToastUtil.showShort(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorInfo) {
                // A request error hides the chart, divider and list, and shows the no-record text.
                ToastUtil.showShort(errorInfo);
                disMissProgressBar();
                mLlChart.setVisibility(View.GONE);
                mTvNoRecord.setVisibility(View.VISIBLE);
                mVDevider.setVisibility(View.GONE);
                mLvRecord.setVisibility(View.GONE);
            }
        });
    }

    //初始化图表
    private void initChart() {
        mLlChart.setVisibility(View.VISIBLE);
        // The chart is built from the arrays filled by the last record response.
        graphicalView = PieChartView.setPieChart(getBaseContext(), values, names, colors);

        // Old views are removed so each reload replaces the previous chart instead of stacking a
        // new one. The chart's height is 30% of the screen height.
        mLlChart.removeAllViews();
        mLlChart.addView(graphicalView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (0.3 * CommonUtil.getScreenHeight(this))));
    }

    //记录排序
    class RecordComparator implements Comparator<Map<String, String>> {
        @Override
        public int compare(Map<String, String> lhs, Map<String, String> rhs) {
            // The arguments are reversed, which gives descending string order of Time, so the row
            // whose Time compares greater as a string comes first.
            return rhs.get("Time").compareTo(lhs.get("Time"));
        }
    }

    //适配器
    class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is created on every call, but for a recycled row it is replaced by
            // the one stored in the tag. findViewById therefore runs only when a row is first
            // inflated.
            viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(CloudCarRecordActivity.this).inflate(R.layout.item_car_record_list, null);
                viewHolder.mIvIcon = (ImageView) convertView.findViewById(R.id.car_record_type_icon_iv);
                viewHolder.mTvType = (TextView) convertView.findViewById(R.id.car_record_type_tv);
                viewHolder.mTvMoney = (TextView) convertView.findViewById(R.id.car_record_money_tv);
                viewHolder.mTvRemark = (TextView) convertView.findViewById(R.id.car_record_remark_tv);
                viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.car_record_time_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The icon is chosen by the type text. Any type outside the five known ones gets
            // R.mipmap.a.
            String value = recordList.get(position).get("Type");
            if (value.equals("加油")) {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_oil_icon);
            } else if (value.equals("保险")) {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_safe_icon);
            } else if (value.equals("购物")) {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_shopping_icon);
            } else if (value.equals("维修")) {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_repair_icon);
            } else if (value.equals("其他")) {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_other_icon);
            } else {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.a);
            }
            viewHolder.mTvType.setText(value);
            viewHolder.mTvMoney.setText("¥" + recordList.get(position).get("Money"));
            viewHolder.mTvTime.setText(recordList.get(position).get("Time"));
            // A missing or empty remark shows "未添加备注内容" in place of the remark.
            String remark = TextUtils.isEmpty(recordList.get(position).get("Remark")) ? "未添加备注内容" : recordList.get(position).get("Remark");
            viewHolder.mTvRemark.setText(remark);
            return convertView;
        }
    }

    class ViewHolder {
        ImageView mIvIcon;
        TextView mTvType, mTvMoney, mTvRemark, mTvTime;
    }

    /**
     * Sets the alpha of the whole window. A value of 0.2 dims the screen behind the popup and 1
     * restores it. It is called when the popup opens, on dismiss, on cancel and after a successful
     * add.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

}
