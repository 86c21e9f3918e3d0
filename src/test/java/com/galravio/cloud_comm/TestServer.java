package com.galravio.cloud_comm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * JUnit helper: runs the stand-in server in-process on free ports with a fresh copy of its data
 * (stubs/java/stubserver/data.json is read anew at each start) and points every server address
 * setting at it.
 */
public final class TestServer {
    /**
     * One server per JVM; each start() replaces it.
     */
    private static StandInServer current;

    private TestServer() {
    }

    /** Stops the server a previous start() left running, starts a fresh one and points the settings at it. */
    public static StandInServer start() {
        // The previous server is stopped so its ports and threads don't stay open across tests.
        if (current != null) {
            current.stop();
        }
        try {
            // Port 0 for both HTTP and TCP means the system picks free ports.
            current = StandInServer.start(0, 0, "stubs/java/stubserver/data.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String base = "http://127.0.0.1:" + current.httpPort() + "/";
        TrackingApiConfig.TRACKING_HTTP_URL = base;
        TrackingApiConfig.TRACKING_COMMON_URL = base + "common/";
        TrackingApiConfig.TRACKING_INVITE_URL = base + "invite";
        TrackingApiConfig.TRACKING_COMMON_CENTER = "127.0.0.1:" + current.tcpPort();
        TrackingApiConfig.TRACKING_COMMON_VIDEO = base + "video/";
        TrackingApiConfig.BOYUN_UPDATE_URL = base + "update/";
        TrackingApiConfig.TRACKING_NEWS_URL = base + "news/api";
        Resource.HTML_PATH = base + "web/index.html";
        return current;
    }

    /** Idles the main looper until done holds or 10 s have passed, then asserts it holds. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // The deadline is wall-clock time, so work finished on other threads during the sleeps
        // counts.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked again right after idling so a met condition costs no extra 10 ms sleep.
            if (done.getAsBoolean()) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; the assert below then decides.
                Thread.currentThread().interrupt();
                break;
            }
        }
        assertTrue("condition not reached within 10 s", done.getAsBoolean());
    }
}
