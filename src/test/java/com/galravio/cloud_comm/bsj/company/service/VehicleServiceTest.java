/*
 * Starts VehicleService with setupService and captures the vehicle list and group list, through
 * its two listeners, into fields that the tests wait on. The cases are a full load of every page,
 * a wrong token, and a page answered with plain error text.
 */
package com.galravio.cloud_comm.bsj.company.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Reply;

/** VehicleService: the company's groups, and its vehicle list paged until the IsOver marker. */
@RunWith(RobolectricTestRunner.class)
public class VehicleServiceTest {

    /**
     * These stay null until their listener fires; each test waits on them becoming non-null.
     */
    private JSONArray vehicles, groups;

    @Test
    public void loadsGroupsAndAllPagesUntilIsOver() {
        TestServer.start();
        Resource.EVUid = "1001";
        Resource.EVToken = "tk1001";
        VehicleService service = Robolectric.setupService(VehicleService.class);
        // The first listener gets the vehicle list with a size, the second the group list with a
        // code.
        service.setRespondListener((size, list) -> vehicles = list, (code, list) -> groups = list);
        TestServer.idleUntil(() -> vehicles != null && groups != null);
        // 4 vehicles in the company's groups, 3 a page: two pages, then IsOver
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < vehicles.length(); i++) {
            // Field "A" holds the vehicle id.
            ids.add(vehicles.optJSONObject(i).optString("A"));
        }
        assertEquals("[3001, 3002, 3003, 3004]", ids.toString());
        assertEquals(3, groups.length());
        assertEquals("示例物流车队", groups.optJSONObject(0).optString("VehGroupName"));
    }

    @Test
    public void wrongTokenEndsWithNoVehicles() {
        TestServer.start();
        Resource.EVUid = "1001";
        Resource.EVToken = "wrong";
        VehicleService service = Robolectric.setupService(VehicleService.class);
        service.setRespondListener((size, list) -> vehicles = list, (code, list) -> groups = list);
        TestServer.idleUntil(() -> vehicles != null);
        // A wrong token still ends the load: the listener receives an empty array, not null.
        assertEquals(0, vehicles.length());
    }

    @Test
    public void errorTextForAPageEndsPaging() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Every common/Vehicle request is answered with plain text and counted.
        TestServer.start().route("common/Vehicle", req -> {
            asked.incrementAndGet();
            return Reply.text("服务器忙");
        });
        Resource.EVUid = "1001";
        Robolectric.setupService(VehicleService.class).setRespondListener((size, list) -> { }, (code, list) -> groups = list);
        TestServer.idleUntil(() -> groups != null);
        // About 300 ms of idling gives any further page request time to go out; exactly one
        // request shows that paging stopped at the error text.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, asked.get());
    }
}
