/*
 * Edits the category list held in the cached Loan's demo array. Rows can be reordered by dragging,
 * renamed or deleted, and new ones are added through InfoEditActivity. The adapter is built
 * directly on mLoan.getDemoArray(), so each change mutates that list and is followed by the
 * matching notify call. mEditPosition carries the tapped row from the click listener to the delete
 * dialog or to the edit result. The Loan is written back to the cache only when back is pressed.
 * At that point each item's mSequence is set to its list index and RESULT_OK is returned.
 */
package com.welvilin.food.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.welvilin.food.mvp.ui.dialog.MyDialog;

import java.util.ArrayList;

public class CategoryManagerActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.category_layout)
    RelativeLayout categoryLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private Loan mLoan;
    private ItemDragAdapter mAdapter;
    private int mEditPosition;
    private MyDialog mDialog;
    private ItemTouchHelper mItemTouchHelper;
    private ItemDragAndSwipeCallback mItemDragAndSwipeCallback;

    @Override
    protected int getLayout() {
        return R.layout.activity_category_manager;
    }

    @Override
    protected void initEventAndData() {
        // The cache must already hold a Loan here. The ItemDragAdapter built below reads its array
        // in its constructor.
        mLoan = (Loan) mACache.getAsObject("cache_loan");
        rvList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ItemDragAdapter();
        mAdapter.setOnItemChildClickListener(mOnItemChildClickListener);
        // The footer is the add-category row. It is attached as a footer view, not as a data item,
        // so it is never part of the Loan's array.
        addFooterView();
        // Dragging reorders the adapter's data, which is the Loan's own list. The order after
        // dragging is therefore the order numbered and saved on back.
        mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(rvList);
        mAdapter.enableDragItem(mItemTouchHelper);
        mAdapter.setOnItemDragListener(listener);
        rvList.setAdapter(mAdapter);
    }

    private void addFooterView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_add_category, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every existing category name and sends it to the editor as
                // "bundle_list".
                ArrayList<String> nameList = new ArrayList<>();
                for (Loan.DemoArrayBean model : mLoan.getDemoArray()) {
                    nameList.add(model.getType_name());
                }
                Intent intent = new Intent(mContext, InfoEditActivity.class);
                intent.putExtra("bundle_title", R.string.add_category);
                intent.putExtra("bundle_type", InfoEditActivity.TYPE_ADD);
                intent.putStringArrayListExtra("bundle_list", nameList);
                startActivityForResult(intent, Constants.REQUEST_ADD);
            }
        });
        mAdapter.addFooterView(view);
    }

    OnItemDragListener listener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            BaseViewHolder holder = ((BaseViewHolder) viewHolder);
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source,
                int from,
                RecyclerView.ViewHolder target,
                int to) {
        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            BaseViewHolder holder = ((BaseViewHolder) viewHolder);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // Both request codes read the entered name from "bundle_value". Any result other than
            // RESULT_OK leaves the list untouched.
            String name = intent.getStringExtra("bundle_value");
            if (requestCode == Constants.REQUEST_ADD) {
                Loan.DemoArrayBean model = new Loan.DemoArrayBean();
                model.setType_name(name);
                mLoan.getDemoArray().add(model);
                // The new item is appended, so its index is size - 1. For example, adding to three
                // items notifies an insert at index 3.
                mAdapter.notifyItemInserted(mLoan.getDemoArray().size() - 1);
            } else if (requestCode == Constants.REQUEST_EDIT) {
                // mEditPosition was set by the modify click before the editor opened, so the
                // rename goes to that row.
                Loan.DemoArrayBean model = mLoan.getDemoArray().get(mEditPosition);
                model.setType_name(name);
                mAdapter.notifyItemChanged(mEditPosition);
            }
        }
    }

    BaseQuickAdapter.OnItemChildClickListener mOnItemChildClickListener =
            new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        case R.id.tv_delete:
                            // The dialog's confirm handler reads this stored position later.
                            mEditPosition = position;
                            showDelConfirmDialog();
                            break;
                        case R.id.tv_modify:
                            mEditPosition = position;
                            // The current name goes to the editor as "bundle_content", together
                            // with all names in "bundle_list".
                            Loan.DemoArrayBean demoArrayBean = mLoan.getDemoArray().get(position);
                            String name = demoArrayBean.getType_name();
                            ArrayList<String> nameList = new ArrayList<>();
                            for (Loan.DemoArrayBean model : mLoan.getDemoArray()) {
                                nameList.add(model.getType_name());
                            }
                            Intent intent = new Intent(mContext, InfoEditActivity.class);
                            intent.putExtra("bundle_content", name);
                            intent.putExtra("bundle_title", R.string.modify_category);
                            intent.putExtra("bundle_type", InfoEditActivity.TYPE_MODIFY);
                            intent.putStringArrayListExtra("bundle_list", nameList);
                            startActivityForResult(intent, Constants.REQUEST_EDIT);
                            break;
                    }
                }
            };

    class ItemDragAdapter extends BaseItemDraggableAdapter<Loan.DemoArrayBean, BaseViewHolder> {
        public ItemDragAdapter() {
            super(R.layout.adapter_category, mLoan.getDemoArray());
        }

        @Override
        protected void convert(BaseViewHolder helper, Loan.DemoArrayBean item) {
            // Registering both views as child click targets routes their taps to
            // mOnItemChildClickListener with the row position.
            helper.setText(R.id.tv_category, item.getType_name())
                    .addOnClickListener(R.id.tv_delete).addOnClickListener(R.id.tv_modify);
        }
    }

    private void showDelConfirmDialog() {
        mDialog =
                new DoubleDialog(mContext, R.string.del_category_title, R.string.del_category_info);
        mDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // Removes the row by its stored position. For example, deleting row 1 of [a, b, c]
                // leaves [a, c] and notifies a removal at 1.
                mLoan.getDemoArray().remove(mEditPosition);
                mAdapter.notifyItemRemoved(mEditPosition);
            }
        });
        // Any exception thrown by show is caught, and the list stays as it was.
        try {
            mDialog.show();
        } catch (Exception e) {

        }
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The back icon follows the same path as system back, so the list is also numbered
                // and saved here.
                onBackPressedSupport();
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Renumbers from 0 in the current list order. For example, after c is dragged to the top
        // of [a, b, c], the sequences become c=0, a=1, b=2.
        int i = 0;
        for (Loan.DemoArrayBean model : mLoan.getDemoArray()) {
            model.mSequence = i ++;
        }
        // Stores the changed Loan under the same key it was read from. The caller receives only
        // RESULT_OK, with no data.
        mACache.put("cache_loan", mLoan);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
