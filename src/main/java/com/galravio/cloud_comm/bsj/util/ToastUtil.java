/*
 * Both public methods go through show(), which builds the toast with the application context, so
 * no Activity is kept alive by a pending toast. Main-thread calls show at once; calls from other
 * threads are posted to the main looper.
 */
package com.galravio.cloud_comm.bsj.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galravio.cloud_comm.bsj.application.TrackingApplication;

/**
 * Shows toasts with the application context; callable from any thread (the toast is posted to
 * the main thread).
 */
public class ToastUtil {
    /**
     * Bound to the main looper when the class loads, whichever thread loads it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        // On the main thread the toast is shown directly instead of being delayed to a later pass
        // of the loop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(TrackingApplication.getApplication(), text, duration).show();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrackingApplication.getApplication(), text, duration).show();
            }
        });
    }
}
