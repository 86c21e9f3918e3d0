package com.galravio.cloud_comm.bsjcloud.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galravio.cloud_comm.MapTestSupport.click;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivityTest;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The password change of the account tab, after a personal login. */
@RunWith(RobolectricTestRunner.class)
public class CloudChangePassowordActivityTest {
    private StandInServer server;
    private CloudChangePassowordActivity screen;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Only the login's side effect on the session matters here; the intent it returns is
        // ignored, and the login must happen before the screen is built.
        CloudLoginActivityTest.personalLogin("粤B20001", "123456");
        screen = Robolectric.buildActivity(CloudChangePassowordActivity.class,
                new Intent().putExtra("title", "修改密码")).setup().get();
    }

    /**
     * All three fields are filled before the click, because the submit handler reads them at click
     * time.
     */
    private void submit(String old, String fresh, String repeat) {
        ((EditText) screen.findViewById(R.id.change_password_old_password_et_cloud)).setText(old);
        ((EditText) screen.findViewById(R.id.change_password_new_password_et_cloud)).setText(fresh);
        ((EditText) screen.findViewById(R.id.change_password_repeat_new_password_et_cloud)).setText(repeat);
        click(screen.findViewById(R.id.change_password_sumbit_btn_cloud));
    }

    /**
     * Looks up the stored password of 粤B20001 by plate; String.valueOf lets a numeric stored value
     * compare as text, and null means no record has that plate.
     */
    private String password() {
        for (Object p : (List<?>) server.data().get("personal")) {
            if ("粤B20001".equals(((Map<?, ?>) p).get("plate"))) return String.valueOf(((Map<?, ?>) p).get("password"));
        }
        return null;
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        submit("111111", "222222", "222222");
        // A refused change leaves no other visible sign, so the wait is on the toast text itself;
        // the stored password must stay 123456.
        TestServer.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("123456", password());
    }

    @Test
    public void rightOldPasswordChangesItAndGoesBackToTheLogin() {
        submit("123456", "222222", "222222");
        TestServer.idleUntil(screen::isFinishing);

        assertEquals("222222", password());
        // The success path ends by finishing this screen and starting the login screen, so the
        // user must sign in again with the new password.
        assertEquals(CloudLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void differingRepeatIsCheckedBeforeSending() {
        submit("123456", "222222", "333333");
        // The mismatch is reported without waiting on the server. That is why any toast ends the
        // wait, the stored password is unchanged and the submit button is still enabled.
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("新密码与确认密码不相同", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.change_password_sumbit_btn_cloud).isEnabled());
        assertEquals("123456", password());
    }
}
