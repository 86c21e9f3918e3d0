package com.galravio.cloud_comm.bsj.util;

import android.content.Context;

import java.io.File;

/**
 * Clears stored app data.
 */
public class DataCleanManager {

    /** Deletes the files of the app's shared_prefs folder. */
    public static void cleanSharedPreference(Context context) {
        File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        // listFiles() gives null when the folder is missing or unreadable; then nothing is
        // deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
