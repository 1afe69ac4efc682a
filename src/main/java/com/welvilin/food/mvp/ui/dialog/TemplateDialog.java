/*
 * Bottom dialog showing two horizontal two-row grids of Loan templates, brand and cuisine, plus a
 * create-blank action. Picking a template caches a reset copy under "cache_loan" and opens
 * PreviewActivity for a result. Create opens PlaceActivity when mOrderFlag is set. Otherwise it
 * caches a new Loan with one default category and opens EditPurchaseActivity. Adapters and scroll
 * listeners are built only in initEventAndData, which only the three-argument constructor calls.
 * setData therefore needs an instance made that way, because the adapters are still null
 * otherwise.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.utils.ACache;
import com.welvilin.food.mvp.ui.activity.EditPurchaseActivity;
import com.welvilin.food.mvp.ui.activity.PlaceActivity;
import com.welvilin.food.mvp.ui.activity.PreviewActivity;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.widget.ScrollCursor;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class TemplateDialog extends MyDialog implements View.OnClickListener {
    RecyclerView rvBrand;
    ScrollCursor scTop;
    RecyclerView rvCuisine;
    ScrollCursor scBottom;
    TextView tvCreate;
    TextView tvClose;

    private Context mContext;
    private ArrayList<Loan> mBrandDatas = new ArrayList<>();
    private ArrayList<Loan> mCuisineDatas = new ArrayList<>();
    private GridAdapter mBrandAdapter;
    private CuisineAdapter mCuisineAdapter;
    private GridLayoutManager mBrandLayoutManager;
    private GridLayoutManager mCuisineLayoutManager;

    /**
     * Count of existing purchases. New names use mPurchaseCount + 1, so 3 formats shop_name with
     * 4.
     */
    private int mPurchaseCount = 0;
    private ACache mACache;
    /**
     * When true, create goes to PlaceActivity, and the value is passed to PreviewActivity as
     * bundle_flag.
     */
    private boolean mOrderFlag;

    public TemplateDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_template);
        Window window = getWindow();
        // Anchors the dialog to the bottom edge, stretched horizontally, with AnimBottom for entry
        // and exit.
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels;
        mContext = context;
        // This cache hands the chosen or new Loan to the next activity under the key cache_loan.
        mACache = ACache.get(context);
        rvBrand = (RecyclerView) findViewById(R.id.rv_brand);
        scTop = (ScrollCursor) findViewById(R.id.sc_top);
        rvCuisine = (RecyclerView) findViewById(R.id.rv_cuisine);
        scBottom = (ScrollCursor) findViewById(R.id.sc_bottom);
        tvCreate = (TextView) findViewById(R.id.tv_create);
        tvClose = (TextView) findViewById(R.id.tv_close);
        tvCreate.setOnClickListener(this);
        tvClose.setOnClickListener(this);
    }

    public TemplateDialog(Context context, boolean orderFlag, int purchaseCount) {
        this(context);
        mOrderFlag = orderFlag;
        this.mPurchaseCount = purchaseCount;
        initEventAndData();
    }

    /**
     * Changes only the number used for names created later; nothing visible is redrawn.
     */
    public void setCount(int count) {
        this.mPurchaseCount = count;
    }

    /**
     * The lists are refilled in place because the adapters hold these same list objects. Each
     * cursor appears only above 10 items: 11 brands show scTop, while 10 hide it.
     */
    public void setData(ArrayList<Loan> brands, ArrayList<Loan> cuisines) {
        mBrandDatas.clear();
        mBrandDatas.addAll(brands);
        mBrandAdapter.notifyDataSetChanged();
        mCuisineDatas.clear();
        mCuisineDatas.addAll(cuisines);
        mCuisineAdapter.notifyDataSetChanged();
        scTop.setVisibility(mBrandDatas.size() > 10 ? View.VISIBLE : View.GONE);
        scBottom.setVisibility(mCuisineDatas.size() > 10 ? View.VISIBLE : View.GONE);
    }

    protected void initEventAndData() {
        // Two rows scrolling sideways, so 10 items fill five columns.
        mBrandLayoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false);
        rvBrand.setLayoutManager(mBrandLayoutManager);
        mBrandAdapter = new GridAdapter(mBrandDatas);
        rvBrand.setAdapter(mBrandAdapter);
        mBrandAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A copy of the chosen Loan gets id 0 and clearValue(true) before it is cached;
                // the list keeps the template as it is.
                Loan loan = mBrandDatas.get(position).copy();
                loan.setId(0);
                loan.clearValue(true);
                loan.setDemo_name(mContext.getString(R.string.shop_name, (mPurchaseCount + 1)));
                // A later pick overwrites this entry, since both grids and create use the same
                // key.
                mACache.put("cache_loan", loan);
                Intent intent = new Intent(mContext, PreviewActivity.class);
                intent.putExtra("bundle_flag", mOrderFlag);
                ((Activity) mContext).startActivityForResult(intent, Constants.REQUEST_ADD);
                // The result comes back to the host Activity's onActivityResult under REQUEST_ADD,
                // not to this dialog.
                dismiss();
            }
        });
        mCuisineLayoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false);
        rvCuisine.setLayoutManager(mCuisineLayoutManager);
        mCuisineAdapter = new CuisineAdapter(mCuisineDatas);
        rvCuisine.setAdapter(mCuisineAdapter);
        mCuisineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same handling as brand items: a copy of the Loan is reset, renamed, cached and
                // previewed.
                Loan loan = mCuisineDatas.get(position).copy();
                loan.setId(0);
                loan.clearValue(true);
                loan.setDemo_name(mContext.getString(R.string.shop_name, (mPurchaseCount + 1)));
                mACache.put("cache_loan", loan);
                Intent intent = new Intent(mContext, PreviewActivity.class);
                intent.putExtra("bundle_flag", mOrderFlag);
                ((Activity) mContext).startActivityForResult(intent, Constants.REQUEST_ADD);
                dismiss();
            }
        });
        // Only the top cursor is given the gray color here.
        scTop.setColor(mContext.getResources().getColor(R.color.text_gray));
        rvBrand.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cursor gets the total count and the index of the first fully visible item.
                // That index is -1 (NO_POSITION) when no item is fully visible.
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create:
                // The dialog closes before either target starts. Unlike template picks, these
                // starts expect no result.
                dismiss();
                if (mOrderFlag) {
                    Intent intent = new Intent(mContext, PlaceActivity.class);
                    intent.putExtra("intent_type", "type_new");
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, EditPurchaseActivity.class);
                    // The new Loan starts with a single DemoArrayBean named by the default
                    // category string. It is cached under the same key as template picks, and
                    // bundle_value true goes with the intent.
                    Loan loan = new Loan();
                    loan.setDemo_name(mContext.getString(R.string.shop_name, mPurchaseCount + 1));
                    Loan.DemoArrayBean demoArrayBean = new Loan.DemoArrayBean();
                    demoArrayBean.setType_name(mContext.getString(R.string.defalut_category));
                    loan.getDemoArray().add(demoArrayBean);
                    mACache.put("cache_loan", loan);
                    intent.putExtra("bundle_value", true);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.tv_close:
                dismiss();
                break;
        }
    }

    /**
     * The brand grid shows each name and picture, with the user drawable as the fallback image.
     */
    class GridAdapter extends BaseQuickAdapter<Loan, BaseViewHolder> {
        public GridAdapter(ArrayList<Loan> data) {
            super(R.layout.grid_template, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // AutoLayout scales the inflated item for the screen before the holder caches its
            // views.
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
     * The cuisine grid uses its own item layout and shows names only, with no image.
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
