/*
 * Broadcast receiver whose onReceive is empty, so delivered intents trigger no action.
 */
package com.welvilin.food.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
