package com.welvilin.food.mvp.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvilin.food.R;

/**
 * Both buttons only dismiss, and no result is reported.
 */
public class PrintDialog extends MyDialog  {
    private Context mContext;
    private TextView mTvConfirm,mTvCancel;

    public PrintDialog(Context context) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_print);

        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);

        mTvConfirm.setOnClickListener(mOnClickListener);
        mTvCancel.setOnClickListener(mOnClickListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when it
     * is attached in the constructor.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
