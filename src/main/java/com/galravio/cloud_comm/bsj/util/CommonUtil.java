/*
 * Mostly static helpers shared across the app. Every preference read and write goes to one private
 * SharedPreferences file, config, reached through the application object so any caller context
 * works; getDeviceID also keeps its generated id there. The confirm popups share buildDialog, and
 * of its wrappers only showDialogWithSure shows the popup itself. The rest read display metrics
 * and system services, or turn raw time, duration and heading values into text.
 */
package com.galravio.cloud_comm.bsj.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.application.TrackingApplication;
import com.galravio.cloud_comm.bsj.application.TrackingConfig;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Shared helpers: preferences, network state, screen sizes, keyboard, the common confirm
 * dialogs, and a few text formatters.
 */
public class CommonUtil {
    private static final String PREFERENCES = "config";

    /**
     * Fetched through the application context on each call, so it does not depend on the lifetime
     * of any activity.
     */
    private static SharedPreferences preferences() {
        return TrackingApplication.getApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reads a preference of type Boolean, String or Integer; a key never set gives false, "" or 0.
     */
    public static Object getPreference(String key, Class<?> type) {
        SharedPreferences sp = preferences();
        // Classes are compared by identity. Long is also read, defaulting to 0L, and any other
        // class, String.class included, falls through to the String read. Asking for a type other
        // than the one stored throws ClassCastException.
        if (type == Boolean.class) {
            return sp.getBoolean(key, false);
        } else if (type == Integer.class) {
            return sp.getInt(key, 0);
        } else if (type == Long.class) {
            return sp.getLong(key, 0L);
        }
        return sp.getString(key, "");
    }

    /** Stores a Boolean, Integer, Long or String preference. */
    public static void setPreferences(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other object is stored as its toString text. null stores null, which
            // SharedPreferences treats as removing the key, so a later String read gives an empty
            // string.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate getPreference already sees the new value.
        editor.apply();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A device id (Android id, else an id made once and kept), at least 3 characters long. */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The dashless UUID has 32 hex characters, which meets the length promised above.
        if (id == null || id.length() < 3) {
            id = (String) getPreference("deviceId", String.class);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                setPreferences("deviceId", id);
            }
        }
        return id;
    }

    /** {width, height} of the screen in px. */
    public static int[] getDisplayPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** {width, height less the status bar} of the screen in px. */
    public int[] getDisplayPxWithoutStateBar(Context context) {
        Context ctx = TrackingApplication.getApplication();
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels - getStatusBarHeight(ctx)};
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimen, and 0 is then returned as the
        // height.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Endless rotation for the loading spinners. */
    public static Animation getRotateAnimation(Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.sw_rotate);
        // A linear interpolator keeps the turn at constant speed with no easing at either end.
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /** Inserts a line break after every n characters. */
    public String lengthDivision(int n, String s) {
        StringBuilder sb = new StringBuilder();
        // Takes chunks of n and adds a break before each chunk but the first: n = 3 and abcdefg
        // give abc, def and g on three lines. An empty string gives an empty result, and n must be
        // positive for the loop to advance.
        for (int i = 0; i < s.length(); i += n) {
            if (i > 0) {
                sb.append("\n");
            }
            sb.append(s, i, Math.min(s.length(), i + n));
        }
        return sb.toString();
    }

    /** Direction word for a heading in degrees (0 = north, clockwise); "" if not a number. */
    public static String getAngleDecribe(String degrees) {
        double angle;
        try {
            // trim runs inside the try, so null input also gives an empty string.
            angle = Double.parseDouble(degrees.trim());
        } catch (Exception e) {
            return "";
        }
        String[] names = {"正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北"};
        // Normalises to 0..360, even for negatives, then shifts by half a sector so each 45°
        // sector is centred on its direction, and wraps index 8 to 0. For example, 350 gives 372.5
        // / 45 = 8.27, floor 8, mod 8 = 0, 正北. -100 becomes 260, and 282.5 / 45 = 6.28 gives index
        // 6, 正西.
        int index = (int) Math.floor(((angle % 360 + 360) % 360 + 22.5) / 45) % 8;
        return names[index];
    }

