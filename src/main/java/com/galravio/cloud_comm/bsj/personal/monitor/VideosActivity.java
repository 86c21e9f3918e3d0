/*
 * Plays up to four live camera streams of one vehicle in a 2x2 grid of VideoViews, picked from
 * eight channel boxes, and lets a company login switch vehicles through a search popup. Tapping an
 * unchecked box claims the lowest free slot, stores the slot/box pair in list, starts a 40-second
 * TimeOutTimer and sends a cmdType 1 request. An "open ok:" reply starts a 30-second VideoTimer
 * that records the address in urlList and retries playback, while the handler runs a 10-second
 * heartbeat and a 1-second stall check. Tapping a checked box, a timeout or a long stall tears the
 * slot down and queues a cmdType 2 close request through the handler. Tapping a slot layout
 * toggles that slot between the grid and full screen, and onDestroy cancels the timers and both
 * repeating runnables.
 */
package com.galravio.cloud_comm.bsj.personal.monitor;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.company.main.CompanyMonitorActivity;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.util.UtilDate;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 视频监控
 */
@ContentView(R.layout.activity_video)
public class VideosActivity extends BaseActivity implements MediaPlayer.OnErrorListener {
    //搜索结果中的车牌号列表
    private List<Map<String, String>> carPlateList = new ArrayList<>();
    /**
     * Built anew each time the popup opens; while the popup is showing it is only told to refresh,
     * so it must exist before a second showPopupWindow call.
     */
    private BaseAdapter adapter;
    //车牌号显示
    private PopupWindow mPwCarResult;
    //弹窗中显示车牌号的listview
    private ListView listView;
    //四个VideoView的半屏宽度
    private int halfWidth;
    //屏幕宽度
    private int screenWidth;
    //记录当前选中的视频线路
    private List<Map<String, Integer>> list = new ArrayList<>();
    /**
     * Reassigned to a fresh map before each add in onCheck, so every entry in list is its own map
     * holding a "VideoView" slot (0-3) and a "CheckBox" index (0-7).
     */
    private Map<String, Integer> map = new HashMap<>();
    //当前视频的路径
    private List<Map<String, String>> urlList = new ArrayList<>();
    /**
     * Replaced with a fresh map by each VideoTimer constructor and appended to urlList, keyed
     * "index" (slot number as a string) and "url" (the stream address); the stall check reads
     * these entries.
     */
    private Map<String, String> urlMap = new HashMap<>();
    //记录上一个播放位置
    private int[] lastPosition = {0, 0, 0, 0};
    //监控点
    private int[] checkBoxIDs;
    //监控框
    private LinearLayout[] checkBoxLayouts;
    //记录当前监控点
    private CheckBox[] checkBoxes;
    /**
     * Slot picked by onCheck and possibly retargeted by the play response; it indexes the
     * four-element view arrays, so it stays in 0-3.
     */
    private int currentVideoIndex;
    /**
     * Rebuilt from list on every pass of the slot search, so it always reflects the current pairs.
     */
    private List<Integer> usedVideoIndexes = new ArrayList<>();
    /**
     * Shown when a VideoTimer ends with its slot still at position 0.
     */
    private String requestError = "加载失败 , 请稍后重试";
    /**
     * Shown when a TimeOutTimer fires on an unplayed slot or when a stream stalls for more than 45
     * seconds.
     */
    private String timeoutError = "请求超时 , 请稍后重试";
    /**
     * Any of these four flags being true changes onCheck's handling of checked boxes, blocks
     * repeated taps on the last box, and stops both timers from tearing a slot down.
     */
    private boolean isFirstFullscreen = false;
    private boolean isSecondFullscreen = false;
    private boolean isThirdFullscreen = false;
    private boolean isFourthFullsereen = false;
    //请求相关的计时器
    private List<CountDownTimer> requestTimers = new ArrayList<>();
    /**
     * Replaced for each new TimeOutTimer so every entry of timeOutTimers keeps its own slot and
     * timer.
     */
    private Map<String, Object> timeOutMap = new HashMap<>();
    private List<Map<String, Object>> timeOutTimers = new ArrayList<>();
    //请求视频发送心跳间隔
    private long SEND_HEART_TIME = 10000;
    /**
     * Set true by each box tap and false after a vehicle switch; the play-response callback
     * returns at once while it is false, so late replies for the old vehicle are dropped.
     */
    private boolean isCheckAndClick = true;
    /**
     * Shared by all four slot click listeners: a click within 500 ms of the previous one on any
     * slot is ignored, and each ignored click also restarts the 500 ms window.
     */
    private long lastClickTime;
    //点击已选监控点时，标记对应视频需要全屏显示
    private boolean[] isClickCheckBox = {false, false, false, false};
    //视频计时器
    private VideoTimer[] videoTimers;
    /**
     * These four fields are only read once in init to seed videoTimers; the live timers are stored
     * into that array, not into these fields.
     */
    private VideoTimer firstVideoTimer;
    private VideoTimer secondVideoTimer;
    private VideoTimer thirdVideoTimer;
    private VideoTimer fourthVideoTimer;
    //没有车牌号传进来时，默认值
    private String plate = "京A 00000";
    /**
     * Sent with every request, together with sessionID and devType, and replaced when a vehicle is
     * picked from the popup.
     */
    private String simID = "10000000000";
    private String devType = "GPRS-evo";
    /**
     * Number of cameras on the vehicle: a box whose channel (index + 1) exceeds it is shaded and
     * refuses playback, so with 0 every box is refused.
     */
    private int videoNumbers = 0;
    /**
     * Regenerated on each vehicle switch, so heartbeat and close requests after a switch carry the
     * new session.
     */
    private String sessionID = UtilDate.getTime();

