/*
 * Lists the current shop's purchase templates and lets the user open one or create a new one from
 * a model. initEventAndData starts two loads. getModels sorts server models into brand (is_inuse
 * "1") and cuisine ("3") lists for TemplateDialog, and getShopPurchase fills mLoans, which the
 * adapter shares. Tapping a row or its start button caches that Loan under "cache_loan" and opens
 * PlaceActivity when mOrderFlag is set, or EditPurchaseActivity otherwise. When onActivityResult
 * gets RESULT_OK for Constants.REQUEST_ADD, the cached Loan is named and sent to createTemplate.
 * It is then appended to mLoans, and the same next screen opens after a delay.
 */
package com.welvilin.food.mvp.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.loan.CreateLoan;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.TemplateDialog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import rx.functions.Action1;

public class PurchaseActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.rv_content)
    RecyclerView mRvContent;
    @BindView(R.id.tv_create)
    TextView tvCreate;
    @BindView(R.id.ll_purchase)
    AutoLinearLayout mLlPurchase;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * The adapter holds this same list (see LoanAdapter's constructor), so it is changed in place
     * and followed by a notify call rather than reassigned.
     */
    private ArrayList<Loan> mLoans = new ArrayList<>();

    /**
     * Models with is_inuse "1"; only filled by getModels and handed to TemplateDialog.
     */
    private ArrayList<Loan> mBrandDatas = new ArrayList<>();
    /**
     * Models with is_inuse "3"; handed to TemplateDialog alongside the brand list.
     */
    private ArrayList<Loan> mCuisineDatas = new ArrayList<>();

    private LoanAdapter mAdapter;
    private LoanLoader mLoanLoader;
    private TemplateDialog mTemplateDialog;
    private Loan mLoan;

    /**
     * Read from the "bundle_value" extra, default true. It chooses PlaceActivity over
     * EditPurchaseActivity and hides the supplier hint in rows.
     */
    private boolean mOrderFlag;

    /**
     * Set once the footer exists, so reloading the list never adds a second footer.
     */
    private boolean mAddFlag = false;

    @Override
    protected int getLayout() {
        return R.layout.activity_purchase;
    }




    /**
     * 初始化数据
     */
    @Override
    protected void initEventAndData() {
        mLoanLoader = new LoanLoader();
        tvTitle.setText(R.string.title_purchase);

        Intent intent = getIntent();

        mOrderFlag = intent.getBooleanExtra("bundle_value", true);

        intent.getBooleanExtra("bundle_flag", false);

        mTvName.setText(mUser.shop_name);

        mAdapter = new LoanAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mContext));

        mRvContent.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The tapped Loan is passed to the next screen through the cache under
                // "cache_loan", not through the intent.
                mACache.put("cache_loan", mLoans.get(position));

                if (mOrderFlag) {
                    Intent intent = new Intent(mContext, PlaceActivity.class);
                    intent.putExtra("intent_type", "type_template");
                    startActivity(intent);

                } else {
                    startActivity(new Intent(mContext, EditPurchaseActivity.class));
                }

            }
        });

        // Fires for child views registered with addOnClickListener in convert, here tv_start, and
        // does the same as a row tap.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {


                mACache.put("cache_loan", mLoans.get(position));

                if (mOrderFlag) {
                    Intent intent = new Intent(mContext, PlaceActivity.class);
                    intent.putExtra("intent_type", "type_template");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, EditPurchaseActivity.class));
                }
            }
        });

        // When this load completes, its callback passes the brand and cuisine lists to
        // mTemplateDialog through setData.
        getModels();

        // The count is taken before getShopPurchase fills the list; getShopPurchase updates it
        // through setCount once the templates arrive.
        mTemplateDialog = new TemplateDialog(mContext,mOrderFlag,mLoans.size());


        // false marks the initial load: it shows and dismisses the progress dialog itself and does
        // not navigate afterwards.
        getShopPurchase(false);

    }

    public void addFooter(){

        // Inflated without a parent because the adapter attaches it as a footer.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_wave, null);

        mAdapter.addFooterView(view);

        mAddFlag = true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_ADD) {

            mLoan = (Loan) mACache.getAsObject("cache_loan");

            // The name is the shop_name format filled with the next position; for example, with
            // two templates loaded it is formatted with 3.
            String name = getString(R.string.shop_name, mLoans.size() + 1);
            mLoan.setDemo_name(name);

            // A shop_id of 0 in memory may predate a shop saved to the database (as
            // PreviewActivity.addShop does). The user is re-read by the last mobile before shop_id
            // is sent.
            if (mUser.shop_id == 0) {
                mUser = mDatabase.queryUser(SharedPreferenceUtil.getLastMobile());
            }

            createTemplate(name, mLoan.getDemo_array());
        }

    }

    private void createTemplate(String name, String detail) {

        showProgressDialog();

        mLoanLoader.createTemplate(0, name, mUser.shop_id, detail, mUser.id).subscribe(new Action1<CreateLoan>() {
            @Override
            public void call(CreateLoan result) {

                // Gives the local Loan the server's id and re-caches it, so the screen opened
                // below gets the saved version.
                mLoan.setId(result.demo_id);

                mACache.put("cache_loan", mLoan);

                mLoans.add(mLoan);

                // The list area may still be hidden if the shop had no templates before this one.
                mLlPurchase.setVisibility(View.VISIBLE);
                // The new Loan was appended, so the inserted index is size - 1.
                mAdapter.notifyItemInserted(mLoans.size() - 1);

                // Runs on the UI thread through the view's handler 500 ms later, closing the
                // progress dialog and then opening the same screen a row tap would.
                tvTitle.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dismissProgressDialog();

                        Intent intent = new Intent();
                        if (mOrderFlag) {
                            intent.setClass(mContext, PlaceActivity.class);
                            intent.putExtra("intent_type", "type_template");
                        } else {
                            intent.setClass(mContext, EditPurchaseActivity.class);
                        }

                        startActivity(intent);

                    }
                }, 500);




            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                dismissProgressDialog();
                CommonUtil.httpError(throwable);
            }
        });
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @OnClick({R.id.iv_back, R.id.tv_create})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_create:


                // Only users who already have a shop are checked. The first comma-separated field
                // of power must be "1", so "1,0,1" passes and "0,1,1" shows the notice. Users
                // without a shop go straight to the dialog.
                if (mUser.shop_id > 0) {
                    if (!mUser.power.split(",")[0].equals("1")){
                        ToastUtil.shortShow(R.string.not_manager_notice);
                        break;
                    }
                }

                mTemplateDialog.show();

                break;
        }
    }

    class LoanAdapter extends BaseQuickAdapter<Loan, BaseViewHolder> {

        public LoanAdapter() {
            // Passing mLoans makes the adapter read the activity's own list, which is why changes
            // must be followed by a notify call.
            super(R.layout.adapter_purchase, mLoans);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Loan data) {
            // tv_info shows the set-supplier prompt only when the template has no supplier.
            helper.setText(R.id.tv_name, data.getDemo_name())
                    .setText(R.id.tv_info, data.hasSupplier() ? "" : getString(R.string.set_supplier));

            // In order mode the supplier hint is hidden and the start button shown instead.
            if (mOrderFlag) {
                helper.setVisible(R.id.tv_info, false)
                        .setVisible(R.id.tv_start, true);
            }

            // The divider is hidden on the last row; with 3 templates, positions 0 and 1 show it
            // and position 2 does not.
            helper.addOnClickListener(R.id.tv_start).setVisible(R.id.v_line, (helper.getAdapterPosition()
                    != mLoans.size() - 1));


        }
    }


    public void getModels() {

        showProgressDialog();

        mLoanLoader.getModels().subscribe(new Action1<ArrayList<Loan>>() {
            @Override
            public void call(ArrayList<Loan> loans) {

                // Models with any other is_inuse value are skipped.
                for (Loan loan : loans) {
                    if (loan.getIs_inuse().equals("1")) {
                        mBrandDatas.add(loan);
                    } else if (loan.getIs_inuse().equals("3")) {
                        mCuisineDatas.add(loan);
                    }
                }

                mTemplateDialog.setData(mBrandDatas,mCuisineDatas);

                dismissProgressDialog();

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                CommonUtil.httpError(throwable);
            }
        });


    }

    /**
     * When addFlag is true, this method neither shows nor immediately dismisses the progress
     * dialog. After loading, it waits 1000 ms, then dismisses it and opens the next screen.
     */
    public void getShopPurchase(boolean addFlag) {

        if (!addFlag){
            showProgressDialog();
        }

        mLoanLoader.getModelDemos(mUser.getShop_id()).subscribe(new Action1<ArrayList<Loan>>() {
            @Override
            public void call(ArrayList<Loan> loans) {
                if (!addFlag){
                    dismissProgressDialog();
                }

                // The list is refilled in place so the adapter, which holds the same instance,
                // sees the new contents; the raw result is also cached under "cache_loan_list".
                mLoans.clear();

                mACache.put("cache_loan_list", loans);

                mLoans.addAll(loans);

                // With an empty result the list area keeps its visibility, the dialog count is not
                // updated and no footer is added.
                if (mLoans != null && !mLoans.isEmpty()) {
                    mLlPurchase.setVisibility(View.VISIBLE);
                    mTemplateDialog.setCount(mLoans.size());
                    mAdapter.notifyDataSetChanged();
                    if (!mAddFlag){
                        addFooter();
                    }
                }

                if (addFlag){
                    tvTitle.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            dismissProgressDialog();

                            Intent intent = new Intent();
                            if (mOrderFlag) {
                                intent.setClass(mContext, PlaceActivity.class);
                                intent.putExtra("intent_type", "type_template");
                            } else {
                                intent.setClass(mContext, EditPurchaseActivity.class);
                            }

                            startActivity(intent);

                        }
                    }, 1000);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                // Only Fault errors are shown to the user; any other error just closes the
                // progress dialog.
                if (throwable instanceof Fault) {

                    Fault fault = (Fault) throwable;
                    ToastUtil.shortShow(fault.getMessage());
                }

            }
        });

    }


}
