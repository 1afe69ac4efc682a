/*
 * A bottom sheet with three choices: take a photo, pick an image from the phone, or cancel. It
 * gives each tap to the caller's Handler as a message whose what is the view id, and it never
 * closes itself, so the Handler decides what happens for each choice, cancel included.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvilin.food.R;

public class HeadEditDialog extends MyDialog implements View.OnClickListener {
    private Handler mHandler;

    /**
     * mHandler is set only by the two-argument constructor.
     */
    public HeadEditDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_head_edit);

        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels; //设置宽度

        // All three views share one listener, so the receiver tells them apart by view id.
        findViewById(R.id.photograph).setOnClickListener(this);
        findViewById(R.id.choice_from_phone).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public HeadEditDialog(Context context, Handler handler) {
        this(context);
        mHandler = handler;
    }

    @Override
    public void onClick(View view) {
        // The message is dispatched right away on the calling thread rather than queued.
        mHandler.dispatchMessage(mHandler.obtainMessage(view.getId()));
    }
}
