/*
 * A dialog with a title, a message and cancel and confirm buttons. Cancel closes the dialog until
 * setCancelClickListener replaces its listener, and confirm does nothing until
 * setConfirmClickListener is called. The constructors only fill in the texts, and they hide the
 * title when it is R.string.empty or an empty string.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvilin.food.R;
import com.welvilin.food.mvp.ui.common.CommonUtil;

/**
 * 带确定和取消按钮的两种Dialog
 */
public class DoubleDialog extends MyDialog {

    private Context mContext;
    private TextView mTvTitle, mTvConfirm, mTvCancel, mTvContent;

    /**
     * Every other constructor chains here first, so the views are found before any text is set.
     */
    public DoubleDialog(Context context) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_double_btn);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public DoubleDialog(Context context, int titleId, int infoId) {
        this(context);
        // The title is hidden only when R.string.empty is passed; its text is still set
        // afterwards, which does not make it visible again.
        if (titleId == R.string.empty)
            mTvTitle.setVisibility(View.GONE);
        mTvTitle.setText(titleId);
        mTvContent.setText(infoId);
    }

    public DoubleDialog(Context context, int titleId, String info) {
        this(context);
        if (titleId == R.string.empty)
            mTvTitle.setVisibility(View.GONE);
        mTvTitle.setText(titleId);
        mTvContent.setText(info);
    }

    public DoubleDialog(Context context, String title, int infoId) {
        this(context);
        // An empty title string hides the title row, so only the message shows.
        if (CommonUtil.isEmpty(title))
            mTvTitle.setVisibility(View.GONE);
        mTvTitle.setText(title);
        mTvContent.setText(infoId);
    }

    public DoubleDialog(Context context, String title, String info,int cacel,int confirm) {
        this(context);
        if (CommonUtil.isEmpty(title))
            mTvTitle.setVisibility(View.GONE);
        mTvTitle.setText(title);
        mTvContent.setText(info);
        // cacel and confirm are string resource ids for the button labels, not listeners.
        mTvCancel.setText(cacel);
        mTvConfirm.setText(confirm);
    }

    /**
     * Replaces the default dismiss on cancel, so the new listener must call dismiss itself if it
     * should close the dialog.
     */
    @Override
    public void setCancelClickListener(View.OnClickListener onClickListener) {
        mTvCancel.setOnClickListener(onClickListener);
    }

    /**
     * Without this call the confirm button has no listener.
     */
    @Override
    public void setConfirmClickListener(View.OnClickListener onClickListener) {
        mTvConfirm.setOnClickListener(onClickListener);
    }
}
