/*
 * Runs the personal main screen after a personal login made through the login screen, and switches
 * among its four tabs. It checks the home page's weather and news, the monitor map with its marker
 * and commands, the message rows and the account rows. setUp grants location permissions and fixes
 * a last known GPS position, which the monitor's navigation later passes on. The tab helper waits
 * out the tabs' change guard, clicks a tab button and returns that tab's single fragment. Later
 * cases replace the vehicle-info route to cover missing data, a missing position, a missing fix
 * time and a paused fragment, and check how removed or bare-constructed pages behave.
 */
package com.galravio.cloud_comm.bsjcloud.personal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galravio.cloud_comm.MapTestSupport.click;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.util.RxDialogEditSureCancel;
import com.galravio.cloud_comm.bsj.widget.RxDialogSureCancel;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivityTest;
import com.galravio.cloud_comm.bsjcloud.personal.homepage.CloudNewsFragment;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;
import com.galravio.cloud_comm.bsjcloud.personal.message.CloudMessageAlertActivity;
import com.galravio.cloud_comm.bsjcloud.personal.service.PollingService;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudChangePassowordActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;
import stubserver.StandInServer;

/** The four tabs of the personal main screen, reached through a personal login as the program does. */
@RunWith(RobolectricTestRunner.class)
public class CloudMainTabsTest {
    private StandInServer server;
    private CloudMainActivity main;

    @Before
    public void setUp() {
        server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front, so the fragments can read the last known
        // location without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5431);
        here.setLongitude(114.0579);
        here.setTime(System.currentTimeMillis());
        // This fix, at latitude 22.5431, is what the navigation extra carries until the resume
        // case changes the position.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // personalLogin logs in through the login screen and returns the intent that screen
        // starts; that intent opens the main activity here.
        Intent next = CloudLoginActivityTest.personalLogin("粤B20001", "123456");
        main = Robolectric.buildActivity(CloudMainActivity.class, next).setup().get();
    }

    /** Runs the main looper (its clock too) until done holds, 10 s at most. */
    static void waitFor(BooleanSupplier done) {
        // Capped at 10 s. An interrupt ends the wait early, and the final assertion then decides
        // the result.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("not reached within 10 s", done.getAsBoolean());
    }

