/*
 * Opens a SocketTCP to TRACKING_COMMON_CENTER with a login body, records every key passed to
 * SocketResult.content, and checks the first one: 0 for "1,1001" and 1 for "1,9999". tearDown
 * closes the socket that login() created, so each test must call login() first.
 */
package com.galravio.cloud_comm.bsj.company.net;

import static org.junit.Assert.assertEquals;

import com.galravio.cloud_comm.TestServer;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** SocketTCP logging in to the stand-in TCP center. */
@RunWith(RobolectricTestRunner.class)
public class SocketTCPTest {
    private StandInServer server;
    private final List<Integer> keys = new ArrayList<>();
    private SocketTCP socket;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        socket.closeSocket();
        server.stop();
    }

    private void login(String body) {
        socket = new SocketTCP(TrackingApiConfig.TRACKING_COMMON_CENTER, new SocketResult() {
            @Override
            public void content(int key, byte[] bys) {
                keys.add(key);
            }
        }, body);
        // Returns once at least one key has arrived, so only keys.get(0) is certain to exist.
        TestServer.idleUntil(() -> !keys.isEmpty());
    }

    @Test
    public void goodLoginGivesConnected() {
        login("1,1001");
        assertEquals(0, (int) keys.get(0));
    }

    @Test
    public void refusedLoginGivesFailure() {
        login("1,9999");
        assertEquals(1, (int) keys.get(0));
    }
}
