// Stand-in for JPush (cn.jpush.android.api): there is no push service here. Setting alias and
// tags checks them as JPush does, keeps them, and reports the outcome to the caller's callback.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.util.Set;

/** The push client: alias and tags of this device. */
public class JPushInterface {
    /** What the last successful setAliasAndTags set (null = never set). */
    public static volatile String alias;
    public static volatile Set<String> tags;

    /**
     * Sets alias and tags; callback (on the main thread): 0 set, 6001 both null,
     * 6003 alias has characters JPush refuses, 6004 alias longer than 40 bytes.
     */
    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
                                       final TagAliasCallback callback) {
        final int code;
        if (newAlias == null && newTags == null) {
            code = 6001;
        } else if (newAlias != null && !newAlias.matches("[\\p{L}\\p{N}_@!#$&*+=.|]*")) {
            code = 6003;
        } else if (newAlias != null && newAlias.getBytes(Charset.forName("UTF-8")).length > 40) {
            code = 6004;
        } else {
            code = 0;
            if (newAlias != null) {
                alias = newAlias;
            }
            if (newTags != null) {
                tags = newTags;
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, newAlias, newTags);
                }
            });
        }
    }
}
