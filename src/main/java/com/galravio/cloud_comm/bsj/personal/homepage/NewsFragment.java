/*
 * Shows one carousel page in one of two modes, fixed by the constructor used. With a news map,
 * onViewCreated sets the title and loads the map's imageUrl, and a tap on the image starts
 * NewsDetailActvity. With only an ad URL, the title view is hidden, that URL is loaded and taps do
 * nothing.
 */
package com.galravio.cloud_comm.bsj.personal.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseFragment;
import com.galravio.cloud_comm.bsj.util.ToastUtil;

import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One page of the home page news carousel, after CloudNewsFragment: an ad image URL, or a news
 * item {title, link, imageUrl} whose tap opens NewsDetailActvity with the link.
 */
@ContentView(R.layout.fragment_homepage_news_layout)
public class NewsFragment extends BaseFragment {
    @ViewInject(R.id.homepage_fragment_news_iv)
    ImageView mIvNews;
    @ViewInject(R.id.homepage_fragment_news_tv)
    TextView mTvTitle;
    /**
     * Only the one-argument constructors fill these fields. A fragment built with the empty
     * constructor has neither, so it hides the title, gets a null image URL and ignores taps.
     */
    private String adUrl;
    private Map<String, String> newsContent;

    public NewsFragment() {
    }

    public NewsFragment(String adUrl) {
        this.adUrl = adUrl;
    }

    public NewsFragment(Map<String, String> newsContent) {
        this.newsContent = newsContent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String imageUrl = adUrl;
        if (newsContent != null) {
            mTvTitle.setText(newsContent.get("title"));
            imageUrl = newsContent.get("imageUrl");
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
        // Center-crops the image to fill the view and keeps it in the memory cache for pages that
        // are shown again.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(true).build();
        x.image().bind(mIvNews, imageUrl, imageOptions);
    }

    @Event(R.id.homepage_fragment_news_iv)
    private void clickImage(View v) {
        if (newsContent == null) {
            return;
        }
        // A map with no link entry gives a toast asking to retry later instead of opening the
        // detail page.
        if (newsContent.get("link") != null) {
            Intent intent = new Intent(getActivity(), NewsDetailActvity.class);
            intent.putExtra("link", newsContent.get("link"));
            startActivity(intent);
            showForwardAnim();
        } else {
            ToastUtil.showShort("正在加载新闻，请稍后重试");
        }
    }
}
