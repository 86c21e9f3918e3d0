package com.galravio.cloud_comm.bsj.widget;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Immersive status bar: makes the status bar translucent and pads the top view by the status
 * bar's height so its content stays below the bar. Called after setContentView.
 */
public class ImmersedStatusbarUtils {

    public static void initAfterSetContentView(Activity activity, View topView) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusBarHeight = 0;
        // Gives 0 when the platform has no such dimen; the padding then stays as it was.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
        }
        // Adds to the existing top padding, so calling this twice on one view pads it twice.
        topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + statusBarHeight,
                topView.getPaddingRight(), topView.getPaddingBottom());
    }
}
