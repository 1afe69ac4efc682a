/*
 * Text watcher bound to one EditText that keeps the last accepted text. When a change holds
 * characters that CommonUtil.hasIllegalCharacter rejects, it shows a toast and restores that text
 * with the caret at its end.
 */
package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.welvilin.food.R;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.ui.common.CommonUtil;

public class FilterTextWatcher implements TextWatcher {
    private Context mContext;
    private EditText mEditText;
    private String mLastString="";

    public FilterTextWatcher(Context context, EditText edit_text){
        super();
        mContext = context;
        mEditText = edit_text;

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(CommonUtil.hasIllegalCharacter(s.toString())){
            ToastUtil.shortShow(R.string.illegal_character_info);
            // Restoring re-enters onTextChanged with mLastString, which passes the check. Since
            // mLastString starts empty, a rejected first input clears the field.
            mEditText.setText(mLastString);
            mEditText.setSelection(mEditText.length());
        }
        else  mLastString = s.toString();

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
