/*
 * Each test starts a fresh server through TestServer.start, registers DataProvider, grants the
 * permissions WebActivity uses and creates the activity. It then drives the activity through
 * bridge calls, lifecycle steps or direct method calls. The tests check several things: the page
 * loaded is Resource.HTML_PATH; WebViewfinish returns the app type and name and hides the splash,
 * opening CloudLoginActivity only when the old-version preference is set. They also cover the
 * update flow's install refusal, the exit broadcast, a location client that survives pause and
 * resume, ringtone playback and a QR save that fails.
 */
package com.galravio.cloud_comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.data.DataProvider;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import wendu.dsbridge.DWebView;

/** The launcher as the program starts it: the page loaded through the bridge, WebViewfinish, the exit broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    /**
     * The activity's bridge view; dispatch on it plays the part of the page calling into native
     * code.
     */
    private DWebView web;
    /**
     * The running server; tests edit its data() map to change what later requests receive.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        Robolectric.setupContentProvider(DataProvider.class, "com.galravio.cloud_comm");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.VIBRATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK);
        controller = Robolectric.buildActivity(WebActivity.class).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webview);
        // setup has already run create, start and resume; the 200 ms idle lets posted start-up
        // work run before a test begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void pageFinishingWithTheOldVersionChosenOpensTheNativeLogin() throws Exception {
        assertEquals(Resource.HTML_PATH, shadowOf(web).getLastLoadedUrl());
        // The preference is set after creation, so it affects only what WebViewfinish reads when
        // dispatched.
        CommonUtil.setPreferences("lastLoginTypeIsOldVersion", true);

        JSONObject reply = new JSONObject(web.dispatch("WebViewfinish", "{}"));
        // Idling runs any work the call posted before the started intent and the splash are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1038", reply.getString("appType"));
        assertEquals(activity.getString(R.string.app_name), reply.getString("name"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
    }

    @Test
    public void pageFinishingInTheNewVersionOnlyHidesTheSplash() {
        web.dispatch("WebViewfinish", "{}");
        shadowOf(Looper.getMainLooper()).idle();

        // Without the preference no activity is started, and only the splash is hidden.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewerVersionIsDownloadedAndAnUnsignedPackageRefused() {
        ((Map<String, Object>) server.data().get("update")).put("version", "1.1");
        // The server's update entry now names version 1.1, which the test expects to count as
        // newer; runnable is run directly instead of waiting for its schedule.
        activity.runnable.run();
        // The update offer appears as a popup window. Its confirm view is clicked twice: first to
        // download, then, once its text has changed to the expected label, to install.
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        TextView sure = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_common_certain_tv);
        sure.performClick();
        TestServer.idleUntil(() -> "安装".contentEquals(sure.getText()));
        sure.performClick();
        // The package the server serves is unsigned, so the install is refused with this toast.
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theExitBroadcastFinishesTheLauncher() {
        assertFalse(activity.isFinishing());
        // Idling delivers the broadcast, after which the activity must be finishing.
        activity.sendBroadcast(new Intent("action.exit"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumingAgainKeepsTheOneLocationClient() {
        // The field is read by reflection; a pause and resume must leave the same object in place.
        Object first = ReflectionHelpers.getField(activity, "locationClient");
        controller.pause().resume();
        assertSame(first, ReflectionHelpers.getField(activity, "locationClient"));
    }

    @Test
    public void theAlertSoundIsSkippedWithoutARingtoneAndPlaysWithOne() {
        // The first call runs with no default ringtone and must return without playing. The second
        // has a ringtone URI whose media the shadow player knows, so playback starts.
        activity.PlayAudio();
        Uri tone = Uri.parse("content://media/internal/audio/media/1");
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, tone);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, tone), new ShadowMediaPlayer.MediaInfo());
        activity.PlayAudio();
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(activity, "mMediaPlayer").isPlaying());
    }

    @Test
    public void aQrCodeThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        // A plain file now occupies the name Boohee under external storage, which the test expects
        // to make writing the QR image fail, so no toast may appear.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Boohee").createNewFile());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG is sent as a base64 data URL in the img field, the form saveQrcode is called
        // with.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        web.dispatch("saveQrcode", new JSONObject().put("img", "data:image/png;base64,"
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)).toString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
