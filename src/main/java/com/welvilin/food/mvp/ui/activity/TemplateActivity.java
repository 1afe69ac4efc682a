/*
 * Shows two horizontally scrolling two-row grids of Loan templates, loaded once through LoanLoader
 * and split by their is_inuse value into a brand list and a cuisine list. Tapping a template
 * stores a renamed copy with id 0 in mACache under "cache_loan" and opens PreviewActivity. The
 * create button either opens PlaceActivity or stores a blank Loan and opens EditPurchaseActivity,
 * depending on a flag read from the launching intent. The number of cached loans read at start
 * sets the suggested shop name. Each grid's ScrollCursor follows the first fully visible item and
 * is shown only when its list has more than ten entries.
 */
package com.welvilin.food.mvp.ui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.widget.ScrollCursor;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import rx.functions.Action1;

public class TemplateActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_brand)
    RecyclerView rvBrand;
    @BindView(R.id.rv_cuisine)
    RecyclerView rvCuisine;
    @BindView(R.id.sc_top)
    ScrollCursor scTop;
    @BindView(R.id.sc_bottom)
    ScrollCursor scBottom;
    @BindView(R.id.tv_create)
    TextView tvCreate;

    private GridLayoutManager mBrandLayoutManager;
    private GridLayoutManager mCuisineLayoutManager;
    private GridAdapter mBrandAdapter;
    private CuisineAdapter mCuisineAdapter;

    /**
     * getModels appends to these same lists and then notifies the adapters, which received them at
     * construction, so the grids show the loaded data.
     */
    private ArrayList<Loan> mBrandDatas = new ArrayList<>();
    private ArrayList<Loan> mCuisineDatas = new ArrayList<>();

    /**
     * Taken from the "bundle_value" extra, true when the extra is absent; it picks the target of
     * the create button and is passed on to PreviewActivity as "bundle_flag".
     */
    private boolean mOrderFlag;
    /**
     * Size of the "cache_loan_list" cache entry, or 0 when that entry is missing; shop names use
     * this plus one, so with 3 cached loans the name is formatted with 4.
     */
    private int mPurchaseCount = 0;
    private LoanLoader mLoanLoader;

    @Override
    protected int getLayout() {
        return R.layout.activity_template;
    }

    @Override
    protected void initEventAndData() {
        mOrderFlag = getIntent().getBooleanExtra("bundle_value", true);

        tvTitle.setText(R.string.title_template);

        // The cached list is used only for its size here.
        ArrayList<Loan> listLoan = (ArrayList<Loan>) mACache.getAsObject("cache_loan_list");
        if (listLoan != null)
            mPurchaseCount = listLoan.size();

        // Two spans in horizontal orientation give two rows that scroll sideways.
        mBrandLayoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false);
        rvBrand.setLayoutManager(mBrandLayoutManager);
        mBrandAdapter = new GridAdapter(mBrandDatas);
        rvBrand.setAdapter(mBrandAdapter);
        mBrandAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A copy is staged, so the template in mBrandDatas keeps its id and name.
                Loan loan = mBrandDatas.get(position).copy();
                loan.setId(0);
                loan.setDemo_name(getString(R.string.shop_name, mPurchaseCount + 1));
                // The loan is stored before the next screen starts, so it is already in the cache
                // under "cache_loan" when that screen opens.
                mACache.put("cache_loan", loan);

                Intent intent = new Intent(mContext, PreviewActivity.class);
                intent.putExtra("bundle_flag", mOrderFlag);
                startActivity(intent);
            }
        });

        mCuisineLayoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false);
        rvCuisine.setLayoutManager(mCuisineLayoutManager);
        mCuisineAdapter = new CuisineAdapter(mCuisineDatas);
        rvCuisine.setAdapter(mCuisineAdapter);
        mCuisineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same as in the brand grid: a copy is renamed and gets id 0.
                Loan loan = mCuisineDatas.get(position).copy();
                loan.setId(0);
                loan.setDemo_name(getString(R.string.shop_name, mPurchaseCount + 1));
                mACache.put("cache_loan", loan);

                Intent intent = new Intent(mContext, PreviewActivity.class);
                intent.putExtra("bundle_flag", mOrderFlag);
                startActivity(intent);
            }
        });

        scTop.setColor(getResources().getColor(R.color.text_gray));

        rvBrand.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                // when no item is fully shown, so the cursor can receive -1, for example while the
                // list is empty.
                scTop.setPosition(mBrandDatas.size(), mBrandLayoutManager.findFirstCompletelyVisibleItemPosition());
            }
        });
        rvCuisine.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scBottom.setPosition(mCuisineDatas.size(), mCuisineLayoutManager.findFirstCompletelyVisibleItemPosition());
            }
        });

        mLoanLoader = new LoanLoader();
        // Runs last so both adapters and scroll listeners exist before any result arrives.
        getModels();
    }

    @OnClick({R.id.iv_back, R.id.tv_create})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_create:
                if (mOrderFlag) {
                    Intent intent = new Intent(mContext, PlaceActivity.class);
                    intent.putExtra("intent_type", "type_new");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, EditPurchaseActivity.class);
                    // A new Loan gets only a suggested name and one entry named with the default
                    // category string; the add relies on getDemoArray returning an existing list.
                    Loan loan = new Loan();
                    loan.setDemo_name(getString(R.string.shop_name, mPurchaseCount + 1));
                    Loan.DemoArrayBean demoArrayBean = new Loan.DemoArrayBean();
                    demoArrayBean.setType_name(getString(R.string.defalut_category));
                    loan.getDemoArray().add(demoArrayBean);
                    mACache.put("cache_loan", loan);

                    intent.putExtra("bundle_value", true);
                    startActivity(intent);
                }
                break;
        }
    }

    public void getModels() {
        // The dialog is dismissed in both the success and the error callback, so either outcome
        // closes it.
        showProgressDialog();
        mLoanLoader.getModels().subscribe(new Action1<ArrayList<Loan>>() {
            @Override
            public void call(ArrayList<Loan> loans) {
                dismissProgressDialog();

                // "1" goes to the brand grid, "3" to the cuisine grid
                for (Loan loan : loans) {
                    if (loan.getIs_inuse().equals("1")) {
                        mBrandDatas.add(loan);
                    } else if (loan.getIs_inuse().equals("3")) {
                        mCuisineDatas.add(loan);
                    }
                }
                // The cursors are only ever made visible here; with 10 or fewer items this code
                // leaves their visibility unchanged.
                if (mBrandDatas.size() > 10)
                    scTop.setVisibility(View.VISIBLE);
                if (mCuisineDatas.size() > 10)
                    scBottom.setVisibility(View.VISIBLE);

                mBrandAdapter.notifyDataSetChanged();
                mCuisineAdapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();

                // Only a Fault produces a toast with its message; any other Throwable just closes
                // the dialog.
                if (throwable instanceof Fault) {
                    Fault fault = (Fault) throwable;
                    ToastUtil.shortShow(fault.getMessage());
                }
            }
        });
    }

    /**
     * Binds each brand Loan to a grid_template cell: its name goes into tv_title and its picture
     * is loaded through CommonUtil.loadImage into iv_icon, with R.drawable.user as the drawable
     * argument.
     */
    class GridAdapter extends BaseQuickAdapter<Loan, BaseViewHolder> {
        public GridAdapter(ArrayList<Loan> data) {
            super(R.layout.grid_template, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // autoSize scales the inflated cell to the screen before the holder is built, so each
            // cell is sized once when it is created.
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Loan item) {
            helper.setText(R.id.tv_title, item.getDemo_name());
            CommonUtil.loadImage(mContext, item.getDemo_pic(), (ImageView) helper.getView(R.id.iv_icon), R.drawable.user);
        }
    }

    /**
     * Works like GridAdapter but with the grid_cuisine layout and only the name bound, no image.
     */
    class CuisineAdapter extends BaseQuickAdapter<Loan, BaseViewHolder> {
        public CuisineAdapter(ArrayList<Loan> data) {
            super(R.layout.grid_cuisine, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Loan item) {
            helper.setText(R.id.tv_title, item.getDemo_name());
        }
    }
}
