/*
 * Runs the home screen: a paged news carousel, a one-day weather summary and shortcut grids that
 * open other screens. News comes from a request that repeats itself, goes through the shared
 * handler into newsList, and then into bindNews, which builds the pager pages and resizes the dot
 * array. The same handler moves the pager every few seconds and records the page the user lands
 * on. Weather starts from a one-shot location fix that sets the city name, then runs an
 * asynchronous forecast query whose callback fills the views. News and weather are both written to
 * preferences, so init can show the last known values before new data arrives, and onDestroy
 * clears the handler queue that the refresh and the carousel share.
 */
package com.galravio.cloud_comm.bsj.personal.fragment;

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
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.main.BaseFragment;
import com.galravio.cloud_comm.bsj.main.MainActivity;
import com.galravio.cloud_comm.bsj.personal.homepage.AccidentActivity;
import com.galravio.cloud_comm.bsj.personal.homepage.AroundServiceActivity;
import com.galravio.cloud_comm.bsj.personal.homepage.CarKnowledgeActivity;
import com.galravio.cloud_comm.bsjcloud.personal.homepage.CloudCarRecordActivity;
import com.galravio.cloud_comm.bsj.personal.homepage.EmergencyActivity;
import com.galravio.cloud_comm.bsj.personal.homepage.InsureActvity;
import com.galravio.cloud_comm.bsj.personal.homepage.NewsAdapter;
import com.galravio.cloud_comm.bsj.personal.homepage.NewsFragment;
import com.galravio.cloud_comm.bsj.personal.homepage.ParkingTimeActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.ToastUtil;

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
 * 首页fragment
 */
@ContentView(R.layout.fragment_homepage)
public class HomePageFragment extends BaseFragment implements WeatherSearch.OnWeatherSearchListener, AMapLocationListener {

    /**
     * Static, so it outlives the fragment and is shared by every instance; onLocationChanged
     * overwrites it with the fix's city just before each forecast query.
     */
    public static String cityname = "北京市";
    //消息标识
    private static final int MSG_RECEIVE_NEWS = 0;
    /**
     * MSG_UPDATE_IMAGE advances the carousel one page and reschedules itself; MSG_PAGE_CHANGED
     * carries the selected page index in arg1.
     */
    private static final int MSG_UPDATE_IMAGE = 1;
    private static final int MSG_PAGE_CHANGED = 2;
    /**
     * Current items as maps with the keys title, link and imageUrl, filled from the cache in init
     * and replaced on each response.
     */
    List<Map<String, String>> newsList = new ArrayList<>();
    /**
     * Once init parses the cache without error, this points at the same list object as newsList,
     * so the handler's emptiness check sees the freshly parsed items; it stays a separate empty
     * list only when the cached JSON fails to parse.
     */
    List<Map<String, String>> tempNewsList = new ArrayList<>();
    /**
     * Raw body of the latest response, handed from the request callback to the handler.
     */
    private String newsResult;
    private static final long MSG_DELAY = 3000;
    /**
     * A running counter, not a page index: each carousel tick increments it without bound and
     * takes it modulo dots.length, and a page change message resets it to the selected page.
     */
    private int currentItem = 0;
    /**
     * Its length matches the number of pager pages; bindNews replaces it with empty slots and
     * setCurrentDot refills it from the first children of mLlDot, so mLlDot needs at least that
     * many children.
     */
    ImageView[] dots = new ImageView[5];
    @ViewInject(R.id.homepage_news_fragment_dot_ll)
    LinearLayout mLlDot;

