/*
 * A loading dialog whose layout shows a message text, which can be set when it is built or later
 * through setMessage.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.welvilin.food.R;

/**
 * 加载进度对话框
 */
public class MyProgressDialog extends MyDialog {
	private TextView mText;
    private Context mContext;

	public MyProgressDialog(Context context) {
		super(context);
        mContext = context;
        setContentView(R.layout.dialog_progress);
        mText = (TextView) findViewById(R.id.load_info_text);
	}

    /**
     * msgId is a string resource id, shown right away.
     */
    public MyProgressDialog(Context context, int msgId) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_progress);
        mText = (TextView) findViewById(R.id.load_info_text);
        mText.setText(msgId);
    }

    /**
     * Replaces the text while the dialog is shown or before it is shown.
     */
    public void setMessage(int msgId) {
        mText.setText(msgId);
    }
}
