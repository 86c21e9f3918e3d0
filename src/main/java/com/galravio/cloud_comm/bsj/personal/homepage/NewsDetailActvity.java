/*
 * Shows the web page named by the intent extra link inside this activity, under a fixed title.
 */
package com.galravio.cloud_comm.bsj.personal.homepage;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 新闻详情: the news page of extra link in a WebView.
 */
@ContentView(R.layout.activity_news_detail)
public class NewsDetailActvity extends BaseActivity {
    @ViewInject(R.id.activity_news_detail_wv)
    WebView mWvNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(true, "新闻详情", null, null);
        // With a plain WebViewClient set, links tapped in the page load in this WebView rather
        // than being handed to an outside browser.
        mWvNews.setWebViewClient(new WebViewClient());
        mWvNews.loadUrl(getIntent().getStringExtra("link"));
    }
}
