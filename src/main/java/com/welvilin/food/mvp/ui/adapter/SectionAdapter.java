/*
 * Shows a sectioned list in which header rows carry a category name and its supplier, and item
 * rows carry a food name with a value and unit. Rows can be reordered by dragging and removed by
 * swiping through MyItemTouchCallback. Colors are read when a holder is created, so they are ready
 * before any bind. The caller drives state through setters: setPostion marks one item row as
 * selected, setErrorFlag works with the header binds to decide which item rows show an error, and
 * setSortFlag switches sort icons on. Dragging a header relies on mDemoArray to know how many item
 * rows follow it.
 */
package com.welvilin.food.mvp.ui.adapter;

import android.content.res.Resources;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.Loan.DemoArrayBean;
import com.welvilin.food.mvp.model.entity.MySection;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.widget.TextWithCursor;
import com.welvilin.food.mvp.ui.widget.helper.MyItemTouchCallback;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectionAdapter
        extends BaseSectionQuickAdapter<MySection, BaseViewHolder>
        implements MyItemTouchCallback.ItemTouchAdapter {

    private int mBlueColor;
    private int mBlackColor;
    private int mLightBlackColor;
    private int mGrayColor;
    private int mLightBlueColor;
    /**
     * When false, item rows show only the unit, with no value and no cursor.
     */
    private boolean mOrderFlag = true;
    private boolean mSortFlag = false;
    private boolean mErrorFlag = false;
    private String mErrorInfo;
    /**
     * Adapter positions, each a header position plus 2, recorded while headers bind; item rows at
     * these positions show tv_error.
     */
    private ArrayList<Integer> mErrorList = new ArrayList<>();
    /**
     * Section indexes, compared with each header's mPosition, that may be flagged while error
     * display is on.
     */
    private ArrayList<Integer> mEffectList = new ArrayList<>();
    private CharacterStyle mCharaStyle;
    /**
     * Adapter position of the selected item row; -1 matches no row, so nothing is highlighted.
     */
    private int mPosition = -1;
    /**
     * Per-section data. onMove reads getDetail().size() to know how many item rows follow a
     * header, so its order and sizes must match the rows in mData.
     */
    private ArrayList<DemoArrayBean> mDemoArray;

    public SectionAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    public SectionAdapter(int layoutResId, int sectionHeadResId, List data, boolean orderFlag,
                          ArrayList<DemoArrayBean> orign) {
        this(layoutResId, sectionHeadResId, data);
        mOrderFlag = orderFlag;
        mDemoArray = orign;
    }


    /**
     * Rebinds every row because the sort icon on each name depends on this flag.
     */
    public void setSortFlag(boolean flag) {
        mSortFlag = flag;
        notifyDataSetChanged();
    }

    /**
     * Replaces the flagged sections with a copy of effectIndex and rebinds all rows; a null list
     * makes addAll throw NullPointerException.
     */
    public void setErrorFlag(boolean flag, ArrayList<Integer> effectIndex) {
        mErrorFlag = flag;
        mEffectList.clear();
        mEffectList.addAll(effectIndex);
        notifyDataSetChanged();
    }

    /**
     * Resolves colors and strings from the parent's context each time a holder is created. convert
     * and setFoodValue read these fields, so they are set before the first bind.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Resources res = parent.getContext().getResources();
        mBlueColor = res.getColor(R.color.tab_text_blue);
        mBlackColor = res.getColor(R.color.black);
        mLightBlackColor = res.getColor(R.color.color_555555);
        mGrayColor = res.getColor(R.color.color_b8b8b8);
        mLightBlueColor = res.getColor(R.color.color_b4cdff);
        mErrorInfo = res.getString(R.string.set_supplier);
        mCharaStyle = new ForegroundColorSpan(mLightBlueColor);
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, MySection item) {
        helper.setText(R.id.tv_name, item.mHead.getType_name())
                .addOnClickListener(R.id.tv_supplier)
                .addOnClickListener(R.id.tv_info);
        // A header without a supplier shows tv_info and clears tv_supplier. It is recorded as an
        // error only while errors are on and its section is in mEffectList; otherwise any earlier
        // record for the same position is dropped.
        if (CommonUtil.isEmpty(item.mHead.getSupplier_name())) {
            helper.setVisible(R.id.tv_info, true).setText(R.id.tv_supplier, "");
            if (mErrorFlag && mEffectList.contains(item.mPosition)) {
                // Example: a header at adapter position 4 records 6, and the item row at position
                // 6 then shows tv_error while it is not selected.
                if (!mErrorList.contains(helper.getAdapterPosition() + 2)) {
                    mErrorList.add(new Integer(helper.getAdapterPosition() + 2));
                }
            } else {
                // Wrapping in Integer selects ArrayList.remove(Object); a plain int would remove
                // by index instead.
                mErrorList.remove(new Integer(helper.getAdapterPosition() + 2));
            }
        } else {
            helper.setVisible(R.id.tv_info, false).setText(R.id.tv_supplier,
                    mContext.getString(R.string.to_supplier, item.mHead.getSupplier_name()));
            mErrorList.remove(new Integer(helper.getAdapterPosition() + 2));
        }
        // The section index travels as tv_supplier's tag, so a click handler on that view can tell
        // which section was tapped.
        helper.setTag(R.id.tv_supplier, item.mPosition);
        TextView tv = helper.getView(R.id.tv_name);
        if (mSortFlag) {
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort, 0, 0, 0);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        AutoUtils.autoSize(view);
        return super.createBaseViewHolder(view);
    }
    @Override
    protected void convert(BaseViewHolder helper, MySection item) {
        int position = helper.getAdapterPosition();
        // The selected row is highlighted and never shows tv_error. Other rows show it only while
        // errors are on and a header bind has recorded their position, so an item reflects
        // whatever header binds have recorded so far.
        if (position == mPosition) {
            helper.setTextColor(R.id.tv_name, mBlueColor);
            ((TextWithCursor)helper.getView(R.id.tv_cout)).setTextColor(mBlackColor);
            helper.setBackgroundRes(R.id.v_notice, R.drawable.bg_edit_shadow);
            helper.setVisible(R.id.v_notice, true);
            helper.setVisible(R.id.tv_error, false);
        } else {
            helper.setTextColor(R.id.tv_name, mLightBlackColor);
            ((TextWithCursor)helper.getView(R.id.tv_cout)).setTextColor(mGrayColor);
            helper.setBackgroundRes(R.id.v_notice, R.drawable.transparent);
            helper.setVisible(R.id.v_notice, false);
            helper.setVisible(R.id.tv_error, mErrorFlag && mErrorList.contains(position));
        }
        // Food id -1 turns the row into an add button and -2 into an empty row. Neither reaches
        // setFoodValue, so only real foods show a value.
        if (item.t.getFood_id() == -1) {
            helper.setVisible(R.id.iv_add, true).setVisible(R.id.tv_name, false)
                .setVisible(R.id.tv_cout, false);
        } else if (item.t.getFood_id() == -2){
            helper.setVisible(R.id.iv_add, false).setVisible(R.id.tv_name, false)
                    .setVisible(R.id.tv_cout, false);
        } else {
            helper.setText(R.id.tv_name, item.t.getFood_name())
                    .setVisible(R.id.iv_add, false)
                    .setVisible(R.id.tv_name, true)
                    .setVisible(R.id.tv_cout, true);
            setFoodValue(helper, item);
        }
        // The add button's tag is set on every row, including real food rows where the button is
        // hidden.
        helper.addOnClickListener(R.id.iv_add)
                .setTag(R.id.iv_add, item.t.addPosition);
        TextView tv = helper.getView(R.id.tv_name);
        if (mSortFlag) {
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort, 0, 0, 0);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void setFoodValue(BaseViewHolder helper, MySection item) {
        TextWithCursor tvFoodValue = helper.getView(R.id.tv_cout);
        if (mOrderFlag) {
            int position = helper.getAdapterPosition();
            // A value counts as set when it is non-empty and not "0". Otherwise the selected row
            // falls back to his_value in the light colors, and any other row shows the raw value,
            // which may be empty or "0". getFood_value must not return null, or length() throws.
            if (item.t.getFood_value().length() > 0 && !item.t.getFood_value().equals("0")) {
                tvFoodValue.setText(item.t.getFood_value(),item.t.getUnit_name());
            } else if (!CommonUtil.isEmpty(item.t.his_value)
                    && mPosition == position) {
                tvFoodValue.setText(item.t.his_value,item.t.getUnit_name());
                tvFoodValue.setTextColor(mLightBlueColor,mLightBlackColor);
            } else {
                tvFoodValue.setText(item.t.getFood_value(),item.t.getUnit_name());
            }
            // Only the selected row gets the cursor.
            tvFoodValue.setCursor(position == mPosition);
        } else {
            tvFoodValue.setText("",item.t.getUnit_name());
        }
    }

    /**
     * Stores the selection without notifying, so the highlight changes only when rows are next
     * rebound.
     */
    public void setPostion(int position) {
        mPosition = position;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it are seen by onMove.
     */
    public void setDemoArray(ArrayList<DemoArrayBean> array) {
        mDemoArray = array;
    }

    /**
     * Called as a drag passes from one position to the next. A header moves with its whole
     * section, a real food row moves among food rows and headers, and every other case leaves the
     * list untouched.
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {

        MySection fromItem = mData.get(fromPosition);
        MySection toItem = mData.get(toPosition);
        int size;
        if (fromItem.isHeader) {
            // a header drags its whole section (header plus detail items) along
            if (toItem.isHeader || toPosition == 0) {
                // Only a header landing on another header or on position 0 moves a section. The
                // rows from head to foot - 1 are carried past one section, and size is the item
                // count of the section that ends up first.
                int head, foot;
                if (fromPosition < toPosition) {
                    head = fromPosition;
                    foot = toPosition;
                    size = mDemoArray.get(toItem.mPosition).getDetail().size();
                } else {
                    head = toPosition;
                    foot = fromPosition;
                    size = mDemoArray.get(fromItem.mPosition).getDetail().size();
                }
                // Each pass bubbles the row just above the block past the block's header and its
                // size items, one swap and notifyItemMoved at a time; after foot - head passes the
                // block sits at head. Example: [A,a1,a2,B,b1] with A dragged from 0 onto B at 3
                // gives head 0, foot 3, size 1, and ends as [B,b1,A,a1,a2].
                for (int j = 0; j < (foot - head); j++) {
                    for (int i = foot - j ; i < foot + size + 1 - j; i++) {
                        Collections.swap(mData, i, i-1);
                        notifyItemMoved(i, i - 1);
                    }
                }
            }
        } else {
            // Only rows with a food id of 0 or more are draggable. They may land on another such
            // row or on a header, but never at position 0.
            if (fromItem.t.getFood_id() >= 0) {
                if ((toItem.t.getFood_id() >= 0 || toItem.isHeader) && toPosition != 0) {
                    if (fromPosition < toPosition) {
                        // Adjacent swaps shift every row in between by one and keep their order,
                        // and a single notifyItemMoved then reports the whole move.
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(mData, i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(mData, i, i - 1);
                        }
                    }
                    notifyItemMoved(fromPosition, toPosition);
                }
            }
        }
    }

    /**
     * Removes only the swiped row; swiping a header leaves its item rows in place.
     */
    @Override
    public void onSwiped(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

}
