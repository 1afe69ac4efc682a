/*
 * Edit text that installs a FilterTextWatcher on itself, so any change containing characters that
 * CommonUtil.hasIllegalCharacter rejects is rolled back with a toast.
 */
package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FilterEditText extends EditText {
    private Context mContext;

    public FilterEditText(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FilterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FilterEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // Each constructor runs this once, after mContext is set, because the watcher takes both
        // the context and this view.
        this.addTextChangedListener(new FilterTextWatcher(mContext, this));
    }
}
