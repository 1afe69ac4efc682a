// Stand-in for the Umeng analytics agent (a plain stand-in, written for this app from its
// callers): no analytics service is reached; the call is recorded in lastProfileSignIn and
// nothing else happens.
package com.umeng.analytics;

public class MobclickAgent {

    public static volatile String lastProfileSignIn;

    private MobclickAgent() {
    }

    public static void onProfileSignIn(String id) {
        lastProfileSignIn = id;
    }
}
