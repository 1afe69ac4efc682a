/*
 * Dialog asking for a shop name, which an input filter caps at Constants.MAX_SHOP_NAME characters.
 * Confirm sends the trimmed name to the given Handler as MSG_SHOP_EDIT and closes, while a blank
 * name only shows a hint and keeps the dialog open.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.ui.common.CommonUtil;

public class ShopEditDialog extends MyDialog {
    /**
     * Message code the receiving Handler must match before it reads the name from obj.
     */
    public static final int MSG_SHOP_EDIT = 5;
    private EditText etName;
    private View confirm;
    private View cancel;

    public ShopEditDialog(Activity context, final Handler handler) {
        super(context);
        setContentView(R.layout.dialog_shop_edit);
        confirm = findViewById(R.id.tv_confirm);
        cancel = findViewById(R.id.tv_cancel);
        etName = (EditText) findViewById(R.id.et_name);
        InputFilter inputFilters[] = new InputFilter[1];
        // The filter limits both typed and pasted text, so the confirm handler never sees a longer
        // name.
        inputFilters[0] = new InputFilter.LengthFilter(Constants.MAX_SHOP_NAME);
        etName.setFilters(inputFilters);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = etName.getText().toString().trim();
                if (CommonUtil.isEmpty(name)) {
                    ToastUtil.shortShow(R.string.shop_hint);
                } else {
                    // The field is cleared so that a reused instance opens empty.
                    etName.setText("");
                    handler.sendMessage(handler.obtainMessage(MSG_SHOP_EDIT, name));
                    dismiss();
                }
            }
        });
    }
}
