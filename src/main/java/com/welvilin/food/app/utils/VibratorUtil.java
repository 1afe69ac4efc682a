package com.welvilin.food.app.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short haptic feedback, for example when a drag starts. Needs the VIBRATE permission; a device
 * without a vibrator does nothing.
 */
public class VibratorUtil {

    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
