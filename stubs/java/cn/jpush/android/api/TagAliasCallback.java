// Stand-in for the JPush alias/tags callback (a plain stand-in, written for this app from its
// callers).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 means the alias and tags were set. */
    void gotResult(int code, String alias, Set<String> tags);
}
