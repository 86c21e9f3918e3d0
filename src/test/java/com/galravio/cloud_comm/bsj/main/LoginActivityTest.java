package com.galravio.cloud_comm.bsj.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.company.main.CompanyMonitorActivity;
import com.galravio.cloud_comm.bsj.company.data.DataProvider;
import com.galravio.cloud_comm.bsj.company.main.CompanyTestSupport;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity started as the launcher starts it: the company login (invite, validate) into the company monitor, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        TestServer.start();
        Resource.EVUid = null;
        // Registers DataProvider under the "com.galravio.cloud_comm" authority so the app's
        // content provider resolves under Robolectric.
        Robolectric.setupContentProvider(DataProvider.class, "com.galravio.cloud_comm");
    }

    private void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private void loginCompany(String account, String password) throws InterruptedException {
        launch();
        ((EditText) login.findViewById(R.id.activity_login_company_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_company_password_et)).setText(password);
        MapTestSupport.click(login.findViewById(R.id.activity_login_company_btn));
    }

    @Test
    public void companyLoginReachesTheMonitorWithVehiclesAndARound() throws Exception {
        String web = TrackingApiConfig.TRACKING_COMMON_URL;
        // Port 1 on loopback is not the server, so the login can succeed only with the address
        // from the invite reply; the URL is then expected back at its saved original value.
        TrackingApiConfig.TRACKING_COMMON_URL = "http://127.0.0.1:1/common/"; // the invite reply names the address
        // The real services must be bound before the monitor starts, or its bindService calls find
        // no binder.
        CompanyTestSupport.bindServices();
        loginCompany("fleet01", "123456");
        TestServer.idleUntil(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CompanyMonitorActivity.class.getName(), next.getComponent().getClassName());
        // Passing true as the default proves that isNoticeClick was put explicitly as false.
        assertFalse(next.getBooleanExtra("isNoticeClick", true));
        assertEquals("", next.getStringExtra("plate"));
        assertEquals(web, TrackingApiConfig.TRACKING_COMMON_URL);
        assertEquals("1001", Resource.EVUid);
        assertEquals("tk1001", Resource.EVToken);
        // These are the same preference keys that the auto-login test presets.
        assertEquals("fleet01", CommonUtil.getPreference("cAccount", String.class));
        assertEquals("123456", CommonUtil.getPreference("cPassword", String.class));

        CompanyMonitorActivity monitor = Robolectric.buildActivity(CompanyMonitorActivity.class, next).setup().get();
        CompanyTestSupport.awaitRound(monitor);
        // the company's 4 vehicles, merged with the round's states
        assertEquals(4, CompanyMonitorActivity.arrayFragment.length());
        // Status comes from the real-time round, merged into the first vehicle of the list.
        assertEquals("1,1,1", CompanyMonitorActivity.arrayFragment.optJSONObject(0).optString("Status"));
        // the first vehicle (3001, alarm) on the map with its info window
        Marker marker = CompanyTestSupport.map(monitor).markers.get(0);
        assertEquals(22.6103, marker.getPosition().latitude, 1e-6);
        assertEquals(114.0289, marker.getPosition().longitude, 1e-6);
        // The expected rotation is 360 minus 45, that is 315 degrees, within 0.01.
        assertEquals(360 - 45, marker.getRotateAngle(), 0.01);
        String info = ((TextView) marker.infoWindow.findViewById(R.id.layout_marker_textview_info)).getText().toString();
        // Using the info text as the assertion message shows the full window text when the check
        // fails.
        assertTrue(info, info.startsWith("车牌：粤B30001\n时间：2026-12-12 09:28:00\n速度：62"));
        assertTrue(info, info.contains("报警：超速报警"));
    }

    @Test
    public void autoLoginLeavesTheInviteAndValidateToTheMonitor() {
        // Presets the auto-login flag, credentials and CommonUrl, so the launch finishes at once
        // without a click or any wait.
        CommonUtil.setPreferences("cAutoLogin", true);
        CommonUtil.setPreferences("cAccount", "fleet01");
        CommonUtil.setPreferences("cPassword", "123456");
        CommonUtil.setPreferences("CommonUrl", TrackingApiConfig.TRACKING_COMMON_URL);
        CompanyTestSupport.bindServices();
        launch();
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        CompanyMonitorActivity monitor = Robolectric.buildActivity(CompanyMonitorActivity.class, next).setup().get();
        CompanyTestSupport.awaitRound(monitor);
        // The uid is set only after the monitor's round, so the invite and validate ran inside the
        // monitor.
        assertEquals("1001", Resource.EVUid);
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        loginCompany("fleet01", "000000");
        TestServer.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no activity and leaves EVUid null.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Resource.EVUid);
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        loginCompany("fleet01", "");
        // The toast appears synchronously, and the loading image stays GONE, so no request was
        // started.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.GONE, login.findViewById(R.id.activity_login_loading_iv).getVisibility());
    }
}
