// Stand-in for AutoLayout's RelativeLayout (a working replacement, written for this app): the
// layout params and paddings its children (and its own paddings) write in px are scaled to the
// screen (see AutoScale).
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context) {
        super(context);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        AutoScale.initSelf(this, attrs);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AutoScale.initSelf(this, attrs);
    }

    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        LayoutParams lp = new LayoutParams(getContext(), attrs);
        lp.mPxMask = AutoScale.pxMask(getContext(), attrs);
        AutoScale.scaleParams(getContext(), lp, lp.mPxMask);
        return lp;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (params instanceof LayoutParams) {
            AutoScale.childAdded(child, ((LayoutParams) params).mPxMask);
            ((LayoutParams) params).mPxMask = 0;
        }
    }

    /** Carries which of the child's attributes were written in px until the child is added. */
    public static class LayoutParams extends RelativeLayout.LayoutParams {
        int mPxMask;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }
}
