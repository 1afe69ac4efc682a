/*
 * A confirm dialog with a message, an optional prompt line and two buttons: cancel on the left and
 * confirm on the right. Every constructor chains to the single-context one, which finds the views
 * and makes cancel close the dialog. The longer overloads then set labels, colours, a side-by-side
 * weighting or icons. The back key follows the cancelable flag: when cancelable it closes the
 * dialog, otherwise it acts as a tap on cancel.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilin.food.R;

/**
 * 两个按钮选择的对话框
 */
public class MyConfirmDialog extends MyDialog {

	private TextView mInfo,mPrompt;
	private TextView confirm, cancel;
	private Context mContext;
	/**
	 * Mirrors the last setCancelable value and decides what the back key does.
	 */
	private boolean mBackFlag = true;

	public MyConfirmDialog(Context context) {
		super(context);
		mContext = context;

		setContentView(R.layout.dialog_confirm);
		mInfo = (TextView) findViewById(R.id.dialog_info);
		mPrompt = (TextView) findViewById(R.id.dialog_prompt);
		confirm = (TextView) findViewById(R.id.dialog_confirm_btn);
		cancel = (TextView) findViewById(R.id.dialog_cancel_btn);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The left text goes on cancel and the right text on confirm; all three arguments are string
	 * resource ids.
	 */
	public MyConfirmDialog(Context context, int infoId, int leftTextId, int rightTextId) {
		this(context);
		setText(infoId);
        cancel.setText(leftTextId);
        confirm.setText(rightTextId);
	}

    public MyConfirmDialog(Context context, String info, int leftTextId, int rightTextId) {
        this(context);
        setText(info);
        cancel.setText(leftTextId);
        confirm.setText(rightTextId);
    }

	/**
	 * rightColorId is a colour resource id, resolved through the context's resources.
	 */
	public MyConfirmDialog(Context context, int infoId, int leftTextId, int rightTextId , int rightColorId) {
		this(context,infoId,leftTextId,rightTextId);
		confirm.setTextColor(mContext.getResources().getColor(rightColorId));
	}
    public MyConfirmDialog(Context context, String info, int leftTextId, int rightTextId , int rightColorId) {
        this(context,info,leftTextId,rightTextId);
        confirm.setTextColor(mContext.getResources().getColor(rightColorId));
    }

	/**
	 * Colours for both buttons, left on cancel and right on confirm.
	 */
	public MyConfirmDialog(Context context, int infoId, int leftTextId, int rightTextId , int leftColorId,int rightColorId) {
		this(context,infoId,leftTextId,rightTextId);
		confirm.setTextColor(mContext.getResources().getColor(rightColorId));
		cancel.setTextColor(mContext.getResources().getColor(leftColorId));
	}

	public MyConfirmDialog(Context context, int infoId, int leftTextId, int rightTextId ,
						   int rightColorId, String prompt) {
		// setPrompt also makes the prompt line visible.
		this(context,infoId,leftTextId,rightTextId);
		confirm.setTextColor(mContext.getResources().getColor(rightColorId));
		setPrompt(prompt);
	}

    /**按钮并列型
     */
    public MyConfirmDialog(Context context, int infoId, int leftTextId, int rightTextId , String type) {
        this(context,infoId,leftTextId,rightTextId);
        // Cancel gets layout weight 2 and confirm weight 1 inside their LinearLayout parent, and
        // the padding of both is cleared afterwards.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        cancel.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        confirm.setLayoutParams(params1);
        cancel.setPadding(0,0,0,0);
        confirm.setPadding(0,0,0,0);
    }

	public MyConfirmDialog(Context context, int infoId, int leftTextId, int rightTextId ,
                           int leftColorId,int rightColorId,int leftImg,int rightImg) {
        this(context,infoId,leftTextId,rightTextId);
        // Text colours are set first. Then each image resource becomes a drawable sized to its own
        // minimum width and height.
        final Resources res = mContext.getResources();
        confirm.setTextColor(res.getColor(rightColorId));
        cancel.setTextColor(res.getColor(leftColorId));
        final Drawable left = res.getDrawable(leftImg);
    // 这一步必须要做,否则不会显示.
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        final Drawable right = res.getDrawable(rightImg);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		// Each icon is drawn to the left of its button's text, with the right image on confirm and
		// the left image on cancel.
		confirm.setCompoundDrawables(right,null,null,null);
		cancel.setCompoundDrawables(left,null,null,null);
    }

    /**
     * The prompt line is revealed only here, so it stays as laid out unless a prompt is set.
     */
    public void setPrompt(String prompt){
        mPrompt.setText(prompt);
        mPrompt.setVisibility(View.VISIBLE);
    }

	public void setText(int id) {
		mInfo.setText(id);
	}
    public void setText(String text) {
        mInfo.setText(text);
    }

	/**
	 * Replaces the default dismiss; the new listener must close the dialog itself if that is
	 * wanted.
	 */
	public void setCancelClickListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}

	public void setConfirmClickListener(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

	/**
	 * Passes the flag on to the framework and keeps a copy for onKeyDown.
	 */
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		mBackFlag = flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With mBackFlag false, back runs whatever listener cancel has: the default dismiss, or
		// one set through setCancelClickListener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackFlag) {
                dismiss();
            } else {
                cancel.performClick();
            }
        }
		// False is returned for every key, the back key included.
		return false;
	}
}
