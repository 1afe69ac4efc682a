package com.welvilin.food.app.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers for screens whose fragments draw under the status bar and size a spacer view
 * (v_bar) with CommonUtil.getStatusBarHeight themselves.
 */
public class AlexStatusBarUtils {

    /**
     * Tag of the tinted view laid over the status bar before Lollipop.
     */
    private static final String FAKE_STATUS_BAR_TAG = "alex_fake_status_bar";

    /**
     * Makes the status bar see-through and lets the content draw under it, tinted black with
     * statusBarAlpha (0 fully transparent, 255 opaque). Nothing happens before KitKat, where the
     * status bar cannot be made translucent.
     */
    public static void setTranslucentForImageViewInFragment(Activity activity, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        int alpha = Math.max(0, Math.min(255, statusBarAlpha));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTransparentLollipop(activity, alpha);
        } else {
            setTranslucentKitKat(activity, alpha);
        }
        // The fragments add their own spacer, so the content root must not pad itself.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null) {
            for (int i = 0; i < content.getChildCount(); i++) {
                View child = content.getChildAt(i);
                child.setFitsSystemWindows(false);
                if (child instanceof ViewGroup) {
                    ((ViewGroup) child).setClipToPadding(true);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setTransparentLollipop(Activity activity, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentKitKat(Activity activity, int alpha) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decor = (ViewGroup) window.getDecorView();
        View fake = decor.findViewWithTag(FAKE_STATUS_BAR_TAG);
        if (fake == null) {
            fake = new View(activity);
            fake.setTag(FAKE_STATUS_BAR_TAG);
            decor.addView(fake, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity)));
        }
        fake.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        fake.setVisibility(alpha == 0 ? View.GONE : View.VISIBLE);
    }

    private static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
