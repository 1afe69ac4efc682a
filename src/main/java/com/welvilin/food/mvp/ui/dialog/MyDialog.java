/*
 * Base class for the app's dialogs. Each constructor removes the title bar, makes the window
 * fullscreen with a transparent background and lets a touch outside close the dialog. The button
 * and text setters do nothing here, so subclasses override only the ones their layout supports.
 * The back key always closes the dialog unless a subclass overrides onKeyDown.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class MyDialog extends Dialog {

    protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        // This has to happen before setContentView, which the subclasses call after super returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //background默认白色，透明比较好
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // A touch outside the dialog cancels it, which also closes it.
        setCanceledOnTouchOutside(true);
    }

    public MyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
    }

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Titles set through setTitle are ignored, because the title bar is removed.
     */
    @Override
    public void setTitle(int titleId) {
    }

    /**
     * These hooks do nothing by default. Calling one on a subclass that does not override it has
     * no effect.
     */
    public void setText(int id) {
    }

    public void setText(String text) {
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
    }

    public void setCancelClickListener(View.OnClickListener listener) {
    }

    public void setConfirmButtonText(int id) {
    }

    public void setCancelButtonText(int id) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog, and false still leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return false;
    }
}
