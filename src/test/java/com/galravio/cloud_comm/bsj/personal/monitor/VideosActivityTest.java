package com.galravio.cloud_comm.bsj.personal.monitor;

import static com.galravio.cloud_comm.MapTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {

    @Test
    public void channelsPlayTheStreamUrlsOfTheVideoService() throws Exception {
        // Started first so that the expected stream URLs below can be built from its HTTP port.
        StandInServer server = TestServer.start();
        // the extras CompanyMonitorActivity / ControlActivity pass for vehicle 3001 (4 cameras)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideosActivity.class)
                .putExtra("CarPlate", "粤B30001").putExtra("SIM", "13800003001")
                .putExtra("DevType", "GPRS_EVDO").putExtra("CameraNum", "4");
        VideosActivity va = Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
        assertEquals("粤B30001", ((TextView) va.findViewById(R.id.activity_base_title1_tv)).getText().toString());

        // With CameraNum 4 the fifth line has no channel, so a toast is expected here instead of
        // playback.
        click(va.findViewById(R.id.activity_videos_fifth_line_ll));
        assertEquals("当前线路无视频资源", ShadowToast.getTextOfLatestToast());

        click(va.findViewById(R.id.activity_videos_first_line_ll));
        click(va.findViewById(R.id.activity_videos_second_line_ll));
        VideoView first = va.findViewById(R.id.first_video_view);
        VideoView second = va.findViewById(R.id.second_video_view);
        // both opens answered ("请求视频成功"), then the players start at the next 5 s retry mark
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A stream URL is the server's video path, then the SIM, an underscore and the channel
        // number. For example, channel 2 of SIM 13800003001 ends in 13800003001_2.m3u8.
        String base = "http://127.0.0.1:" + server.httpPort() + "/video/13800003001_";
        assertEquals(base + "1.m3u8", shadowOf(first).getVideoURIString());
        assertEquals(base + "2.m3u8", shadowOf(second).getVideoURIString());
        assertTrue(((CheckBox) va.findViewById(R.id.activity_videos_second_line_cb)).isChecked());

        // channel 1 reopened 15 s in: the first open's 40 s timeout does not close it
        CheckBox firstBox = va.findViewById(R.id.activity_videos_first_line_cb);
        // Ten more simulated seconds put the clock 15 s past the first opens. The two clicks then
        // deselect and reselect channel 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        click(va.findViewById(R.id.activity_videos_first_line_ll));
        click(va.findViewById(R.id.activity_videos_first_line_ll));
        // answered; the player starts at the latest at the next 5 s retry mark
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(base + "1.m3u8", shadowOf(first).getVideoURIString());
        Thread.sleep(350); // a timer's click, like a hand's, comes after xUtils' 300 ms
        // Another 21 s carries the clock past the first open's 40 s mark (15 + 5 + 21 = 41 s). A
        // box still checked after that shows the older timeout was not applied to the new open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(firstBox.isChecked());

        // channel 1 reopened and still waiting; channel 3 opened and deselected: its late open
        // failure leaves channel 1 loading
        server.route("video/", req -> Reply.text("3".equals(req.param("devChn")) ? "open fail:no camera 3" : ""));
        click(va.findViewById(R.id.activity_videos_first_line_ll));
        click(va.findViewById(R.id.activity_videos_first_line_ll));
        click(va.findViewById(R.id.activity_videos_third_line_ll));
        click(va.findViewById(R.id.activity_videos_third_line_ll));
        // Waiting for the failure toast, trailing space included, means channel 3's late failure
        // has been handled before channel 1 is checked.
        TestServer.idleUntil(() -> "加载视频地址失败 ".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(firstBox.isChecked());
    }
}
