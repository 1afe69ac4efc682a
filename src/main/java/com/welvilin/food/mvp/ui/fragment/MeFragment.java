/*
 * Shows the signed-in user's profile tab (name, phone, avatar, shop name and wallet balance) and
 * sends each menu tap to another screen. initEventAndData fills the views from the inherited
 * mUser, registers with EventBus, sizes the status-bar spacer and fetches the balance.
 * onRefreshEvent and onActivityResult reload mUser from the local database by the last-used mobile
 * and redraw the affected views. mBalanceFlag links the wallet tap to onResume, so the balance is
 * fetched again after the wallet page closes. Feedback opens only when storage and camera
 * permissions are held; the EasyPermissions callbacks and the permission request result both lead
 * back to that check.
 */
package com.welvilin.food.mvp.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleFragment;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.http.business.user.UserLoader;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.model.message.RefreshEvent;
import com.welvilin.food.mvp.ui.activity.AboutActivity;
import com.welvilin.food.mvp.ui.activity.ContactActivity;
import com.welvilin.food.mvp.ui.activity.InvitationActivity;
import com.welvilin.food.mvp.ui.activity.MessageActivity;
import com.welvilin.food.mvp.ui.activity.PersonSetActivity;
import com.welvilin.food.mvp.ui.activity.PurchaseActivity;
import com.welvilin.food.mvp.ui.activity.ShopActivity;
import com.welvilin.food.mvp.ui.activity.WebActivity;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.ShareDialog;
import com.welvilin.food.mvp.ui.widget.CircleImageView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import rx.functions.Action1;