    private <T extends Fragment> T tab(int button, Class<T> kind) throws InterruptedException {
        // Sleeps past the guard, so every call to this helper costs 850 ms of wall time.
        Thread.sleep(850); // the tabs ignore a change within 800 ms of the last one
        main.findViewById(button).performClick();
        // Runs the fragment transaction that the click posted, before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        T found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                // Fails if two fragments of the same class are attached; the helper returns null
                // when none is found.
                assertEquals("one " + kind.getSimpleName(), null, found);
                found = kind.cast(f);
            }
        }
        return found;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheWeatherAndTheNews() throws Exception {
        // The message tab is opened first, so the home fragment is then reached through a tab
        // change.
        tab(R.id.tab_message_bt_cloud, CloudMessageFragment.class);
        CloudHomePageFragment home = tab(R.id.tab_homepage_bt_cloud, CloudHomePageFragment.class);
        assertTrue(home.isVisible());
        ViewPager news = home.getView().findViewById(R.id.homepage_news_fragment_vp_cloud);
        // The four-page news pager and the temperature text both arrive asynchronously, so the
        // wait covers both.
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 4
                && !text(home.getView(), R.id.homepage_temperature_tv_cloud).isEmpty());

        assertEquals("32°/26°", text(home.getView(), R.id.homepage_temperature_tv_cloud));
        assertEquals("不适宜出行", text(home.getView(), R.id.homepage_is_fit_drive_tv_cloud));
        boolean shown = false;
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            // The page order is not assumed; any child page showing the expected headline is
            // enough.
            shown |= "冬季行车安全提示".equals(text(page.getView(), R.id.homepage_fragment_news_tv));
        }
        assertTrue(shown);
        // The second service row starts hidden, and the more button reveals it.
        assertEquals(View.GONE, home.getView().findViewById(R.id.homepage_fragment_poi_service_second_ll_cloud).getVisibility());
        click(home.getView().findViewById(R.id.homepage_more_ll_cloud));
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.homepage_fragment_poi_service_second_ll_cloud).getVisibility());
    }

    @Test
    public void monitorPollDrawsTheVehicleWithItsInfoWindow() throws Exception {
        CloudMonitorFragment monitor = tab(R.id.tab_monitor_bt_cloud, CloudMonitorFragment.class);
        AMap map = ((TextureMapView) monitor.getView().findViewById(R.id.activity_monitor_mapview_cloud)).getMap();
        waitFor(() -> !map.markers.isEmpty());

        // The vehicle's marker is taken as the last one added to the map.
        Marker car = map.markers.get(map.markers.size() - 1);
        assertEquals("粤B20001", car.getTitle());
        // The rotation of 270 and the latitude near 22.54 both come from the server's vehicle
        // data.
        assertEquals(270f, car.getRotateAngle(), 0.01);
        assertEquals(22.54, car.getPosition().latitude, 0.01);
        String info = text(car.infoWindow, R.id.marker_infowindow_info);
        assertTrue(info, info.startsWith("车牌:粤B20001\n速度:36km/h"));
        assertTrue(info, info.contains("状态:行驶,36km/h"));
        assertEquals("卫星", text(car.infoWindow, R.id.marker_infowindow_location));
    }

    @Test
    public void photoCommandGoesDownAndIsPolled() throws Exception {
        CloudMonitorFragment monitor = tab(R.id.tab_monitor_bt_cloud, CloudMonitorFragment.class);
        AMap map = ((TextureMapView) monitor.getView().findViewById(R.id.activity_monitor_mapview_cloud)).getMap();
        waitFor(() -> !map.markers.isEmpty());
        // The take-photo icon is visible once vehicle data has loaded, which the marker wait above
        // ensures.
        assertEquals(View.VISIBLE, monitor.mIvTakePhoto.getVisibility());

        click(monitor.mIvTakePhoto);
        // The icon opens a panel. Clicking the panel's layout asks for confirmation in an
        // RxDialogSureCancel, whose sure view sends the command.
        monitor.takePhotoRelativeLayout.performClick();
        ((RxDialogSureCancel) ShadowDialog.getLatestDialog()).getSureView().performClick();
        waitFor(() -> shadowOf(main).peekNextStartedService() != null);

        Intent polling = shadowOf(main).getNextStartedService();
        assertEquals(PollingService.class.getName(), polling.getComponent().getClassName());
        // A photo command sets multiType to 2. The stored command's nowTime equals
        // Resource.nowTime, which is how the poll refers to it.
        assertEquals("2", Resource.multiType);
        @SuppressWarnings("unchecked")
        Map<String, Object> sent = ((List<Map<String, Object>>) server.data().get("commands")).get(0);
        assertEquals("PHOTOGRAPH", sent.get("type"));
        assertEquals(String.valueOf(Resource.nowTime), sent.get("nowTime"));
        // The started service does not run by itself here, so it is built from the captured intent
        // and created.
        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class, polling).create();
        waitFor(() -> "命令已下发，设备正在执行".equals(ShadowToast.getTextOfLatestToast()));
        service.destroy();
    }

    @Test
    public void messageRowOpensThatKindsList() throws Exception {
        CloudMessageFragment messages = tab(R.id.tab_message_bt_cloud, CloudMessageFragment.class);
        // Each message row starts the alert list with that row's kind as the title.
        click(messages.getView().findViewById(R.id.activity_message_linear_lowvoltage_cloud));

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudMessageAlertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("低电压提醒", next.getStringExtra("title"));
    }

    @Test
    public void accountRowsShowThePlateAndOpenTheirScreens() throws Exception {
        CloudSettingFragment account = tab(R.id.tab_setting_bt_cloud, CloudSettingFragment.class);
        assertEquals("粤B20001", text(account.getView(), R.id.activity_setting_text_vehicle_cloud));

        click(account.getView().findViewById(R.id.activity_setting_linear_modifypwd_cloud));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudChangePassowordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("修改密码", next.getStringExtra("title"));

        // Exit starts the login screen and finishes the main activity.
        click(account.getView().findViewById(R.id.activity_setting_exit_ll_cloud));
        assertEquals(CloudLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // The monitor before its first vehicle data, with a vehicle lacking a position or a fix time, and paused.

    @Test
    public void monitorCommandsBeforeTheFirstPollDoNotCrash() throws Exception {
        // With flag 0 the vehicle query returns no data, so the fragment never gets its first
        // vehicle record.
        server.route("app/App/QueryVehicleInfo.json", r -> Reply.text("{\"flag\":0}"));
        CloudMonitorFragment monitor = tab(R.id.tab_monitor_bt_cloud, CloudMonitorFragment.class);
        click(monitor.mIvTakePhoto);
        monitor.takePhotoRelativeLayout.performClick();
        ((RxDialogSureCancel) ShadowDialog.getLatestDialog()).getSureView().performClick();
        click(monitor.mIvCallRoll);
        monitor.callBackRelativeLayout.performClick();
        RxDialogEditSureCancel phone = (RxDialogEditSureCancel) ShadowDialog.getLatestDialog();
        phone.getEditText().setText("13800138000");
        phone.getSureView().performClick();
        click(monitor.mIvPalyTape);
        monitor.palyVoiceRelativeLayout.performClick();
        RxDialogEditSureCancel voice = (RxDialogEditSureCancel) ShadowDialog.getLatestDialog();
        // A fractional 1.5 is refused with the range toast; 30 passes that check.
        voice.getEditText().setText("1.5");
        voice.getSureView().performClick();
        assertEquals("请输入1-300秒", ShadowToast.getTextOfLatestToast());
        voice.getEditText().setText("30");
        voice.getSureView().performClick();
        // No command reached the server: the photo, call-back and voice commands are not sent
        // before vehicle data exists.
        assertTrue(((List<?>) server.data().get("commands")).isEmpty());
    }

    @Test
    public void streetViewWaitsForAPosition() throws Exception {
        // Position fields i, j and p are all 0, so the vehicle has no position, and the fragment
        // reports it with a plate-and-no-position toast.
        server.route("app/App/QueryVehicleInfo.json", r -> Reply.text("{\"flag\":1,\"obj\":{\"c\":\"粤B20001\",\"i\":0,\"j\":0,\"p\":0}}"));
        CloudMonitorFragment monitor = tab(R.id.tab_monitor_bt_cloud, CloudMonitorFragment.class);
        waitFor(() -> "粤B20001\n无位置信息".equals(ShadowToast.getTextOfLatestToast()));
        click(monitor.getView().findViewById(R.id.activity_monitor_linear_street_cloud));
        // Street view starts no activity while there is no position.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void monitorWithoutAFixTimeLocatesOnlyWhileResumed() throws Exception {
        // A located vehicle whose reply has no fix-time field; its info window must then contain
        // no 定位 text.
        server.route("app/App/QueryVehicleInfo.json", r -> Reply.text("{\"flag\":1,\"obj\":{\"c\":\"粤B20001\",\"d\":\"GPT01\",\"i\":114.05,\"j\":22.54,\"p\":1}}"));
        CloudMonitorFragment monitor = tab(R.id.tab_monitor_bt_cloud, CloudMonitorFragment.class);
        AMap map = ((TextureMapView) monitor.getView().findViewById(R.id.activity_monitor_mapview_cloud)).getMap();
        waitFor(() -> !map.markers.isEmpty());
        String info = text(map.markers.get(map.markers.size() - 1).infoWindow, R.id.marker_infowindow_info);
        assertFalse(info, info.contains("定位"));

        FragmentManager fm = main.getSupportFragmentManager();
        // Caps the fragment at STARTED, that is paused, before the device's last known latitude
        // changes to 23.0.
        fm.beginTransaction().setMaxLifecycle(monitor, Lifecycle.State.STARTED).commitNow();
        LocationManager lm = (LocationManager) main.getSystemService(LocationManager.class);
        Location there = new Location(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        there.setLatitude(23.0);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, there);
        // Three seconds of looper time pass while the fragment is paused, yet the old fix is kept,
        // as the next assertion shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View navigation = monitor.getView().findViewById(R.id.activity_monitor_linear_navigation_cloud);
        click(navigation);
        // Navigation passes the user's position as peoLatLng. It is still 22.5431, because the
        // position was not read again while paused.
        assertEquals(22.5431, ((LatLng) shadowOf(main).getNextStartedActivity().getParcelableExtra("peoLatLng")).latitude, 1e-6);

        // Back at RESUMED the location is read again, so the next navigation carries 23.0.
        fm.beginTransaction().setMaxLifecycle(monitor, Lifecycle.State.RESUMED).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        click(navigation);
        assertEquals(23.0, ((LatLng) shadowOf(main).getNextStartedActivity().getParcelableExtra("peoLatLng")).latitude, 1e-6);
    }

    @Test
    public void homePageDestroyedStopsItsCarousel() {
        // The home page is the fragment that starts in the content container.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        // Removing the page must leave no message with what 1 pending on its handler.
        assertFalse(((CloudHomePageFragment) home).handler.hasMessages(1));
    }

    @Test
    public void newsPageRebuiltBySystemSaysItIsLoading() {
        // Created with no arguments, as when the system rebuilds it; tapping its image then
        // answers with the loading toast.
        CloudNewsFragment page = new CloudNewsFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content, page).commitNow();
        click(page.getView().findViewById(R.id.homepage_fragment_news_iv));
        assertEquals("正在加载新闻，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
