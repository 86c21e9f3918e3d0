/*
 * Picks a target by checking the lowercased Build.MANUFACTURER against four maker names in order,
 * the first match winning, and names a fixed settings activity in that maker's system app. When no
 * maker matches, or the device has no activity for that component, a fresh intent opens the
 * system's details screen for this package instead. Both intents carry FLAG_ACTIVITY_NEW_TASK, so
 * the method also works from a non-Activity context such as the application.
 */
package com.galravio.cloud_comm.bsj.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the phone maker's auto-start settings, or this app's details page when the maker has
 * none known.
 */
public class MobileInfoUtils {

    public static void jumpStartInterface(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // contains() rather than equals() lets a maker string that merely includes the name, such
        // as one with a suffix, still match.
        String maker = Build.MANUFACTURER.toLowerCase();
        ComponentName component = null;
        if (maker.contains("xiaomi")) {
            component = new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (maker.contains("huawei") || maker.contains("honor")) {
            component = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (maker.contains("oppo")) {
            component = new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (maker.contains("vivo")) {
            component = new ComponentName("com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
        }
        if (component != null) {
            intent.setComponent(component);
        }
        // resolveActivity returns null when nothing on the device answers the intent, so a missing
        // maker app falls back here instead of making startActivity throw
        // ActivityNotFoundException.
        if (component == null || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            // The new intent replaces the first one, so the flag has to be added again.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
