/*
 * Handles callbacks from the push agent library: notification events, pass-through messages and
 * registration tokens. Opening a notification or clicking one of its buttons removes it from the
 * status bar, using the id in the extras. A new token is saved with SharedPreferenceUtil, so
 * getToken returns it later.
 */
package com.welvilin.food.app.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

public class HwReceiver extends PushEventReceiver {

    public void showPushMessage(int type, String message) {
    }

    /**
     * 点击通知栏通知后,接受到的intent
     */
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            // pushNotifyId defaults to 0 when it is absent, and 0 means there is nothing to
            // cancel.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String extMessage = extras.getString("pushMsg");
            String title = "收到通知附加消息： " + extMessage;
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            int reportType = extras.getInt("reportType", -1);
            boolean isReportSuccess = extras.getBoolean("isReportSuccess", false);
        }
        // Every event, whether handled above or not, is passed on to the base class last.
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Decodes the payload as UTF-8; if an exception is thrown it is printed, and false is
            // returned just as on success.
            String content = "收到一条Push消息： " + new String(msg, "UTF-8");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        // Overwrites any earlier token.
        SharedPreferenceUtil.setToken(token);
    }
}
