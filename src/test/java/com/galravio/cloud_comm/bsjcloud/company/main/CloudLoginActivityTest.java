/*
 * Exercises the native login screen against a fresh test server per test. It also exposes
 * startLogin, personalLogin and companyLogin to other test classes: each drives a whole login
 * through the typed fields and the button, and returns the intent of the screen the login started.
 * startLogin registers the account-history provider before building the activity. The tests cover
 * the first page chosen from a stored preference, the page switch, a successful and a refused
 * personal login, and a remembered account that is refilled and offered in the history popup.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import static com.galravio.cloud_comm.MapTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.data.DataProvider;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsjcloud.personal.fragment.CloudCompanyFragment;
import com.galravio.cloud_comm.bsjcloud.personal.fragment.CloudPersonFragment;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;

import java.lang.reflect.Field;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The native login: its two pages, the personal login, a wrong password, the remembered login (the company login: CloudMonitorActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Starts the login screen as WebActivity does (no extras), pages laid out; the account history provider is up as on a phone. */
    public static CloudLoginActivity startLogin() {
        // DataProvider has to be registered under its authority before buildActivity, so it
        // already exists when the activity and its pages are created.
        Robolectric.setupContentProvider(DataProvider.class, "com.galravio.cloud_comm");
        CloudLoginActivity a = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
        // Draining the main looper finishes posted layout work. Tests that read a page's getLeft
        // depend on it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void type(CloudLoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs a personal account in through the login page; returns the started screen's intent. */
    public static Intent personalLogin(String plate, String password) {
        CloudLoginActivity a = startLogin();
        type(a, R.id.cloudlogin_personal_acount_et, plate);
        type(a, R.id.cloudlogin_personal_password_et, password);
        click(a.findViewById(R.id.cloudlogin_personal_rl));
        // Waits until the button is enabled again, which happens for both success and refusal.
        // getNextStartedActivity then yields the next screen, or null when nothing was started.
        TestServer.idleUntil(() -> a.findViewById(R.id.cloudlogin_personal_rl).isEnabled());
        return shadowOf(a).getNextStartedActivity();
    }

    /** Logs a company account in through the login page; returns the started screen's intent. */
    public static Intent companyLogin(String account, String password) {
        CloudLoginActivity a = startLogin();
        type(a, R.id.cloudlogin_company_acount_et, account);
        type(a, R.id.cloudlogin_company_password_et, password);
        click(a.findViewById(R.id.cloudlogin_company_rl));
        // Waits for the activity to finish, so this helper fits only company logins that are
        // expected to succeed.
        TestServer.idleUntil(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The login page fragment of this kind of the screen. */
    private static <T extends Fragment> T page(CloudLoginActivity a, Class<T> kind) {
        // Returns the first current fragment of the given class. It throws AssertionError naming
        // the class when none is attached, so a missing page fails the test clearly.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return kind.cast(f);
        }
        throw new AssertionError(kind + " not shown");
    }

    @Test
    public void lastLoginKindComesFirstAndTheSwitchTurnsThePage() {
        // The preference is set before startLogin because the first page is chosen when the screen
        // is created. The page shown first is the one whose view starts at left 0.
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        CloudLoginActivity a = startLogin();
        assertEquals(0, page(a, CloudPersonFragment.class).getView().getLeft());

        CommonUtil.setPreferences("lastLoginTypeIsPersonal", false);
        a = startLogin();
        assertEquals(0, page(a, CloudCompanyFragment.class).getView().getLeft());
        // The switch text turns the static pager mVpLogin to item 1.
        click(a.findViewById(R.id.activity_cloudlogin_change_personal_tv));
        assertEquals(1, CloudLoginActivity.mVpLogin.getCurrentItem());
    }

    @Test
    public void personalLoginOpensTheMainScreen() {
        Intent next = personalLogin("粤B20001", "123456");

        assertEquals(CloudMainActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so the check passes only when the extra is present and false.
        assertFalse(next.getBooleanExtra("pCloudAutoLogin", true));
        assertEquals(2001, Resource.cloudVehID);
        assertEquals("GH01", Resource.cloudCarType);
        assertEquals("粤B20001", CommonUtil.getPreference("pCloudAccount", String.class));
        assertEquals("remember password is unchecked", "", CommonUtil.getPreference("pCloudPassword", String.class));
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() {
        Intent next = personalLogin("粤B20001", "000000");

        // A refused login starts no screen, so the helper returns null, and the server's error
        // text appears as a toast.
        assertNull(next);
        assertEquals("车牌号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedLoginComesBackAndIsOfferedInTheHistory() throws Exception {
        CloudLoginActivity a = startLogin();
        // Ticking remember-password before logging in is what makes the next startLogin refill the
        // account field.
        click(a.findViewById(R.id.cloudlogin_personal_rember_pass_cb));
        type(a, R.id.cloudlogin_personal_acount_et, "粤B20002");
        type(a, R.id.cloudlogin_personal_password_et, "654321");
        click(a.findViewById(R.id.cloudlogin_personal_rl));
        TestServer.idleUntil(a::isFinishing);

        // A second, fresh activity reads the account history saved by the first login.
        CloudLoginActivity again = startLogin();
        assertEquals("粤B20002", ((EditText) again.findViewById(R.id.cloudlogin_personal_acount_et)).getText().toString());
        click(again.findViewById(R.id.activity_cloudlogin_username_ll));
        // The history popup is a private field of the person page, reached by reflection. One row
        // means one remembered account.
        Field f = CloudPersonFragment.class.getDeclaredField("popupWindow");
        f.setAccessible(true);
        ListView rows = ((PopupWindow) f.get(page(again, CloudPersonFragment.class))).getContentView().findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        // Tapping the history row logs in without typing anything. The vehicle id 2002 shows that
        // the stored account was used.
        click(rows.getAdapter().getView(0, null, rows));
        TestServer.idleUntil(again::isFinishing);
        assertEquals(2002, Resource.cloudVehID);
    }
}
