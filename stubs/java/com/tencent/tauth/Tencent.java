// Stand-in for the QQ SDK entry point (a plain stand-in, written for this app from its callers):
// no QQ client or service exists here. shareToQQ keeps the Bundle as given in lastShareParams
// (for tests to read) and answers the listener at once with onError (NO_QQ_CLIENT).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** The UiError code shareToQQ answers with. */
    public static final int NO_QQ_CLIENT = -1;

    public static volatile Bundle lastShareParams;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        if (listener != null) {
            listener.onError(new UiError(NO_QQ_CLIENT, "no QQ client is present", "app id " + mAppId));
        }
    }

    /** No QQ result can arrive here, so nothing is routed: always false. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
