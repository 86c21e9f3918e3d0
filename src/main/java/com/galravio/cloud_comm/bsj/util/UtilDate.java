package com.galravio.cloud_comm.bsj.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts: the current date and time in the forms the screens and packets use.
 */
public class UtilDate {

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getDateFormatter() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** Today as "yyyyMMdd". */
    public static String getDate() {
        return format("yyyyMMdd", new Date());
    }

    /** Now as "yyyyMMddHHmmss" (used as a session id). */
    public static String getTime() {
        // 14 digits to the second, so two calls within the same second give the same id.
        return format("yyyyMMddHHmmss", new Date());
    }

    /** Milliseconds since 1970 as "yyyy-MM-dd HH:mm:ss". */
    public static String changeMsecToTime(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(ms));
    }

    private static String format(String pattern, Date date) {
        // A new formatter per call because SimpleDateFormat must not be shared between threads;
        // the time zone is the device's.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