    /**
     * Hidden in init and shown or hidden by touchMore.
     */
    @ViewInject(R.id.homepage_fragment_poi_service_second_ll)
    LinearLayout mLlPoi;
    @ViewInject(R.id.homepage_news_fragment_vp)
    ViewPager mVpNews;//轮播图
    @ViewInject(R.id.homepage_temperature_tv)
    TextView mTvTemperature;//温度
    @ViewInject(R.id.homepage_is_fit_drive_tv)
    TextView mTvIsFitDrive;//是否适宜驾驶
    @ViewInject(R.id.homepage_weather_icon_iv)
    ImageView mIvWeather;//天气icon
    @ViewInject(R.id.homepage_query_iv)
    ImageView mIvQuery;
    @ViewInject(R.id.homepage_record_iv)
    ImageView mIvRecord;
    @ViewInject(R.id.homepage_meter_iv)
    ImageView mIvMeter;
    @ViewInject(R.id.homepage_insure_iv)
    ImageView mIvInsure;
    @ViewInject(R.id.activity_homepage_sos_ll)
    LinearLayout mLlSos;//一键报警
    @ViewInject(R.id.activity_homepage_linear_guide)
    LinearLayout mLinGuide;//汽车保养指南
    @ViewInject(R.id.activity_homepage_linear_emergency)
    LinearLayout mLinEmergency;
    @ViewInject(R.id.activity_homepage_linear_accident)
    LinearLayout mLinAccident;
    @ViewInject(R.id.activity_homepage_linear_fuel)
    LinearLayout mLinFuel;
    @ViewInject(R.id.homepage_news_fragment_news_dot_01_iv)
    ImageView mIvDot1;
    @ViewInject(R.id.homepage_news_fragment_news_dot_02_iv)
    ImageView mIvDot2;
    @ViewInject(R.id.homepage_news_fragment_news_dot_03_iv)
    ImageView mIvDot3;
    @ViewInject(R.id.homepage_news_fragment_news_dot_04_iv)
    ImageView mIvDot4;
    @ViewInject(R.id.homepage_news_fragment_news_dot_05_iv)
    ImageView mIvDot5;

    /**
     * Rebuilt on each forecast search; weatherforecast and forecastlist keep the last successful
     * result.
     */
    private WeatherSearchQuery mquery;
    private WeatherSearch mweathersearch;
    private LocalWeatherForecast weatherforecast;
    private List<LocalDayWeatherForecast> forecastlist = null;

