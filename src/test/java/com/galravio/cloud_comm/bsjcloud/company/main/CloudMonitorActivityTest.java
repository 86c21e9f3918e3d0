/*
 * Drives the company monitor end to end: login through CloudLoginActivityTest.companyLogin, then
 * the vehicle picker, the keyword search popup, the correlated-vehicle popup, the plate change
 * screen, the expired-service refusal and cleanup after destroy. setUp starts a fresh server and
 * binds EmuVehCloudService. login() builds the monitor from the intent the login started and waits
 * for the total count. Many checks read static state on CloudMonitorActivity, EmuVehCloudService
 * and CloudChangeInfoActivity, or the server's "vehicles" records, not only views. The controller
 * field lets tearDown destroy whatever monitor a test left running.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.galravio.cloud_comm.MapTestSupport;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.company.main.CompanyTestSupport;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsjcloud.adapter.CorrelationAdapter;
import com.galravio.cloud_comm.bsjcloud.company.monitor.CloudChangeInfoActivity;
import com.galravio.cloud_comm.bsjcloud.company.monitor.CloudSelectVehicleActivity;
import com.galravio.cloud_comm.bsjcloud.company.service.EmuVehCloudService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The company monitor: login with the counts, the vehicle picker, the search, the plate change. */
@RunWith(RobolectricTestRunner.class)
public class CloudMonitorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ActivityController<CloudMonitorActivity> controller;

    @After
    public void tearDown() {
        // Destroying the monitor keeps its scheduled work from running into the next test. The
        // field is null when no monitor was built or when the test already destroyed it.
        if (controller != null) controller.destroy();
    }

    @Before
    public void setUp() {
        server = TestServer.start();
        CompanyTestSupport.bind(EmuVehCloudService.class);
    }

    /** Logs fleet01 in on the company login page and opens the monitor it starts; waits for the counts. */
    private CloudMonitorActivity login() {
        Intent next = CloudLoginActivityTest.companyLogin("fleet01", "123456");
        assertEquals(CloudMonitorActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so only an explicit false passes: the monitor was opened by a typed
        // login.
        assertFalse(next.getBooleanExtra("cloudAutoLogin", true));
        // The controller is kept so that tearDown and the lifecycle test can drive the same
        // activity later.
        controller = Robolectric.buildActivity(CloudMonitorActivity.class, next).setup();
        CloudMonitorActivity monitor = controller.get();
        TextView whole = monitor.findViewById(R.id.activity_cloudmonitor_tvwholenum);
        // The total is filled in only after the counts come back, so "全部:4" marks the monitor as
        // loaded.
        TestServer.idleUntil(() -> whole.getText().toString().equals("全部:4"));
        return monitor;
    }

    private static AMap map(Activity monitor) {
        return MapTestSupport.map(monitor, R.id.activity_cloudmonitor_mapview);
    }

    /**
     * Reports whether any map marker's title equals the plate, which is how the vehicle markers
     * are titled.
     */
    private static boolean shows(Activity monitor, String plate) {
        for (Marker m : map(monitor).markers) {
            if (plate.equals(m.getTitle())) return true;
        }
        return false;
    }

    /** The list of the search popup once it holds count rows. */
    private ListView searchResults(int count) {
        // A one-element array lets the lambda pass the found list back out, since it cannot assign
        // a local variable.
        ListView[] list = new ListView[1];
        TestServer.idleUntil(() -> {
            PopupWindow latest = shadowOf(app).getLatestPopupWindow();
            // The newest popup is read again on each pass because the search may show a new one. A
            // popup without the list view counts as not found yet.
            list[0] = latest == null ? null : latest.getContentView().findViewById(R.id.window_select_listview_select);
            // It accepts only an adapter with exactly count rows, so partial results keep it
            // waiting.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == count;
        });
        return list[0];
    }

    /** Searches the vehicle by keyword, taps its row and waits until its plate is on the map. */
    private void choose(CloudMonitorActivity monitor, String keyword, String plate) {
        ((EditText) monitor.findViewById(R.id.activity_cloudmonitor_edittext_search)).setText(keyword);
        // The keyword must match exactly one vehicle. Its row's own click listener picks the
        // vehicle.
        row(searchResults(1), 0).performClick();
        TestServer.idleUntil(() -> shows(monitor, plate));
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, with no recycled view. Clicking it fires the
        // listeners the adapter set on the row, not the ListView's item click.
        return list.getAdapter().getView(position, null, list);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> vehicle(String id) {
        // Returns the server's own vehicle record for the id, or null. Tests call put() on it to
        // change what the server reports later.
        for (Object o : (List<Object>) server.data().get("vehicles")) {
            if (id.equals(((Map<String, Object>) o).get("id"))) return (Map<String, Object>) o;
        }
        return null;
    }

    @Test
    public void companyLoginReachesMonitorWithGroupCounts() {
        CloudMonitorActivity monitor = login();
        assertEquals(1001, Resource.cloudEVUid);
        assertEquals("fleet01", CommonUtil.getPreference("cloudAccount", String.class));
        // Three online plus one offline make the total of 4; none are expired.
        assertEquals("在线:3", ((TextView) monitor.findViewById(R.id.activity_cloudmonitor_tvonlinenum)).getText().toString());
        assertEquals("离线:1", ((TextView) monitor.findViewById(R.id.activity_cloudmonitor_tvofflinenum)).getText().toString());
        assertEquals("到期:0", ((TextView) monitor.findViewById(R.id.activity_cloudmonitor_tvexpirednum)).getText().toString());
        assertEquals(3, CloudMonitorActivity.arrayEmu.length());
        // the tree: the fleet with its two groups, each "(online/total)"
        assertEquals(3, EmuVehCloudService.vehicleTreeDataList.size());
        assertEquals(4, EmuVehCloudService.vehicleTreeDataList.get(0).total);
        // Node 0 is the fleet with 4 vehicles and node 2 is the second group with 1 online. With
        // the first group at 2 of 2 (see the picker test), that gives 2 + 1 = 3 online.
        assertEquals(1, EmuVehCloudService.vehicleTreeDataList.get(2).online);
    }

    @Test
    public void pickerChoosesGroupAndVehicle() throws Exception {
        CloudMonitorActivity monitor = login();
        // The close image opens the picker. Robolectric records the started intent instead of
        // launching it, so the picker is built from it here.
        monitor.findViewById(R.id.activity_cloudmonitor_imageview_close).performClick();
        Intent intent = shadowOf(monitor).getNextStartedActivity();
        assertEquals(CloudSelectVehicleActivity.class.getName(), intent.getComponent().getClassName());
        CloudSelectVehicleActivity picker = Robolectric.buildActivity(CloudSelectVehicleActivity.class, intent).setup().get();
        ListView groups = picker.findViewById(R.id.activity_cloud_select_vehicle_car_group_lv);
        assertEquals(3, groups.getAdapter().getCount());
        // Row 0 is the fleet, so row 1 is the first group, labelled with online/total.
        View group = row(groups, 1);
        assertEquals("一车队(2/2)", ((TextView) group.findViewById(R.id.layout_cloud_tree_item_name)).getText().toString());
        group.performClick();
        ListView vehicles = picker.findViewById(R.id.activity_cloud_select_vehicle_vehicle_lv);
        TestServer.idleUntil(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() == 2);
        assertEquals("全部(2)", ((TextView) picker.findViewById(R.id.activity_cloud_select_vehicle_all_tv)).getText().toString());
        ListAdapter adapter = vehicles.getAdapter();
        int position = 0;
        while (!"粤B30002".equals(((org.json.JSONObject) adapter.getItem(position)).optString("c"))) position++;
        vehicles.performItemClick(row(vehicles, position), position, position);
        // Choosing a vehicle starts the monitor again, and the monitor now shows the group's title
        // and that vehicle's marker.
        assertEquals(CloudMonitorActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertEquals("一车队", ((TextView) monitor.findViewById(R.id.activity_base_title1_tv)).getText().toString());
        assertTrue(shows(monitor, "粤B30002"));
    }

    @Test
    public void pickerCountsAMergeThatComesFirst() throws Exception {
        // The statics are reset so the picker starts with no tree and no vehicles. A merge then
        // reaches content() before any tree has loaded.
        EmuVehCloudService.vehicleTreeDataList = new ArrayList<>();
        CloudMonitorActivity.mapVehicle = new LinkedHashMap<>();
        CloudSelectVehicleActivity picker = Robolectric.buildActivity(CloudSelectVehicleActivity.class).setup().get();
        LinkedHashMap<String, JSONObject> merged = new LinkedHashMap<>();
        merged.put("3001", new JSONObject().put("a", 3001).put("c", "粤B30001").put("p", 1));
        // Calls the picker's result callback directly with one merged vehicle. After the looper
        // drains, the online label must already count it.
        picker.getVehCloudResult().content(2, merged, new int[] {1, 1, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("在线(1)", ((TextView) picker.findViewById(R.id.activity_cloud_select_vehicle_online_tv)).getText().toString());
    }

    @Test
    public void searchListsGroupsAndShowsTheChosenVehicle() throws Exception {
        CloudMonitorActivity monitor = login();
        EditText search = monitor.findViewById(R.id.activity_cloudmonitor_edittext_search);
        search.setText("车队");
        // "车队" matches the fleet and both groups, giving three rows. Row 2, the second group, has
        // 1 of its 2 vehicles online.
        ListView results = searchResults(3);
        assertEquals("二车队(1/2)", ((TextView) row(results, 2).findViewById(R.id.layout_cloud_vehicle_item_name_tv)).getText().toString());
        choose(monitor, "30004", "粤B30004");
    }

    @Test
    public void correlatedVehiclesListAndOpen() throws Exception {
        CloudMonitorActivity monitor = login();
        choose(monitor, "30001", "粤B30001");
        View correlation = monitor.findViewById(R.id.activity_cloudmonitor_imageview_correlation);
        // The correlation button appears only once a vehicle is chosen, so the test waits for it.
        TestServer.idleUntil(() -> correlation.getVisibility() == View.VISIBLE);
        correlation.performClick();
        // The popup is accepted only when it is showing and its header reports one correlated
        // vehicle.
        TestServer.idleUntil(() -> {
            PopupWindow latest = shadowOf(app).getLatestPopupWindow();
            return latest != null && latest.isShowing() && latest.getContentView().findViewById(R.id.window_cloud_alarmnum) != null
                    && ((TextView) latest.getContentView().findViewById(R.id.window_cloud_alarmnum)).getText().toString().equals("关联车辆(1)辆");
        });
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.window_cloud_alarmlist);
        // Tapping the single correlated row moves the map to vehicle 3002.
        row(list, 0).performClick();
        TestServer.idleUntil(() -> shows(monitor, "粤B30002"));
        // no list (a failed query) shows no rows
        assertEquals(0, new CorrelationAdapter(app, null, null).getCount());
    }

    @Test
    public void plateChangeReachesServerAndMonitor() throws Exception {
        CloudMonitorActivity monitor = login();
        choose(monitor, "30002", "粤B30002");
        // 控制中心 -> 修改信息
        monitor.findViewById(R.id.activity_cloudmonitor_linear_control).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.change_info).performClick();
        Intent intent = shadowOf(monitor).getNextStartedActivity();
        assertEquals("3002", intent.getStringExtra("vehicleId"));
        CloudChangeInfoActivity change = Robolectric.buildActivity(CloudChangeInfoActivity.class, intent).setup().get();
        EditText plate = change.findViewById(R.id.activity_cloud_change_info_plate_et);
        assertEquals("粤B30002", plate.getText().toString());
        // another vehicle's plate is refused
        plate.setText("粤B30001");
        // A plate already used by another vehicle is refused with a toast, and the screen stays
        // open.
        MapTestSupport.click(change.findViewById(R.id.activity_cloud_change_info_sure_btn));
        TestServer.idleUntil(() -> "该车牌号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!change.isFinishing());
        plate.setText("粤B39999");
        MapTestSupport.click(change.findViewById(R.id.activity_cloud_change_info_sure_btn));
        TestServer.idleUntil(change::isFinishing);
        // A successful change writes the plate into the server's record and sets the static
        // carPlate and isChangeInfo that the monitor reads afterwards.
        assertEquals("粤B39999", vehicle("3002").get("plate"));
        assertEquals("粤B39999", CloudChangeInfoActivity.carPlate);
        assertTrue(CloudMonitorActivity.isChangeInfo);
        // back in the monitor: its group is reloaded with the new plate
        shadowOf(monitor).receiveResult(intent, Activity.RESULT_OK, null);
        TestServer.idleUntil(() -> CloudMonitorActivity.mapVehicle != null && CloudMonitorActivity.mapVehicle.get("3002") != null);
        assertEquals("粤B39999", CloudMonitorActivity.mapVehicle.get("3002").optString("c"));
        assertNotNull(CloudMonitorActivity.evCloudService);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void arrowsOverAnExpiredGroupStopAndNothingRunsAfterDestroy() {
        // Every vehicle record is given status 5 before login. With that status, the right arrow
        // is refused with the expired-service toast.
        for (Object o : (List<Object>) server.data().get("vehicles")) ((Map<String, Object>) o).put("status", 5L);
        CloudMonitorActivity monitor = login();
        ((EditText) monitor.findViewById(R.id.activity_cloudmonitor_edittext_search)).setText("车队");
        row(searchResults(3), 2).performClick();
        TestServer.idleUntil(() -> CloudMonitorActivity.mapVehicle != null);
        monitor.findViewById(R.id.activity_cloudmonitor_imageview_right).performClick();
        assertEquals("该车服务已到期，请您及时续费", ShadowToast.getTextOfLatestToast());
        // resumed twice, then destroyed: nothing of it (refresh, location) runs on
        controller.pause().resume().destroy();
        // Cleared so that tearDown does not destroy the monitor a second time.
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder queue = new StringBuilder();
        // dump prints the main looper's pending messages as text. A message that still names the
        // monitor or the location client means work outlived destroy.
        Looper.getMainLooper().dump(queue::append, "");
        assertFalse(queue.toString(), queue.toString().contains("CloudMonitorActivity") || queue.toString().contains("AMapLocationClient"));
    }

    @Test
    public void singleVehicleRefreshRunsAgainAfterAnArrow() throws Exception {
        CloudMonitorActivity monitor = login();
        choose(monitor, "30004", "粤B30004");
        monitor.findViewById(R.id.activity_cloudmonitor_imageview_right).performClick();
        // The marker is kept before choosing the same vehicle again. A new marker object proves
        // the single-vehicle refresh started over after the arrow.
        Marker shown = monitor.marker;
        choose(monitor, "30004", "粤B30004");
        TestServer.idleUntil(() -> monitor.marker != shown);
        // Changing the server's latitude must reach the marker through that restarted refresh.
        vehicle("3004").put("lat", 22.5188);
        TestServer.idleUntil(() -> monitor.marker.getPosition().latitude > 22.51);
    }
}
