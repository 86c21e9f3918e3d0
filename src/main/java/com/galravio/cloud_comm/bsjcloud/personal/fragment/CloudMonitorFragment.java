/*
 * Shows one vehicle's live position on an AMap map and lets the user send device commands to it. A
 * five-thread scheduler started in init calls getVehDetail every ten seconds; each successful
 * response replaces vehData, and switchMarker redraws the vehicle marker, re-centers the camera
 * and broadcasts position and navigation-distance updates. The phone's own position arrives
 * through onLocationChanged into peolatLng. The bottom buttons in touchMonitor read vehData,
 * vehlatlng and peolatLng to open other screens, or to build roll-call, callback, audio and photo
 * commands for putCommandDown. Lifecycle callbacks forward to the map view, start and stop the
 * location client, and shut down the scheduler and the fence broadcast loop when the view goes
 * away.
 */
package com.galravio.cloud_comm.bsjcloud.personal.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.blankj.utilcode.util.RegexUtils;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.monitor.CoderResult;
import com.galravio.cloud_comm.bsj.company.monitor.GeoCoder;
import com.galravio.cloud_comm.bsj.company.monitor.PanoramaActivity;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.main.BaseFragment;
import com.galravio.cloud_comm.bsj.navi.NaviOverviewActivity;
import com.galravio.cloud_comm.bsj.util.CommonPopupWindow;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.RxDialogEditSureCancel;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.util.UtilDate;
import com.galravio.cloud_comm.bsj.widget.RxDialogSureCancel;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudBaseStationActivity;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudEnclosureActivity;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudPathActivity;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;
import com.galravio.cloud_comm.bsjcloud.personal.monitor.CloudControlActivity;
import com.galravio.cloud_comm.bsjcloud.personal.monitor.CloudPhotoFileActivity;
import com.galravio.cloud_comm.bsjcloud.personal.monitor.CloudVoiceFileActivity;
import com.galravio.cloud_comm.bsjcloud.personal.service.PollingService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 实时监控
 */
@ContentView(R.layout.fragment_monitor_cloud)
public class CloudMonitorFragment extends BaseFragment implements AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {

    //回传音频指令
    public static final String AUDIO_BACK = "AUDIOBACK";
    //拍照指令
    public static final String PHOTO_GRAPH = "PHOTOGRAPH";
    //点名指令
    public static final String NAMED = "NAMED";
    //电话监听指令
    public static final String PHONE_LISTEN = "PHONELISTEN";

    //卫星，交通转换标记
    @ViewInject(R.id.activity_monitor_img_satellite_cloud)
    ImageView mIvSatellite;
    @ViewInject(R.id.activity_monitor_img_traffic_cloud)
    ImageView mIvTraffic;
    @ViewInject(R.id.activity_monitor_img_vp_cloud)
    ImageView mIvVP;
    /**
     * init shows mIvCallRoll, mIvPalyTape and mIvTakePhoto only for matching device types, and
     * each one also anchors the command popup it opens.
     */
    @ViewInject(R.id.activity_monitor_call_roll_cloud)
    ImageView mIvCallRoll;
    @ViewInject(R.id.activity_monitor_play_tape_cloud)
    ImageView mIvPalyTape;
    @ViewInject(R.id.activity_monitor_take_photo_cloud)
    ImageView mIvTakePhoto;

    /**
     * events
     */
    @Event({R.id.activity_monitor_img_satellite_cloud, R.id.activity_monitor_img_traffic_cloud, R.id.activity_monitor_img_vp_cloud,
            R.id.activity_monitor_linear_navigation_cloud, R.id.activity_monitor_setting_linear_cloud, R.id.activity_monitor_linear_history_cloud,
            R.id.activity_monitor_linear_street_cloud, R.id.activity_monitor_personal_base_station,
            R.id.activity_monitor_ivsetfence_cloud, R.id.activity_monitor_call_roll_cloud, R.id.activity_monitor_play_tape_cloud,
            R.id.activity_monitor_take_photo_cloud})
    private void touchMonitor(View view) {
        // Each case reads the shared vehData, vehlatlng and peolatLng, which stay null until the
        // first vehicle poll and the first location fix arrive, so several cases check them first
        // and then either do nothing or show a waiting toast.
        Intent intent;
        switch (view.getId()) {
            //监控设置
            case R.id.activity_monitor_setting_linear_cloud:
                // Without vehicle data this click is ignored silently; keys a, c and d of vehData
                // are passed on to the control screen.
                if (vehData != null) {
                    intent = new Intent(getActivity(), CloudControlActivity.class);
                    intent.putExtra("carType", vehData.optString("d")); //车辆类型
                    intent.putExtra("vehid", vehData.optString("a")); // 车辆ID
                    intent.putExtra("title", "控制");////标题
                    intent.putExtra("carPlate", vehData.optString("c")); //车牌号
                    startActivity(intent);
                    showForwardAnim();
                }
                break;

            //历史轨迹
            case R.id.activity_monitor_linear_history_cloud:
                intent = new Intent(getActivity(), CloudPathActivity.class);
                if (vehData != null) {
                    intent.putExtra("plate", vehData.optString("c"));//车牌
                    intent.putExtra("vehtype", vehData.optString("d"));//车辆类型
                    intent.putExtra("isCompany", false);
                    startActivity(intent);
                } else {
                    ToastUtil.showShort("请先选择车组获取车辆数据");
                    return;
                }
                break;

            //街景
            case R.id.activity_monitor_linear_street_cloud:
                // Street view needs the converted map position, so it stays inactive until
                // switchMarker has placed the vehicle at least once; the coordinates are passed as
                // strings built by concatenation.
                if (vehData != null && vehlatlng != null) {
                    intent = new Intent(getActivity(), PanoramaActivity.class);
                    intent.putExtra("plate", vehData.optString("c"));//车牌
                    intent.putExtra("lon", vehlatlng.longitude + "");//车辆位置
                    intent.putExtra("lat", vehlatlng.latitude + "");//车辆位置
                    startActivity(intent);
                    showForwardAnim();
                }
                break;

            //导航
            case R.id.activity_monitor_linear_navigation_cloud:
                if (peolatLng != null && vehlatlng != null && vehData != null) {
                    // Storing the vehicle position in the static naviVehLatLng starts distance
                    // tracking: switchMarker compares each later position with it and broadcasts
                    // when the vehicle has moved more than 1000 m.
                    naviVehLatLng = vehlatlng;
                    intent = new Intent(getActivity(), NaviOverviewActivity.class);
                    intent.putExtra("peoLatLng", peolatLng);
                    intent.putExtra("vehLatlng", vehlatlng);
                    intent.putExtra("naviVehState", vehData.optString("p"));
                    startActivity(intent);
                    showForwardAnim();
                } else ToastUtil.showShort("正在获取数据");
                break;

            //卫星地图与普通地图切换
            case R.id.activity_monitor_img_satellite_cloud:
                // Only the satellite and normal types toggle; any other map type leaves this click
                // without effect.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("正在切换为普通地图");
                } else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("正在切换为卫星地图");
                }
                break;

