// Stand-in for dsbridge's DWebView (wendu.dsbridge, JitPack only): a WebView with the JS bridge.
// There is no script engine here, so the page's side of the bridge is the public calls
// dispatch(...) (page -> Java) and answerHandler(...) (the page's handler answering Java).
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView that keeps the objects given to addJavascriptObject and dispatches page calls to their
 * {@code @JavascriptInterface} methods, as dsbridge v3 does.
 */
public class DWebView extends WebView {
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Name and arguments of the last page handler called through callHandler. */
    public volatile String handlerName;
    public volatile Object[] handlerArgs;
    private volatile OnReturnValue<?> handlerReturn;

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Exposes obj's @JavascriptInterface methods to the page under namespace ("" when null). */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    /**
     * Calls a Java method as the page would ("name" or "namespace.name"), on the calling thread.
     * jsonArg is the JSON text of the argument (an object arrives as JSONObject, a string as
     * String, null as null). A sync method {@code name(Object)} gives its return value; an async
     * one {@code name(Object, CompletionHandler)} gives the value it completed with during the
     * call. The value comes back as text (String.valueOf); null when there is no such annotated
     * method, it threw, or nothing was completed.
     */
    public String dispatch(String method, String jsonArg) {
        int dot = method.lastIndexOf('.');
        String namespace = dot < 0 ? "" : method.substring(0, dot);
        String name = method.substring(dot + 1);
        Object target = javaScriptNamespaceInterfaces.get(namespace);
        if (target == null) {
            return null;
        }
        try {
            Object arg = jsonArg == null ? null : new JSONTokener(jsonArg).nextValue();
            Method async = find(target, name, Object.class, CompletionHandler.class);
            if (async != null) {
                final Object[] result = new Object[1];
                async.invoke(target, arg, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        result[0] = retValue;
                    }

                    @Override
                    public void complete() {
                    }

                    // Progress is dropped here, whereas dsbridge sends it to the page.
                    @Override
                    public void setProgressData(Object value) {
                    }
                });
                return result[0] == null ? null : String.valueOf(result[0]);
            }
            Method sync = find(target, name, Object.class);
            if (sync == null) {
                return null;
            }
            Object value = sync.invoke(target, arg);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Method find(Object target, String name, Class<?>... types) {
        try {
            Method m = target.getClass().getMethod(name, types);
            return m.isAnnotationPresent(JavascriptInterface.class) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Calls the page's handler with no arguments. */
    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, null, handler);
    }

    /** Hands the page's handler name and arguments on; the page answers through answerHandler. */
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        // Only stored: dsbridge runs the page handler through JavaScript, but here nothing reaches
        // a page until answerHandler.
        handlerName = method;
        handlerArgs = args;
        // Keeps only the latest callback, unlike dsbridge, which keeps one per pending call.
        handlerReturn = handler;
    }

    /** The page's handler (the last one called) answers: value goes to its OnReturnValue on the main thread. */
    @SuppressWarnings("unchecked")
    public void answerHandler(final Object value) {
        final OnReturnValue<Object> handler = (OnReturnValue<Object>) handlerReturn;
        if (handler == null) {
            return;
        }
        handlerReturn = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onValue(value);
            }
        });
    }
}
