/*
 * Shows the detail record of one vehicle. onCreate reads the login, vehicle id and plate from the
 * intent, then binds DetailService; once connected, the DetailResult callback is registered with
 * that id and login. The callback hides the spinner and spreads a JSON array of categories over
 * four groups of TextViews, showing the part after '=' of each "key=value" string. A failed parse,
 * or a code-1 reply with no earlier data, opens a dialog whose buttons either close the screen or
 * repeat the registration. onDestroy unbinds and stops the service.
 */
package com.galravio.cloud_comm.bsj.company.main;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.interfas.DetailResult;
import com.galravio.cloud_comm.bsj.company.service.DetailService;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.common.util.LogUtil;

public class DetailInfoActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private ImageView isLoading;
    /**
     * Screen size in pixels from CommonUtil; only index 1 is read, to size the failure dialog and
     * its text.
     */
    private int[] displayPx;
    private ImageView detail_textview_back;
    private TextView prompt, prompt_content, prompt_request, prompt_goback;//"查询失败"对话框
    private TextView detail_plate;//车牌号

    private TextView detail_vehicle_number, detail_vehicle_type, detail_vehicle_terminal, detail_vehicle_name, detail_termainl_number;//车辆信息
    private TextView detail_location_time, detail_location_lon, detail_location_lat, detail_location_speed, detail_location_direction,
            detail_location_mileage, detail_location_altitude, detail_location_drivingstate;//位置信息
    private TextView detail_state_acc, detail_state_location, detail_state_function, detail_state_vehicle, detail_state_locationtype,
            detail_state_vehicleload, detail_state_vehicleoil, detail_state_vehiclecircuit, detail_state__ele;//状态信息
    private TextView detail_alarm_info;//报警信息
    /**
     * Four groups in the order vehicle (5 views), location (8), state (9), alarm (1); the index of
     * each JSON category selects the group, so this order must match the order of categories in
     * the reply.
     */
    private List<TextView[]> group;//组合车辆信息、位置信息、状态信息、报警信息
    private TextView[] textVehicle, textLocation, textState, textAlarm;

    private String vehicleid, plate, loginTcp;
    /**
     * True only if bindService succeeded, so onDestroy unbinds only a connection that was actually
     * made.
     */
    private boolean isBindDetailService;//是否绑定服务

    private String ele;//基站电池电量
    private DetailService detailService;//详情服务
    /**
     * Set as soon as a reply parses, even if filling the views then fails; while non-null, a
     * code-1 reply does not open the failure dialog.
     */
    JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 设置状态栏和导航栏透明*/
        if(Build.VERSION.SDK_INT>=19) { // api >=19才能用
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Kept as a field because the anonymous listeners and the service callbacks use it.
        context=this;
        setContentView(R.layout.activity_detail);
        // initView must run before the extras are applied, since detail_plate is assigned there.
        initView();
        // A missing extra comes back as null; vehicleid and loginTcp are only passed on to the
        // service, never shown.
        loginTcp = getIntent().getStringExtra("loginTcp");
        vehicleid = getIntent().getStringExtra("vehicleid");//车Id
        plate = getIntent().getStringExtra("plate");
        detail_plate.setText(plate);
        // Binding comes last, so the views the callback fills already exist.
        getBindService();
    }

    private void getBindService() {
        Intent intent = new Intent(context, DetailService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; a false result leaves the
        // flag false and no connection callback follows.
        isBindDetailService = context.bindService(intent, detailConnection, BIND_AUTO_CREATE);
    }


    private void initView() {
        //获取屏幕宽高
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);

        //加载动画
        isLoading = (ImageView) findViewById(R.id.activity_detail_img_loading);
        // The spinner runs until the first DetailResult reply, which clears it for any code.
        isLoading.setAnimation(new CommonUtil().getRotateAnimation(context));
        isLoading.animate();

        //返回
        detail_textview_back = (ImageView) findViewById(R.id.detail_textview_back);
        detail_textview_back.setOnClickListener(this);

        //初始化详情界面的车辆信息、位置信息、状态信息、告警信息的TextView
        detail_plate = (TextView) findViewById(R.id.detail_plate);//车牌号
        detail_vehicle_number = (TextView) findViewById(R.id.detail_vehicle_number);//车自编号
        detail_vehicle_type = (TextView) findViewById(R.id.detail_vehicle_type);//车型号
        detail_vehicle_terminal = (TextView) findViewById(R.id.detail_vehicle_terminal);//终端类型
        detail_vehicle_name = (TextView) findViewById(R.id.detail_vehicle_name);//所属公司
        detail_termainl_number = (TextView) findViewById(R.id.detail_termainl_number);//终端编号
        detail_location_time = (TextView) findViewById(R.id.detail_location_time);//通讯时间
        detail_location_lon = (TextView) findViewById(R.id.detail_location_lon);//经度
        detail_location_lat = (TextView) findViewById(R.id.detail_location_lat);//纬度
        detail_location_speed = (TextView) findViewById(R.id.detail_location_speed);//速度
        detail_location_direction = (TextView) findViewById(R.id.detail_location_direction);//方向
        detail_location_mileage = (TextView) findViewById(R.id.detail_location_mileage);//里程
        detail_location_altitude = (TextView) findViewById(R.id.detail_location_altitude);//高程
        detail_location_drivingstate = (TextView) findViewById(R.id.detail_location_drivingstate);//行驶状态
        detail_state_acc = (TextView) findViewById(R.id.detail_state_acc);//acc状态
        detail_state_location = (TextView) findViewById(R.id.detail_state_location);//定位状态
        detail_state_function = (TextView) findViewById(R.id.detail_state_function);//功能状态
        detail_state_vehicle = (TextView) findViewById(R.id.detail_state_vehicle);//车与终端
        detail_state_locationtype = (TextView) findViewById(R.id.detail_state_locationtype);//定位类型
        detail_state_vehicleload = (TextView) findViewById(R.id.detail_state_vehicleload);//载车类型
        detail_state_vehicleoil = (TextView) findViewById(R.id.detail_state_vehicleoil);//油电类型
        detail_state_vehiclecircuit = (TextView) findViewById(R.id.detail_state_vehiclecircuit);//回路状态
        detail_state__ele = (TextView) findViewById(R.id.detail_state_location_ele);//基站电池电量
        detail_alarm_info = (TextView) findViewById(R.id.detail_alarm_info);//告警信息

        //组合车辆信息、位置信息、状态信息、报警信息
        textVehicle = new TextView[]{detail_vehicle_number, detail_vehicle_type, detail_vehicle_terminal, detail_vehicle_name
                , detail_termainl_number};
        textLocation = new TextView[]{detail_location_time, detail_location_lon, detail_location_lat, detail_location_speed
                , detail_location_direction, detail_location_mileage, detail_location_altitude, detail_location_drivingstate};
        textState = new TextView[]{detail_state_acc, detail_state_location, detail_state_function, detail_state_vehicle
                , detail_state_locationtype, detail_state_vehicleload, detail_state_vehicleoil, detail_state_vehiclecircuit
                , detail_state__ele};
        textAlarm = new TextView[]{detail_alarm_info};

        //车辆信息、位置信息、状态信息、报警4个集合
        group = new ArrayList<>();
        group.add(textVehicle);
        group.add(textLocation);
        group.add(textState);
        group.add(textAlarm);

    }

    //绑定服务
    private ServiceConnection detailConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the service is lost unexpectedly, not on a normal unbind.
            detailService = null;
            LogUtil.v("----DetailService已断开");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only because DetailService returns its own DetailBinder, so the
            // service runs in this process.
            detailService = ((DetailService.DetailBinder) service).getService();
            // Hands the service this screen's callback together with the vehicle id and login; the
            // retry button makes the same call to ask again.
            detailService.setDetailListener(detailResult, vehicleid, loginTcp);
            LogUtil.v("----DetailService已绑定");
        }
    };

    DetailResult detailResult = new DetailResult() {
        @Override
        public void content(int code, String detail) {
            //结束动画
            isLoading.clearAnimation();
            isLoading.setVisibility(View.GONE);


            if (0 == code) {
                try {
                    // The detail is the JSON array text of all categories. If parsing fails
                    // here, jsonArray stays unchanged.
                    jsonArray = new JSONArray(detail);
                    //车辆信息、位置信息、状态信息、报警信息集合;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A category that is not an array makes this throw, which lands in the
                        // catch.
                        JSONArray category = jsonArray.getJSONArray(i);
                        // The last category is always treated as alarms, whatever the array
                        // length. With more than four categories, group.get(i) throws, and the
                        // catch below shows the failure dialog.
                        if (i == jsonArray.length() - 1) {//报警信息
                            // Joins the value of every "key=value" entry with a leading space,
                            // e.g. ["a=Overspeed", "b=Fatigue"] gives " Overspeed Fatigue";
                            // entries without a value are skipped.
                            String alarm_info = "";
                            for (int j = 0; j < category.length(); j++) {
                                String txt_info = category.getString(j);
                                String[] strings = txt_info.split("=");
                                // split drops trailing empty pieces, so "key=" yields one piece
                                // and is skipped like a string with no '='.
                                if (strings.length > 1) {
                                    alarm_info += " " + strings[1];
                                }
                            }
                            // An empty join, including one from an empty category, shows the
                            // placeholder.
                            if (alarm_info.length() > 0) {
                                group.get(i)[0].setText("" + alarm_info);
                            } else {
                                group.get(i)[0].setText("--");
                            }
                        } else {
                            // This loop follows the TextView count, not the JSON length. A shorter
                            // category makes getString throw, which leaves the remaining fields
                            // and categories unset and shows the failure dialog.
                            for (int j = 0; j < group.get(i).length; j++) {
                                String txt_info = category.getString(j);
                                String[] strings = txt_info.split("=");
                                // One piece means no '=' or nothing after it, e.g. "acc=" splits
                                // to ["acc"]; for "a=b=c" only "b" would be shown.
                                if (strings.length == 1) {
                                    group.get(i)[j].setText("--");
                                } else if (strings[1].equals("-1Km")) {
                                    group.get(i)[j].setText("--");
                                } else {
                                    group.get(i)[j].setText(strings[1]);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Views filled before the failure keep their new text; jsonArray is already
                    // set if parsing itself succeeded.
                    e.printStackTrace();
                    promptDialog();
                }
            } else {
                // Code 1 opens the dialog only while nothing has parsed yet; after a successful
                // reply it is ignored, and codes other than 0 and 1 only stop the spinner.
                if (1 == code && jsonArray == null) {
                    //未查询到任何消息，则弹框
                    promptDialog();
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding a connection that was never bound throws, hence the flag.
        if (isBindDetailService) {
            context.unbindService(detailConnection);
        }
        // Also stops the service should it have been started, not only bound; with no such service
        // running this does nothing.
        stopService(new Intent(context, DetailService.class));

    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener.
        switch (v.getId()) {
            case R.id.detail_textview_back:
                finish();
                showBackwardAnim();
                break;
        }
    }

    //网络请求未成功，就弹框提示用户
    private void promptDialog() {
        // A new dialog is built on each failure; it cannot be cancelled with back or an outside
        // tap, so one of its two buttons must close it.
        AlertDialog promptDialog = new AlertDialog.Builder(this).create();
        promptDialog.setView(getLayoutInflater().inflate(R.layout.layout_prompt, null));
        promptDialog.setCancelable(false);
        promptDialog.show();
        Window window = promptDialog.getWindow();
        // Set after show(), because showing an AlertDialog installs its own layout into the
        // window, which would otherwise replace this one.
        window.setContentView(R.layout.layout_prompt);
        // Width and height are both derived from displayPx[1]; with 1920 the dialog is 800 by 384
        // pixels.
        window.setLayout((int) (displayPx[1] / 2.4), displayPx[1] / 5);
        View line = window.findViewById(R.id.line);
        // The divider is made as wide as the dialog and 1 pixel tall.
        line.setLayoutParams(new LinearLayout.LayoutParams((int) (displayPx[1] / 2.4), 1));
        line.setBackgroundColor(getResources().getColor(R.color.black));
        // Views are looked up on the window, since its content was replaced above.
        prompt_goback = (TextView) window.findViewById(R.id.prompt_goback);
        prompt_request = (TextView) window.findViewById(R.id.prompt_request);
        prompt = (TextView) window.findViewById(R.id.prompt);
        prompt_content = (TextView) window.findViewById(R.id.prompt_content);
        // These sizes are raw pixels. With 1920, this gives 1920/18/2 = 53 pixels after integer
        // division.
        prompt_goback.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 18 / 2);
        prompt_request.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 18 / 2);
        // For the same 1920 example the title gets 1920/12/2 = 80 pixels and the content 1920/20/2
        // = 48 pixels.
        prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 12 / 2);
        prompt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);

        prompt_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back closes this screen; onDestroy then unbinds and stops the service.
                promptDialog.dismiss();
                finish();
            }
        });

        prompt_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
                // Restarts the spinner, which the next reply hides again, then registers the
                // callback once more with the same vehicle id and login.
                isLoading.setVisibility(View.VISIBLE);
                isLoading.setAnimation(CommonUtil.getRotateAnimation(context));
                isLoading.animate();
                //重新请求（车辆位置实时信息）
                detailService.setDetailListener(detailResult,vehicleid,loginTcp);
            }
        });

    }


}
