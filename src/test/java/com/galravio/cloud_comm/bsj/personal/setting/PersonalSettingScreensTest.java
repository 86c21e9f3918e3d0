package com.galravio.cloud_comm.bsj.personal.setting;

import static com.galravio.cloud_comm.MapTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The account tab's small screens, started as CloudSettingFragment starts them, and the older push and car-info screens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingScreensTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Runs before each test. Resource.cloudVehID is static, and the feedback test expects this
        // value to reach the server as the string "2001".
        server = TestServer.start();
        Resource.cloudVehID = 2001;
    }

    /**
     * Builds the activity through create, start and resume with the "title" extra, so the title
     * bar text can be asserted.
     */
    private static <T extends android.app.Activity> T start(Class<T> c, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("title", title);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Reads the text of a TextView by id from the given activity.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void versionAndAboutShowTheInstalledVersion() {
        AccountActivity account = start(AccountActivity.class, "版本信息");
        assertEquals("版本信息", text(account, R.id.activity_base_title1_tv));
        assertEquals("当前版本：V1.0", text(account, R.id.activity_text_info_tv));
        AboutActivity about = start(AboutActivity.class, "关于");
        // The about text is the app name and the version on two lines.
        assertEquals(about.getString(R.string.app_name) + "\nV1.0", text(about, R.id.activity_text_info_tv));
    }

    @Test
    public void feedbackIsStoredAndTheReplyShown() {
        FeedbackActivity a = start(FeedbackActivity.class, "用户反馈");
        ((EditText) a.findViewById(R.id.activity_feedback_et)).setText("轨迹回放希望能调速");
        click(a.findViewById(R.id.activity_feedback_send_btn));
        // The send completes on another thread, so waiting for the success toast ensures the
        // record exists before it is read.
        TestServer.idleUntil(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // The server's data map holds one list per kind of record. The first feedback entry
        // carries the text and the vehicle id as a string.
        Map<?, ?> stored = (Map<?, ?>) ((List<?>) server.data().get("feedback")).get(0);
        assertEquals("轨迹回放希望能调速", stored.get("content"));
        assertEquals("2001", stored.get("vid"));
        // A successful send clears the input.
        assertEquals("", text(a, R.id.activity_feedback_et));
    }

    @Test
    public void emptyFeedbackSendsNothing() {
        FeedbackActivity a = start(FeedbackActivity.class, "用户反馈");
        // With empty input the click stops at validation: a toast is shown and the server's
        // feedback list stays empty.
        click(a.findViewById(R.id.activity_feedback_send_btn));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(((List<?>) server.data().get("feedback")).isEmpty());
    }

    @Test
    public void carInfoIsSavedAndAnEmptyFieldRefused() {
        WriteCarInfoActivity a = Robolectric.buildActivity(WriteCarInfoActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.write_car_info_car_number_et)).setText("粤B20001");
        ((EditText) a.findViewById(R.id.write_car_info_engine_number_et)).setText("E2001");
        // The frame-number field is still empty, so saving is refused and nothing is stored; an
        // unset string key reads back as "".
        click(a.findViewById(R.id.write_car_info_sure_btn));
        assertEquals("请输入车架号", ShadowToast.getTextOfLatestToast());
        assertEquals("", CommonUtil.getPreference("car_number", String.class));
        ((EditText) a.findViewById(R.id.write_car_info_class_number_et)).setText("F2001");
        click(a.findViewById(R.id.write_car_info_sure_btn));
        assertEquals("保存车辆资料成功", ShadowToast.getTextOfLatestToast());
        // With all three fields filled the values are stored as preferences and read back here by
        // key.
        assertEquals("F2001", CommonUtil.getPreference("class_number", String.class));
    }

    @Test
    public void pushSwitchRegistersTheAlarmMask() {
        // The static vehicle id and the personal-login preference are set before the screen is
        // built.
        Resource.VehID = "2001";
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        PushSettingActivity a = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        click(a.findViewById(R.id.activity_push_register_iv));
        // Waits until a successful register sets isPushState. An unset key reads as false, so the
        // unboxing cast does not meet null.
        TestServer.idleUntil(() -> (boolean) CommonUtil.getPreference("isPushState", Boolean.class));
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.activity_push_list).getVisibility());
        assertEquals(R.mipmap.ic_open, shadowOf(((android.widget.ImageView) a.findViewById(R.id.activity_push_register_iv)).getDrawable()).getCreatedFromResId());
        // The mask the server recorded must equal the one the activity reports through getMask.
        assertEquals(a.getMask(), ((Map<?, ?>) ((List<?>) server.data().get("push")).get(0)).get("mask"));
    }

    @Test
    public void pushSwitchStaysOffWhenTheServerFails() {
        // Stopping the server makes the register request fail, so the switch must report failure
        // and leave isPushState false.
        server.stop();
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        PushSettingActivity a = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        click(a.findViewById(R.id.activity_push_register_iv));
        TestServer.idleUntil(() -> "开启推送功能失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, CommonUtil.getPreference("isPushState", Boolean.class));
    }
}
