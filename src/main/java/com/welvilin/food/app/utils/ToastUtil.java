package com.welvilin.food.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvilin.food.app.App;

/**
 * Short toasts through the application context, so callers need no Context. A call from a
 * background thread (for example a PayLoad(true) mapped before observeOn) is posted to the main
 * thread. Empty text shows nothing.
 */
public class ToastUtil {

    public static void shortShow(int resId) {
        shortShow(App.getInstance().getString(resId));
    }

    public static void shortShow(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }

    private static void show(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
