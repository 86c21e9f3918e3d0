// Stand-in for JPush (cn.jpush.android.api, old 3.0 API): result of setting alias and tags.
package cn.jpush.android.api;

import java.util.Set;

/** code 0 = set; otherwise JPush's error code. */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
