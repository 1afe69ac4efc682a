package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvilin.food.R;

/**
 * A bottom-tab icon. Its src is the normal icon; setIconAlpha cross-fades it into the same shape
 * in the selected colour (0 normal, 1 selected), so the tabs can follow a ViewPager drag.
 */
public class GradientIconView extends ImageView {
    private float mAlpha = 0;
    private int mSelectedColor;

    public GradientIconView(Context context) {
        this(context, null);
    }

    public GradientIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedColor = getResources().getColor(R.color.tab_text_blue);
    }

    public void setIconAlpha(float alpha) {
        mAlpha = Math.max(0, Math.min(1, alpha));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int normal = Math.round(255 * (1 - mAlpha));
        int selected = 255 - normal;
        if (normal > 0) {
            int saved = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), normal, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.restoreToCount(saved);
        }
        if (selected > 0) {
            // The icon drawn again and filled with the selected colour where it is opaque.
            int saved = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), selected, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.drawColor(mSelectedColor, PorterDuff.Mode.SRC_IN);
            canvas.restoreToCount(saved);
        }
    }
}