public class MeFragment extends SimpleFragment implements EasyPermissions.PermissionCallbacks{
    @BindView(R.id.arl_shop)
    RelativeLayout arlShop;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.civ_icon)
    CircleImageView civIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_info)
    TextView mTvInfo;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.rl_wallet)
    AutoRelativeLayout rlWallet;
    @BindView(R.id.rl_info)
    RelativeLayout rlInfo;
    @BindView(R.id.tv_purchase)
    TextView tvPurchase;
    @BindView(R.id.tv_invitation)
    TextView tvInvitation;
    @BindView(R.id.tv_report)
    TextView tvReport;
    @BindView(R.id.tv_contact)
    TextView tvContact;
    @BindView(R.id.tv_feedback)
    TextView tvFeedback;
    @BindView(R.id.tv_help)
    TextView tvHelp;
    @BindView(R.id.tv_about)
    TextView tvAbout;
    @BindView(R.id.v_bar)
    View vBar;

    /**
     * Built anew each time initEventAndData runs for a new view.
     */
    private ShareDialog mShareDialog;
    /**
     * Set when the wallet page is opened and cleared at the start of every getBalance call, so
     * onResume refetches only after a wallet visit rather than on every resume.
     */
    private boolean mBalanceFlag = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initEventAndData() {
        tvTitle.setText(R.string.tab_me);
        // Falls back to a default label when the name is empty, so the header is never blank.
        tvName.setText(CommonUtil.isEmpty(mUser.getName()) ? getString(R.string.defalut_name) : mUser.getName());
        tvPhone.setText(mUser.getMobile());

        // Sets the inherited permission message to the camera-and-storage text before any
        // permission request can start.
        mPermissionMessage = R.string.permission_camera_store;
        CommonUtil.loadImage(mContext, mUser.getFace_pic(), civIcon, R.drawable.user);
        // Suppliers get no purchase entry and no shop row. For other roles the shop row shows the
        // shop name only when shop_id is positive; for example, shop_id 0 shows the empty-shop
        // text instead.
        if(mUser.role == Constants.TYPE_SUPPLIER){
            tvPurchase.setVisibility(View.GONE);
            arlShop.setVisibility(View.GONE);
        } else {
            mTvInfo.setText(mUser.shop_id > 0 ? mUser.shop_name : getString(R.string.shop_name_empty));
        }
        mShareDialog = new ShareDialog(mContext);
        // Paired with the unregister in onDestroyView so the subscription follows the view's
        // lifetime. EventBus throws if the same subscriber is registered twice without
        // unregistering.
        EventBus.getDefault().register(this);

        // Stretches the spacer view to the status bar height; the cast requires vBar's parent to
        // be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vBar.getLayoutParams();
        lp.height = CommonUtil.getStatusBarHeight(getActivity());
        vBar.setLayoutParams(lp);

        getBalance();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mBalanceFlag) getBalance();
    }

    /**
     * Delivered on the main thread so the TextViews can be set directly. Each handled action
     * reloads mUser by the last-used mobile, then redraws only the fields it affects. Any other
     * action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event){
        switch (event.mAction){
            case RefreshEvent.REFRESH_SHOP:
                mUser = mDatabase.queryUser(SharedPreferenceUtil.getLastMobile());
                mTvInfo.setText(mUser.shop_id > 0 ? mUser.shop_name : getString(R.string.shop_name_empty));
                break;
            case RefreshEvent.REFRESH_PHONE:
                mUser = mDatabase.queryUser(SharedPreferenceUtil.getLastMobile());
                tvName.setText(CommonUtil.isEmpty(mUser.getName()) ? getString(R.string.defalut_name) : mUser.getName());
                tvPhone.setText(mUser.getMobile());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * One handler for all menu rows. Request code 1001 is what onActivityResult matches to reload
     * the profile after PersonSetActivity or ShopActivity returns.
     */
    @OnClick({R.id.tv_invitation, R.id.rl_info, R.id.rl_wallet, R.id.arl_shop, R.id.tv_purchase,
            R.id.tv_contact, R.id.tv_report, R.id.tv_help, R.id.tv_about, R.id.tv_feedback, R.id.iv_right})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_invitation:
                intent = new Intent(mContext, InvitationActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_info:
                intent = new Intent(mContext, PersonSetActivity.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.arl_shop:
                intent = new Intent(mContext, ShopActivity.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.tv_purchase:
                intent = new Intent(getActivity(), PurchaseActivity.class);
                intent.putExtra("bundle_value",false);
                startActivity(intent);
                break;
            case R.id.tv_report:
                intent = new Intent(mContext, WebActivity.class);
                // The user id is appended directly to the URL constant, and the title is sent as a
                // string resource id rather than text.
                intent.putExtra("bundle_value", Constants.URL_REPORT + mUser.id);
                intent.putExtra("bundle_title", R.string.menu_report);
                startActivity(intent);
                break;
            case R.id.rl_wallet:
                // Marks the balance as stale so onResume fetches it again once the wallet page is
                // left.
                mBalanceFlag = true;
                intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("bundle_value", Constants.URL_WALLET + mUser.id);
                intent.putExtra("bundle_title", R.string.my_wallet);
                startActivity(intent);
                break;
            case R.id.tv_contact:
                intent = new Intent(mContext, ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_feedback:
                // Feedback goes through the permission check instead of opening directly.
                checkPermissions();
                break;
            case R.id.tv_help:
                intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("bundle_value", Constants.URL_HELP);
                intent.putExtra("bundle_title", R.string.help_center);
                startActivity(intent);
                break;
            case R.id.tv_about:
                intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_right:
                intent = new Intent(mContext, MessageActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * EasyPermissions calls this after the request made in checkPermissions is granted, which
     * completes the feedback tap.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        FeedbackAPI.openFeedbackActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return under REQUEST_PERMISSION repeats the check, so feedback opens if the
        // permissions were granted in the meantime. Code 1001 refreshes name, avatar and shop text
        // whatever the resultCode is.
        if(requestCode == Constants.REQUEST_PERMISSION){
            checkPermissions();
        } else if(requestCode == 1001){
            mUser = mDatabase.queryUser(SharedPreferenceUtil.getLastMobile());
                tvName.setText(CommonUtil.isEmpty(mUser.getName()) ? getString(R.string.defalut_name) : mUser.getName());
            CommonUtil.loadImage(mContext, mUser.getFace_pic(), civIcon, R.drawable.user);
            mTvInfo.setText(mUser.shop_id > 0 ? mUser.shop_name : getString(R.string.shop_name_empty));
        }
    }

    public void checkPermissions(){
        String[] perms = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        // Both permissions must be held. Otherwise EasyPermissions asks with request code 1, and a
        // grant arrives in onPermissionsGranted.
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            FeedbackAPI.openFeedbackActivity();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.open_camera_storage), 1, perms);
        }
    }

    // 获取店铺订单信息
    public void getShopPurchase(){
        // The progress dialog stays up until either callback dismisses it. On success the loan
        // list is put into mACache under cache_loan_list before PurchaseActivity opens. On failure
        // only a Fault shows a toast; any other throwable just closes the dialog.
        showProgressDialog();
        new LoanLoader().getModelDemos(mUser.getShop_id()).subscribe(new Action1<ArrayList<Loan>>() {
            @Override
            public void call(ArrayList<Loan> data) {
                dismissProgressDialog();
                mACache.put("cache_loan_list", data);
                Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                intent.putExtra("bundle_value",false);
                startActivity(intent);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                if (throwable instanceof Fault) {
                    Fault fault = (Fault) throwable;
                    ToastUtil.shortShow(fault.getMessage());
                }
            }
        });
    }

    // 获取用户余额
    public void getBalance(){
        // The flag is cleared before the request, so a failed fetch is not retried on the next
        // resume. The returned string is shown unchanged, and an error leaves the previous balance
        // text in place.
        mBalanceFlag = false;
        new UserLoader().getBalance(mUser.id).subscribe(new Action1<String>() {
            @Override
            public void call(String data) {
                tvBalance.setText(data);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }
}
