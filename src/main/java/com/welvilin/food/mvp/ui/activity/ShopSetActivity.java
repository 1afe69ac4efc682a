/*
 * Lets a shop member rename or leave the shop, and lets a manager dissolve it. The manager flag,
 * taken from the user's power string, decides whether the dissolve button shows and whether going
 * back saves a changed name. Leaving and dissolving both ask for confirmation first. On success
 * each clears the user's shop_id locally, posts REFRESH_SHOP and opens HomeActivity with
 * bundle_value 2.
 */
package com.welvilin.food.mvp.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.shop.ShopLoader;
import com.welvilin.food.mvp.model.message.RefreshEvent;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.welvilin.food.mvp.ui.widget.FilterEditText;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class ShopSetActivity extends SimpleActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_name)
    FilterEditText etName;
    @BindView(R.id.tv_diss)
    TextView tvDiss;
    @BindView(R.id.tv_exit)
    TextView tvExit;

    /**
     * True when the first field of the power string is "1", e.g. "1,0,1".
     */
    private boolean mManagerFlag;
    private ShopLoader mShopLoader;

    @Override
    protected int getLayout() {
        return R.layout.activity_shop_set;
    }

    @Override
    protected void initEventAndData() {
        String[] power = mUser.power.split(",");
        mManagerFlag = power[0].equals("1");
        mShopLoader = new ShopLoader();
        tvTitle.setText(R.string.title_shop_set);
        etName.setText(mUser.shop_name);
        // Only managers see the dissolve action.
        tvDiss.setVisibility(mManagerFlag ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.iv_back, R.id.tv_diss, R.id.tv_exit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.tv_diss:
                showDissConfirmDialog();
                break;
            case R.id.tv_exit:
                showExitConfirmDialog();
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Going back is where a manager's rename is saved: editShops sends a changed name before
        // finishing, while non-managers simply leave.
        if (mManagerFlag) {
            editShops();
        } else {
            finish();
        }
    }

    /**
     * Like the rename in ShopActivity, but it also posts REFRESH_SHOP so listening screens
     * retitle. The screen finishes even when the request fails.
     */
    private void editShops() {
        final String shopName = etName.getText().toString().trim();
        if (shopName.equals(mUser.shop_name)) {
            finish();
        } else {
            showProgressDialog();
            mShopLoader.editShops(mUser.id, mUser.shop_id, shopName).subscribe(new Action1<String>() {
                @Override
                public void call(String string) {
                    mUser.shop_name = shopName;
                    mDatabase.updateUser(mUser);
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_SHOP));
                    finish();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    dismissProgressDialog();
                    CommonUtil.httpError(throwable);
                    finish();
                }
            });
        }
    }

    /**
     * Asks before leaving the shop; confirming dismisses the dialog and calls exitShop. Any
     * exception from show is caught and ignored, so the dialog then simply does not appear.
     */
    private void showExitConfirmDialog() {
        mDialog = new DoubleDialog(mContext, R.string.empty, R.string.exit_info);
        mDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                exitShop();
            }
        });
        try {
            mDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Removes the user from the shop on the server. Success stores shop_id 0, so screens that
     * check it treat the user as shopless, then opens HomeActivity. Failure reports the error and
     * keeps this screen open.
     */
    private void exitShop() {
        showProgressDialog();
        mShopLoader.exitShop(mUser.id).subscribe(new Action1<String>() {
            @Override
            public void call(String string) {
                dismissProgressDialog();
                mUser.shop_id = 0;
                mDatabase.updateUser(mUser);
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_SHOP));
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.putExtra("bundle_value", 2);
                startActivity(intent);
                finish();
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
     * Same confirm-then-act pattern as showExitConfirmDialog, using the dissolve text and calling
     * dissShop.
     */
    private void showDissConfirmDialog() {
        mDialog = new DoubleDialog(mContext, R.string.empty, R.string.diss_info);
        mDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                dissShop();
            }
        });
        try {
            mDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same success and failure paths as exitShop, but deletes the whole shop through
     * destoryShop using the user's id and shop id.
     */
    private void dissShop() {
        showProgressDialog();
        mShopLoader.destoryShop(mUser.id, mUser.shop_id).subscribe(new Action1<String>() {
            @Override
            public void call(String string) {
                dismissProgressDialog();
                mUser.shop_id = 0;
                mDatabase.updateUser(mUser);
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_SHOP));
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.putExtra("bundle_value", 2);
                startActivity(intent);
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                CommonUtil.httpError(throwable);
            }
        });
    }

}
