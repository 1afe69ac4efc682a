/*
 * Lets the user enter a category name, either picking a new one (add mode) or renaming an existing
 * one (modify mode), and returns the trimmed name to the caller. setupData reads the title
 * resource id, the current name and the list of existing names from the intent, and then setupView
 * builds the screen. In add mode a grid of preset and existing names sits under the text box. A
 * text watcher keeps mSelectList in step with the box, and the adapter redraws each tile from it.
 * The finish button rejects empty names and names that already exist. An accepted name goes back
 * as "bundle_value" with RESULT_OK.
 */
package com.welvilin.food.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.widget.FilterEditText;
import com.welvilin.food.mvp.ui.widget.FilterTextWatcher;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class InfoEditActivity extends SimpleActivity {

    public static final int TYPE_SAVE = 0;
    public static final int TYPE_MODIFY = 1;
    public static final int TYPE_ADD = 2;
    public static final int TYPE_MODIFY_LARGET = 3;

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.finish)
    TextView mFinish;
    @BindView(R.id.line)
    ImageView mLine;
    @BindView(R.id.edit_view)
    FilterEditText mEditView;
    @BindView(R.id.remark_text)
    TextView mRemarkText;
    @BindView(R.id.modify_layout)
    RelativeLayout mModifyLayout;
    @BindView(R.id.rv_list)
    RecyclerView mRvList;
    /**
     * Holds a string resource id that also acts as the mode switch: add_category and
     * modify_category choose the grid and the validation rules below.
     */
    private int mTitle;
    /**
     * Existing names passed in by the caller; add mode loops over it, so it must be non-null
     * there.
     */
    private ArrayList<String> mStringList = null;
    private String mContent;
    /**
     * Kept unchanged so that renaming back to the starting name can be told apart from a real
     * change.
     */
    private String mOrignContent;
    private int mType = TYPE_MODIFY;
    private String mEditContentStr;
    private int mHintText = 0;
    /**
     * Grid data: preset names from resources, followed by any existing names not already among
     * them; the adapter holds this same list.
     */
    private ArrayList<String> mCategoryList = new ArrayList<>();
    private CategoryAdapter mAdapter;
    private FilterTextWatcher mTextWatcher;
    /**
     * Existing names plus the current typed text, rebuilt on every edit; the adapter and the click
     * handler read it to mark the tile that matches the box.
     */
    private ArrayList<String> mSelectList = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_edit;
    }

    @Override
    protected void initEventAndData() {
        // setupData must run first, because setupView reads mTitle, mContent and mStringList.
        setupData();
        setupView();
    }

    protected void setupData() {
        Intent intent = getIntent();
        // A missing title extra defaults to add mode.
        mTitle = intent.getIntExtra("bundle_title", R.string.add_category);
        mType = intent.getIntExtra("bundle_type", TYPE_MODIFY);
        mContent = intent.getStringExtra("bundle_content");
        mOrignContent = mContent;
        mStringList = intent.getStringArrayListExtra("bundle_list");
    }

    protected void setupView() {
        // Only the two category titles set a limit; any other title leaves 0, and LengthFilter(0)
        // rejects every character.
        int limit = 0;
        mHintText = 0;
        switch (mTitle) {
            case R.string.add_category:
            case R.string.modify_category:
                limit = Constants.MAX_CATEGORY;
                mHintText = R.string.category_hint;
                break;
        }
        mEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        // The remark line shows the same limit that the filter enforces.
        String editStr = getString(R.string.user_edit_str, limit);

        if (mHintText != 0) {
            mEditView.setHint(mHintText);
        }
        mTvTitle.setText(mTitle);
        mRemarkText.setText(editStr);

        if (mTitle == R.string.add_category) {
            mRvList.setVisibility(View.VISIBLE);
            // Four tiles per row.
            mRvList.setLayoutManager(new GridLayoutManager(mContext, 4));
            String[] array = getResources().getStringArray(R.array.category_array);
            for (String temp : array) {
                mCategoryList.add(temp);
            }
            // Appends existing names that are not presets, skipping duplicates, so each existing
            // name appears once and can be drawn as taken.
            for (String temp : mStringList) {
                if (!mCategoryList.contains(temp)) {
                    mCategoryList.add(temp);
                }
            }

            // The adapter is built before setTextWatcher because the watcher calls
            // mAdapter.notifyDataSetChanged on every edit.
            mAdapter = new CategoryAdapter();
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    String name = mCategoryList.get(position);
                    // A free tile fills the box with its name. The picked tile stays tappable and
                    // clears the box only when the box holds exactly that name, so a second tap on
                    // it undoes the pick. Tiles of existing names are disabled and get no taps.
                    if (!mSelectList.contains(name)) {
                        mEditView.setText(name);
                        // Moves the cursor to the end of the inserted name.
                        mEditView.setSelection(mEditView.getText().length());
                    } else {
                        if (mEditView.getText().toString().equals(name)) {
                            mEditView.setText("");
                            mEditView.setSelection(mEditView.getText().length());
                        }
                    }
                }
            });
            mRvList.setAdapter(mAdapter);

            setTextWatcher();
            mEditView.addTextChangedListener(mTextWatcher);
        } else {
            // Modify mode has no grid; the box is prefilled with the current name and the cursor
            // is placed at the end.
            mRvList.setVisibility(View.GONE);
            mEditView.setText(mContent);
            mEditView.setSelection(mEditView.length());
        }
    }

    private void setTextWatcher() {
        mTextWatcher = new FilterTextWatcher(mContext, mEditView) {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                // Rebuilds the selection from scratch. For example, with existing [Soup], typing
                // Rice gives [Soup, Rice], so the Rice tile renders as picked; clearing the box
                // leaves [Soup].
                mSelectList.clear();
                mSelectList.addAll(getNameList(s.toString()));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private ArrayList<String> getNameList(String text) {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(mStringList);
        if (!CommonUtil.isEmpty(text)) {
            list.add(text);
        }
        return list;
    }

    private boolean isExistingName(String categoryName) {
        // A null or empty list means no name can clash.
        return CommonUtil.isEmpty(mStringList) ? false : mStringList.contains(categoryName);
    }

    @Override
    public void finish() {
        // Hides the soft keyboard on every way out, since both the back button and a successful
        // finish route through here.
        CommonUtil.showKeyboard(mEditView, false);
        super.finish();
    }

    @OnClick({R.id.iv_back, R.id.finish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.finish:
                // Trimmed, so " Rice " is checked and returned as "Rice".
                mEditContentStr = mEditView.getText().toString().trim();
                if (mTitle == R.string.modify_category) {//修改栏目名
                    if (CommonUtil.isEmpty(mEditContentStr)) {
                        ToastUtil.shortShow(R.string.category_edit_hint);
                    } else if (!mEditContentStr.equals(mOrignContent) && isExistingName(mEditContentStr)) {
                        ToastUtil.shortShow(R.string.category_exit);
                    } else if (mEditContentStr.equals(mOrignContent)) {//与原先栏目名相同则不修改
                        // No result is set, so the caller gets the default RESULT_CANCELED and
                        // sees no change.
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("bundle_value", mEditContentStr);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else if (mTitle == R.string.add_category) {
                    if (CommonUtil.isEmpty(mEditContentStr)) {
                        ToastUtil.shortShow(R.string.category_edit_hint);
                    } else if (isExistingName(mEditContentStr)) {
                        ToastUtil.shortShow(R.string.category_exit);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("bundle_value", mEditContentStr);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
    }


    /**
     * Grid adapter over mCategoryList; each tile's state comes from mStringList and mSelectList at
     * bind time.
     */
    class CategoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        private ColorStateList mTextColor;
        private int mTextColorWhite;

        public CategoryAdapter() {
            super(R.layout.adapter_category_grid, mCategoryList);
            Resources resource = getResources();
            // Builds the color state list once per adapter so convert can reuse it; a parse error
            // is ignored.
            XmlPullParser xmlParser = resource.getXml(R.drawable.text_blue_grey);
            try {
                mTextColor = ColorStateList.createFromXml(resource, xmlParser);
            } catch (Exception e) {
            }
            mTextColorWhite = resource.getColor(R.color.white);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // Scales the inflated tile with AutoUtils before the holder wraps it.
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            TextView itemName = (TextView) helper.itemView.findViewById(R.id.name);
            // Every branch resets the background, colors and enabled flags, because recycled
            // holders keep the state of the tile they showed before.
            itemName.setBackgroundResource(R.drawable.btn_bg_category);
            itemName.setTextColor(mTextColor);
            if (mStringList.contains(item)) {//已有
                // Taken names disable the whole tile, so it receives no clicks.
                helper.itemView.setEnabled(false);
                itemName.setEnabled(false);
                itemName.setTextColor(mTextColorWhite);
                itemName.setBackgroundResource(R.drawable.bg_cate_e);
            } else if (mSelectList.contains(item)) {
                // On the picked tile the row stays clickable for the undo tap, while the label is
                // disabled so it draws as picked.
                helper.itemView.setEnabled(true);
                itemName.setEnabled(false);
                itemName.setTextColor(mTextColorWhite);
                itemName.setBackgroundResource(R.drawable.btn_bg_category);
            } else {
                helper.itemView.setEnabled(true);
                itemName.setEnabled(true);
                itemName.setBackgroundResource(R.drawable.btn_bg_category);
            }
            itemName.setText(item);
        }
    }

}
