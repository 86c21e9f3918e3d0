/*
 * Shows one page of a homepage carousel: either a bundled ad image or a news item described by a
 * string map with "title", "imageUrl" and "link" keys. The constructor used fixes the mode through
 * isAdType. Once xUtils has injected the layout and views, onViewCreated sets the title and then
 * setImage fills the picture. Tapping the picture of a news item opens the detail screen with that
 * item's link.
 */
package com.galravio.cloud_comm.bsjcloud.personal.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseFragment;
import com.galravio.cloud_comm.bsj.personal.homepage.NewsDetailActvity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;

import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_homepage_news_layout)
public class CloudNewsFragment extends BaseFragment {

    /**
     * Drawable resource id, read only in ad mode.
     */
    private int imageResource;
    private Map<String, String> newsContent;
    @ViewInject(R.id.homepage_fragment_news_iv)
    ImageView mIvNews;
    @ViewInject(R.id.homepage_fragment_news_tv)
    TextView mTvTitle;

    /**
     * True only when built from an image resource. The no-argument constructor leaves it false
     * with no news map, so the news-mode reads of newsContent in onViewCreated and setImage throw
     * and are only logged.
     */
    private boolean isAdType;

    public CloudNewsFragment() {
    }

    public CloudNewsFragment(int imageResId) {
        this.imageResource = imageResId;
        isAdType = true;
    }

    public CloudNewsFragment(Map<String, String> newsContent) {
        this.newsContent = newsContent;
        isAdType = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isAdType) {
            try {
                // A map without a "title" key gives null here, which leaves the title view empty.
                mTvTitle.setText(newsContent.get("title"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setImage();
    }

    private void setImage() {
        String imageUrl = null;
        if (!isAdType) {
            try {
                imageUrl = newsContent.get("imageUrl");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Ads carry no caption, so the title view is hidden and only the image fills the page.
            mTvTitle.setVisibility(View.GONE);
        }
        if (isAdType) {
            mIvNews.setImageResource(imageResource);
        } else {
            // The image is cropped to fill the view and kept in the memory cache, so paging back
            // to an item does not fetch it again.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setUseMemCache(true).build();

            // When the map has no "imageUrl" entry, or the map is absent, the URL passed here is
            // null.
            x.image().bind(mIvNews, imageUrl, imageOptions);
        }

    }

    @Event(R.id.homepage_fragment_news_iv)
    private void clickImage(View v) {
        // A news item without a "link" (or a page rebuilt without its news) gets a toast instead of
        // opening the detail page; taps on ad pages do nothing.
        if (!isAdType && newsContent != null && newsContent.get("link") != null) {
            // The context comes from the main activity's static instance, not from the activity
            // hosting this fragment.
            Intent intent = new Intent(CloudMainActivity.instance, NewsDetailActvity.class);
            intent.putExtra("link", newsContent.get("link"));
            startActivity(intent);
            showForwardAnim();
        } else if (!isAdType){
            ToastUtil.showShort("正在加载新闻，请稍后重试");
        }
    }
}
