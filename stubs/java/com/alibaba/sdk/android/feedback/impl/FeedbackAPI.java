// Stand-in for the Alibaba feedback SDK entry point (a plain stand-in, written for this app from
// its callers): no feedback service is reached; each call is counted in openFeedbackActivityCalls
// and nothing else happens.
package com.alibaba.sdk.android.feedback.impl;

import java.util.concurrent.atomic.AtomicInteger;

public class FeedbackAPI {

    public static final AtomicInteger openFeedbackActivityCalls = new AtomicInteger();

    private FeedbackAPI() {
    }

    public static void openFeedbackActivity() {
        openFeedbackActivityCalls.incrementAndGet();
    }
}
