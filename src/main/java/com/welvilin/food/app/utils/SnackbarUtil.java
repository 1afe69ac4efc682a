/*
 * Shows a Snackbar with the given text, anchored to a view, for a long or short duration.
 */
package com.welvilin.food.app.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtil {
    public static void show(View parent, String msg) {
        Snackbar.make(parent, msg, Snackbar.LENGTH_LONG).show();
    }

    public static void showShort(View parent, String msg) {
        Snackbar.make(parent, msg, Snackbar.LENGTH_SHORT).show();
    }
}
