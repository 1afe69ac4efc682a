/*
 * A bottom text-entry dialog shared by three kinds of edit: a unit, a department or a name. The
 * type picks the empty-input message, the length limit and, for units, the hint. Confirming with
 * non-empty text closes the dialog, clears the field and sends the text to the Handler, with the
 * type as the message's what. The keyboard is shown when the dialog opens and hidden when it
 * closes. initData can be called again to reuse one instance for another type or a prefilled
 * value.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.ui.common.CommonUtil;

public class EditDialog extends MyDialog {
    private Context mContext;

    private EditText etUnit;
    private TextView tvConfirm;

    /**
     * These values are also the Message.what the caller receives, so the caller tells the edits
     * apart by them.
     */
    public static final int EDIT_UNIT = 1;
    public static final int EDIT_DEP = 2;
    public static final int EDIT_NAME = 3;
    /**
     * mEmptyId is the string resource toasted on empty input, and mType is the message code used
     * when confirming.
     */
    private int mEmptyId,mType;
    private Handler mHandler;

    public EditDialog(final Context context, Handler handler, int type) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_add_unit);
        mHandler = handler;
        etUnit = (EditText) findViewById(R.id.et_unit);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        etUnit.requestFocus();

        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        initData(type);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String unitName = etUnit.getText().toString();
                // Empty input only shows a toast; the dialog stays open and nothing is sent.
                if (!CommonUtil.isEmpty(unitName)) {
                    dismiss();
                    // unitName was read before the field was cleared, so the message still carries
                    // the typed text, and the next opening starts with an empty field.
                    etUnit.setText("");
                    mHandler.sendMessage(mHandler.obtainMessage(mType, unitName));
                } else {
                    ToastUtil.shortShow(mEmptyId);
                }
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested once the window is showing, because before that the
                // field cannot receive input.
                CommonUtil.showKeyboard(etUnit, true);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the keyboard whenever the dialog closes, whether by confirm, back or an
                // outside touch.
                CommonUtil.chageInputState(mContext, false);
            }
        });
    }

    /**
     * Each call replaces the whole filter array with one length filter. A type that is not one of
     * the three constants changes only mType. EDIT_DEP and EDIT_NAME set no hint, so a hint set
     * earlier for EDIT_UNIT stays.
     */
    public void initData(int type) {
        mType = type;
        switch (mType) {
            case EDIT_UNIT:
                mEmptyId = R.string.unit_empty_info;
                etUnit.setHint(R.string.hint_custom);
                etUnit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constants.MAX_UNIT)});
                break;
            case EDIT_DEP:
                mEmptyId = R.string.dep_empty_info;
                etUnit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constants.MAX_DEP)});
                break;
            case EDIT_NAME:
                mEmptyId = R.string.name_empty_info;
                etUnit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constants.MAX_NAEM)});
                break;
        }
    }

    /**
     * Prefills the field and puts the cursor after the last character, for example at 4 for a
     * 4-character name, before applying the type's settings.
     */
    public void initData(int type, String name) {
        etUnit.setText(name);
        etUnit.setSelection(etUnit.length());
        initData(type);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