    /**
     * Formats a time token: yyyyMMddHHmmss or epoch seconds/milliseconds become
     * "yyyy-MM-dd HH:mm:ss"; anything else is returned as it is.
     */
    public static String getTime(String raw) {
        // raw must not be null, since trim runs outside the try.
        String t = raw.trim();
        // No time zone is set, so epoch values are shown in the device's default zone.
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            // Digit count picks the reading: 14 is a compact date-time, 9 or 10 epoch seconds, 12
            // or 13 epoch milliseconds. 11 digits or any other character matches none, and raw
            // comes back untrimmed.
            if (t.matches("\\d{14}")) {
                return out.format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(t));
            } else if (t.matches("\\d{9,10}")) {
                return out.format(new Date(Long.parseLong(t) * 1000));
            } else if (t.matches("\\d{12,13}")) {
                return out.format(new Date(Long.parseLong(t)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return raw;
    }

    /** Duration text for the time a vehicle has been offline, e.g. "2天3小时5分钟". */
    public static String getBreakOffTime(long ms) {
        // Every field comes from the whole-minute count, with partial minutes dropped. For
        // example, 183900000 ms is 3065 minutes: 2 days (3065 / 1440), 3 hours (3065 / 60 = 51,
        // mod 24) and 5 minutes (3065 mod 60), giving 2天3小时5分钟.
        long minutes = ms / 60000;
        long days = minutes / (60 * 24);
        long hours = minutes / 60 % 24;
        long mins = minutes % 60;
        // Only leading zero units are dropped: exactly one day gives 1天0小时0分钟, and anything under
        // a minute gives 0分钟.
        if (days > 0) {
            return days + "天" + hours + "小时" + mins + "分钟";
        } else if (hours > 0) {
            return hours + "小时" + mins + "分钟";
        }
        return mins + "分钟";
    }

    /** The track points as they are stored in CloudPathActivity.listNotes. */
    public static JSONArray changeJSONArray(JSONArray array) {
        return array;
    }

    /** Shows (true) or hides (false) the soft keyboard for the given field. */
    public static void hiddenKeyboard(Context context, boolean show, View view) {
        // Showing requests focus first, as the input method opens only for a focused field. Hiding
        // uses the view's window token, so the view must be attached.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void forceHideKeybord(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token hides the keyboard whichever field of the activity holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /** "SIM_OK" when a SIM card is ready, else "SIM_NO". */
    public String getSimState(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than READY, such as absent, locked or unknown, gives SIM_NO.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY ? "SIM_OK" : "SIM_NO";
    }

    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The about and version screens print this after a V, so a failed lookup shows V0.
            return "0";
        }
    }

    /** The app's process name (its package name unless the manifest says otherwise). */
    public static String getAppProcessName(Context context) {
        return context.getApplicationInfo().processName;
    }

    /** Downloads url to TrackingConfig.DOCUMENT_FILE_PATH + fileName. */
    public static void DownLoadFile(String url, String fileName, Callback.ProgressCallback<File> callback) {
        RequestParams params = new RequestParams(url);
        // fileName is appended to DOCUMENT_FILE_PATH with no separator added; the callback
        // receives progress and the result.
        params.setSaveFilePath(TrackingConfig.DOCUMENT_FILE_PATH + fileName);
        params.setAutoRename(false);
        x.http().get(params, callback);
    }

    /** Deletes a folder with everything in it. */
    public static void deleteDirWihtFile(File dir) {
        // listFiles gives null for a plain file or an I/O error, and then only the final delete
        // runs. Children go first because a folder must be empty to be deleted; failed deletes are
        // not reported.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirWihtFile(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Not cancelable by back or outside taps, so the caller must dismiss the returned dialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Builds the confirm popup (layout common_dialog_sure): title, text, a sure button and,
     * if cancelText is not null, a cancel button. A null listener just closes the popup.
     */
    private static PopupWindow buildDialog(Context context, String title, String content,
                                           String sureText, String cancelText,
                                           final View.OnClickListener sure, final View.OnClickListener cancel) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_sure, null);
        // 80% of the screen width, for example 864 px on a 1080 px screen, with the height
        // following the content.
        final PopupWindow popupWindow = new PopupWindow(view, (int) (getScreenWidth(context) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside taps do not close it; being focusable, it takes key events, so back can dismiss
        // it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        ((TextView) view.findViewById(R.id.common_dialog_title_tv)).setText(title);
        ((TextView) view.findViewById(R.id.common_dialog_content_tv)).setText(content);
        TextView tvSure = (TextView) view.findViewById(R.id.common_dialog_sure_tv);
        TextView tvCancel = (TextView) view.findViewById(R.id.common_dialog_cancel_tv);
        tvSure.setText(sureText);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A given listener replaces the dismiss, so it must close the popup itself when it
                // should go.
                if (sure != null) {
                    sure.onClick(v);
                } else {
                    popupWindow.dismiss();
                }
            }
        });
        // A null cancelText hides the cancel button and leaves the cancel listener unused.
        if (cancelText == null) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setText(cancelText);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancel != null) {
                        cancel.onClick(v);
                    } else {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        return popupWindow;
    }

    /**
     * Two-button popup, shown at once in the middle of the activity; a null listener closes it.
     */
    public static PopupWindow showDialogWithSure(Context context, String title, String content,
                                                 String sureText, String cancelText,
                                                 View.OnClickListener sure, View.OnClickListener cancel) {
        PopupWindow popupWindow = buildDialog(context, title, content, sureText, cancelText, sure, cancel);
        // context must be an Activity, as it is cast to reach the decor view the popup is anchored
        // on.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    /**
     * Popup with a sure button (a null listener closes it) and, if showCancel, a cancel button;
     * the caller shows it.
     */
    public static PopupWindow showDialogWithCustomSure(Activity activity, String title, String content,
                                                       String sureText, View.OnClickListener sure,
                                                       boolean showCancel) {
        // The cancel button, when present, has a null listener and so only dismisses.
        return buildDialog(activity, title, content, sureText, showCancel ? "取消" : null, sure, null);
    }

    /** One-button popup ("确定"); the caller shows it. */
    public static PopupWindow showDialogPopupWindow(Activity activity, String title, String content,
                                                    View.OnClickListener sure) {
        return buildDialog(activity, title, content, "确定", null, sure, null);
    }

    /**
     * A dialog that a Service can show (over other apps); the sure button calls listener.
     */
    public static Dialog showDialog(Context context, int titleRes, String content, final View.OnClickListener listener) {
        // A Dialog with a changed window type rather than a PopupWindow, as a Service has no
        // activity window to anchor on.
        final Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_sure, null);
        ((TextView) view.findViewById(R.id.common_dialog_title_tv)).setText(titleRes);
        ((TextView) view.findViewById(R.id.common_dialog_content_tv)).setText(content);
        TextView tvSure = (TextView) view.findViewById(R.id.common_dialog_sure_tv);
        tvSure.setText("确定");
        // Set as is, with no dismiss fallback. As the dialog is not cancelable, it stays until the
        // caller dismisses the returned Dialog.
        tvSure.setOnClickListener(listener);
        view.findViewById(R.id.common_dialog_cancel_tv).setVisibility(View.GONE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        // Overlay windows need the draw-over-other-apps permission. From API 26
        // TYPE_APPLICATION_OVERLAY is required, and older versions use TYPE_SYSTEM_ALERT.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        return dialog;
    }
}
