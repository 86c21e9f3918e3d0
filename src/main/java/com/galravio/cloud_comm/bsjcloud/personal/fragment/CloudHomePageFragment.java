/*
 * Runs a home-page fragment that shows a weather summary, a rotating news carousel and shortcut
 * buttons that open other screens. After the view is created, init sizes the pager and icons,
 * restores cached weather and news from preferences, schedules the first news request, starts the
 * carousel and asks for one location fix. The location callback writes the static city name and
 * starts an asynchronous forecast search, and the forecast callback updates the weather views and
 * caches them. The news listener stores the response in a field and posts a message, and the
 * handler parses it, caches it and rebinds the pager. The same handler advances the carousel every
 * three seconds and tracks page changes until onDestroy removes the pending request and ticks.
 */
package com.galravio.cloud_comm.bsjcloud.personal.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.main.BaseFragment;
import com.galravio.cloud_comm.bsj.personal.homepage.AccidentActivity;
import com.galravio.cloud_comm.bsj.personal.homepage.AroundServiceActivity;
import com.galravio.cloud_comm.bsj.personal.homepage.CarKnowledgeActivity;
import com.galravio.cloud_comm.bsj.personal.homepage.EmergencyActivity;
import com.galravio.cloud_comm.bsj.personal.homepage.IllegalQueryActivity;
import com.galravio.cloud_comm.bsj.personal.homepage.InsureActvity;
import com.galravio.cloud_comm.bsj.personal.homepage.NewsAdapter;
import com.galravio.cloud_comm.bsj.personal.homepage.ParkingTimeActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.personal.homepage.CloudCarRecordActivity;
import com.galravio.cloud_comm.bsjcloud.personal.homepage.CloudNewsFragment;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements both the weather-search and location listeners, so the fragment itself receives the
 * asynchronous forecast and location results.
 */
@ContentView(R.layout.fragment_homepage_cloud)
public class CloudHomePageFragment extends BaseFragment implements WeatherSearch.OnWeatherSearchListener, AMapLocationListener {
    /**
     * Message codes for the handler: a news response has arrived, a carousel tick is due, or the
     * pager reports a selected page.
     */
    private static final int MSG_RECEIVE_NEWS = 0;
    private static final int MSG_UPDATE_IMAGE = 1;
    private static final int MSG_PAGE_CHANGED = 2;
    /**
     * Carousel interval in milliseconds, used for the first tick and for every tick that follows.
     */
    private static final long MSG_DELAY = 3000;
    /**
     * City used by the forecast query. It starts at a fixed default, and each location fix
     * overwrites it; being static, it is shared by every instance.
     */
    public static String cityname = "北京市";
    @ViewInject(R.id.homepage_is_fit_drive_tv_cloud)
    TextView mTvIsFitDrive;
    @ViewInject(R.id.homepage_temperature_tv_cloud)
    TextView mTvTemperature;
    @ViewInject(R.id.homepage_weather_icon_iv_cloud)
    ImageView mIvWeather;
    @ViewInject(R.id.homepage_query_iv_cloud)
    ImageView mIvQuery;
    @ViewInject(R.id.homepage_meter_iv_cloud)
    ImageView mIvMeter;
    @ViewInject(R.id.homepage_insure_iv_cloud)
    ImageView mIvInsure;
    @ViewInject(R.id.homepage_record_iv_cloud)
    ImageView mIvRecord;
    //新闻
    @ViewInject(R.id.homepage_news_fragment_vp_cloud)
    ViewPager mVpNews;
    /**
     * The five indicator dots, whose visibility setDotVisible sets from the number of distinct
     * news items.
     */
    @ViewInject(R.id.homepage_news_fragment_news_dot_01_iv_cloud)
    ImageView mIvDot1;
    @ViewInject(R.id.homepage_news_fragment_news_dot_02_iv_cloud)
    ImageView mIvDot2;
    @ViewInject(R.id.homepage_news_fragment_news_dot_03_iv_cloud)
    ImageView mIvDot3;
    @ViewInject(R.id.homepage_news_fragment_news_dot_04_iv_cloud)
    ImageView mIvDot4;
    @ViewInject(R.id.homepage_news_fragment_news_dot_05_iv_cloud)
    ImageView mIvDot5;
    //接口获取的新闻数据
    List<Map<String, String>> newsList = new ArrayList<Map<String, String>>();
    /**
     * init assigns newsList itself to this field, so its size tracks newsList; the news handler
     * starts a carousel only when this is null or empty.
     */
    List<Map<String, String>> tempNewsList = new ArrayList<Map<String, String>>();
    //viewpager当前item
    private int currentItem = 0;
    /**
     * Raw response body handed from the request listener to the handler.
     */
    private String newsResult;
    @ViewInject(R.id.homepage_news_fragment_dot_ll_cloud)
    LinearLayout mLlDot;
    @ViewInject(R.id.activity_homepage_linear_emergency_cloud)
    LinearLayout mLinEmergency;
    @ViewInject(R.id.activity_homepage_linear_fuel_cloud)
    LinearLayout mLinFuel;
    @ViewInject(R.id.activity_homepage_linear_accident_cloud)
    LinearLayout mLinAccident;
    @ViewInject(R.id.activity_homepage_linear_guide_cloud)
    LinearLayout mLinGuide;
    /**
     * Static, so every instance shares one reference and other classes can reach it.
     */
    @ViewInject(R.id.activity_homepage_sos_ll_cloud)
    public static LinearLayout mLlSos;
    //加油站、维修站布局
    @ViewInject(R.id.homepage_fragment_poi_service_second_ll_cloud)
    LinearLayout mLlPoi;
    /**
     * Indicator views. bindNews reallocates the array to the page count, and setCurrentDot refills
     * it from mLlDot's children.
     */
    ImageView[] dots = new ImageView[5];
    private WeatherSearchQuery mquery;
    private WeatherSearch mweathersearch;
    private LocalWeatherForecast weatherforecast;
    private List<LocalDayWeatherForecast> forecastlist = null;

