/*
 * Blends a TextView's text colour between the colour it has once constructed, including any XML
 * textColor, and a fixed selected colour, by a 0 to 1 fraction.
 */
package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvilin.food.R;

/**
 * A bottom-tab label whose colour moves from its XML text colour (0) to the selected colour (1).
 */
public class GradientTextView extends TextView {
    private int mNormalColor;
    private int mSelectedColor;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalColor = getCurrentTextColor();
        mSelectedColor = getResources().getColor(R.color.tab_text_blue);
    }

    public void setTextViewAlpha(float alpha) {
        // The fraction is clamped, so 1.5 gives the selected colour and 0.5 blends each ARGB
        // channel halfway.
        setTextColor(ColorUtils.blendARGB(mNormalColor, mSelectedColor, Math.max(0, Math.min(1, alpha))));
    }
}
