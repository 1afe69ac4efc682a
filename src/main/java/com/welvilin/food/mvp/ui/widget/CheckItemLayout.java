package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.welvilin.food.R;

/**
 * A contact row for list choice modes: a letter prompt, a check box, a name and a number. Its
 * checked state is the check box's, so a ListView's checked rows show ticked.
 */
public class CheckItemLayout extends LinearLayout implements Checkable {
    private CheckBox mCheckBox;

    public CheckItemLayout(Context context) {
        this(context, null);
    }

    public CheckItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_check_item, this);
        mCheckBox = (CheckBox) findViewById(R.id.cb_item);
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        mCheckBox.toggle();
    }
}
