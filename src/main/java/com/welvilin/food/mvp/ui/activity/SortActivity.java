/*
 * Shows the cached purchase list's categories in rvMenu and the chosen category's items in rvList,
 * each through a NameAdapter that supports up/down dragging. The adapters hold the same lists that
 * getDemoArray and getDetail return, so every drag swaps elements of those lists in place.
 * mSelected is shared by both adapters and select, and decides which item list shows and which row
 * is marked. Leaving renumbers and stores that same object, so the new order reaches the cache
 * only there.
 */
package com.welvilin.food.mvp.ui.activity;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.loan.Loan;

import java.util.Collections;
import java.util.List;

/**
 * Reorders the categories of the "cache_loan" purchase list, and the items inside each, by
 * dragging. Leaving writes the list back under "cache_loan" with RESULT_OK.
 */
public class SortActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rv_menu)
    RecyclerView rvMenu;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private Loan mLoan;
    /**
     * Index of the category whose items show on the right.
     */
    private int mSelected = 0;
    private NameAdapter mCategoryAdapter;
    private NameAdapter mFoodAdapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_sort;
    }

    @Override
    protected void initEventAndData() {
        // A missing cache entry closes the screen; the return keeps the adapters from being built
        // on a null mLoan.
        mLoan = (Loan) mACache.getAsObject("cache_loan");
        if (mLoan == null) {
            finish();
            return;
        }
        mCategoryAdapter = new NameAdapter(mLoan.getDemoArray(), true);
        mFoodAdapter = new NameAdapter(getFoods(), false);
        attach(rvMenu, mCategoryAdapter);
        attach(rvList, mFoodAdapter);
    }

    private List<Loan.DemoArrayBean.DetailBean> getFoods() {
        List<Loan.DemoArrayBean> categories = mLoan.getDemoArray();
        // An index past the end, as with no categories at all (mSelected 0, size 0), gives an
        // empty item list instead of an exception.
        return mSelected < categories.size() ? categories.get(mSelected).getDetail()
                : Collections.<Loan.DemoArrayBean.DetailBean>emptyList();
    }

    private void attach(RecyclerView recyclerView, final NameAdapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // Drag flags UP|DOWN with swipe flags 0: rows are reordered by long-press dragging and
        // never swiped, so onSwiped stays empty.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Called for each row the dragged one passes; returning true tells the helper the
                // adapter has already moved it.
                adapter.move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);
    }

    private void select(int position) {
        // -1 is RecyclerView.NO_POSITION; tapping the already chosen category triggers no
        // rebinding.
        if (position < 0 || position == mSelected) {
            return;
        }
        mSelected = position;
        mCategoryAdapter.notifyDataSetChanged();
        // The item adapter now holds the new category's own detail list, so later drags reorder
        // that list.
        mFoodAdapter.mList = getFoods();
        mFoodAdapter.notifyDataSetChanged();
    }

    @OnClick({R.id.iv_back, R.id.tv_save})
    public void onViewClicked(View view) {
        // The back arrow and the save button both leave through onBackPressedSupport, so either
        // one stores the order.
        onBackPressedSupport();
    }

    @Override
    public void onBackPressedSupport() {
        if (mLoan != null) {
            // Sequences follow the new order, as CategoryManagerActivity numbers them.
            int i = 0;
            for (Loan.DemoArrayBean category : mLoan.getDemoArray()) {
                category.mSequence = i++;
            }
            mACache.put("cache_loan", mLoan);
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * Names of the categories (with the chosen one marked) or of the chosen category's items.
     */
    class NameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * DemoArrayBean elements for the category adapter, DetailBean for the item adapter; select
         * replaces it for the item adapter.
         */
        List<?> mList;
        private final boolean mCategory;

        NameAdapter(List<?> list, boolean category) {
            mList = list;
            mCategory = category;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_sort_row, parent, false);
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            // Only category rows react to taps; the position is read at click time, so it stays
            // right after rows are dragged.
            if (mCategory) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(holder.getAdapterPosition());
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView tv = (TextView) holder.itemView;
            Object item = mList.get(position);
            if (mCategory) {
                tv.setText(((Loan.DemoArrayBean) item).getType_name());
                boolean selected = position == mSelected;
                tv.setBackgroundColor(getResources().getColor(selected ? R.color.white
                        : R.color.bg_gray));
                tv.setTextColor(getResources().getColor(selected ? R.color.text_blue
                        : R.color.text_dark));
            } else {
                tv.setText(((Loan.DemoArrayBean.DetailBean) item).getFood_name());
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Moves the element by swapping neighbours step by step, shifting the rows between by one
         * as notifyItemMoved expects. Example: [A,B,C] from 0 to 2 becomes [B,A,C], then [B,C,A].
         */
        void move(int from, int to) {
            if (from < 0 || to < 0 || from == to) {
                return;
            }
            int step = from < to ? 1 : -1;
            for (int i = from; i != to; i += step) {
                Collections.swap(mList, i, i + step);
            }
            notifyItemMoved(from, to);
            // Because mSelected follows the chosen category, the item adapter's list keeps
            // matching the marked row.
            if (mCategory) {
                // The chosen category keeps its mark while it or another row moves.
                if (from == mSelected) {
                    mSelected = to;
                } else if (from < mSelected && to >= mSelected) {
                    // Example: mSelected 2 in [A,B,C,D]; dragging A from 0 to 3 gives [B,C,D,A],
                    // so C is now at 1.
                    mSelected--;
                } else if (from > mSelected && to <= mSelected) {
                    mSelected++;
                }
            }
        }
    }
}
