/*
 * Loads a purchase-list item from the "food" cache entry and the unit list from "cache_unit_list",
 * lets the user rename it and pick a unit from a grid, and reports the outcome through the
 * activity result. The chosen unit lives in mUnitName and mUnitId until save copies them, with the
 * trimmed name, into the item and writes it back. Delete only reports RESULT_OK after confirmation
 * and leaves the entry as it was.
 */
package com.welvilin.food.mvp.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.library.Unit;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.ui.adapter.GridFoodUnitAdapter;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.welvilin.food.mvp.ui.widget.FilterEditText;

import java.util.ArrayList;

/**
 * Edits the name and unit of the purchase-list item in the "food" cache entry. Save writes the
 * item back under "food" and returns RESULT_FIRST_USER; delete returns RESULT_OK. Back changes
 * nothing, and the caller then reads back the item it put there.
 */
public class EditActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_name)
    FilterEditText etName;
    @BindView(R.id.tv_unit)
    TextView tvUnit;
    @BindView(R.id.gv_unit)
    GridView gvUnit;

    private Loan.DemoArrayBean.DetailBean mFood;
    private ArrayList<Unit> mUnits;
    /**
     * These start from the item's own unit and change only on a grid tap, so saving without a tap
     * keeps the old unit.
     */
    private String mUnitName;
    private int mUnitId;

    @Override
    protected int getLayout() {
        return R.layout.activity_edit_food;
    }

    @Override
    protected void initEventAndData() {
        mFood = (Loan.DemoArrayBean.DetailBean) mACache.getAsObject("food");
        if (mFood == null) {
            finish();
            return;
        }
        etName.setText(mFood.getFood_name());
        mUnitName = mFood.getUnit_name();
        mUnitId = mFood.getUnit_id();
        tvUnit.setText(mUnitName);

        // The cached list may end with the "custom" entry of the keypad, which is no unit.
        mUnits = (ArrayList<Unit>) mACache.getAsObject("cache_unit_list");
        // A missing list becomes empty, so the grid shows no units and the item's current unit
        // stays selected.
        if (mUnits == null) {
            mUnits = new ArrayList<>();
        } else if (mUnits.size() > 0 && getString(R.string.custom)
                .equals(mUnits.get(mUnits.size() - 1).getItem_name())) {
            mUnits.remove(mUnits.size() - 1);
        }
        gvUnit.setAdapter(new GridFoodUnitAdapter(mContext, mUnits));
        gvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match mUnits because the adapter was given this same list after the
                // custom entry was removed.
                Unit unit = mUnits.get(position);
                mUnitName = unit.getItem_name();
                mUnitId = unit.getId();
                tvUnit.setText(mUnitName);
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.tv_save, R.id.tv_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                save();
                break;
            case R.id.tv_delete:
                // Deleting asks for confirmation first; only the dialog's confirm button sets
                // RESULT_OK and closes the screen.
                mDialog = new DoubleDialog(mContext, R.string.empty, R.string.del_food_info);
                mDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                mDialog.show();
                break;
        }
    }

    private void save() {
        String name = etName.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is rejected like an empty one and
        // nothing is written.
        if (name.length() == 0) {
            ToastUtil.shortShow(R.string.name_empty_info);
            return;
        }
        mFood.setFood_name(name);
        mFood.setUnit_name(mUnitName);
        mFood.setUnit_id(mUnitId);
        mACache.put("food", mFood);
        // RESULT_FIRST_USER marks a save, set apart from RESULT_OK for delete and from the
        // cancelled result that back leaves.
        setResult(RESULT_FIRST_USER);
        finish();
    }
}