    /**
     * Root layout handed to the status bar helper in onCreate.
     */
    @ViewInject(R.id.activity_video_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_base_title1_tv)
    TextView mTvTitle;
    //公司账号登陆时，车牌号搜索框
    @ViewInject(R.id.activity_video_search_ll)
    LinearLayout mLlSearch;
    /**
     * Every text change refilters the vehicle list and shows or refreshes the popup.
     */
    @ViewInject(R.id.activity_video_search_et)
    AutoCompleteTextView mActvSearch;
    /**
     * The search and delete icons swap visibility: search shows when the text is empty, delete
     * otherwise.
     */
    @ViewInject(R.id.activity_video_search_iv)
    ImageView mIvSearch;
    @ViewInject(R.id.activity_video_search_delete_iv)
    ImageView mIvSearchDel;
    //视频布局
    @ViewInject(R.id.activity_video_all_video_views_rl)
    RelativeLayout mRlAllVideo;
    /**
     * Each of the four slot layouts has a click listener set in init that toggles it between grid
     * and full screen.
     */
    @ViewInject(R.id.first_video_view_rl)
    RelativeLayout mRlFirst;
    @ViewInject(R.id.second_video_view_rl)
    RelativeLayout mRlSecond;
    @ViewInject(R.id.third_video_view_rl)
    RelativeLayout mRlThird;
    @ViewInject(R.id.fourth_video_view_rl)
    RelativeLayout mRlFourth;
    /**
     * Both border lines are hidden while one slot is full screen and shown again when the grid
     * comes back.
     */
    @ViewInject(R.id.horizontal_border_view)
    View mVHorBorder;
    @ViewInject(R.id.vertical_border_view)
    View mVVerBorder;
    //显示视频的四个VideoView
    @ViewInject(R.id.first_video_view)
    VideoView mVvFirst;
    @ViewInject(R.id.second_video_view)
    VideoView mVvSecond;
    @ViewInject(R.id.third_video_view)
    VideoView mVvThird;
    @ViewInject(R.id.fourth_video_view)
    VideoView mVvFourth;
    @ViewInject(R.id.first_progressBar)
    ProgressBar mPbFirst;
    @ViewInject(R.id.second_progressBar)
    ProgressBar mPbSecond;
    @ViewInject(R.id.third_progressBar)
    ProgressBar mPbThird;
    @ViewInject(R.id.fourth_progressBar)
    ProgressBar mPbFourth;
    /**
     * The order of these three arrays defines slot numbers 0-3 used by list, urlList, the timers
     * and the stall arrays.
     */
    private VideoView[] videoViews;
    private ProgressBar[] progressBars;
    private RelativeLayout[] videoLayouts;
    //视频选择框
    @ViewInject(R.id.activity_videos_first_line_ll)
    LinearLayout mLlFirst;
    @ViewInject(R.id.activity_videos_first_line_cb)
    CheckBox mCbFirst;
    @ViewInject(R.id.activity_videos_second_line_ll)
    LinearLayout mLlSecond;
    @ViewInject(R.id.activity_videos_second_line_cb)
    CheckBox mCbSecond;
    @ViewInject(R.id.activity_videos_third_line_ll)
    LinearLayout mLlThird;
    @ViewInject(R.id.activity_videos_third_line_cb)
    CheckBox mCbThird;
    @ViewInject(R.id.activity_videos_fourth_line_ll)
    LinearLayout mLlFourth;
    @ViewInject(R.id.activity_videos_fourth_line_cb)
    CheckBox mCbFouth;
    @ViewInject(R.id.activity_videos_fifth_line_ll)
    LinearLayout mLlFifth;
    @ViewInject(R.id.activity_videos_fifth_line_cb)
    CheckBox mCbFifth;
    @ViewInject(R.id.activity_videos_sixth_line_ll)
    LinearLayout mLlSixth;
    @ViewInject(R.id.activity_videos_sixth_line_cb)
    CheckBox mCbSixth;
    @ViewInject(R.id.activity_videos_seventh_line_ll)
    LinearLayout mLlSeventh;
    @ViewInject(R.id.activity_videos_seventh_line_cb)
    CheckBox mCbSeventh;
    @ViewInject(R.id.activity_videos_eighth_line_ll)
    LinearLayout mLlEighth;
    @ViewInject(R.id.activity_videos_eighth_line_cb)
    CheckBox mCbEighth;

    //车牌号搜索框
    @Event(value = {R.id.activity_video_search_delete_iv, R.id.activity_video_search_iv})
    private void search(View view) {
        // The search icon shows every vehicle; the delete icon clears the text, which also runs
        // the TextWatcher and refilters.
        switch (view.getId()) {
            case R.id.activity_video_search_iv:
                // Copies the whole static vehicle list from CompanyMonitorActivity, so the popup
                // is only as complete as that list.
                carPlateList.clear();
                carPlateList.addAll(CompanyMonitorActivity.videosList);
                showPopupWindow();
                break;
            case R.id.activity_video_search_delete_iv:
                // Clearing the text fires afterTextChanged, which refills carPlateList, updates
                // the popup and hides the delete icon.
                mActvSearch.setText("");
                mIvSearch.setVisibility(View.VISIBLE);
                break;
        }
    }

