// Stand-in for the Huawei push agent's event names (a plain stand-in, written for this app from
// its callers).
package com.huawei.android.pushagent;

public final class PushReceiver {

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN,
        PLUGINRSP
    }

    private PushReceiver() {
    }
}
