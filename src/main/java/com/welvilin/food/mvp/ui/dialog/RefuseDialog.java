/*
 * Collects a line of text in a dialog and hands it to the parent's Handler as message code 0, with
 * the trimmed string as obj. Cancel only dismisses. Confirm checks the text, clears the field,
 * posts the message and then dismisses. The two setter overrides put caller listeners in place of
 * these built-in ones.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.welvilin.food.R;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.widget.FilterEditText;

/**
 * 用以接收消息文本的对话框
 */
public class RefuseDialog extends MyDialog {
    private FilterEditText mEtContent;
    private TextView mTvConfirm;
    private TextView mTvCancel;
    private Context mContext;
    private Handler mHandler;

    /**
     * 构造方法，传入父界面的handle，
     * 确认时把输入的文本发送给它
     *
     * @param context 上下文
     * @param handler 父界面的handle
     */
    public RefuseDialog(Context context, final Handler handler) {
        super(context);
        mContext = context;
        mHandler = handler;
        setContentView(R.layout.dialog_refuse);
        mEtContent = (FilterEditText) findViewById(R.id.et_content);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed before the empty check, so leading and trailing spaces are
                // never sent. A rejected entry shows a toast and leaves the dialog open.
                String remark = mEtContent.getText().toString().trim();
                if (CommonUtil.isEmpty(remark)) {
                    ToastUtil.shortShow(R.string.refresh_hint);
                    return;
                }
                // The field is cleared before dismissing so that a reused instance opens blank.
                // The text is already held in remark.
                mEtContent.setText("");
                // The message code is 0, and the parent's handleMessage must read the String from
                // msg.obj.
                mHandler.sendMessage(mHandler.obtainMessage(0, remark));
                dismiss();
            }
        });
    }

    /**
     * 取消按钮的点击事件接口
     *
     * @param onClickListener 点击接口
     */
    @Override
    public void setCancelClickListener(View.OnClickListener onClickListener) {
        // This replaces the dismiss listener set in the constructor, so the given listener must
        // close the dialog itself if it should close.
        mTvCancel.setOnClickListener(onClickListener);
    }

    /**
     * 确定按钮的点击事件接口
     *
     * @param onClickListener 点击接口
     */
    @Override
    public void setConfirmClickListener(View.OnClickListener onClickListener) {
        // This replaces the constructor's listener entirely. No empty check, field clearing,
        // Handler message or dismiss happens unless the given listener does it.
        mTvConfirm.setOnClickListener(onClickListener);
    }
}