    /**
     * A new client is created on each initLoaction call, including retries after a null fix.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Each id maps to a category label sent as the type extra; the static MainActivity.instance is
     * the context, so it must be set before a tap.
     */
    @Event({R.id.homepage_5kmbigger_ll, R.id.homepage_autoparts_ll, R.id.homepage_gasstation_ll, R.id.homepage_4sshop_ll,
            R.id.homepage_repair_ll, R.id.homepage_carwash_ll, R.id.homepage_parking_ll, R.id.homepage_drive_ll})
    private void touchAroundService(View view) {
        // Ids without a case below leave the type extra unset.
        Intent intent = new Intent(MainActivity.instance, AroundServiceActivity.class);
        switch (view.getId()) {
            case R.id.homepage_autoparts_ll://周边汽配
                intent.putExtra("type", "汽配服务");
                break;
            case R.id.homepage_gasstation_ll://周边加油站
                intent.putExtra("type", "加油站");
                break;
            case R.id.homepage_4sshop_ll://周边4S店
                intent.putExtra("type", "4S店服务");
                break;
            case R.id.homepage_repair_ll://周边维修
                intent.putExtra("type", "维修服务");
                break;
            case R.id.homepage_carwash_ll://周边洗车
                intent.putExtra("type", "洗车服务");
                break;
            case R.id.homepage_parking_ll://周边停车
                intent.putExtra("type", "停车场");
                break;
            case R.id.homepage_drive_ll://周边代驾
                intent.putExtra("type", "代驾服务");
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    /**
     * Every case except the query item sets a target class before startActivity; the query item
     * returns early.
     */
    @Event({R.id.homepage_record_iv, R.id.homepage_meter_iv, R.id.homepage_query_iv, R.id.homepage_insure_iv})
    private void touchVehicleLife(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.homepage_record_iv://车辆行驶记录
                intent.setClass(MainActivity.instance, CloudCarRecordActivity.class);
                break;
            case R.id.homepage_meter_iv://停车计时
                intent.setClass(MainActivity.instance, ParkingTimeActivity.class);
                break;
            case R.id.homepage_query_iv://境内违章查询
                // This item only shows a notice; nothing is started.
                ToastUtil.showShort("当前功能暂未开放");
                return;
            case R.id.homepage_insure_iv://车辆投保
                intent.setClass(MainActivity.instance, InsureActvity.class);
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    /**
     * Ids pair with screens as follows: guide and accident open CarKnowledgeActivity with a title
     * and index 0 or 1, emergency opens AccidentActivity, and fuel opens EmergencyActivity. Unlike
     * the other handlers, this one uses getActivity() as the context.
     */
    @Event({R.id.activity_homepage_linear_guide, R.id.activity_homepage_linear_emergency,
            R.id.activity_homepage_linear_accident, R.id.activity_homepage_linear_fuel})
    private void touchEncyclopedias(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.activity_homepage_linear_guide://汽车保养指南
                intent.setClass(getActivity(), CarKnowledgeActivity.class);
                intent.putExtra("title", "保养指南");
                intent.putExtra("index", 0);
                break;
            case R.id.activity_homepage_linear_emergency://事故现场处理
                intent.setClass(getActivity(), AccidentActivity.class);
                break;
            case R.id.activity_homepage_linear_accident://省油宝典
                intent.setClass(getActivity(), CarKnowledgeActivity.class);
                intent.putExtra("title", "省油宝典");
                intent.putExtra("index", 1);
                break;
            case R.id.activity_homepage_linear_fuel://汽车事故应急处理
                intent.setClass(getActivity(), EmergencyActivity.class);
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    @Event(R.id.homepage_more_ll)
    private void touchMore(View view) {
        // Switches only between VISIBLE and GONE; a view left INVISIBLE is not changed.
        if (mLlPoi.getVisibility() == View.VISIBLE) {
            mLlPoi.setVisibility(View.GONE);
        } else if (mLlPoi.getVisibility() == View.GONE) {
            mLlPoi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init runs after super, once the fragment's view exists, since it reads and resizes the
        // injected views.
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * 页面初始化绑定事件
     */
    private void init() {
        // Order matters: views are sized and cached data shown first, the first news request is
        // queued, cached news is bound and the carousel started, and location, and through it
        // weather, is requested last.
        mLlPoi.setVisibility(View.GONE);
        // The cast requires the pager's parent to be a RelativeLayout; height is 0.6 of the screen
        // width, so a 1080 px screen gives 648 px.
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) mVpNews.getLayoutParams();
        para.width = CommonUtil.getScreenWidth(getActivity());
        para.height = (int) (CommonUtil.getScreenWidth(getActivity()) * 0.6);
        mVpNews.setLayoutParams(para);

        //首页缓存的天气数据
        if (!TextUtils.isEmpty(CommonUtil.getPreference("temperature", String.class).toString())) {
            mTvTemperature.setText(CommonUtil.getPreference("temperature", String.class).toString());
            mTvIsFitDrive.setText(CommonUtil.getPreference("isFitDrive", String.class).toString());
            mIvWeather.setBackgroundResource((Integer) CommonUtil.getPreference("weatherDrawable", Integer.class));
        }

        // All four shortcut images get the size computed from the query image's bounds; each call
        // returns a new params object, so no two views share one.
        mIvQuery.setLayoutParams(calcuteImage());
        mIvMeter.setLayoutParams(calcuteImage());
        mIvRecord.setLayoutParams(calcuteImage());
        mIvInsure.setLayoutParams(calcuteImage());

        // The first request runs shortly after setup and then repeats itself; its result reaches
        // the handler as MSG_RECEIVE_NEWS.
        this.handler.postDelayed(requestNewsRunnable, 100);
        // Runs while dots still has its initial five slots, lighting the first dot before any
        // pages exist.
        setCurrentDot(0);
        try {
            // Cached items use the same keys the handler writes; an empty cache leaves the array
            // empty, so nothing is added.
            String sharedata = (String)CommonUtil.getPreference("newsList",String.class);
            JSONArray json = new JSONArray();
            if (!TextUtils.isEmpty(sharedata)) {
                json = new JSONArray(sharedata);
            }
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                Map<String,String> map = new HashMap<>();
                map.put("title",jsonObject.getString("title"));
                map.put("link",jsonObject.getString("link"));
                map.put("imageUrl",jsonObject.getString("imageUrl"));
                newsList.add(map);
            }
            // From here both fields refer to one list, which the handler's later emptiness check
            // depends on.
            tempNewsList = newsList;
            bindNews();
            // Starts the carousel even when the cache was empty; each MSG_UPDATE_IMAGE schedules
            // the next, so this single message keeps the loop running.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initLoaction();
    }

    /**
     * 滑动时初始化底部导航小圆点
     */
    private void setCurrentDot(int positon) {
        //初始化底部小红点
        for (int i = 0; i < dots.length; i++) {
            //循环加载底部点
            dots[i] = (ImageView) mLlDot.getChildAt(i);
            // A dot's enabled state sets its look; every dot is cleared before one is set, so
            // exactly one is lit.
            dots[i].setEnabled(false);//都设为灰色
        }
        // positon must be less than dots.length or the array access throws; the carousel keeps it
        // in range with a modulo.
        dots[positon].setEnabled(true);
    }

    /**
     * 得到各个机构按钮布局的大小
     */
    private LinearLayout.LayoutParams calcuteImage() {
        LinearLayout.LayoutParams resultParam = null;
        int screenWidth = CommonUtil.getScreenWidth(MainActivity.instance);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: no bitmap is kept, only outWidth and outHeight of the query image
        // are filled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.homepage_query, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        // Half of the screen width minus 40 is computed in integer math before the float cast,
        // then divided by the image width; a 1080 screen and a 400x200 image give (1040/2)/400 =
        // 1.3, so 520x260.
        float scaleWidth = (float) ((screenWidth - 40) / 2) / (float) bitmapWidth;
        // Using one factor for both axes keeps the image's aspect ratio.
        float scaleHeight = scaleWidth;

        // Starts from the query image's current params; width and height are overwritten below.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(mIvQuery.getLayoutParams());
        resultParam = new LinearLayout.LayoutParams(margin);
        resultParam.width = (int) (bitmapWidth * scaleWidth);
        resultParam.height = (int) (bitmapHeight * scaleHeight);
        return resultParam;
    }

    /**
     * 根据新闻个数决定底部导航点显示、隐藏
     *
     * @param newsList
     */
    private void setDotVisible(List<Map<String, String>> newsList) {
        // Hides trailing dots so the visible count matches the pages bindNews builds (an ad page
        // plus up to four items): 1 item leaves 2 dots, 2 leave 3, 3 leave 4, and four or more
        // show all five. Sizes 1 to 3 only hide dots and never show them again, so dots hidden by
        // an earlier call stay hidden; 0 hides all five.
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
        }
        else if (newsList.size() == 2) {
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        }
        else if (newsList.size() == 3) {
            mIvDot5.setVisibility(View.INVISIBLE);
        }
        else if (newsList.size()>=4) {
            mIvDot1.setVisibility(View.VISIBLE);
            mIvDot2.setVisibility(View.VISIBLE);
            mIvDot3.setVisibility(View.VISIBLE);
            mIvDot4.setVisibility(View.VISIBLE);
            mIvDot5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求新闻数据
     */
    Runnable requestNewsRunnable = new Runnable() {
        @Override
        public void run() {
            // Asks for the first page of up to 20 items of the travel type.
            Map<String, String> map = new HashMap<>();
            map.put("type", "travel");
            map.put("page", "1");
            map.put("limit", "20");
            // The request is asynchronous; the success callback only stores the raw body and
            // signals the handler, so parsing and view updates run on the handler's thread.
            TrackingRequest.sendRecordRequest(getActivity(), com.galravio.cloud_comm.bsj.application.TrackingApiConfig.TRACKING_NEWS_URL,
                    "", map,
                    new TrackingRequest.SuccessResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            newsResult = response;
                            handler.sendEmptyMessage(MSG_RECEIVE_NEWS);
                        }
                    },
                    new TrackingRequest.ErrorResponseListener() {
                        @Override
                        public void onErrorResponse(String error) {
                            // Failures are only logged; the next attempt is the scheduled repeat.
                            LogUtil.e(error);
                        }
                    });
            // Reschedules itself every 1,500,000 ms (25 minutes) whatever the outcome; onDestroy
            // removes it.
            handler.postDelayed(requestNewsRunnable, 1500000);
        }
    };

    /**
     * 绑定首页新闻
     */
    private void bindNews() {
        // An item is skipped when its title occurs anywhere in the text form of the maps already
        // kept, so a title that appears inside an earlier entry's title, link or image URL also
        // drops it.
        List<Map<String, String>> uniqueNewsList = new ArrayList<>();
        for (Map<String, String> map: newsList) {
            if (!uniqueNewsList.toString().contains(map.get("title"))) {
                uniqueNewsList.add(map);
            }
        }
        // Dot count mirrors page count, one ad page plus at most four items: 2 unique items give 3
        // dots, 7 give 5.
        if (uniqueNewsList.size() > 4) {
            dots = new ImageView[5];
        } else {
            dots = new ImageView[uniqueNewsList.size() + 1];
        }
        List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
        // Pages are built only when the AdUrl preference is set: the ad page first, then the first
        // four unique items. Without it the adapter gets no pages and dot visibility stays as it
        // was.
        String adUrl = (String) CommonUtil.getPreference("AdUrl", String.class);
        if(!TextUtils.isEmpty(adUrl)){
            fragmentList.add(new NewsFragment(adUrl));
            for (int i=0; i<uniqueNewsList.size(); i++) {
                if (i<4) {
                    fragmentList.add(new NewsFragment(uniqueNewsList.get(i)));
                }
            }
            setDotVisible(uniqueNewsList);
        }
        // A new adapter replaces all pages on every bind, whether from the cache or from a
        // response.
        NewsAdapter adapter = new NewsAdapter(getChildFragmentManager(), fragmentList);
        mVpNews.setAdapter(adapter);
        mVpNews.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The index goes through the handler so the carousel resumes from the page shown,
                // while the dot is lit at once.
                handler.sendMessage(Message.obtain(handler, MSG_PAGE_CHANGED, position, 0));
                setCurrentDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 详细天气
     */
    private void searchforcastsweather() {
        //预报FORECAST实时LIVE
        mquery = new WeatherSearchQuery(cityname, WeatherSearchQuery.WEATHER_TYPE_FORECAST);
        // This fragment is the listener, so results arrive in onWeatherForecastSearched.
        mweathersearch = new WeatherSearch(MainActivity.instance);
        mweathersearch.setOnWeatherSearchListener(this);
        mweathersearch.setQuery(mquery);
        mweathersearch.searchWeatherAsyn(); //异步搜索
    }
    /**
     * Built with the looper of the thread that creates the fragment; it parses news responses,
     * advances the carousel and records page changes. Returning true marks each message handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECEIVE_NEWS:
                    // Cleared first so a response replaces the list; when tempNewsList shares it,
                    // that list is emptied too.
                    newsList.clear();
                    JSONArray json = new JSONArray();
                    if (!TextUtils.isEmpty(newsResult)) {
                        try {
                            JSONObject jsonObject = new JSONObject(newsResult);
                            // Server items use docurl and imgurl; they are renamed to link and
                            // imageUrl both in memory and in the cache array, matching what init
                            // reads.
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String,String> map = new HashMap<>();
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                map.put("title", object.getString("title"));
                                map.put("link", object.getString("docurl"));
                                map.put("imageUrl",object.getString("imgurl"));
                                newsList.add(map);

                                JSONObject cachedItem = new JSONObject();
                                cachedItem.put("title", object.getString("title"));
                                cachedItem.put("link", object.getString("docurl"));
                                cachedItem.put("imageUrl",object.getString("imgurl"));
                                json.put(cachedItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Results are stored and bound only while this fragment is added,
                        // since binding needs the child fragment manager and views.
                        if(isAdded()){
                            CommonUtil.setPreferences("newsList",json.toString());
                            bindNews();
                            // Starts a loop when init's cache parse failed, since tempNewsList is
                            // then its own empty list, or when the shared list came back empty; a
                            // second start would add a second, parallel loop.
                            if (tempNewsList == null || tempNewsList.size() == 0){
                                handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                            }
                        }
                    }
                    break;
                case MSG_UPDATE_IMAGE:
                    currentItem++;
                    // 轮播位置取模，计数本身继续累加
                    int item = currentItem;
                    if (item >= dots.length) {
                        item = item % dots.length;
                    }
                    // Wrapping to page 0 jumps there without animation instead of scrolling back
                    // across every page; with 5 dots a count of 5 lands here, and 6 gives page 1.
                    if (item == 0) {
                        mVpNews.setCurrentItem(item,false);
                    } else {
                        mVpNews.setCurrentItem(item);
                    }
                    setCurrentDot(item);
                    // Each tick schedules the next, so a started loop runs until onDestroy clears
                    // the queue.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // Syncs the counter to the page the pager reports, so the next tick moves on
                    // from there.
                    currentItem = msg.arg1;
                    break;
            }
            return true;
        }
    });

    /**
     * Left empty: only forecast queries are issued here.
     */
    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {

    }

    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int rCode) {
        // Non-success codes are ignored silently; only a successful search with at least one day
        // of data updates the views and preferences.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (localWeatherForecastResult != null && localWeatherForecastResult.getForecastResult() != null
                    && localWeatherForecastResult.getForecastResult().getWeatherForecast() != null
                    && localWeatherForecastResult.getForecastResult().getWeatherForecast().size() > 0) {
                String isFitDrive;
                weatherforecast = localWeatherForecastResult.getForecastResult();
                forecastlist = weatherforecast.getWeatherForecast();
                // Only the first day of the forecast is used.
                LocalDayWeatherForecast item = forecastlist.get(0);
                // Day temperature is left-aligned and night right-aligned, each padded to three
                // characters: day 25 and night 18 give 25°/18°, while day 5 and night 3 give "5° /
                // 3°".
                String temp = String.format("%-3s/%3s", item.getDayTemp() + "°", item.getNightTemp() + "°");
                String tempWeather = item.getDayWeather()+item.getNightWeather();
                // Day and night descriptions are joined, so rain or snow at either time marks the
                // day as unsuitable for travel.
                if (tempWeather.contains("雨")||tempWeather.contains("雪")) {
                    isFitDrive = "不适宜出行";
                } else {
                    isFitDrive = "适宜出行";
                }
                // The icon follows the daytime description only; each branch also caches the
                // resource id that init restores.
                String stringWeather = item.getDayWeather();
                // Only an exact match counts as sunny or thunderstorm; any other description
                // containing rain takes the rain icon.
                if (stringWeather.equals("晴")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_sunny);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_sunny);
                } else if (stringWeather.equals("雷阵雨")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_storm_rain);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_storm_rain);
                }else if (stringWeather.contains("雨")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_rain);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_rain);
                } else {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_cloudy);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_cloudy);
                }

                // With an empty day temperature, only the night value is shown and cached, for
                // example "18°".
                if (!TextUtils.isEmpty(item.getDayTemp())) {
                    CommonUtil.setPreferences("temperature", temp);
                    CommonUtil.setPreferences("isFitDrive", isFitDrive);
                    mTvTemperature.setText(temp);//白天
                    mTvIsFitDrive.setText(isFitDrive);
                } else {
                    CommonUtil.setPreferences("temperature", item.getNightTemp() + "°");
                    CommonUtil.setPreferences("isFitDrive", isFitDrive);
                    mTvTemperature.setText(item.getNightTemp() + "°");//夜间
                    mTvIsFitDrive.setText(isFitDrive);
                }
            } else {
               ToastUtil.showShort("未查询到天气数据");
            }
        }
    }

    /**
     * 初始化定位
     */
    private void initLoaction(){
        // One-shot mode gives a single callback per start; the retry from onLocationChanged builds
        // a fresh client and option through this same method.
        locationClient = new AMapLocationClient(MainActivity.instance.getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置是否只定位一次,默认为false
        locationOption.setOnceLocation(true);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A non-null fix sets the shared city and immediately starts the forecast query; a null
        // result restarts location from scratch.
        if (aMapLocation != null) {
            cityname = aMapLocation.getCity();
            searchforcastsweather();
        } else {
            initLoaction();
        }
    }

    @Override
    public void onDestroy() {
        BaseActivity.disMissProgressBar();
        // Stops the periodic news request and the carousel messages queued on the handler.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
