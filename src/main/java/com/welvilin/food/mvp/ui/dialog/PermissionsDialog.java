/*
 * A permission dialog with confirm and cancel buttons. Cancel closes it until a listener is set,
 * and confirm does nothing until setConfirmClickListener is called.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.welvilin.food.R;

/**
 * 两种按钮的对话框
 */
public class PermissionsDialog extends MyDialog {

	private View confirm, cancel;

	/**
	 * Takes an Activity, though the Dialog base class needs only a Context.
	 */
	public PermissionsDialog(Activity context) {
		super(context);
		setContentView(R.layout.dialog_permission);

		confirm = findViewById(R.id.dialog_confirm_btn);
		cancel = findViewById(R.id.dialog_cancel_btn);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}



	/**
	 * Replaces the default dismiss on cancel.
	 */
	public void setCancelClickListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}

	public void setConfirmClickListener(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}


}
