package com.galravio.cloud_comm.bsjcloud.personal.main;

import static com.galravio.cloud_comm.MapTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivityTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The personal main screen's own jobs: push registration, the SOS number, the insurance tip, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class CloudMainActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // A new server per test means each test starts from the server's initial records, so
        // changes such as the edited insurance date do not leak into other tests.
        server = TestServer.start();
    }

    private CloudMainActivity start(Intent intent) {
        return Robolectric.buildActivity(CloudMainActivity.class, intent).setup().get();
    }

    /**
     * Collects the text of every TextView in a view tree, depth first, one per line; children of a
     * TextView are not visited and other leaf views add nothing, so two TextViews "a" and "b" in
     * one layout give "a\nb\n".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** A private field of the screen (or of BaseActivity). */
    private static Object field(Object o, String name) {
        // Walks from the runtime class up through its superclasses; the first class that declares
        // the name wins, so a subclass field hides a same-named one higher up.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the field, failing the test with the
        // field's name.
        throw new AssertionError(name);
    }

    private List<?> pushes() {
        return (List<?>) server.data().get("push");
    }

    @Test
    public void afterLoginPushIsRegisteredAndSosShowsTheGroupPhone() {
        CloudMainActivity main = start(CloudLoginActivityTest.personalLogin("粤B20001", "123456"));
        // Push registration and the SOS number arrive independently, so the test waits for both;
        // asserting after only one of them would race the other.
        TestServer.idleUntil(() -> !pushes().isEmpty() && field(main, "sosPhoneNumber") != null);

        assertEquals("2001", ((Map<?, ?>) pushes().get(0)).get("account"));
        View sos = (View) field(main, "mTvRight");
        // The SOS view's right edge must equal its parent's width, i.e. it sits flush against the
        // title bar's right edge.
        assertEquals("the SOS icon at the title bar's right edge", ((View) sos.getParent()).getWidth(), sos.getRight());
        click(sos);
        String dialog = texts(main.popupWindow.getContentView());
        assertTrue(dialog, dialog.contains("联系车组：个人车组"));
        assertTrue(dialog, dialog.contains("联系电话：4005550199"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void insuranceRunningOutShowsTheTip() {
        // 5 * 86400000 ms is five days from now, formatted as a date only, so the expected tip
        // reads "5天"; the long literal keeps the product from overflowing int.
        String in5Days = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 5 * 86400000L));
        ((Map<String, Object>) ((List<?>) server.data().get("insurance")).get(0)).put("insuranceEnd", in5Days);
        CloudMainActivity main = start(CloudLoginActivityTest.personalLogin("粤B20001", "123456"));
        TestServer.idleUntil(() -> ((TextView) field(main, "mInsuranceTipTv")).getVisibility() == View.VISIBLE);

        assertEquals("您的爱车保险还有5天过期,欢迎您来我司进行续保。", ((TextView) field(main, "mInsuranceTipTv")).getText().toString());
    }

    @Test
    public void autoLoginUsesTheRememberedAccount() {
        CommonUtil.setPreferences("pCloudAccount", "粤B20002");
        CommonUtil.setPreferences("pCloudPassword", "654321");
        // Clears the static vehicle id so the wait below only passes once this run's auto-login
        // has set it to 2002, not because of a value left by an earlier test.
        Resource.cloudVehID = 0;
        start(new Intent().putExtra("pCloudAutoLogin", true));
        TestServer.idleUntil(() -> Resource.cloudVehID == 2002 && !pushes().isEmpty());

        assertEquals("OTRACK5", Resource.cloudCarType);
        assertEquals("2002", ((Map<?, ?>) pushes().get(0)).get("account"));
    }

    @Test
    public void autoLoginRefusedGoesBackToTheLogin() {
        CommonUtil.setPreferences("pCloudAccount", "粤B20002");
        CommonUtil.setPreferences("pCloudPassword", "000000");
        CloudMainActivity main = start(new Intent().putExtra("pCloudAutoLogin", true));
        // A refused auto-login ends by finishing the screen, so that is the signal to wait for
        // before checking the toast and the next started activity.
        TestServer.idleUntil(main::isFinishing);

        assertEquals("车牌号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(CloudLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
