/*
 * Opens the cloud personal screens one by one, each with the extras its caller passes, after a
 * personal login as vehicle 2001. It checks them against the test server's data. The cases cover
 * the message list, vehicle control, detail and insurance, push setting and charge screens.
 * Several cases read the server's data map to confirm what a request stored. Helpers build a
 * started activity from an intent, read a TextView, look up a server vehicle by id and read one
 * field of a list row.
 */
package com.galravio.cloud_comm.bsjcloud.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudDetailInfoActivity;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudInsuranceActivity;
import com.galravio.cloud_comm.bsjcloud.personal.message.CloudMessageAlertActivity;
import com.galravio.cloud_comm.bsjcloud.personal.monitor.CloudControlActivity;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudChargeActivity;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudPushSettingActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The cloud personal screens the monitor, message and account tabs open, started with their callers' extras. */
@RunWith(RobolectricTestRunner.class)
public class CloudPersonalScreensTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        CloudLogin.login("粤B20001", "123456", 2001);
    }

    private static <T extends Activity> T start(Class<T> c, Intent extras) {
        // Copies the caller's extras into a new intent and sets its component, so the activity
        // receives them through its starting intent.
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), c);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Map<?, ?> vehicle(String id) {
        // A linear scan of the server's vehicles list; it returns null when no entry has that id.
        for (Object o : (List<?>) server.data().get("vehicles")) {
            if (id.equals(((Map<?, ?>) o).get("id"))) {
                return (Map<?, ?>) o;
            }
        }
        return null;
    }

    private static String row(ListView lv, int i, String key) {
        // String.valueOf turns a missing key into the text null, so a wrong key fails at the
        // comparison instead of throwing.
        return String.valueOf(((Map<?, ?>) lv.getAdapter().getItem(i)).get(key));
    }

    @Test
    public void messageAlertListsThatKindNewestFirst() {
        CloudMessageAlertActivity a = start(CloudMessageAlertActivity.class, new Intent().putExtra("title", "超速提醒"));
        ListView lv = a.findViewById(R.id.activity_cloud_message_alert_lv);
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        assertEquals("超速提醒", text(a, R.id.activity_base_title1_tv));
        // Only the two alerts of this kind for vehicle 2001 are listed; row 0 holds the later
        // time, so the order is newest first.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("2026-12-12 09:02:00", row(lv, 0, "time"));
        assertEquals("超速报警，速度95km/h", row(lv, 0, "content"));
        assertEquals("2026-12-12 08:12:00", row(lv, 1, "time"));
    }

    @Test
    public void messageAlertOfAnotherVehicleShowsTheMsg() {
        // Asks for vehicle 2002 while the session belongs to 2001; the server's reply message is
        // then shown as a toast.
        Resource.cloudVehID = 2002;
        start(CloudMessageAlertActivity.class, new Intent().putExtra("title", "点火提醒"));
        TestServer.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void controlCutsOilAndShowsTheReply() {
        CloudControlActivity a = start(CloudControlActivity.class, new Intent().putExtra("carType", "GH01")
                .putExtra("vehid", "2001").putExtra("title", "控制").putExtra("carPlate", "粤B20001"));
        assertEquals("控制", text(a, R.id.activity_base_title1_tv));
        MapTestSupport.click(a.findViewById(R.id.activity_cloud_control_offoil_btn));
        TestServer.idleUntil(() -> "断油断电指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        // The control request changes the server's vehicle record, so its oil field shows the
        // state after the command.
        assertEquals("已断油断电", vehicle("2001").get("oil"));
    }

    @Test
    public void controlWithTheServerDownShowsTheError() {
        // With the server stopped, the request fails and the screen shows its network-timeout
        // toast.
        server.stop();
        CloudControlActivity a = start(CloudControlActivity.class, new Intent().putExtra("carType", "GH01")
                .putExtra("vehid", "2001").putExtra("title", "控制").putExtra("carPlate", "粤B20001"));
        MapTestSupport.click(a.findViewById(R.id.activity_cloud_control_onoil_btn));
        TestServer.idleUntil(() -> "网络连接超时，请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailShowsTheVehicleAndOpensItsInsurance() {
        CloudDetailInfoActivity a = start(CloudDetailInfoActivity.class, new Intent().putExtra("vehicleid", "2001").putExtra("plate", "粤B20001"));
        ListView lv = a.findViewById(R.id.activity_cloud_detail_lv);
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        assertEquals("粤B20001", text(a, R.id.activity_cloud_detail_plate_tv));
        // Each detail row is a map with label and value keys. Row 0 is the plate, and row 1's
        // value is the vehicle type GH01.
        assertEquals("车牌号", row(lv, 0, "label"));
        assertEquals("粤B20001", row(lv, 0, "value"));
        assertEquals("GH01", row(lv, 1, "value"));

        MapTestSupport.click(a.findViewById(R.id.activity_cloud_detail_insurance_tv));
        // The insurance screen is only requested through an intent, so the test takes that intent
        // and builds the activity from it itself.
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("2001", next.getStringExtra("vehicleId"));
        CloudInsuranceActivity ins = Robolectric.buildActivity(CloudInsuranceActivity.class, next).setup().get();
        // The content layout becomes visible once the insurance reply has been applied.
        TestServer.idleUntil(() -> ins.findViewById(R.id.activity_message_alert_ll).getVisibility() == View.VISIBLE);
        assertEquals("平安保险", text(ins, R.id.activity_cloud_insuranceCompany_tv));
        assertEquals("交强险,第三者责任险", text(ins, R.id.activity_cloud_insuranceType_tv));
    }

    @Test
    public void insuranceWithoutRecordSaysSo() {
        // Logs in again as 2002, which has no insurance record in the server data, so the screen
        // shows its no-record text.
        CloudLogin.login("粤B20002", "654321", 2002);
        CloudDetailInfoActivity a = start(CloudDetailInfoActivity.class, new Intent().putExtra("vehicleid", "2002").putExtra("plate", "粤B20002"));
        MapTestSupport.click(a.findViewById(R.id.activity_cloud_detail_insurance_tv));
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        CloudInsuranceActivity ins = Robolectric.buildActivity(CloudInsuranceActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TestServer.idleUntil(() -> "暂无保养保险信息".equals(text(ins, R.id.activity_message_no_alert_tv2)));
    }

    @Test
    public void pushSettingTogglesPushAndAnAlarmKind() throws Exception {
        // Marks the last login as personal before the screen starts; starting the screen sets
        // firstPushSetting.
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        CloudPushSettingActivity a = start(CloudPushSettingActivity.class, new Intent().putExtra("title", "消息中心"));
        assertEquals(true, CommonUtil.getPreference("firstPushSetting", Boolean.class));
        MapTestSupport.click(a.findViewById(R.id.activity_push_register_iv));
        assertEquals(true, CommonUtil.getPreference("isPushState", Boolean.class));
        ListView lv = a.findViewById(R.id.activity_push_list);
        assertEquals(View.VISIBLE, lv.getVisibility());
        List<?> push = (List<?>) server.data().get("push");
        // The registration reaches the server asynchronously and adds one push entry holding the
        // account and the mask.
        TestServer.idleUntil(() -> push.size() == 1);
        Map<?, ?> reg = (Map<?, ?>) push.get(0);
        assertEquals("2001", reg.get("account"));
        // The mask holds one character per alarm kind, 26 in all.
        assertEquals(26, String.valueOf(reg.get("mask")).length());

        // switching alarm kind 1 off registers again with its bit (the last; the mask runs from id 26 down) cleared
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.pushalarm_switch).performClick();
        // Switch states are kept in the pushCloudalarmState preference as a JSON array. Entry 0 is
        // alarm kind 1, and its state is now 0.
        assertEquals("0", new JSONArray((String) CommonUtil.getPreference("pushCloudalarmState", String.class)).getJSONObject(0).getString("state"));
        // The test keeps watching the same reg map, so the new registration must update that
        // server entry in place rather than add another.
        TestServer.idleUntil(() -> String.valueOf(reg.get("mask")).endsWith("0"));

        MapTestSupport.click(a.findViewById(R.id.activity_push_register_iv));
        // A second click on the register icon turns push off and hides the alarm list.
        assertEquals(false, CommonUtil.getPreference("isPushState", Boolean.class));
        assertEquals(View.GONE, lv.getVisibility());
    }

    @Test
    public void chargeOpensThePaymentPage() {
        CloudChargeActivity a = start(CloudChargeActivity.class, new Intent().putExtra("title", "流量续费"));
        MapTestSupport.click(a.findViewById(R.id.view_iamgeview));
        Intent view = shadowOf(a).getNextStartedActivity();
        // The charge page is opened as an ACTION_VIEW intent carrying a URI, which is handed to
        // whatever app handles it.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNotNull(view.getData());
        assertEquals("qr.alipay.com", view.getData().getHost());
    }
}