    /**
     * Created anew on every initLoaction call, including the retry after a null location.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    // 接口访问的runnable
    Runnable requestNewsRunnable = new Runnable() {
        // Sends one news request and then reposts itself 25 minutes later, so the single post in
        // init keeps requests repeating until onDestroy removes the callback.
        @Override
        public void run() {

            // Asks for the first page of up to 20 items of type "travel", together with the
            // session credentials held in Resource.
            final Map<String, String> params = new HashMap<String, String>();
            String type = "travel";
            String page = "1";
            String limit = "20";
            params.put("type", type);
            params.put("page", page);
            params.put("limit", limit);
            params.put("sessionId", Resource.sessionId);
            params.put("loginToken", Resource.loginToken);
            TrackingRequest.sendRecordRequest(getActivity(), com.galravio.cloud_comm.bsj.application.TrackingApiConfig.TRACKING_NEWS_URL, "", params,
                    new TrackingRequest.SuccessResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            // Only stores the body and posts a message; the parsing and all view
                            // changes happen in the handler.
                            newsResult = response;
                            handler.sendEmptyMessage(MSG_RECEIVE_NEWS);
                        }
                    }, new TrackingRequest.ErrorResponseListener() {
                        @Override
                        public void onErrorResponse(String error) {
                            // Failures are only logged, and the next scheduled run of the runnable
                            // tries again.
                            LogUtil.e(error);
                        }
                    });

            //每25分钟请求一次
            handler.postDelayed(requestNewsRunnable, 25 * 60 * 1000);
        }
    };
    /**
     * Constructed without a Looper argument, so it binds to the Looper of the thread that creates
     * the fragment; all news, tick and page messages run there in order.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECEIVE_NEWS:
                    // Cleared before parsing, so a parse error leaves only the items read before
                    // it.
                    newsList.clear();
                    // Mirrors each parsed item under the keys title, link and imageUrl, which are
                    // the keys init reads back, not the response's docurl and imgurl.
                    JSONArray saveJsonArray = new JSONArray();
                    if (!TextUtils.isEmpty(newsResult)) {
                        JSONArray jsonArray;
                        JSONObject jsonObject;
                        try {
                            // Expects an object with a "list" array of objects that each have
                            // title, docurl and imgurl; a missing key throws and ends the loop,
                            // and the items added so far are kept.
                            jsonArray = new JSONObject(newsResult).getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, String> paramsNews = new HashMap<String, String>();
                                jsonObject = (JSONObject) jsonArray.get(i);
                                paramsNews.put("title", jsonObject.getString("title"));
                                paramsNews.put("link", jsonObject.getString("docurl"));
                                paramsNews.put("imageUrl", jsonObject.getString("imgurl"));
                                newsList.add(paramsNews);

                                JSONObject savedNews = new JSONObject();
                                savedNews.put("title", jsonObject.getString("title"));
                                savedNews.put("link", jsonObject.getString("docurl"));
                                savedNews.put("imageUrl", jsonObject.getString("imgurl"));
                                saveJsonArray.put(savedNews);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The cache is written and the pager rebound only while
                        // CloudMainActivity.instance is set. An empty or absent body skips this
                        // whole block and leaves newsList empty.
                        if (null != CloudMainActivity.instance) {
                            CommonUtil.setPreferences("newsList", saveJsonArray.toString());
                            bindNews();
                            // Because tempNewsList is the same list that was just refilled, this
                            // starts a second tick chain only when nothing was parsed.
                            if (tempNewsList == null || tempNewsList.size() == 0) {
                                handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);   // 开始轮播
                            }
                        }
                    }
                    break;
                case MSG_UPDATE_IMAGE:
                    // Example with five dots: currentItem 4 becomes 5, so current is 5 % 5 = 0 and
                    // the pager returns to the first page.
                    currentItem++;
                    int current = currentItem;
                    if (currentItem >= dots.length) {
                        current = currentItem % dots.length;
                    }
                    // Page 0 is shown without animation, so the wrap jumps back instead of
                    // scrolling across every page; forward steps animate.
                    if (current == 0) {
                        mVpNews.setCurrentItem(current, false);
                    } else {
                        mVpNews.setCurrentItem(current);
                    }
                    setCurrentDot(current);
                    // Each tick schedules the next, and only removeMessages in onDestroy breaks
                    // this chain.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // ViewPager also reports pages changed through setCurrentItem, so after a tick
                    // wraps to page 0 this resets currentItem to 0, and a user swipe makes the
                    // next tick continue from the swiped page.
                    currentItem = msg.arg1;
                    break;
            }
            return true;
        }
    });

    // 点击事件
    @Event({
            R.id.homepage_4sshop_ll_cloud,
            R.id.homepage_drive_ll_cloud,
            R.id.homepage_gasstation_ll_cloud,
            R.id.homepage_carwash_ll_cloud,
            R.id.homepage_parking_ll_cloud,
            R.id.homepage_autoparts_ll_cloud,
            R.id.homepage_repair_ll_cloud
    })
    private void touchAroundService(View view) {
        // Every id opens the same around-service screen, and the "type" extra carries the label of
        // the chosen category; the default case adds no extra.
        Intent intent = new Intent(CloudMainActivity.instance, AroundServiceActivity.class);
        switch (view.getId()) {
            case R.id.homepage_4sshop_ll_cloud:
                intent.putExtra("type", "4S店服务");
                break;
            case R.id.homepage_drive_ll_cloud:
                intent.putExtra("type", "代驾服务");
                break;
            case R.id.homepage_gasstation_ll_cloud:
                intent.putExtra("type", "加油站");
                break;
            case R.id.homepage_carwash_ll_cloud:
                intent.putExtra("type", "洗车服务");
                break;
            case R.id.homepage_parking_ll_cloud:
                intent.putExtra("type", "停车场");
                break;
            case R.id.homepage_autoparts_ll_cloud:
                intent.putExtra("type", "汽配服务");
                break;
            case R.id.homepage_repair_ll_cloud:
                intent.putExtra("type", "维修服务");
                break;

            default:
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    // 点击事件
    @Event({
            R.id.homepage_query_iv_cloud,
            R.id.homepage_meter_iv_cloud,
            R.id.homepage_record_iv_cloud,
            R.id.homepage_insure_iv_cloud
    })
    private void touchVehicleLife(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.homepage_query_iv_cloud:
                // For the two app names compared here, the violation query shows a toast saying
                // the feature is not yet open instead of opening the screen.
                if (getResources().getString(R.string.app_name).trim().equals("智驾云") ||
                        getResources().getString(R.string.app_name).trim().equals("智驾通17")) {
                    ToastUtil.showShort("该功能暂未开放");
                } else {
                    intent.setClass(CloudMainActivity.instance, IllegalQueryActivity.class);
                    startActivity(intent);
                    showForwardAnim();
                }
                break;
            case R.id.homepage_meter_iv_cloud:
                intent.setClass(CloudMainActivity.instance, ParkingTimeActivity.class);
                startActivity(intent);
                showForwardAnim();
                break;
            case R.id.homepage_record_iv_cloud:
                intent.setClass(CloudMainActivity.instance, CloudCarRecordActivity.class);
                startActivity(intent);
                showForwardAnim();
                break;
            case R.id.homepage_insure_iv_cloud:
                intent.setClass(CloudMainActivity.instance, InsureActvity.class);
                startActivity(intent);
                showForwardAnim();
                break;
        }
    }

    @Event({
            R.id.activity_homepage_linear_emergency_cloud,
            R.id.activity_homepage_linear_fuel_cloud,
            R.id.activity_homepage_linear_accident_cloud,
            R.id.activity_homepage_linear_guide_cloud
    })
    private void touchEncyclopedias(View view) {
        // An empty intent is filled by the switch, and the four registered ids each set a target
        // class before startActivity.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.activity_homepage_linear_emergency_cloud:
                intent.setClass(getActivity(), AccidentActivity.class);
                break;
            case R.id.activity_homepage_linear_fuel_cloud:
                intent.setClass(getActivity(), EmergencyActivity.class);
                break;
            case R.id.activity_homepage_linear_accident_cloud:  // 省油宝典
                intent.setClass(getActivity(), CarKnowledgeActivity.class);
                // The title and index extras choose what CarKnowledgeActivity shows: index 1 here,
                // and 0 for the maintenance guide below.
                intent.putExtra("title", "省油宝典");
                intent.putExtra("index", 1);
                break;
            case R.id.activity_homepage_linear_guide_cloud: // 保养指南
                intent.setClass(getActivity(), CarKnowledgeActivity.class);
                intent.putExtra("title", "保养指南");
                intent.putExtra("index", 0);
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    @Event(2131297066)
    private void touchMore(View view) {
        // Toggles the extra service row between VISIBLE and GONE; if the row is INVISIBLE, neither
        // branch matches and it stays as it is.
        if (mLlPoi.getVisibility() == View.VISIBLE) {
            mLlPoi.setVisibility(View.GONE);
        } else if (mLlPoi.getVisibility() == View.GONE) {
            mLlPoi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the injected views are ready when init uses them.
        init();
    }

    private void init() {
        // The extra service row starts hidden, and touchMore toggles it.
        mLlPoi.setVisibility(View.GONE);
        // ViewPager加载新闻图片,并设置比例
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVpNews.getLayoutParams();
        // The pager fills the screen width and is 0.6 times as tall, so a 1080-pixel-wide screen
        // gives a height of 648.
        layoutParams.width = CommonUtil.getScreenWidth(getActivity());
        layoutParams.height = (int) (CommonUtil.getScreenWidth(getActivity()) * 0.6);
        mVpNews.setLayoutParams(layoutParams);
        // onWeatherForecastSearched writes the icon before it writes the temperature, so a cached
        // temperature means a cached icon and fit-to-drive text exist as well.
        if (!TextUtils.isEmpty((CommonUtil.getPreference("temperature", String.class).toString()))) {
            mTvTemperature.setText(CommonUtil.getPreference("temperature", String.class).toString());
            mTvIsFitDrive.setText(CommonUtil.getPreference("isFitDrive", String.class).toString());
            mIvWeather.setBackgroundResource((Integer) CommonUtil.getPreference("weatherDrawable", Integer.class));
        }
        // Each call builds a new params object, so the four icons do not share one instance.
        mIvQuery.setLayoutParams(calcuteImage());
        mIvMeter.setLayoutParams(calcuteImage());
        mIvRecord.setLayoutParams(calcuteImage());
        mIvInsure.setLayoutParams(calcuteImage());
        // 请求新闻
        handler.postDelayed(requestNewsRunnable, 100);
        // 设置ViewPager小点bg
        setCurrentDot(0);
        // Restores the news cached by the last response, so the carousel has content before the
        // network reply arrives; an empty preference gives an empty list.
        JSONArray jsonArray= null;
        try {
            String saveJsonArrayStr = (String) CommonUtil.getPreference("newsList", String.class);
            if (!TextUtils.isEmpty(saveJsonArrayStr)){
                jsonArray = new JSONArray(saveJsonArrayStr);
            }else {
                jsonArray = new JSONArray();
            }
            for (int i = 0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String, String> paramsNews = new HashMap<String, String>();
                paramsNews.put("title", jsonObject.getString("title"));
                paramsNews.put("link", jsonObject.getString("link"));
                paramsNews.put("imageUrl", jsonObject.getString("imageUrl"));
                newsList.add(paramsNews);

            }
            // This sets an alias rather than a copy: later changes to newsList show through
            // tempNewsList.
            tempNewsList = newsList;
            bindNews();
            // The carousel starts here even when the cache is empty, and the tick chain runs from
            // this point on.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);   // 开始轮播
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Location starts last, and the weather refresh follows from its callback.
        initLoaction();
    }

    // 设置小点bg
    private void setCurrentDot(int position) {
        // Reads the dots back from mLlDot on each call because bindNews reallocates the array.
        // mLlDot must have at least dots.length children, and position must be below dots.length.
        for (int i = 0; i < dots.length; i++) {
            dots[i] = (ImageView) mLlDot.getChildAt(i);
            dots[i].setEnabled(false);
        }
        dots[position].setEnabled(true);
    }


    // 计算服务图标大小
    private LinearLayout.LayoutParams calcuteImage() {
        // Decodes only the bounds of one reference icon to learn its pixel size without allocating
        // a bitmap, then scales it to half the screen width less 40 pixels.
        int screenWidth = CommonUtil.getScreenWidth(CloudMainActivity.instance);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.homepage_query, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        int initWidth = options.outWidth;
        int initHeight = options.outHeight;
        // The subtraction and the halving use integers: with a 1080-pixel screen and a 300x200
        // icon, wide is 520 and the scale is about 1.733, giving 520x346.
        float wide = (screenWidth - 40) / 2;
        float scallWide = wide / initWidth;
        // Copies mIvQuery's current margins, so all four icons get the same margins with the new
        // size.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(mIvQuery.getLayoutParams());

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(params);
        layout.width = (int) (initWidth * scallWide);
        layout.height = (int) (initHeight * scallWide);
        return layout;
    }

    // 判断显隐
    private void setDotVisible(List<Map<String, String>> newsList) {
        // Pages are one fixed image plus the news items. With one item, dots 1 and 2 remain, and
        // with four or more items all five show. Sizes 1 to 3 only hide dots and never show them
        // again.
        if (newsList.size() == 0) {
            mIvDot1.setVisibility(View.INVISIBLE);
            mIvDot2.setVisibility(View.INVISIBLE);
            mIvDot3.setVisibility(View.INVISIBLE);
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (newsList.size() == 1) {
            mIvDot3.setVisibility(View.INVISIBLE);
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (newsList.size() == 2) {
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (newsList.size() == 3) {
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (newsList.size() >= 4) {
            mIvDot1.setVisibility(View.VISIBLE);
            mIvDot2.setVisibility(View.VISIBLE);
            mIvDot3.setVisibility(View.VISIBLE);
            mIvDot4.setVisibility(View.VISIBLE);
            mIvDot5.setVisibility(View.VISIBLE);
        }
    }

    // 绑定新闻
    private void bindNews() {
        // Removes duplicates by checking whether the list's string form already contains the
        // title, so a title that appears inside earlier text is also dropped.
        List<Map<String, String>> newsListTemp = new ArrayList<Map<String, String>>();
        for (Map<String, String> map : newsList) {
            if (!newsListTemp.toString().contains(map.get("title")))
                newsListTemp.add(map);
        }
        // Dot count equals the page count, which is one fixed page plus at most four items: 2
        // items give 3 dots, and 7 items give 5.
        if (newsListTemp.size() > 4) {
            dots = new ImageView[5];
        } else {
            dots = new ImageView[newsListTemp.size() + 1];
        }

        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        // The first page is always the fixed image, so page 0 never shows news.
        fragments.add(new CloudNewsFragment(R.mipmap.ic_face_zbcl));
        for (int i = 0; i < newsListTemp.size(); i++) {
            if (i < 4) {
                fragments.add(new CloudNewsFragment(newsListTemp.get(i)));
            }
        }
        setDotVisible(newsListTemp);
        // Each rebind installs a new adapter and replaces the page listener instead of adding a
        // second one.
        NewsAdapter adapter = new NewsAdapter(getChildFragmentManager(), fragments);
        mVpNews.setAdapter(adapter);
        mVpNews.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Sent through the handler, so the counter update runs in order with the ticks on
                // the same thread.
                handler.sendMessage(Message.obtain(handler,
                        MSG_PAGE_CHANGED, position, 0));
                setCurrentDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    //查询天气预报
    private void searchforcastsweather() {
        // Queries the forecast for the current cityname; the result comes back to
        // onWeatherForecastSearched because this fragment is the listener.
        mquery = new WeatherSearchQuery(cityname, WeatherSearchQuery.WEATHER_TYPE_FORECAST);
        mweathersearch = new WeatherSearch(CloudMainActivity.instance);
        mweathersearch.setOnWeatherSearchListener(this);
        mweathersearch.setQuery(mquery);
        mweathersearch.searchWeatherAsyn(); //异步搜索
    }

    //天气预报
    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode) {
        // A non-success code is ignored silently, while success with no forecast data shows a
        // toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getForecastResult() != null
                    && result.getForecastResult().getWeatherForecast() != null
                    && result.getForecastResult().getWeatherForecast().size() > 0) {
                weatherforecast = result.getForecastResult();
                forecastlist = weatherforecast.getWeatherForecast();
                // 今天
                LocalDayWeatherForecast day0 = forecastlist.get(0);
                // Pads the day value left-aligned and the night value right-aligned to three
                // characters each: a day of 5 and a night of -2 give "5° /-2°".
                String temperature = String.format("%-3s/%3s", day0.getDayTemp() + "°", day0.getNightTemp() + "°");
                String weather = day0.getDayWeather() + day0.getNightWeather();
                String isFit;
                // Rain or snow in either the day or the night text marks the day as not suitable
                // for travel.
                if (weather.contains("雨") || weather.contains("雪")) {
                    isFit = "不适宜出行";
                } else {
                    isFit = "适宜出行";
                }
                String weatherIcon = day0.getDayWeather();
                // The icon follows the daytime text only. Thunder shower is checked before the
                // general rain test because its text also contains the rain character, and
                // anything unmatched gets the cloudy icon.
                if (weatherIcon.equals("晴")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_sunny);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_sunny);
                } else if (weatherIcon.equals("雷阵雨")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_storm_rain);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_storm_rain);
                } else if (weatherIcon.contains("雨")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_rain);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_rain);
                } else {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_cloudy);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_cloudy);
                }
                // When the day temperature is empty, only the night value is shown and cached.
                if (!TextUtils.isEmpty(day0.getDayTemp())) {
                    CommonUtil.setPreferences("temperature", temperature);
                    CommonUtil.setPreferences("isFitDrive", isFit);
                    mTvTemperature.setText(temperature);
                    mTvIsFitDrive.setText(isFit);
                } else {
                    CommonUtil.setPreferences("temperature", day0.getNightTemp() + "°");
                    CommonUtil.setPreferences("isFitDrive", isFit);
                    mTvTemperature.setText(day0.getNightTemp() + "°");
                    mTvIsFitDrive.setText(isFit);
                }
            } else {
                ToastUtil.showShort("未查询到天气数据");
            }
        }
    }

    //实时天气
    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode) {

    }

    //地图定位
    private void initLoaction() {
        // Uses the application context of the main activity, so the client does not hold the
        // activity itself.
        locationClient = new AMapLocationClient(CloudMainActivity.instance.getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // 设置定位监听
        locationClient.setLocationListener(CloudHomePageFragment.this);

        //设置为单次定位
        locationOption.setOnceLocation(true);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // Requests one high-accuracy fix, which arrives at onLocationChanged.
        locationClient.startLocation();
    }

    // 定位回调函数
    @Override
    public void onLocationChanged(AMapLocation location) {
        // A non-null result replaces cityname with its city and starts the forecast search; a null
        // result builds a new client and tries again.
        if (location != null) {
            //解析定位结果
            cityname = location.getCity();
            searchforcastsweather();
        } else {
            initLoaction();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending news runnable and the carousel ticks so neither keeps running after
        // destroy; queued news and page-change messages are not removed.
        BaseActivity.disMissProgressBar();
        handler.removeCallbacks(requestNewsRunnable);
        handler.removeMessages(MSG_UPDATE_IMAGE);
        super.onDestroy();
    }

}