            //地图显示交通状况
            case R.id.activity_monitor_img_traffic_cloud:
                // The button icon follows the traffic layer: ic_traffic_3 while the layer is on,
                // ic_traffic_4 while it is off.
                if (aMap.isTrafficEnabled()) {
                    mIvTraffic.setImageResource(R.mipmap.ic_traffic_4);
                    aMap.setTrafficEnabled(false);
                    ToastUtil.showShort("正在关闭路况");
                } else {
                    mIvTraffic.setImageResource(R.mipmap.ic_traffic_3);
                    aMap.setTrafficEnabled(true);// 显示实时路况图层
                    ToastUtil.showShort("正在打开路况");
                }
                break;

            //地图底部跟车图标切换
            case R.id.activity_monitor_img_vp_cloud:
                // The tag records what the map currently shows and is first set by switchMarker,
                // so before the first vehicle fix the tag is null and the click does nothing. The
                // value 车的位置 means the vehicle is shown and the click moves to the phone's
                // position; 人的位置 means the reverse.
                Object tag = mIvVP.getTag();
                if (tag != null) {
                    if (tag.equals("车的位置")) {
                        if (peolatLng == null) {
                            ToastUtil.showShort("正在获取当前位置");
                            break;
                        }
                        // clear removes every overlay, including the vehicle marker, so only the
                        // person marker is left, and the camera keeps the zoom the user last chose
                        // through onCameraChange.
                        aMap.clear();
                        MarkerOptions options = new MarkerOptions();
                        options.anchor(0.5f, 0.5f);
                        // The person marker is centered on the fix with the unscaled peoPostion
                        // icon.
                        mkPeople = aMap.addMarker(options);
                        mkPeople.setIcon(peoPostion);
                        mkPeople.setPeriod(25);
                        mkPeople.setPosition(peolatLng);
                        mIvVP.setImageResource(R.mipmap.ic_vehicle);
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(peolatLng, zoom));
                        mIvVP.setTag("人的位置");
                    } else if (tag.equals("人的位置")) {
                        // An empty JSON object counts as no data here, which keeps switchMarker
                        // from running on a poll result that has no keys.
                        if (vehData == null || vehData.length() <= 0) {
                            ToastUtil.showShort("正在获取数据");
                            break;
                        }

                        // switchMarker redraws the vehicle from the last polled vehData and sets
                        // the tag back to the vehicle state.
                        aMap.clear();
                        switchMarker();
                    }
                }
                break;

            //跳转到电子围栏界面
            case R.id.activity_monitor_ivsetfence_cloud:
                // Clearing naviVehLatLng stops the distance broadcasts that switchMarker sends for
                // navigation, whether or not the fence screen is then opened.
                naviVehLatLng = null;
                if (vehData != null) {
                    intent = new Intent(getActivity(), CloudEnclosureActivity.class);
                    // Concatenating with an empty string passes the JSON text of vehData, the same
                    // text toString gives.
                    intent.putExtra("vehicleInfo", vehData + "");
                    startActivity(intent);
                    showForwardAnim();
                    // Removing pending callbacks before posting keeps a single refresh chain even
                    // after repeated clicks; enclosureRunnable then re-posts itself every ten
                    // seconds while vehData is non-null.
                    handler.removeCallbacks(enclosureRunnable);
                    handler.postDelayed(enclosureRunnable, 10 * 1000);
                } else ToastUtil.showShort("数据加载中，请稍后重试");
                break;

            case R.id.activity_monitor_personal_base_station:
                if (vehData != null) {
                    // Only the presence of key r is checked; its value is passed along unchecked
                    // inside the vehicle JSON.
                    if (vehData.has("r")) {
                        intent = new Intent(getActivity(), CloudBaseStationActivity.class);
                        intent.putExtra("vehicleInfo", vehData.toString());
                        startActivity(intent);
                        showForwardAnim();
                    } else ToastUtil.showShort("该车没有基站位置数据");
                } else ToastUtil.showShort("数据加载中，请稍后重试");
                break;

            //点名设置
            case R.id.activity_monitor_call_roll_cloud:
                // A new popup is built on every click and stored in popupWindowCall, so the dialog
                // listeners below always dismiss the most recent one.
                popupWindowCall = new CommonPopupWindow.Builder(getActivity())
                        .setView(R.layout.layout_personal_monitor_cloud_call)
                        .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                            @Override
                            public void getChildView(View view, int layoutResId) {
                                callRollRelativeLayout = view.findViewById(R.id.layout_cloudmonitor_relativelayout_callroll);
                                callRollRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final RxDialogSureCancel rxDialogSureCancel = new RxDialogSureCancel(getActivity());
                                        rxDialogSureCancel.setTitle("点名下发指令");
                                        rxDialogSureCancel.setContent("请确定是否点名!");
                                        rxDialogSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (vehData == null) return;
                                                // Only status codes 1, 2 and 4 send the command; 0,
                                                // 3 and 5 show a reason toast and any other code is
                                                // silently ignored. In each of these cases the
                                                // dialog closes afterwards but the popup stays open.
                                                if ("1".equals(vehData.optString("p")) || "2".equals(vehData.optString("p")) ||
                                                        "4".equals(vehData.optString("p"))) {
                                                    //点名
                                                    putCommandDown("", NAMED, Resource.cloudVehID + "", "");
                                                } else if ("0".equals(vehData.optString("p")))
                                                    ToastUtil.showShort("设备从未上线");
                                                else if ("3".equals(vehData.optString("p")))
                                                    ToastUtil.showShort("设备已离线");
                                                else if ("5".equals(vehData.optString("p")))
                                                    ToastUtil.showShort("设备已过期");
                                                rxDialogSureCancel.cancel();
                                            }
                                        });
                                        rxDialogSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                rxDialogSureCancel.cancel();
                                                popupWindowCall.dismiss();
                                            }
                                        });
                                        rxDialogSureCancel.show();
                                    }
                                });
                                callBackRelativeLayout = view.findViewById(R.id.layout_cloudmonitor_relativelayout_callback);
                                callBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //电话回拨
                                        final RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(getActivity(), R.style.cartdialog);
                                        rxDialogEditSureCancel.setTitle("电话回拨");
                                        rxDialogEditSureCancel.getEditText().setHint("请输入正确的手机号码");
                                        // The length filter caps input at 11 characters, and the
                                        // sure button accepts only text that
                                        // RegexUtils.isMobileSimple matches after trimming.
                                        rxDialogEditSureCancel.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                                        rxDialogEditSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (RegexUtils.isMobileSimple(rxDialogEditSureCancel.getEditText().getText().toString().trim())
                                                        && !rxDialogEditSureCancel.getEditText().getText().toString().trim().isEmpty()) {
                                                    // vehData is checked only after the number passes,
                                                    // and if it is null the dialog and popup stay open
                                                    // and nothing is sent.
                                                    if (vehData == null) return;
                                                    if ("1".equals(vehData.optString("p")) || "2".equals(vehData.optString("p")) ||
                                                            "4".equals(vehData.optString("p"))) {
                                                        //电话回拨
                                                        putCommandDown(rxDialogEditSureCancel.getEditText().getText().toString(), PHONE_LISTEN, Resource.cloudVehID + "", "");
                                                    } else if ("0".equals(vehData.optString("p")))
                                                        ToastUtil.showShort("设备从未上线");
                                                    else if ("3".equals(vehData.optString("p")))
                                                        ToastUtil.showShort("设备已离线");
                                                    else if ("5".equals(vehData.optString("p")))
                                                        ToastUtil.showShort("设备已过期");
                                                    // The dialog, keyboard and popup close only after a
                                                    // valid number; an invalid number keeps all three
                                                    // open with a toast.
                                                    rxDialogEditSureCancel.cancel();
                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    // toggleSoftInput flips the keyboard state, while
                                                    // the cancel path below hides it through the edit
                                                    // text's window token.
                                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                    popupWindowCall.dismiss();
                                                } else ToastUtil.showShort("请输入正确的手机号码");
                                            }
                                        });
                                        rxDialogEditSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(rxDialogEditSureCancel.getEditText().getWindowToken(), 0);
                                                rxDialogEditSureCancel.cancel();
                                                popupWindowCall.dismiss();
                                            }
                                        });
                                        rxDialogEditSureCancel.show();
                                    }
                                });

                            }
                        })
                        .setOutsideTouchable(true)
                        .create();
                // An x offset of minus the popup width places it to the left of the anchor icon.
                // The y offset lifts it so its top sits 7.5 dp below the icon's top edge: for a 48
                // px icon where 7.5 dp is 15 px, the offset is -33 px.
                popupWindowCall.showAsDropDown(mIvCallRoll, -popupWindowCall.getWidth(), -(mIvCallRoll.getHeight() - CommonUtil.dip2px(getActivity(), 7.5f)));
                break;
            //录音走播设置
            case R.id.activity_monitor_play_tape_cloud:
                // Built the same way as the call popup: a fresh window on each click, anchored to
                // mIvPalyTape, with one item for the audio command dialog and one for the
                // recording list.
                popupWindowVoice = new CommonPopupWindow.Builder(getActivity())
                        .setView(R.layout.layout_personal_monitor_cloud_vioce)
                        .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                            @Override
                            public void getChildView(View view, int layoutResId) {
                                palyVoiceRelativeLayout = view.findViewById(R.id.layout_cloudmonitor_relativelayout_palyvoice);
                                palyVoiceRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(getActivity(), R.style.cartdialog);
                                        rxDialogEditSureCancel.setTitle("音频指令下发");
                                        rxDialogEditSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The duration must be an integer from 1 to 300
                                                // seconds. Input that is not 1 to 9 digits gets the
                                                // range toast without being parsed.
                                                if (rxDialogEditSureCancel.getEditText().getText().toString().isEmpty() ||
                                                        "".equals(rxDialogEditSureCancel.getEditText().getText().toString())) {
                                                    // Both tests catch the same empty text; a lone space
                                                    // is not empty and so falls through to the digit
                                                    // check.
                                                    ToastUtil.showShort("时长不能为空");
                                                } else if (!rxDialogEditSureCancel.getEditText().getText().toString().matches("\\d{1,9}") ||
                                                        Integer.parseInt(rxDialogEditSureCancel.getEditText().getText().toString()) <= 0 ||
                                                        Integer.parseInt(rxDialogEditSureCancel.getEditText().getText().toString()) > 300)
                                                    ToastUtil.showShort("请输入1-300秒");
                                                else {
                                                    // The status check matches the call dialog and is
                                                    // reached only after the duration passes; for input
                                                    // 30, putCommandDown builds the command text
                                                    // 1,30,0,0.
                                                    if (vehData == null) return;
                                                    if ("1".equals(vehData.optString("p")) || "2".equals(vehData.optString("p")) ||
                                                            "4".equals(vehData.optString("p"))) {
                                                        //回传音频指令
                                                        putCommandDown(rxDialogEditSureCancel.getEditText().getText().toString(), AUDIO_BACK, Resource.cloudVehID + "", "");
                                                    } else if ("0".equals(vehData.optString("p")))
                                                        ToastUtil.showShort("设备从未上线");
                                                    else if ("3".equals(vehData.optString("p")))
                                                        ToastUtil.showShort("设备已离线");
                                                    else if ("5".equals(vehData.optString("p")))
                                                        ToastUtil.showShort("设备已过期");

                                                    rxDialogEditSureCancel.cancel();
                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                    popupWindowVoice.dismiss();
                                                }
                                            }
                                        });
                                        rxDialogEditSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(rxDialogEditSureCancel.getEditText().getWindowToken(), 0);
                                                rxDialogEditSureCancel.cancel();
                                                popupWindowVoice.dismiss();
                                            }
                                        });
                                        rxDialogEditSureCancel.show();
                                    }
                                });
                                fileListRelativeLayout = view.findViewById(R.id.layout_cloudmonitor_relativelayout_filelist);
                                fileListRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //录音管理
                                        Intent intent = new Intent(getActivity(), CloudVoiceFileActivity.class);
                                        startActivity(intent);
                                        popupWindowVoice.dismiss();
                                    }
                                });


                            }
                        })
                        .setOutsideTouchable(true)
                        .create();
                popupWindowVoice.showAsDropDown(mIvPalyTape, -popupWindowVoice.getWidth(), -(mIvPalyTape.getHeight() - CommonUtil.dip2px(getActivity(), 7.5f)));
                break;
            //拍照设置
            case R.id.activity_monitor_take_photo_cloud:
                // The photo popup repeats this pattern, and its command sends shootId 1 with no
                // command text.
                popupWindowPhoto = new CommonPopupWindow.Builder(getActivity())
                        .setView(R.layout.layout_personal_monitor_cloud_photo)
                        .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                            @Override
                            public void getChildView(View view, int layoutResId) {
                                takePhotoRelativeLayout = view.findViewById(R.id.layout_cloudmonitor_relativelayout_takephoto);
                                takePhotoRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //拍照
                                        final RxDialogSureCancel rxDialogSureCancel = new RxDialogSureCancel(getActivity());
                                        rxDialogSureCancel.setTitle("图片下发指令");
                                        rxDialogSureCancel.setContent("请确定是否开始拍照!");
                                        rxDialogSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // vehData is read when the sure button is pressed,
                                                // so a poll that arrived while the dialog was open
                                                // decides the outcome.
                                                if (vehData == null) return;
                                                if ("1".equals(vehData.optString("p")) || "2".equals(vehData.optString("p")) ||
                                                        "4".equals(vehData.optString("p"))) {
                                                    //下发拍照指令
                                                    putCommandDown("", PHOTO_GRAPH, Resource.cloudVehID + "", "1");
                                                } else if ("0".equals(vehData.optString("p")))
                                                    ToastUtil.showShort("设备从未上线");
                                                else if ("3".equals(vehData.optString("p")))
                                                    ToastUtil.showShort("设备已离线");
                                                else if ("5".equals(vehData.optString("p")))
                                                    ToastUtil.showShort("设备已过期");
                                                rxDialogSureCancel.cancel();
                                            }
                                        });
                                        rxDialogSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                rxDialogSureCancel.cancel();
                                                popupWindowPhoto.dismiss();
                                            }
                                        });
                                        rxDialogSureCancel.show();
                                    }
                                });
                                photoFileListRelativeLayout = view.findViewById(R.id.layout_cloudmonitor_relativelayout_photofile);
                                photoFileListRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //照片管理
                                        Intent intent = new Intent(getActivity(), CloudPhotoFileActivity.class);
                                        startActivity(intent);
                                        popupWindowPhoto.dismiss();
                                    }
                                });
                            }
                        })
                        .setOutsideTouchable(true)
                        .create();
                popupWindowPhoto.showAsDropDown(mIvTakePhoto, -popupWindowPhoto.getWidth(), -(mIvTakePhoto.getHeight() - CommonUtil.dip2px(getActivity(), 7.5f)));
                break;
            default:
                break;
        }
    }

    /**
     * Last straight-line distance in metres between naviVehLatLng and the newest vehicle position,
     * as computed by switchMarker.
     */
    Float distance = 0.0f;
    /**
     * The three broadcast intents are reused for every send; switchMarker and enclosureRunnable
     * overwrite their extras and limit delivery to this app's package each time.
     */
    private Intent distanceIntent = new Intent("com.galravio.update_diatance_broadcast_action");
    private Intent carinfoIntent = new Intent("com.galravio.update_carinfo_broadcast_action");
    private Intent enclosureIntent = new Intent("com.galravio.enclosure_broadcast_action");
    /**
     * vehlatlng holds the converted vehicle position from switchMarker and peolatLng the phone
     * position from onLocationChanged; both stay null until their first update.
     */
    private LatLng vehlatlng, peolatLng;
    /**
     * Static, so it outlives this fragment instance: it is set by the navigation button, cleared
     * by the fence button, and moved forward by switchMarker after each jump of more than 1000 m.
     */
    public static LatLng naviVehLatLng;
    /**
     * Latest vehicle object from QueryVehicleInfo, replaced on each successful poll and set to
     * null in onDestroyView. Keys read here include c for the plate, i and j for raw GPS longitude
     * and latitude, m for heading and p for a status code.
     */
    private JSONObject vehData;
    private MarkerOptions options = null;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private TextureMapView mapView;
    /**
     * The four vehicle icons are scaled by fitMarker in initBitmap; the person icon keeps its
     * resource size.
     */
    private BitmapDescriptor carParking, carOnline, carOffline, carAlarm, peoPostion;
    private Marker mkVehicle, mkPeople;
    /**
     * Seconds from the end of one getVehDetail run to the start of the next.
     */
    private int CycleSend = 10;
    private AMap aMap;
    private UiSettings uiSettings;
    private int displayPx[];

    /**
     * mapView.onCreate must run before init calls getMap, and initBitmap needs the attached
     * activity for the display size that fitMarker measures.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获取地图控件引用
        mapView = (TextureMapView) view.findViewById(R.id.activity_monitor_mapview_cloud);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        initBitmap();
        init();
    }

    private void init() {
        // This progress bar is hidden by the first poll response, whether it succeeds or fails.
        CloudMainActivity.showMainProgressBar();
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);//比例尺显示
        uiSettings.setTiltGesturesEnabled(true);//是否允许地图倾斜
        uiSettings.setRotateGesturesEnabled(false);//是否允许地图旋转
        uiSettings.setZoomControlsEnabled(false);//缩放按钮显示
        aMap.setInfoWindowAdapter(this);//设置infowindow适配器
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        // converter turns the device's GPS coordinates into the map's coordinate system before
        // markers are placed.
        converter = new CoordinateConverter(getActivity());
        converter.from(CoordinateConverter.CoordType.GPS);
        addressConverter = new CoordinateConverter(getActivity());
        addressConverter.from(CoordinateConverter.CoordType.GPS);
        // Starting the poll here means each new view starts its own loop, and geTheartBeatState
        // shuts down any earlier scheduler first.
        geTheartBeatState();

        //实时监控录音或者拍照
        if (!Resource.cloudCarType.isEmpty() && Resource.cloudCarType.equals("GH01")) {
            mIvTakePhoto.setVisibility(View.VISIBLE);
        } else if (!Resource.cloudCarType.isEmpty() && Resource.cloudCarType.equals("OTRACK5")) {
            mIvPalyTape.setVisibility(View.VISIBLE);
        } else if (!Resource.cloudCarType.isEmpty() && Resource.cloudCarType.equals("X6")) {
            mIvPalyTape.setVisibility(View.VISIBLE);
            mIvCallRoll.setVisibility(View.VISIBLE);
        } else if (!Resource.cloudCarType.isEmpty() && Resource.cloudCarType.equals("A5E-5")) {
            mIvPalyTape.setVisibility(View.VISIBLE);
            mIvCallRoll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onResume only while locationClient is null, so a client is built once and reused
     * until onDestroy releases it; fixes reach onLocationChanged.
     */
    private void initLocations() {
        //声明AMapLocationClient类对象
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位监听
        locationClient.setLocationListener(this);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 定位信息的接口回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The position is only stored, not drawn; touchMonitor places the person marker when the
        // user switches to it.
        if (null == aMapLocation) return;

        double mlatitude = aMapLocation.getLatitude();
        double mlongitude = aMapLocation.getLongitude();

        // Only positive latitude and longitude are kept, so a fix reported as 0,0 leaves the
        // previous peolatLng in place.
        if (mlatitude <= 0 || mlongitude <= 0) return;

        peolatLng = new LatLng(mlatitude, mlongitude);
    }

    /**
     * Screen width and height in pixels, refreshed on each fitMarker call.
     */
    int result[] = new int[2];

    /**
     * Scales a drawable so its width is one twentieth of the screen width, keeping its aspect
     * ratio because both axes use the same factor. On a 1080 px wide screen the target is 54 px,
     * so a 108 x 120 icon gets factor 0.5 and becomes 54 x 60.
     */
    private Bitmap fitMarker(BitmapDrawable bmpDraw) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        result[0] = dm.widthPixels;
        result[1] = dm.heightPixels;

        Bitmap markerCar = bmpDraw.getBitmap();
        int width = markerCar.getWidth();
        int height = markerCar.getHeight();
        // 设置想要的大小
        int newWidth = result[0] / 20;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = scaleWidth;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(markerCar, 0, 0, width, height, matrix, true);
    }

    /**
     * 初始化图片覆盖物
     */
    private void initBitmap() {
        // Each vehicle state gets its own pre-scaled descriptor, so switchMarker only swaps icons
        // and never rescales.
        carParking = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_carpark)));
        carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caronline)));
        carOffline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caroffline)));
        carAlarm = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caralarm)));
        //人的位置
        peoPostion = BitmapDescriptorFactory.fromResource(R.mipmap.ic_lc_people);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        mapView.onResume();
        // The location client is created on the first resume and started again on each later
        // one. onPause stops it and onDestroy releases it.
        if (null == locationClient) initLocations();
        else locationClient.startLocation();
        super.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        mapView.onPause();
        // Stopping here keeps location updates off while the fragment is paused; the client is
        // kept for the next onResume.
        if (null != locationClient) locationClient.stopLocation();
        super.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Draws the vehicle from vehData. A raw i or j value of exactly 0 means no position; otherwise
     * the point passes through converter, the old marker is replaced, the camera flies to it at
     * the current zoom, and a car-info broadcast carries the vehicle position, phone position and
     * status to receivers in this app.
     */
    private void switchMarker() {
        if (vehData != null) {
            double lon = vehData.optDouble("i");
            double lat = vehData.optDouble("j");
            if (lon != 0 && lat != 0) {
                LatLng latLng = new LatLng(lat, lon);
                // converter keeps the point set here, so both convert calls below return the same
                // converted vehicle position.
                converter.coord(latLng);
                if (mkVehicle != null) mkVehicle.remove();
                options = new MarkerOptions();
                options.anchor(0.5f, 0.5f);// 标注锚点在图标的中心点
                options.visible(true);
                vehlatlng = converter.convert();
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehlatlng, zoom));
                mkVehicle = aMap.addMarker(options);

                // peolatLng may still be null here if no location fix has arrived yet.
                carinfoIntent.putExtra("naviVehLatLng", vehlatlng);
                carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
                carinfoIntent.putExtra("naviVehState", vehData.optString("p"));
                carinfoIntent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(carinfoIntent);

                //当前的导航车辆位置存在
                if (naviVehLatLng != null) {
                    //求出两个经纬度之间的直线距离（米）
                    distance = AMapUtils.calculateLineDistance(naviVehLatLng, vehlatlng);
                    // With naviVehLatLng at the navigation start and a new fix 1200 m away,
                    // receivers get the new position and the reference moves to it; a fix 800 m
                    // away sends nothing and keeps the old reference.
                    if (distance > 1000) {
                        distanceIntent.putExtra("naviVehLatLng", vehlatlng);
                        distanceIntent.putExtra("naviPeoLatLng", peolatLng);
                        distanceIntent.setPackage(getActivity().getPackageName());
                        getActivity().sendBroadcast(distanceIntent);
                        naviVehLatLng = vehlatlng;
                    }
                }
                // Status 1, 2 and 4 choose the online, parking and alarm icons; any other value,
                // including a missing one, uses the offline icon.
                if (vehData.optInt("p") == 1) {
                    mkVehicle.setIcon(carOnline);
                } else if (vehData.optInt("p") == 2) {
                    mkVehicle.setIcon(carParking);
                } else if (vehData.optInt("p") == 4) {
                    mkVehicle.setIcon(carAlarm);
                } else mkVehicle.setIcon(carOffline);

                mkVehicle.setPosition(converter.convert());
                mkVehicle.setTitle(vehData.optString("c"));
                int direction = vehData.optInt("m");
                // The heading m is subtracted from 360 before being set as the rotate angle, so a
                // heading of 90 gives 270 and a missing heading gives 360.
                mkVehicle.setRotateAngle(360 - direction);
                mkVehicle.showInfoWindow();
                // The icon and tag now mark the vehicle as shown, so the next tap on mIvVP
                // switches to the phone position.
                mIvVP.setImageResource(R.mipmap.ic_peo);
                mIvVP.setTag("车的位置");
            } else {
                // Without coordinates the old marker is removed and the plate is shown with a
                // no-position note; the mIvVP tag is left unchanged.
                if (mkVehicle != null) mkVehicle.remove();
                ToastUtil.showShort(vehData.optString("c") + "\n无位置信息");
            }
        }
    }


    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        // The location client is released and nulled, so a later onResume would build a new one.
        mapView.onDestroy();
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        BaseActivity.disMissProgressBar();

        super.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tapping toggles the info window. Returning true consumes the tap when hiding, while
        // returning false after showing lets the map apply its default marker-click handling.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow(); // 隐藏信息窗口
            return true;
        } else marker.showInfoWindow(); // 显示信息窗口
        return false;
    }

    /**
     * Returns the bare info layout without filling any of its fields.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return getActivity().getLayoutInflater().inflate(R.layout.marker_infowindow, null);
    }

    /**
     * Builds the info window text from vehData, whichever marker asks. Lines are appended in a
     * fixed order: plate, speed, heading text, signal, optional fix time and battery, then status.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.marker_infowindow, null);
        TextView textinfo_view = ((TextView) infoWindow.findViewById(R.id.marker_infowindow_info));
        TextView textalarm_view = ((TextView) infoWindow.findViewById(R.id.marker_infowindow_alarm));
        TextView textnetwork = ((TextView) infoWindow.findViewById(R.id.marker_infowindow_location));
        final TextView textaddress = ((TextView) infoWindow.findViewById(R.id.marker_infowindow_addess));
        // 标题
        String infoDetail = "车牌:" + vehData.optString("c");
        infoDetail += "\n速度:" + vehData.optString("k") + "km/h";
        infoDetail += "\n方向:" + CommonUtil.getAngleDecribe(vehData.optString("m"));
        infoDetail += "\n信号:" + vehData.optString("h");
        // The fix time line is shown only when "PT" holds a time in milliseconds.
        if (vehData.optLong("PT") > 0)
            infoDetail += "\n定位:" + UtilDate.changeMsecToTime(vehData.optLong("PT"));
        if (vehData.optString("o") != null && vehData.optString("o").length() > 0)
            infoDetail += "\n电量:" + vehData.optString("o") + "%";
        // For status 1 or 2, the full-width colon in g becomes a comma. For status 4, only the
        // text after the first full-width colon follows the alarm word. Otherwise g is read as a
        // number and formatted by getBreakOffTime, with 0 when it is missing.
        if (vehData.optInt("p") == 1 || vehData.optInt("p") == 2)
            infoDetail += "\n状态:" + vehData.optString("g").replace("：", ",");
        else if (vehData.optInt("p") == 4)
            infoDetail += "\n状态:报警," + vehData.optString("g").split("：")[1];
        else
            infoDetail += "\n状态:离线," + CommonUtil.getBreakOffTime(vehData.optLong("g", 0));
        textinfo_view.setText(infoDetail);

        // -- 根据定位方式
        String location = vehData.optString("n");
        // Positioning mode n maps 1 to a satellite label, 2 to Wifi, 3 to multi-cell and 4 to
        // single-cell. Mode 0 shows a no-fix label except under two specific app names, and any
        // other value hides the row.
        if (location.equals("0")) {
            String name = getString(R.string.app_name);
            if (name.equals("智驾云") || name.equals("智驾通17"))
                textnetwork.setVisibility(View.GONE);
            else {
                textnetwork.setVisibility(View.VISIBLE);
                textnetwork.setText("不定位");
            }
        } else if (location.equals("1")) {
            textnetwork.setVisibility(View.VISIBLE);
            textnetwork.setText("卫星");
        } else if (location.equals("2")) {
            textnetwork.setVisibility(View.VISIBLE);
            textnetwork.setText("Wifi");
        } else if (location.equals("3")) {
            textnetwork.setVisibility(View.VISIBLE);
            textnetwork.setText("多基站");
        } else if (location.equals("4")) {
            textnetwork.setVisibility(View.VISIBLE);
            textnetwork.setText("单基站");
        } else
            textnetwork.setVisibility(View.GONE);

        // -- 根据报警信息
        if (!vehData.has("l") || TextUtils.isEmpty(vehData.optString("l"))) {
            textalarm_view.setVisibility(View.GONE);
        } else {
            String errLevelReplace = vehData.optString("l").replace(",", " ");
            String errLevelString = "报警:" + new CommonUtil().lengthDivision(14, errLevelReplace);
            textalarm_view.setText(errLevelString);
        }
        // ---根据经纬度显示地址
        textaddress.setText("地址:正在加载中...");

        // The address row starts with a loading text, and GeoCoder later fills it through the
        // captured textaddress, or shows a failure text when the address is null. Without
        // vehlatlng, the loading text stays.
        if (vehlatlng != null)

        {
            new GeoCoder(getActivity(), vehlatlng, new CoderResult() {

                @Override
                public void address(String addr, String addrDetail) {
                    String address;
                    if (addr == null) address = "地址:加载失败...";
                    else {
                        String decribe = new CommonUtil().lengthDivision(12, addr);
                        address = "地址:" + decribe;
                    }
                    textaddress.setText(address);
                }
            });
        }

        return infoWindow;
    }

    /**
     * Current camera zoom, kept in step by onCameraChange and reused by every animateCamera call,
     * so re-centering keeps the user's zoom.
     */
    private float zoom = 12f;

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // 从CameraPosition的字符串形式中解析出当前缩放级别
        String positionString = cameraPosition.toString();
        // The zoom is cut from the CameraPosition text, from five characters after the word zoom
        // up to ,tilt; for text containing zoom=15.5,tilt the slice is 15.5.
        zoom = Float.parseFloat(positionString.substring(positionString.indexOf("zoom") + 5, positionString.indexOf(",tilt")));
    }

    /**
     * Nothing is needed when a move ends, because onCameraChange already tracks the zoom on each
     * step.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    @Override
    public void onDetach() {
        BaseActivity.disMissProgressBar();
        LogUtil.e("mon_detach");
        super.onDetach();
    }

    //定时器线程池
    private ScheduledExecutorService scheduledThreadPool = null;

    //定时获取心跳的数据状态
    private void geTheartBeatState() {
        // An earlier scheduler is shut down before a new one replaces it, which stops its further
        // periodic runs so only the newest poll loop keeps going.
        if (scheduledThreadPool == null)
            scheduledThreadPool = Executors.newScheduledThreadPool(5);
        else {
            scheduledThreadPool.shutdown();
            scheduledThreadPool = Executors.newScheduledThreadPool(5);
        }

        // scheduleWithFixedDelay waits CycleSend seconds after each run ends, so with the default
        // of 10 the first poll comes 1 second after init and later polls start at least 10 seconds
        // after the previous one ends.
        scheduledThreadPool.scheduleWithFixedDelay(
                new Runnable() {
                    @Override
                    public void run() {
                        getVehDetail();
                    }
                },
                1, //initialDelay
                CycleSend, //period
                TimeUnit.SECONDS); //unit
    }

    //获取车辆信息
    private void getVehDetail() {
        // Runs on a scheduler thread, and the request carries the vehicle id and the session
        // values held in Resource. On flag 1 the obj object replaces vehData, its plate is copied
        // to Resource.cloudCph and the marker is redrawn; any other flag keeps the previous data.
        Map<String, String> map = new HashMap<>();
        map.put("vehicleId", Resource.cloudVehID + "");
        map.put("sessionId", Resource.sessionId);
        map.put("loginToken", Resource.loginToken);

        CloudRequest.sendRecordRequest(getActivity(),
                "app/App/QueryVehicleInfo.json",
                map,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String httpResponse) {
                        // Hiding the progress bar on both success and error means it disappears
                        // after the first poll either way.
                        CloudMainActivity.disMissMainProgressBar();
                        try {
                            JSONObject jsonObject = new JSONObject(httpResponse);
                            String flag = jsonObject.optString("flag");
                            if (flag.equals("1")) {
                                vehData = jsonObject.optJSONObject("obj");
                                Resource.cloudCph = vehData.optString("c");
                                //属于车辆的信息
                                switchMarker();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the previous vehData and marker
                            // stay as they were.
                            e.printStackTrace();
                        }
                    }
                },
                new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String errorContent) {
                        CloudMainActivity.disMissMainProgressBar();
                    }
                });
    }

    /**
     * onDestroyView:当Fragment中的视图被移除时调用
     */
    @Override
    public void onDestroyView() {
        // Shutting down the scheduler, removing the fence runnable and clearing vehData end both
        // background loops when the view goes away; enclosureRunnable would also stop on its own
        // at its next run once vehData is null.
        if (scheduledThreadPool != null) scheduledThreadPool.shutdown();
        BaseActivity.disMissProgressBar();
        //电子围栏的自动刷新
        handler.removeCallbacks(enclosureRunnable);
        LogUtil.e("mon_destroy");
        vehData = null;
        super.onDestroyView();
    }


    /**
     * The handler uses the looper of the thread that constructs the fragment, and it drives the
     * enclosureRunnable loop.
     */
    private Handler handler = new Handler();
    /**
     * Sends the current vehicle JSON to fence receivers in this app and re-posts itself every 10
     * seconds; a run that finds vehData null neither sends nor re-posts, which ends the loop.
     */
    private Runnable enclosureRunnable = new Runnable() {
        @Override
        public void run() {
            if (vehData != null) {
                enclosureIntent.putExtra("vehicleInfo", vehData.toString());
                enclosureIntent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(enclosureIntent);
                handler.postDelayed(enclosureRunnable, 10 * 1000);
            }
        }
    };

    //点名设置
    CommonPopupWindow popupWindowCall, popupWindowVoice, popupWindowPhoto;
    /**
     * Popup item views, reassigned each time touchMonitor builds a popup.
     */
    RelativeLayout callRollRelativeLayout, callBackRelativeLayout, fileListRelativeLayout, palyVoiceRelativeLayout,
            takePhotoRelativeLayout, photoFileListRelativeLayout;
    CoordinateConverter converter, addressConverter;

    private PopupWindow palyVoiceWindow;

    @ViewInject(R.id.activity_monitor_linear_cloud)
    LinearLayout buttom_linear;
    @ViewInject(R.id.activity_monitor_linear_navigation_cloud)
    LinearLayout navigation;
    @ViewInject(R.id.activity_monitor_linear_history_cloud)
    LinearLayout history;
    @ViewInject(R.id.activity_monitor_linear_street_cloud)
    LinearLayout street;
    @ViewInject(R.id.activity_monitor_ivsetfence_cloud)
    ImageView ivSetfence;

    /**
     * 电子围栏广播
     */
    public static final String ENCLOSURE_ACTION = "com.galravio.enclosure_broadcast_action";

    //指令下发
    public void putCommandDown(String commandMsg, final String commandType, final String vehicleId, String shootId) {
        // Builds the command parameters: AUDIO_BACK wraps the duration as 1,seconds,0,0;
        // PHOTO_GRAPH adds shootId only; NAMED sends an empty command text; PHONE_LISTEN sends the
        // phone number. Any other type adds no command field.
        Map<String, String> paramMap = new HashMap<>();
        if (commandType.equals(AUDIO_BACK))
            //回传录音指令 1:命令字;2:录音时长S;3:音质;4:采样率
            paramMap.put("commandMsg", "1" + "," + commandMsg + "," + "0" + "," + "0");
        else if (commandType.equals(PHOTO_GRAPH))
            //拍照指令
            paramMap.put("shootId", shootId);
        else if (commandType.equals(NAMED))
            paramMap.put("commandMsg", "");
        else if (commandType.equals(PHONE_LISTEN))
            //电话监听指令
            paramMap.put("commandMsg", commandMsg);

        // The send time is stored in Resource.nowTime as well as sent, so the same value stays
        // available after this call.
        Resource.nowTime = System.currentTimeMillis();
        paramMap.put("nowTime", Resource.nowTime + "");
        paramMap.put("commandType", commandType);
        paramMap.put("vehicleId", vehicleId);
        paramMap.put("sessionId", Resource.sessionId);
        paramMap.put("loginToken", Resource.loginToken);
        CloudRequest.sendRecordRequest(
                getActivity(),
                "app/App/CommandDown.json",
                paramMap,
                new TrackingRequest.SuccessResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        // On a response, audio and photo commands record a media type in
                        // Resource.multiType, set pollType to 1 and start PollingService, while
                        // roll call and phone listen only show a success toast. Any other type
                        // skips both multiType and the toast but still starts the service.
                        if (commandType.equals(AUDIO_BACK))
                            Resource.multiType = "1";
                        else if (commandType.equals(PHOTO_GRAPH))
                            Resource.multiType = "2";
                        else if (commandType.equals(NAMED) || commandType.equals(PHONE_LISTEN)) {
                            ToastUtil.showShort("下发指令成功");
                            return;
                        }
                        Resource.pollType = "1";
                        Intent intent = new Intent(getActivity(), PollingService.class);
                        getActivity().startService(intent);
                    }
                },

                new TrackingRequest.ErrorResponseListener() {

                    @Override
                    public void onErrorResponse(String errorContent) {
                        ToastUtil.showShort("指令发送失败");
                    }
                });
    }
}
