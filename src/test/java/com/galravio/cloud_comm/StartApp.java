/*
 * Launches one activity named by the system property "activity" (default WebActivity) after
 * registering DataProvider and granting every permission the manifest requests. show builds the
 * activity and idles the main looper for five seconds. It then prints each visible non-empty
 * TextView text and writes the decor view as a PNG under target/. For each comma-separated name in
 * "page", the first DWebView in the current window dispatches that call with "{}". After two
 * seconds of idling, an activity the call started becomes the current one and is shown the same
 * way.
 */
package com.galravio.cloud_comm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravio.cloud_comm.bsj.company.data.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import wendu.dsbridge.DWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's runner (see README, ./start): launches one activity of the app under
 * Robolectric against the stand-in server the start script runs, as a phone would (provider
 * installed, permissions granted), prints the texts on the screen and writes a PNG of it under
 * target/. Each name in the property "page" is a call the web page makes through the JS bridge;
 * a screen that a call starts is shown the same way. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DataProvider.class, app.getPackageName());
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // A value starting with "com." is used as a full class name; otherwise the package is
        // prefixed, so "WebActivity" becomes "com.galravio.cloud_comm.WebActivity".
        String name = System.getProperty("activity", "WebActivity");
        Intent intent = new Intent(app, Class.forName(name.startsWith("com.") ? name
                : "com.galravio.cloud_comm." + name));
        Activity activity = show(intent);
        // An unset property splits to one empty string, which the isEmpty check skips, so no call
        // is made.
        for (String call : System.getProperty("page", "").split(",")) {
            if (call.isEmpty()) {
                continue;
            }
            // The view is looked up each round because the previous call may have replaced the
            // current activity.
            DWebView web = find(activity.getWindow().getDecorView(), DWebView.class);
            System.out.println("page calls " + call + ": " + web.dispatch(call, "{}"));
            idle(2000);
            // getNextStartedActivity consumes the intent, so each started screen is shown once; if
            // a call started none, later calls go to the same activity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next != null ? show(next) : activity;
        }
    }

    private static Activity show(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        idle(5000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(root);
        // Sizes of at least one pixel keep createBitmap from rejecting a root that has not been
        // laid out to a size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        return activity;
    }

    /**
     * Runs on wall-clock time, idling the main looper every 50 ms, so work posted from other
     * threads (such as network replies) gets delivered.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first search in child order: the view itself is checked before its children, and the
     * first match wins.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // An invisible or gone group is skipped together with all of its descendants.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
