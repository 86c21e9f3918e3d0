/*
 * Checks that DWebView.dispatch routes a page call by name to an @JavascriptInterface method of an
 * object given to addJavascriptObject. A null namespace registers bare names and "ns" registers
 * "ns.method". The call returns a sync method's value, or the value an async method passes to its
 * CompletionHandler.
 */
package com.galravio.cloud_comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/** The dsbridge stand-in dispatches page calls to @JavascriptInterface methods. */
@RunWith(RobolectricTestRunner.class)
public class DWebViewTest {

    public static class Api {
        @JavascriptInterface
        public String echo(Object msg) {
            // The test expects the dispatched text to arrive here as a JSONObject, so
            // "{\"a\":\"x\"}" gives "x sync".
            return ((JSONObject) msg).optString("a") + " sync";
        }

        @JavascriptInterface
        public void later(Object msg, CompletionHandler<String> handler) {
            handler.complete(msg + " async");
        }

        public String hidden(Object msg) {
            return "never";
        }
    }

    @Test
    public void dispatchesSyncAndAsyncCalls() {
        DWebView web = new DWebView(RuntimeEnvironment.getApplication());
        web.addJavascriptObject(new Api(), null);
        web.addJavascriptObject(new Api(), "ns");

        assertEquals("x sync", web.dispatch("echo", "{\"a\":\"x\"}"));
        assertEquals("hi async", web.dispatch("ns.later", "\"hi\""));
        assertNull(web.dispatch("hidden", "1"));
    }
}
