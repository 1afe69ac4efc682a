// Stand-in for the JPush client API (a plain stand-in, written for this app from its callers): no
// push service is reached. setAliasAndTags keeps the alias and tags (lastAlias, lastTags, for tests)
// and answers the callback on the main thread with code 0 and the alias and tags it was given.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static volatile String lastAlias;
    public static volatile Set<String> lastTags;

    private JPushInterface() {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        lastAlias = alias;
        lastTags = tags;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }
}
