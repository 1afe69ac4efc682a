/*
 * Text field that shows a clear icon on its right while it is enabled and holds text, and empties
 * itself when that icon is tapped. A text watcher checks each change with
 * CommonUtil.hasIllegalCharacter. It rolls rejected input back to the last accepted text, mirrors
 * accepted text into an optional linked TextView and refreshes the icon afterwards. Every icon
 * change keeps the left drawable and sets only the right slot, to imgEnable or to nothing.
 * onTouchEvent takes a non-null right slot to mean the icon is shown.
 */
package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvilin.food.R;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.ui.common.CommonUtil;

public class EditTextWithClearButon extends EditText implements View.OnFocusChangeListener {
    public int MAXLINES = 8;
    private String mLastString = "";
    private Drawable imgEnable; // 可用时的icon
    private Drawable left;
    private Context mContext;
    private TextView mLinkageText;
    private int mLinkageStringId;

    public EditTextWithClearButon(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EditTextWithClearButon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Index 0 is the left drawable and index 2 the right one, as set in XML. An XML right
        // drawable replaces the default clear icon, while the one-argument constructor leaves left
        // null.
        left = getCompoundDrawables()[0];
        imgEnable = getCompoundDrawables()[2];
        init();
    }

    public EditTextWithClearButon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        left = getCompoundDrawables()[0];
        imgEnable = getCompoundDrawables()[2];
        init();
    }

    public void setLinkageText(TextView tv, int stringId) {
        mLinkageText = tv;
        mLinkageStringId = stringId;
    }

    private void init() {
        if (imgEnable == null) {
            // Filled here only when no right drawable came from XML, and always before the first
            // setDrawable call below.
            imgEnable = mContext.getResources().getDrawable(R.drawable.ic_clear_drawable);
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (CommonUtil.hasIllegalCharacter(s.toString())) {
                    ToastUtil.shortShow(R.string.illegal_character_info);
                    // Rolling back calls setText, which re-enters this method with mLastString;
                    // that text passes the check, so the loop ends there. mLastString starts
                    // empty, so a rejected first input clears the field.
                    setText(mLastString);
                    setSelection(length());
                } else {
                    mLastString = s.toString();
                    if (mLinkageText != null) {
                        // s fills the format argument of the linked string resource.
                        mLinkageText.setText(mContext.getString(mLinkageStringId, s));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDrawable();
            }
        });

        setDrawable();
    }

    public void setDrawable() {
        if (isEnabled()) {
            if (this.length() == 0) {
                setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(left, null, imgEnable, null);
            }
        } else {
            setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling again does not bring the icon back here; it returns on the next setDrawable
        // call, such as after a text change.
        if (!enabled) {
            setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        }
        super.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a shown clear icon clears: setDrawable and setEnabled take it off the right side.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {

            // The hit box covers the icon plus the right padding over the full height, with
            // exclusive bounds: with width 600, right padding 20 and a 48 px icon, x must lie
            // strictly between 532 and 600.
            int left = getWidth() - getPaddingRight() - imgEnable.getIntrinsicWidth();
            int right = getWidth();
            int top = 0;
            int bottom = getHeight();
            if (event.getX() < right && event.getX() > left && event.getY() > top && event.getY() < bottom) {
                // Clearing goes through the text watcher, so setDrawable then drops the icon; the
                // event still reaches super below.
                setText("");

                this.invalidate();
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (isEnabled()) {
            if (hasFocus) {
                setDrawable();
            } else {
                setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
            }
        } else {
            setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        }
    }


}
