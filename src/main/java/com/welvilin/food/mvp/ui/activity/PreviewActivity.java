/*
 * Shows the template cached under "cache_loan" as a list of type-name and detail rows, and decides
 * what the "use" button does. When "bundle_flag" is false it opens EditPurchaseActivity. Otherwise
 * it returns RESULT_OK to the caller, or first asks for a shop name if the user has no shop. In
 * that case the name goes from ShopEditDialog through mHandler to addShop. addShop creates the
 * shop, stores it on the user and in the database, broadcasts a RefreshEvent and finishes with
 * RESULT_OK.
 */
package com.welvilin.food.mvp.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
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
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.http.business.shop.Shop;
import com.welvilin.food.app.http.business.shop.ShopLoader;
import com.welvilin.food.mvp.model.message.RefreshEvent;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.ShopEditDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class PreviewActivity extends SimpleActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_use)
    TextView tvUse;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    private Loan mLoan;
    private ShopEditDialog mShopEditDialog;

    /**
     * Overwritten from the "bundle_flag" extra, which also defaults to true; true selects the
     * shop-and-return path on "use".
     */
    private boolean mOrderFlag = true;

    /**
     * ShopEditDialog gets this handler in showShopDialog; only code 5 is acted on and other codes are
     * ignored.
     */
    Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                // shop name entered in the shop dialog
                case ShopEditDialog.MSG_SHOP_EDIT:
                    // msg.obj carries the name typed in the dialog; it is converted with toString
                    // before being sent to the server.
                    addShop(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_preview;
    }

    @Override
    protected void initEventAndData() {

        // The template arrives through the cache rather than the intent; PurchaseActivity writes
        // this same key before opening a screen.
        mLoan = (Loan) mACache.getAsObject("cache_loan");
        mOrderFlag = getIntent().getBooleanExtra("bundle_flag", true);

        tvTitle.setText(R.string.title_preview);
        tvName.setText(mLoan.getDemo_name());

        LinearLayoutManager mgr = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rvContent.setLayoutManager(mgr);


        // Each DemoArrayBean in the template becomes one row.
        rvContent.setAdapter(new DetailAdapter(mLoan.getDemoArray()));

    }


    @OnClick({R.id.iv_back, R.id.tv_use})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_use:

                // A shop_id of 0 means the user has no shop yet, so one must be created before the
                // caller can be told the template is accepted.
                if (mOrderFlag){
                    if (mUser.getShop_id() == 0){
                        showShopDialog();
                    }else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }else {
                    // The preview stays open underneath the editor, since finish is not called on
                    // this branch.
                    Intent intent = new Intent();
                    intent.setClass(mContext, EditPurchaseActivity.class);
                    startActivity(intent);
                }



                break;
        }
    }

    class DetailAdapter extends BaseQuickAdapter<Loan.DemoArrayBean, BaseViewHolder> {

        public DetailAdapter(ArrayList<Loan.DemoArrayBean> data) {
            super(R.layout.adapter_template_item, data);
        }




        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // Scales the inflated row with autolayout before the holder wraps it, so every row is
            // sized the same way.
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Loan.DemoArrayBean data) {

            helper.setText(R.id.tv_name,data.getType_name())
                    .setText(R.id.tv_content,data.getDetailName());

        }
    }

    private void showShopDialog() {

        // The dialog is built once with mHandler and reused on later taps.
        if (mShopEditDialog == null){
            mShopEditDialog = new ShopEditDialog(mContext,mHandler);
        }

        mShopEditDialog.show();

    }


    private void addShop(String name) {

        showProgressDialog();

        new ShopLoader().shopCreate(name, mUser.getId(), 0).subscribe(new Action1<Shop>() {
            @Override
            public void call(Shop shop) {


                // A "1" in the first comma-separated field of power is what PurchaseActivity
                // requires for creating templates, so the new owner gets that right.
                mUser.shop_id = shop.store_id;
                mUser.shop_name = shop.store_name;
                mUser.power = "1,0,1";
                // Persists the updated user so later reads from mDatabase see the new shop.
                mDatabase.updateUser(mUser);

                dismissProgressDialog();

                mShopEditDialog.dismiss();

                // Posted before finishing so subscribers reload shop data.
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_SHOP));

                setResult(RESULT_OK);


                finish();

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Only the progress dialog is closed, and the shop dialog stays open with the
                // entered name.
                dismissProgressDialog();
                CommonUtil.httpError(throwable);
            }
        });


    }

}
