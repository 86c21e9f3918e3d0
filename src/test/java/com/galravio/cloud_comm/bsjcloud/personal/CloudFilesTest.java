/*
 * Exercises the monitor tab's photo and voice file screens, and the command poller service,
 * against the test server. Each screen case logs in as vehicle 2001 or 2002, builds the screen
 * with no extras and waits for its adapter or an empty-list toast. It then checks the rows, item
 * clicks, playback and cache files. The poller cases seed or stop the server, start PollingService
 * directly, wait for the toast that ends its work, and check that the service stopped itself.
 * Playback and polling need the main looper clock to move, which runUntil does.
 */
package com.galravio.cloud_comm.bsjcloud.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.bean.PhotoFileList;
import com.galravio.cloud_comm.bsjcloud.personal.monitor.CloudPhotoFileActivity;
import com.galravio.cloud_comm.bsjcloud.personal.monitor.CloudVoiceFileActivity;
import com.galravio.cloud_comm.bsjcloud.personal.service.PollingService;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;
import stubserver.StandInServer;

/** The monitor tab's file lists (no extras, as CloudMonitorFragment starts them) and the command poller it starts. */
@RunWith(RobolectricTestRunner.class)
public class CloudFilesTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /** Runs the main looper's clock on until done holds or 20 s have passed. */
    private static void runUntil(java.util.function.BooleanSupplier done) {
        // Twenty seconds of wall time bound the wait. Each round advances the looper clock 100 ms
        // and sleeps 20 ms, so background request threads can post results to the main thread.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs on until the condition holds or
                // the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // If the deadline passed first, this fails with a message, so a slow run shows up as an
        // assertion instead of a hang.
        assertTrue("condition not reached within 20 s", done.getAsBoolean());
    }

    @Test
    public void photosListNewestFirstAndEnlarge() {
        CloudLogin.login("粤B20001", "123456", 2001);
        CloudPhotoFileActivity a = Robolectric.buildActivity(CloudPhotoFileActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.activity_cloud_photo_file_list);
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        // Vehicle 2001 has two photos, and item 0 is the newer one, so rows are ordered newest
        // first.
        assertEquals(2, lv.getAdapter().getCount());
        PhotoFileList first = (PhotoFileList) lv.getAdapter().getItem(0);
        assertEquals("2026-12-12 09:02:00", first.getCrateTime());
        // getImgUrl is an array, and it must not be empty for a listed photo.
        assertTrue(first.getImgUrl().length > 0);
        shadowOf(lv).performItemClick(0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_big_image));
    }

    @Test
    public void photosTheServerCannotGiveAreLeftOut() {
        // Every image-stream request answers 404, so no photo can be fetched. The adapter is still
        // set, but it holds no rows.
        server.route("app/App/GetImgFileStream.json", req -> Reply.status(404));
        CloudLogin.login("粤B20001", "123456", 2001);
        ListView lv = Robolectric.buildActivity(CloudPhotoFileActivity.class).setup().get().findViewById(R.id.activity_cloud_photo_file_list);
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void noPhotosSaysSo() {
        CloudLogin.login("粤B20002", "654321", 2002);
        Robolectric.buildActivity(CloudPhotoFileActivity.class).setup();
        TestServer.idleUntil(() -> "没有图片文件!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recordingPlaysAndItsRowIsMarked() {
        // Every media source reports a 500 ms duration with no preparation delay, so playback
        // completes once the looper clock passes 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        CloudLogin.login("粤B20002", "654321", 2002);
        CloudVoiceFileActivity a = Robolectric.buildActivity(CloudVoiceFileActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.activity_cloud_voice_file_list);
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        runUntil(() -> "播放完毕".equals(ShadowToast.getTextOfLatestToast()));
        // The played row is marked with a ColorDrawable background whose colour is not
        // transparent.
        int marked = ((ColorDrawable) lv.getAdapter().getView(0, null, lv).getBackground()).getColor();
        assertTrue(marked != Color.TRANSPARENT);
    }

    @Test
    public void twoQuickTapsPlayBothFromTheAppsOwnStorage() {
        int[] played = {0};
        // Counts media info lookups, one per data source set, so two taps must reach a count of
        // two.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played[0]++;
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // With EMULATE, calls made in an invalid player state behave as on a device instead of
        // being silently accepted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        CloudLogin.login("粤B20002", "654321", 2002);
        CloudVoiceFileActivity a = Robolectric.buildActivity(CloudVoiceFileActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.activity_cloud_voice_file_list);
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        shadowOf(lv).performItemClick(0);
        shadowOf(lv).performItemClick(0);
        runUntil(() -> played[0] == 2);
        // The downloaded recording is written under the app's cache directory, in a file whose
        // name starts with bsjVoice.
        assertTrue(a.getCacheDir().list((dir, name) -> name.startsWith("bsjVoice")).length > 0);
    }

    @Test
    public void noRecordingsSaysSo() {
        CloudLogin.login("粤B20001", "123456", 2001);
        Robolectric.buildActivity(CloudVoiceFileActivity.class).setup();
        TestServer.idleUntil(() -> "没有录音文件!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pollerFollowsAnAudioCommandToItsFile() {
        CloudLogin.login("粤B20001", "123456", 2001);
        // an AUDIOBACK command the device has started executing (polled once)
        Map<String, Object> cmd = new LinkedHashMap<>();
        // The command is seeded for vehicle 2001 as already polled once. Its nowTime is the same
        // timestamp that Resource.nowTime is given below.
        cmd.put("veh", "2001");
        cmd.put("nowTime", "1765500000000");
        cmd.put("type", "AUDIOBACK");
        cmd.put("msg", "1,10,0,0");
        cmd.put("polls", 1L);
        ((List<Map<String, Object>>) (List<?>) server.data().get("commands")).add(cmd);
        Resource.nowTime = 1765500000000L;
        Resource.multiType = "1";
        // multiType and pollType are static fields shared with the service. pollType must move
        // from 1 to 2 once the audio file is reported.
        Resource.pollType = "1";
        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class).create();
        runUntil(() -> "音频文件创建成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", Resource.pollType);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void pollerStopsWhenTheServerFails() {
        CloudLogin.login("粤B20001", "123456", 2001);
        // With the server stopped, the poller's request fails; the service shows the failure toast
        // and stops itself.
        server.stop();
        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class).create();
        runUntil(() -> "指令发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
