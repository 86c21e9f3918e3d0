/*
 * Runs once when the process starts, before any screen. It keeps the instance for getApplication,
 * starts xUtils and fills the screen width and storage paths that other classes read.
 */
package com.galravio.cloud_comm.bsj.application;

import android.app.Application;

import org.xutils.x;

/**
 * The application: starts xUtils and fills the startup values of Resource and TrackingConfig.
 */
public class TrackingApplication extends Application {
    private static TrackingApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        x.Ext.init(this);
        Resource.ScreenWidth = getResources().getDisplayMetrics().widthPixels;
        Resource.FILE_PATH = getFilesDir().getAbsolutePath();
        TrackingConfig.DOCUMENT_FILE_PATH = getFilesDir().getAbsolutePath() + "/apk";
    }

    /**
     * Returns null until onCreate has run.
     */
    public static TrackingApplication getApplication() {
        return application;
    }
}
