// Stand-in for the Huawei push agent's receiver base (a plain stand-in, written for this app from
// its callers): no push service is reached. onReceive dispatches what a broadcast carries as
// extras, whatever its action: a String EXTRA_TOKEN goes to onToken, a byte[] EXTRA_MSG to
// onPushMsg, and an EXTRA_EVENT naming a PushReceiver.Event to onEvent; each gets all the
// extras as its Bundle.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends BroadcastReceiver {

    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_MSG = "msg";
    public static final String EXTRA_EVENT = "event";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String token = extras.getString(EXTRA_TOKEN);
        if (token != null) {
            onToken(context, token, extras);
        }
        byte[] msg = extras.getByteArray(EXTRA_MSG);
        if (msg != null) {
            onPushMsg(context, msg, extras);
        }
        String event = extras.getString(EXTRA_EVENT);
        if (event != null) {
            for (PushReceiver.Event e : PushReceiver.Event.values()) {
                if (e.name().equals(event)) {
                    onEvent(context, e, extras);
                }
            }
        }
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }

    /** Answers whether the message was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
