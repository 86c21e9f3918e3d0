// Stand-in for Umeng share (com.umeng.socialize): shares through Android's ACTION_SEND to the
// platform's app; when that app is not installed the listener gets onError, as Umeng reports it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/** One share: platform, link, listener, then share(). */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Sends the link to the platform's app and reports the outcome to the listener. */
    public void share() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                }
                Intent send = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .setPackage(platform.getAppPackage())
                        .putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                        .putExtra(Intent.EXTRA_TEXT, web.getTitle() + "\n" + web.getDescription() + "\n" + web.toUrl());
                if (send.resolveActivity(activity.getPackageManager()) == null) {
                    if (listener != null) {
                        listener.onError(platform, new Throwable("没有安装应用"));
                    }
                    return;
                }
                activity.startActivity(send);
                // onResult comes as soon as the app opens, unlike Umeng, which reports it once the
                // share succeeds. onCancel never comes here.
                if (listener != null) {
                    listener.onResult(platform);
                }
            }
        });
    }
}