    //车牌号显示
    private void showPopupWindow() {
        // The first call shows the popup below the search bar, shifted right by the screen width
        // minus 20, and attaches a new adapter; later calls while it is showing only notify the
        // adapter of the refiltered list.
        if (!mPwCarResult.isShowing()) {
            mPwCarResult.showAsDropDown(mLlSearch, CommonUtil.getScreenWidth(this) - 20, 0);
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return carPlateList.size();
                }

                @Override
                public Object getItem(int position) {
                    return carPlateList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    // One ViewHolder field on the activity is tagged on every row, and its three
                    // views are looked up again on each call, so the fields always point at the
                    // row being bound.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(VideosActivity.this).inflate(R.layout.video_list_view, null);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.carPlate = (TextView) convertView.findViewById(R.id.video_list_car_plate_tv);
                    holder.carOnLine = (ImageView) convertView.findViewById(R.id.video_list_car_state_online_iv);
                    holder.carOffLine = (ImageView) convertView.findViewById(R.id.video_list_car_state_offline_iv);

                    // The body does not depend on i, so it repeats the same check mapStatus.size()
                    // times; with an empty status map neither icon is changed.
                    for (int i = 0; i < CompanyMonitorActivity.mapStatus.size(); i++) {
                        if (CompanyMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID"))) {
                            // The vehicle's status string is split on commas and its second field
                            // equal to "1" shows the online icon; a string without a comma throws
                            // here.
                            if (CompanyMonitorActivity.mapStatus.get(carPlateList.get(position).get("CarID")).split(",")[1].equals("1")) {
                                holder.carOnLine.setVisibility(View.VISIBLE);
                                holder.carOffLine.setVisibility(View.GONE);
                            } else {
                                holder.carOnLine.setVisibility(View.GONE);
                                holder.carOffLine.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.carOnLine.setVisibility(View.GONE);
                            holder.carOffLine.setVisibility(View.VISIBLE);
                        }
                    }

                    holder.carPlate.setText(carPlateList.get(position).get("CarPlate"));
                    //车牌号点击事件
                    holder.carPlate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Offline vehicles only get a toast; the switch below still runs for
                            // them.
                            if (CompanyMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID"))
                                    && CompanyMonitorActivity.mapStatus.get(carPlateList.get(position).get("CarID")).split(",")[1].equals("0")) {
                                ToastUtil.showShort("车辆离线，无法播放视频");
                            } else if (!CompanyMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID"))) {
                                ToastUtil.showShort("车辆离线，无法播放视频");
                            }

                            // The picked entry replaces the current vehicle's SIM, device type,
                            // plate and camera count, and a new sessionID is taken.
                            simID = carPlateList.get(position).get("SimID");
                            sessionID = UtilDate.getTime();
                            devType = carPlateList.get(position).get("DeviceType");
                            plate = carPlateList.get(position).get("CarPlate");
                            // CameraNum is parsed with Integer.valueOf, so a non-numeric value
                            // throws here before the boxes are redrawn.
                            videoNumbers = Integer.valueOf(carPlateList.get(position).get("CameraNum"));
                            mTvTitle.setText(plate);
                            mPwCarResult.dismiss();

                            //还原视频摄像头显示
                            for (int i = 0; i < 8; i++) {
                                checkBoxLayouts[i].setBackgroundResource(R.color.white);
                            }

                            //切换车牌号视频框显示
                            for (int i = videoNumbers; i < 8; i++) {
                                checkBoxLayouts[i].setBackgroundResource(R.drawable.bg_video_checked_shape);
                            }

                            //切换车牌近来，若当前四个视频正在播放，先终止视频输出
                            for (int i = 0; i < 8; i++) {
                                if (checkBoxes[i].isChecked()) {
                                    checkBoxLayouts[i].performClick();
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            //切换车牌号，取消所有请求计时器
                            for (int i = 0; i < requestTimers.size(); i++) {
                                CountDownTimer countDownTimer = requestTimers.get(i);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                            }

                            //关闭视频请求状态开关
                            isCheckAndClick = false;

                            //隐藏键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    });
                    return convertView;
                }

            };

            // Attaching the adapter here is what first fills the popup list.
            listView.setAdapter(adapter);
        } else if (mPwCarResult.isShowing()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A single holder shared by every row the adapter builds.
     */
    ViewHolder holder = new ViewHolder();

    class ViewHolder {
        private TextView carPlate;
        private ImageView carOnLine;
        private ImageView carOffLine;
    }

    //记录上一个最后点击的CheckBox
    private long lastClickCheckbox;

    /**
     * 监控点点击事件
     */
    @Event({R.id.activity_videos_first_line_ll, R.id.activity_videos_second_line_ll, R.id.activity_videos_third_line_ll, R.id.activity_videos_fourth_line_ll, R.id.activity_videos_fifth_line_ll, R.id.activity_videos_sixth_line_ll, R.id.activity_videos_seventh_line_ll, R.id.activity_videos_eighth_line_ll})
    private void onCheck(final View view) {

        //全屏播放时重复点击同一监控点不做处理
        if (isFirstFullscreen || isSecondFullscreen || isThirdFullscreen || isFourthFullsereen) {
            if (view.getId() == lastClickCheckbox) {
                return;
            }
        }

        // Re-enables handling of play replies, which a vehicle switch turns off.
        isCheckAndClick = true;

        // Maps the tapped layout id to its box index i; box i carries camera channel i + 1.
        for (int i = 0; i < checkBoxIDs.length; i++) {
            if (checkBoxIDs[i] == view.getId()) {

                final int index = i;

                //点击未播放的监控点，显示视频监控
                if (!checkBoxes[i].isChecked()) {
                    //判断当前摄像头编号在车牌对应的视频创范围内
                    int devchn = index + 1;
                    // For example the third box gives channel 3, which is refused when the vehicle
                    // reports only 2 cameras.
                    if (devchn > videoNumbers) {
                        ToastUtil.showShort("当前线路无视频资源");
                        return;
                    }

                    // list holds one entry per occupied slot, so four entries means every
                    // VideoView is taken.
                    if (list.size() >= 4) {
                        ToastUtil.showShort("超过最大播放上限");
                        return;
                    }
                    //选择第一个空闲的VideoView播放
                    for (int j = 0; j < videoViews.length; j++) {
                        usedVideoIndexes.clear();
                        for (int k = 0; k < list.size(); k++) {
                            usedVideoIndexes.add(list.get(k).get("VideoView"));//当前已选择的视频窗口集合
                        }
                        if (!usedVideoIndexes.contains(j)) {
                            map = new HashMap<>();
                            this.currentVideoIndex = j;

                            // The spinner, check mark and list entry are set before the request,
                            // because the reply, the timers and the stall check all find the slot
                            // through list.
                            progressBars[currentVideoIndex].setVisibility(View.VISIBLE);
                            checkBoxes[i].setChecked(true);
                            map.put("VideoView", currentVideoIndex);
                            map.put("CheckBox", i);
                            list.add(map);

                            // Any earlier timeout timer for this slot is cancelled before a new
                            // one starts, so a reused slot is not closed by a stale timeout.
                            // timeOutTimers then keeps only the newest entry of each slot.
                            for (int k = 0; k < timeOutTimers.size(); k++) {
                                if (Integer.valueOf(timeOutTimers.get(k).get("VideoView").toString()) == currentVideoIndex) {
                                    CountDownTimer countDownTimer = (CountDownTimer) timeOutTimers.get(k).get("Timer");
                                    countDownTimer.cancel();
                                    timeOutTimers.remove(k--);
                                }
                            }
                            //请求超时计时器
                            TimeOutTimer timeOutTimer = new TimeOutTimer(currentVideoIndex, index);
                            timeOutTimer.start();
                            // Also tracked in requestTimers so a vehicle switch or onDestroy can
                            // cancel it.
                            requestTimers.add(timeOutTimer);

                            // Each timer gets its own entry, so the other slots' timers stay
                            // tracked.
                            timeOutMap = new HashMap<>();
                            timeOutMap.put("VideoView", currentVideoIndex);
                            timeOutMap.put("Timer", timeOutTimer);
                            timeOutTimers.add(timeOutMap);

                            //请求监控视频地址
                            lastPasuseTime[currentVideoIndex] = 0;
                            // cmdType 1 asks the server to open this channel; the reply carries
                            // either "open fail" or "open ok:" followed by the stream address.
                            requestVideo(devchn, 1, new TrackingRequest.SuccessResponseListener() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        //接收视频地址
                                        if (!isCheckAndClick)
                                            return;

                                        // isDestroyed is only checked when SDK_INT is above 17;
                                        // lower versions toast without that check.
                                        if (response.contains("open fail")) {//此内容表示暂时无法打开视频
                                            if (Build.VERSION.SDK_INT > 17) {
                                                if (!isDestroyed()) {
                                                    if (response.contains("device 3G not online")) {
                                                        ToastUtil.showShort("正在打开3G链路，请稍后重试 ");
                                                    } else {
                                                        ToastUtil.showShort("加载视频地址失败 ");
                                                    }
                                                }
                                            } else {
                                                if (response.contains("device 3G not online")) {
                                                    ToastUtil.showShort("正在打开3G链路，请稍后重试 ");
                                                } else {
                                                    ToastUtil.showShort("加载视频地址失败 ");
                                                }

                                            }

                                            int currentVideo = -1;
                                            int currentCheck = 0;
                                            for (int j = 0; j < list.size(); j++) {
                                                // The response is expected to end with the channel
                                                // digit (box index + 1); its last character is parsed
                                                // as a number. A non-digit last character throws
                                                // NumberFormatException, which the catch below
                                                // swallows. If no entry matches (the box was
                                                // deselected meanwhile), no slot is torn down.
                                                if (list.get(j).get("CheckBox") + 1 == Integer.valueOf(response.substring(response.length() - 1, response.length()))) {
                                                    currentVideo = list.get(j).get("VideoView");
                                                    currentCheck = list.get(j).get("CheckBox");
                                                }
                                            }

                                            // The slot is only torn down when it is not playing
                                            // and both its spinner and view are visible; then a
                                            // close message for the channel is queued, playback
                                            // stops, the box is unchecked and the pair leaves
                                            // list.
                                            if (currentVideo >= 0 && !videoViews[currentVideo].isPlaying() && progressBars[currentVideo].getVisibility() == View.VISIBLE && videoViews[currentVideo].getVisibility() == View.VISIBLE) {
                                                Message message = new Message();
                                                message.what = 1;
                                                message.obj = currentCheck + 1;
                                                handler.sendMessage(message);
                                                videoViews[currentVideo].stopPlayback();
                                                progressBars[currentVideo].setVisibility(View.GONE);
                                                checkBoxes[currentCheck].setChecked(false);
                                                for (int j = 0; j < list.size(); j++) {
                                                    if (list.get(j).get("VideoView") == currentVideo) {
                                                        list.remove(j);
                                                        return;
                                                    }
                                                }
                                            }
                                            return;
                                        }

                                        if (response.contains("open ok:")) {//视频资源声请成功,请稍后
                                            // The stream address is the reply with its "open ok:"
                                            // prefix removed.
                                            final String nVideoPath = response.replace("open ok:", "");

                                            if (Build.VERSION.SDK_INT > 17) {
                                                if (!isDestroyed()) {
                                                    ToastUtil.showShort("请求视频成功 , 正在加载");
                                                }
                                            } else {
                                                ToastUtil.showShort("请求视频成功 , 正在加载");
                                            }

                                            for (int j = 0; j < list.size(); j++) {
                                                // The returned address is expected to carry one
                                                // digit six characters from its end, with five
                                                // characters after it. That digit (the channel, box
                                                // index + 1) is compared with the stored "CheckBox"
                                                // value + 1, and on a match
                                                // currentVideoIndex is retargeted to that slot. A
                                                // shorter string throws and is swallowed by the
                                                // catch below.
                                                if (list.get(j).get("CheckBox") + 1 == Integer.valueOf(nVideoPath.subSequence(nVideoPath.length() - 6, nVideoPath.length() - 5).toString())) {
                                                    currentVideoIndex = list.get(j).get("VideoView");
                                                }
                                            }

                                            // The 30-second VideoTimer registers the address in
                                            // urlList from its constructor and retries playback as
                                            // it counts down; storing it in videoTimers lets a
                                            // deselect cancel it.
                                            VideoTimer videoTimer = new VideoTimer(30000, currentVideoIndex, response.replace("open ok:", ""));
                                            videoTimer.start();
                                            requestTimers.add(videoTimer);
                                            videoTimers[currentVideoIndex] = videoTimer;

                                            //定时发送心跳
                                            handler.removeCallbacks(videoHeartRunnable);
                                            handler.postDelayed(videoHeartRunnable, SEND_HEART_TIME);

                                            //判断是否卡顿
                                            handler.removeCallbacks(videoLagRunnable);
                                            handler.postDelayed(videoLagRunnable, 1000);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, errorListener);
                            // Returns once a slot has been claimed so the remaining slots are not
                            // filled for the same box.
                            return;
                        }
                    }

                } else {
                    // A checked box is found in list by its index to get the slot it plays in.
                    for (int j = 0; j < list.size(); j++) {
                        if (index == list.get(j).get("CheckBox")) {

                            int currentVideo = list.get(j).get("VideoView");
                            //视频播放未全屏，点击取消选择
                            if (!isFirstFullscreen && !isSecondFullscreen && !isThirdFullscreen && !isFourthFullsereen) {
                                progressBars[currentVideo].setVisibility(View.GONE);
                                checkBoxes[i].setChecked(false);
                                list.remove(j);
                                if (videoTimers[currentVideo] != null)
                                    videoTimers[currentVideo].cancel();
                                videoViews[currentVideo].stopPlayback();
                                videoViews[currentVideo].setVideoURI(Uri.parse(""));
                                // Drops the slot's stored address so the stall check stops polling
                                // this slot.
                                for (int k = 0; k < urlList.size(); k++) {//删除已经播放的视频地址
                                    if (Integer.valueOf(urlList.get(k).get("index")) == currentVideo) {
                                        urlList.remove(k);
                                    }
                                }

                                videoViews[currentVideo].setVideoURI(Uri.parse(""));//取消播放的视频
                                videoViews[currentVideo].setVisibility(View.INVISIBLE);
                                videoViews[currentVideo].setVisibility(View.VISIBLE);

                                //关闭视频
                                Message message = new Message();
                                message.what = 1;
                                message.obj = index + 1;
                                handler.sendMessage(message);
                                Log.i("TAG", "关闭---" + urlList.toString() + "-----list:" + list.toString());
                            } else {//全屏播放时，点击已选监控点切换到其对应视频全屏
                                for (int k = 0; k < 4; k++) {
                                    isClickCheckBox[k] = false;
                                }
                                isClickCheckBox[currentVideo] = true;
                                videoLayouts[currentVideo].performClick();
                                lastClickCheckbox = view.getId();
                            }
                            return;
                        }
                    }
                }
                // Reached when the id matched but nothing was started or stopped, for example a
                // checked box with no entry in list.
                return;
            }
        }
    }

    /**
     * Only what == 1 is handled, as a close request for the channel in obj; returning false lets
     * Handler's own handleMessage also run.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                requestVideo(Integer.valueOf(msg.obj + ""), 2, listener, errorListener);
            }
            return false;
        }
    };
    /**
     * Created while the activity is constructed, so the handler and the runnables posted to it run
     * on that thread's looper.
     */
    private Handler handler = new Handler(callback);

    /**
     * Sends a cmdType 3 heartbeat on channel 15 every 10 seconds while any slot is occupied, and
     * reposts itself even when none is, until onDestroy removes it.
     */
    private Runnable videoHeartRunnable = new Runnable() {
        @Override
        public void run() {
            if (list.size() > 0) {
                requestVideo(15, 3, listener, errorListener);
            }
            handler.postDelayed(videoHeartRunnable, SEND_HEART_TIME);
        }
    };

    //记录计时开始时的时间（开始卡顿时间）
    private long[] lastPasuseTime = {0, 0, 0, 0};

    //视频播放卡顿处理，每1秒检测一下当前视频播放位置
    private Runnable videoLagRunnable = new Runnable() {
        @Override
        public void run() {
            // Walks every stored address, so only slots whose play request succeeded are checked.
            for (int i = 0; i < urlList.size(); i++) {
                int currentVideo = Integer.valueOf(urlList.get(i).get("index"));
                int position = videoViews[currentVideo].getCurrentPosition();

                Log.i("TAG", "lastPosition[currentVideo]" + lastPosition[currentVideo] + "---duration:" + position);
                // An unchanged position since the previous check counts as a stall: the spinner is
                // shown and the stall start time recorded on the first such check.
                if (lastPosition[currentVideo] == position) {
                    progressBars[currentVideo].setVisibility(View.VISIBLE);
                    if (lastPasuseTime[currentVideo] == 0) {
                        lastPasuseTime[currentVideo] = System.currentTimeMillis();
                    } else {
                        long timeGap = System.currentTimeMillis() - lastPasuseTime[currentVideo];
                        // Whole seconds since the stall began; with checks about a second apart, a
                        // stall starting at t and checked at t + 20.4 s gives 20 and reloads the
                        // stream.
                        long stallSeconds = timeGap / 1000;

                        // Reloads at 10, 20 and 30 seconds of stall; because it compares exact
                        // whole seconds, a late or early check can skip or repeat a mark.
                        if (stallSeconds == 30 || stallSeconds == 20 || stallSeconds == 10) {//卡顿10、20、30秒时重新播放视频

                            playVideos(videoViews[currentVideo], urlList.get(i).get("url"));
                        } else if (stallSeconds > 45) {
                            for (int j = 0; j < list.size(); j++) {
                                if (list.get(j).get("VideoView") == currentVideo) {
                                    checkBoxLayouts[list.get(j).get("CheckBox")].performClick();
                                    if (Build.VERSION.SDK_INT > 17) {
                                        if (!isDestroyed()) {
                                            ToastUtil.showShort(timeoutError);
                                        }
                                    } else {
                                        ToastUtil.showShort(timeoutError);
                                    }
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            Log.i("TAG", "卡顿---" + urlList.toString() + "-----list:" + list.toString());
                            //卡顿超过45秒后关闭视频，并弹出提示
                            lastPasuseTime[currentVideo] = 0;
                        }
                    }
                } else {
                    // Progress resumed, so the spinner is hidden and the stall clock cleared.
                    progressBars[currentVideo].setVisibility(View.GONE);
                    lastPasuseTime[currentVideo] = 0;
                }

                //记录上一个播放位置
                lastPosition[currentVideo] = position;
            }
            // Reposts itself each second until onDestroy removes it.
            handler.postDelayed(videoLagRunnable, 1000);
        }
    };


    /**
     * Vehicle details come from the launching intent's extras, so the activity expects extras to
     * be present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        plate = getIntent().getExtras().getString("CarPlate");//车牌
        simID = getIntent().getExtras().getString("SIM");
        devType = getIntent().getExtras().getString("DevType");
        // CameraNum is parsed only when non-empty; otherwise videoNumbers stays 0 and every box is
        // refused.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("CameraNum"))) {
            videoNumbers = Integer.valueOf(getIntent().getExtras().getString("CameraNum"));
        }

        // The status bar helper is only applied from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }

        super.init(true, plate, null, null);

        init();
    }

    /**
     * Sets up search, the popup, the view arrays, the grid sizes and the slot click listeners; the
     * arrays built here must exist before any box or slot is tapped.
     */
    private void init() {
        screenWidth = CommonUtil.getScreenWidth(this);
        // Each grid cell is half the screen width less 8 pixels, e.g. 1080 gives 532.
        halfWidth = screenWidth / 2 - 8;

        //账号不是公司账户，没有车牌号输入框
        if (!(Boolean) CommonUtil.getPreference("isCompanyLogin", Boolean.class)) {
            mLlSearch.setVisibility(View.GONE);
        }

        mActvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps entries whose trimmed plate, SIM or device number contains the typed text,
                // then shows or refreshes the popup.
                carPlateList.clear();
                for (int i = 0; i < CompanyMonitorActivity.videosList.size(); i++) {
                    Map<String, String> carPlateMap = CompanyMonitorActivity.videosList.get(i);
                    if (carPlateMap.get("CarPlate").trim().contains(s) || carPlateMap.get("SimID").trim().contains(s) ||
                            carPlateMap.get("DeviceNO").trim().contains(s)) {
                        carPlateList.add(carPlateMap);
                    }
                }
                showPopupWindow();

                if (TextUtils.isEmpty(s)) {
                    mIvSearch.setVisibility(View.VISIBLE);
                    mIvSearchDel.setVisibility(View.GONE);
                } else {
                    mIvSearch.setVisibility(View.GONE);
                    mIvSearchDel.setVisibility(View.VISIBLE);
                }
            }
        });

        // The popup gets a background drawable along with setOutsideTouchable so taps outside it
        // dismiss it.
        View view = LayoutInflater.from(this).inflate(R.layout.search_video_result, null);
        mPwCarResult = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPwCarResult.setOutsideTouchable(true);
        mPwCarResult.setBackgroundDrawable(new BitmapDrawable());
        mPwCarResult.setOutsideTouchable(true);
        mPwCarResult.setContentView(view);
        listView = (ListView) view.findViewById(R.id.search_video_ll);

        videoViews = new VideoView[]{mVvFirst, mVvSecond, mVvThird, mVvFourth};

        for (int i = 0; i < videoViews.length; i++) {
            // Each VideoView reports errors to this activity's onError.
            videoViews[i].requestFocus();
            videoViews[i].setClickable(true);
            videoViews[i].setOnErrorListener(this);
        }

        videoLayouts = new RelativeLayout[]{mRlFirst, mRlSecond, mRlThird, mRlFourth};

        // The eight box layouts run parallel to checkBoxIDs and checkBoxes, so index i is channel
        // i + 1 in all three.
        checkBoxLayouts = new LinearLayout[]{mLlFirst, mLlSecond, mLlThird, mLlFourth, mLlFifth, mLlSixth, mLlSeventh, mLlEighth};

        progressBars = new ProgressBar[]{mPbFirst, mPbSecond, mPbThird, mPbFourth};

        checkBoxIDs = new int[]{R.id.activity_videos_first_line_ll, R.id.activity_videos_second_line_ll, R.id.activity_videos_third_line_ll, R.id.activity_videos_fourth_line_ll, R.id.activity_videos_fifth_line_ll, R.id.activity_videos_sixth_line_ll, R.id.activity_videos_seventh_line_ll, R.id.activity_videos_eighth_line_ll};
        checkBoxes = new CheckBox[]{mCbFirst, mCbSecond, mCbThird, mCbFouth, mCbFifth, mCbSixth, mCbSeventh, mCbEighth};

        // Copies the four null fields, so every slot starts with no VideoTimer.
        videoTimers = new VideoTimer[]{firstVideoTimer, secondVideoTimer, thirdVideoTimer, fourthVideoTimer};

        // The grid is a square as wide as the screen and each slot a halfWidth square.
        setWidthHeight(mRlAllVideo, screenWidth, screenWidth);
        setWidthHeight(mRlFirst, halfWidth, halfWidth);
        setWidthHeight(mRlSecond, halfWidth, halfWidth);
        setWidthHeight(mRlThird, halfWidth, halfWidth);
        setWidthHeight(mRlFourth, halfWidth, halfWidth);

        // Shades the boxes beyond the vehicle's camera count, matching the check in onCheck.
        for (int i = videoNumbers; i < 8; i++) {
            checkBoxLayouts[i].setBackgroundResource(R.drawable.bg_video_checked_shape);
        }

        //布局点击事件
        mRlFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Debounce shared with the other slots: clicks less than 500 ms after the previous
                // one are ignored.
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // Coming from a checked-box tap in full-screen mode: all slots are hidden, then
                // only this one is shown at full width and started, and this slot alone is flagged
                // full screen.
                if (isClickCheckBox[0]) {
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.GONE);
                        videoViews[i].setVisibility(View.GONE);
                        progressBars[i].setVisibility(View.GONE);
                    }

                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    mPbFirst.setVisibility(View.VISIBLE);
                    mRlFirst.setVisibility(View.VISIBLE);
                    mVvFirst.setVisibility(View.VISIBLE);
                    setWidthHeight(mRlFirst, screenWidth, screenWidth);

                    mVvFirst.start();
                    isClickCheckBox[0] = false;
                    isFirstFullscreen = true;
                    isSecondFullscreen = false;
                    isThirdFullscreen = false;
                    isFourthFullsereen = false;
                } else {
                    // From the grid: the other three slots are hidden and this one is enlarged;
                    // returning early leaves the other streams untouched.
                    if (!isFirstFullscreen) {
                        mRlSecond.setVisibility(View.GONE);
                        mRlThird.setVisibility(View.GONE);
                        mRlFourth.setVisibility(View.GONE);
                        mVvSecond.setVisibility(View.GONE);
                        mVvThird.setVisibility(View.GONE);
                        mVvFourth.setVisibility(View.GONE);
                        setWidthHeight(mRlFirst, screenWidth, screenWidth);
                        mVHorBorder.setVisibility(View.GONE);
                        mVVerBorder.setVisibility(View.GONE);
                        isFirstFullscreen = true;
                        return;
                    }

                    // Back to the grid: all slots return at halfWidth, spinners come back for
                    // every occupied slot, and this slot's spinner is hidden again if it is
                    // already playing.
                    mVHorBorder.setVisibility(View.VISIBLE);
                    mVVerBorder.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.VISIBLE);
                        videoViews[i].setVisibility(View.VISIBLE);
                        setWidthHeight(videoLayouts[i], halfWidth, halfWidth);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        progressBars[list.get(i).get("VideoView")].setVisibility(View.VISIBLE);
                    }

                    if (mVvFirst.isPlaying()) {
                        mPbFirst.setVisibility(View.GONE);
                    }

                    mVvSecond.start();
                    mVvThird.start();
                    mVvFourth.start();
                    isFirstFullscreen = false;
                    lastClickCheckbox = 0;
                }
            }
        });
        // Same three cases as the first slot for slot 1; on returning to the grid it stores this
        // layout's id in lastClickCheckbox.
        mRlSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                if (isClickCheckBox[1]) {
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.GONE);
                        videoViews[i].setVisibility(View.GONE);
                        progressBars[i].setVisibility(View.GONE);
                    }

                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    mPbSecond.setVisibility(View.VISIBLE);
                    mRlSecond.setVisibility(View.VISIBLE);
                    mVvSecond.setVisibility(View.VISIBLE);
                    setWidthHeight(mRlSecond, screenWidth, screenWidth);

                    mVvSecond.start();
                    isClickCheckBox[1] = false;
                    isFirstFullscreen = false;
                    isSecondFullscreen = true;
                    isThirdFullscreen = false;
                    isFourthFullsereen = false;
                } else {
                    if (!isSecondFullscreen) {
                        mRlFirst.setVisibility(View.GONE);
                        mRlThird.setVisibility(View.GONE);
                        mRlFourth.setVisibility(View.GONE);
                        mVvFirst.setVisibility(View.GONE);
                        mVvThird.setVisibility(View.GONE);
                        mVvFourth.setVisibility(View.GONE);
                        setWidthHeight(mRlSecond, screenWidth, screenWidth);
                        mVHorBorder.setVisibility(View.GONE);
                        mVVerBorder.setVisibility(View.GONE);
                        isSecondFullscreen = true;
                        return;
                    }

                    mVHorBorder.setVisibility(View.VISIBLE);
                    mVVerBorder.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.VISIBLE);
                        videoViews[i].setVisibility(View.VISIBLE);
                        setWidthHeight(videoLayouts[i], halfWidth, halfWidth);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        progressBars[list.get(i).get("VideoView")].setVisibility(View.VISIBLE);
                    }
                    if (mVvSecond.isPlaying()) {
                        mPbSecond.setVisibility(View.GONE);
                    }

                    mVvFirst.start();
                    mVvThird.start();
                    mVvFourth.start();
                    isSecondFullscreen = false;
                    lastClickCheckbox = view.getId();
                }
            }
        });
        // Same three cases for slot 2.
        mRlThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                if (isClickCheckBox[2]) {
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.GONE);
                        videoViews[i].setVisibility(View.GONE);
                        progressBars[i].setVisibility(View.GONE);
                    }

                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    mPbThird.setVisibility(View.VISIBLE);
                    mRlThird.setVisibility(View.VISIBLE);
                    mVvThird.setVisibility(View.VISIBLE);
                    setWidthHeight(mRlThird, screenWidth, screenWidth);

                    mVvThird.start();
                    isClickCheckBox[2] = false;
                    isFirstFullscreen = false;
                    isSecondFullscreen = false;
                    isThirdFullscreen = true;
                    isFourthFullsereen = false;
                } else {
                    if (!isThirdFullscreen) {
                        mRlFirst.setVisibility(View.GONE);
                        mRlSecond.setVisibility(View.GONE);
                        mRlFourth.setVisibility(View.GONE);
                        mVvFirst.setVisibility(View.GONE);
                        mVvSecond.setVisibility(View.GONE);
                        mVvFourth.setVisibility(View.GONE);
                        setWidthHeight(mRlThird, screenWidth, screenWidth);
                        mVHorBorder.setVisibility(View.GONE);
                        mVVerBorder.setVisibility(View.GONE);
                        isThirdFullscreen = true;
                        return;
                    }

                    mVHorBorder.setVisibility(View.VISIBLE);
                    mVVerBorder.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.VISIBLE);
                        videoViews[i].setVisibility(View.VISIBLE);
                        setWidthHeight(videoLayouts[i], halfWidth, halfWidth);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        progressBars[list.get(i).get("VideoView")].setVisibility(View.VISIBLE);
                    }

                    if (mVvThird.isPlaying()) {
                        mPbThird.setVisibility(View.GONE);
                    }

                    mVvFirst.start();
                    mVvSecond.start();
                    mVvFourth.start();
                    isThirdFullscreen = false;
                    lastClickCheckbox = view.getId();
                }
            }
        });
        // Same three cases for slot 3.
        mRlFourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if (isClickCheckBox[3]) {
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.GONE);
                        videoViews[i].setVisibility(View.GONE);
                        progressBars[i].setVisibility(View.GONE);
                    }

                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    mPbFourth.setVisibility(View.VISIBLE);
                    mRlFourth.setVisibility(View.VISIBLE);
                    mVvFourth.setVisibility(View.VISIBLE);
                    setWidthHeight(mRlFourth, screenWidth, screenWidth);

                    mVvFourth.start();
                    isClickCheckBox[3] = false;
                    isFirstFullscreen = false;
                    isSecondFullscreen = false;
                    isThirdFullscreen = false;
                    isFourthFullsereen = true;
                } else {
                    if (!isFourthFullsereen) {
                        mRlFirst.setVisibility(View.GONE);
                        mRlSecond.setVisibility(View.GONE);
                        mRlThird.setVisibility(View.GONE);
                        mVvFirst.setVisibility(View.GONE);
                        mVvSecond.setVisibility(View.GONE);
                        mVvThird.setVisibility(View.GONE);
                        setWidthHeight(mRlFourth, screenWidth, screenWidth);
                        mVHorBorder.setVisibility(View.GONE);
                        mVVerBorder.setVisibility(View.GONE);
                        isFourthFullsereen = true;
                        return;
                    }

                    mVHorBorder.setVisibility(View.VISIBLE);
                    mVVerBorder.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.VISIBLE);
                        videoViews[i].setVisibility(View.VISIBLE);
                        setWidthHeight(videoLayouts[i], halfWidth, halfWidth);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        progressBars[list.get(i).get("VideoView")].setVisibility(View.VISIBLE);
                    }

                    if (mVvFourth.isPlaying()) {
                        mPbFourth.setVisibility(View.GONE);
                    }

                    mVvFirst.start();
                    mVvSecond.start();
                    mVvThird.start();
                    isFourthFullsereen = false;
                    lastClickCheckbox = view.getId();
                }
            }
        });
    }

    //心跳及关闭视频请求的回调，仅打印结果
    private TrackingRequest.SuccessResponseListener listener = new TrackingRequest.SuccessResponseListener() {
        @Override
        public void onResponse(String response) {
            System.out.println(response);
        }
    };
    private TrackingRequest.ErrorResponseListener errorListener = new TrackingRequest.ErrorResponseListener() {
        @Override
        public void onErrorResponse(String error) {
            System.out.println(error);
        }
    };

    /**
     * Overwrites the view's existing layout params, so the view must already have params, as
     * inflated views do.
     */
    private void setWidthHeight(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * One-shot 40-second timeout for a slot and its box with 1-second ticks that do nothing; only
     * onFinish acts.
     */
    class TimeOutTimer extends CountDownTimer {
        private int currentVideo;
        private int currentCheck;

        public TimeOutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public TimeOutTimer(int currentVideoIndex, int currentCheckBox) {
            super(40000, 1000);
            currentVideo = currentVideoIndex;
            currentCheck = currentCheckBox;
        }

        @Override
        public void onFinish() {

            try {
                // Fires teardown only when the slot never advanced from position 0, its spinner
                // and view are visible, and no slot is full screen.
                if (videoViews[currentVideo].getCurrentPosition() == 0 && progressBars[currentVideo].getVisibility() == View.VISIBLE && videoViews[currentVideo].getVisibility() == View.VISIBLE && !isFirstFullscreen && !isSecondFullscreen && !isThirdFullscreen && !isFourthFullsereen) {
                    // Queues a close message, toasts, then clicks the paired box, whose deselect
                    // path in onCheck releases the slot and queues its own close message as well.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("VideoView") == currentVideo) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = currentCheck + 1;
                            handler.sendMessage(message);

                            if (Build.VERSION.SDK_INT > 17) {
                                if (!isDestroyed()) {
                                    ToastUtil.showShort(timeoutError);
                                }
                            } else {
                                ToastUtil.showShort(timeoutError);
                            }
                            checkBoxLayouts[list.get(i).get("CheckBox")].performClick();
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                    // Only logged when no pair for the slot remains in list.
                    Log.i("TAG", "超时---" + urlList.toString() + "-----list:" + list.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * 请求监控视频地址
     *
     * @param devChn        摄像头通道号
     * @param cmdType       1.请求播放视频
     *                      2.关闭视频
     *                      3.心跳
     * @param successListen 请求成功回调
     * @param errorListen   请求失败回调
     */
    private void requestVideo(int devChn, int cmdType, TrackingRequest.SuccessResponseListener successListen, TrackingRequest.ErrorResponseListener errorListen) {
        String url = TrackingApiConfig.TRACKING_COMMON_VIDEO;
        HashMap<String, String> params = new HashMap<>();
        params.put("simID", simID);
        params.put("sessionID", sessionID);
        params.put("devType", devType);
        params.put("devChn", String.valueOf(devChn));
        params.put("cmdType", String.valueOf(cmdType));
        TrackingRequest.sendRecordRequest(this, url, "", params, successListen, errorListen);
    }

    /**
     * Playback retry timer for one slot; constructing it records the slot and address in urlList,
     * so creating one also enrolls the slot in the stall check.
     */
    class VideoTimer extends CountDownTimer {

        private int index;
        private String url;

        public VideoTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Counts down in 1-second ticks from millisInFuture, 30000 in onCheck.
         */
        public VideoTimer(long millisInFuture, int index, String url) {
            super(millisInFuture, 1000);
            this.index = index;
            this.url = url;

            urlMap = new HashMap<>();
            urlMap.put("index", String.valueOf(index));
            urlMap.put("url", String.valueOf(url));
            urlList.add(urlMap);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            try {
                // At 30, 25, 20, 15 and 10 whole seconds remaining, a slot that is not playing
                // gets its stream reloaded; for example 25,010 ms left gives 25 and retries, while
                // 24,980 ms gives 24 and does not.
                if (((millisUntilFinished / 1000) == 30 || (millisUntilFinished / 1000) == 25 || (millisUntilFinished / 1000) == 20 || (millisUntilFinished / 1000) == 15 || (millisUntilFinished / 1000) == 10)
                        && !videoViews[index].isPlaying()) {
                    playVideos(videoViews[index], this.url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            try {
                // If the slot is still at position 0 with its spinner visible and no slot full
                // screen, it is released locally: box unchecked, pair and address removed, spinner
                // hidden; no close request is sent here.
                if (videoViews[index].getCurrentPosition() == 0 && progressBars[index].getVisibility() == View.VISIBLE && !isFirstFullscreen && !isSecondFullscreen && !isThirdFullscreen && !isFourthFullsereen) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("VideoView") == index) {
                            checkBoxes[list.get(i).get("CheckBox")].setChecked(false);
                            list.remove(i);
                            for (int j = 0; j < urlList.size(); j++) {
                                if (Integer.valueOf(urlList.get(j).get("index")) == index) {
                                    urlList.remove(j);
                                }
                            }

                            if (Build.VERSION.SDK_INT > 17) {
                                if (!isDestroyed()) {
                                    ToastUtil.showShort(requestError);
                                }
                            } else {
                                ToastUtil.showShort(requestError);
                            }
                            progressBars[index].setVisibility(View.GONE);
                            videoViews[index].setVideoURI(Uri.parse(""));
                            // Cancels the slot's TimeOutTimer so it does not run its own teardown
                            // on a slot already released.
                            for (int j = 0; j < timeOutTimers.size(); j++) {
                                if (Integer.valueOf(timeOutTimers.get(j).get("VideoView").toString()) == index) {
                                    CountDownTimer countDownTimer = (CountDownTimer) timeOutTimers.get(j).get("Timer");
                                    countDownTimer.cancel();
                                }
                            }
                        }
                    }

                    Log.i("TAG", "失败---" + urlList.toString() + "-----list:" + list.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the address and starts playback; any exception is printed and the slot is left as it
     * was.
     */
    private void playVideos(VideoView view, String url) {
        try {
            view.setVideoURI(Uri.parse(url));
            view.start();
            view.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every timer ever added to requestTimers and removes both repeating runnables, so no
     * heartbeat or stall check outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < requestTimers.size(); i++) {
            CountDownTimer countDownTimer = requestTimers.get(i);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
        handler.removeCallbacks(videoHeartRunnable);
        handler.removeCallbacks(videoLagRunnable);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }
}
