/*
 * Shows a count and a unit in two modes: with a blinking cursor image and the unit in its own
 * view, or with no cursor and the unit joined onto the count. The last count and unit are cached
 * so setCursor can rebuild either form. setText reads the unit view's visibility to tell which
 * mode is active.
 */
package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilin.food.R;

public class TextWithCursor extends LinearLayout {
    private TextView mCount;
    private ImageView mCursor;
    public boolean mFlag = false;

    private TextView mUnit;
    private String mUnitStr;
    private String mCountStr;

    private AnimationDrawable mCursorAnimation;

    public TextWithCursor(Context context) {
        super(context);
        init();
    }

    public TextWithCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        View view = inflate(getContext(), R.layout.layout_text_with_cursor, this);
        mCount = (TextView) view.findViewById(R.id.count);
        mCursor = (ImageView) view.findViewById(R.id.view_cursor);
        mUnit = (TextView) view.findViewById(R.id.unit);

        // The cursor view's background must be an AnimationDrawable from the layout, or this cast
        // throws ClassCastException.
        mCursorAnimation = (AnimationDrawable) mCursor.getBackground();
    }


    // true: blinking cursor with the unit shown separately; false: unit appended to the count
    public void setCursor(boolean flag) {

        mFlag = flag;
        if (flag) {
            mCursor.setVisibility(VISIBLE);

            mCount.setText(mCountStr);
            mUnit.setText(mUnitStr);
            mUnit.setVisibility(VISIBLE);

            mCursorAnimation.start();
        } else {
            mCursorAnimation.stop();

            // INVISIBLE rather than GONE keeps the cursor's space in the layout.
            mCursor.setVisibility(INVISIBLE);

            // With count "12" and unit "kg" this shows "12kg".
            mCount.setText(mCountStr+mUnitStr);
            mUnit.setVisibility(GONE);
        }
    }

    /**
     * Writes both views. In combined mode (unit view hidden by setCursor(false)) the count view
     * gets the unit appended, as setCursor gives it.
     */
    public void setText(String count, String unit) {
        mCount.setText(mUnit.getVisibility() == GONE ? count + unit : count);
        mUnit.setText(unit);

        mCountStr = count;
        mUnitStr = unit;
    }

    public void setTextColor(int color) {
        mCount.setTextColor(color);
        mUnit.setTextColor(color);
    }

    public void setTextColor(int countColor, int unitColor) {
        mCount.setTextColor(countColor);
        mUnit.setTextColor(unitColor);
    }

    public void setTextSize(int unit, int size) {
        mCount.setTextSize(unit, size);
        mUnit.setTextSize(unit, size);
    }

    public void setFilters(int width) {
        InputFilter[] filters = {new InputFilter.LengthFilter(width)};
        // The limit counts characters and applies to the count view only. TextView applies its
        // filters in setText, so in joined mode the unit counts too: a limit of 3 with "12" and
        // "kg" shows "12k".
        mCount.setFilters(filters);
    }
}
