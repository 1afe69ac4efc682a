/*
 * Shows the user's bound mobile and lets them switch it to a new number, confirmed with a code
 * requested from the server. The change button enables and clears the phone field, then swaps the
 * info text and change button for the code row and the bind button. Requesting a code and binding
 * both check the number first. A successful bind reverses that view swap. It then updates the
 * in-memory user, the local database and the last-mobile preference, and posts a RefreshEvent so
 * listeners can refresh the phone.
 */
package com.welvilin.food.mvp.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.user.UserLoader;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.model.message.RefreshEvent;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.widget.FilterEditText;
import com.zhy.autolayout.AutoRelativeLayout;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class BindActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    FilterEditText etPhone;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    @BindView(R.id.et_code)
    FilterEditText etCode;
    @BindView(R.id.rl_code)
    AutoRelativeLayout rlCode;
    @BindView(R.id.tv_bind)
    TextView tvBind;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.tv_change)
    TextView tvChange;

    private UserLoader mUserLoader;

    @Override
    protected int getLayout() {
        return R.layout.activity_bind;
    }

    @Override
    protected void initEventAndData() {
        mUserLoader = new UserLoader();
        tvTitle.setText(R.string.title_bind);
        // Prefills the field with the currently bound mobile.
        etPhone.setText(mUser.mobile);
    }

    @OnClick({R.id.iv_back, R.id.tv_getcode, R.id.tv_change, R.id.tv_bind})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_getcode:
                getCode();
                break;
            case R.id.tv_change:
                // Enters edit mode by clearing the field, so the user must type the new number.
                // Each visibility change here is undone by a successful changeMobile.
                etPhone.setEnabled(true);
                etPhone.setText("");
                tvInfo.setVisibility(View.GONE);
                rlCode.setVisibility(View.VISIBLE);
                tvBind.setVisibility(View.VISIBLE);
                tvChange.setVisibility(View.GONE);
                break;
            case R.id.tv_bind:
                changeMobile();
                break;
        }
    }

    private void getCode() {
        // Uses the same empty and format checks as changeMobile. On success the toast shows the
        // text the server returned.
        String phone = etPhone.getText().toString();
        if (CommonUtil.isEmpty(phone)) {
            ToastUtil.shortShow(R.string.dlg_input_phonenumber);
        } else if (!CommonUtil.isMobileNO(phone)) {
            ToastUtil.shortShow(R.string.dlg_err_phonenumber);
        } else {
            showProgressDialog();
            mUserLoader.getCode(phone).subscribe(new Action1<String>() {
                @Override
                public void call(String message) {
                    ToastUtil.shortShow(message);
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
    }

    public void changeMobile() {
        // Declared final because the success callback stores this number on the user.
        final String phone = etPhone.getText().toString();
        // The code gets no local check; an empty code is sent as it is.
        String code = etCode.getText().toString();
        if (CommonUtil.isEmpty(phone)) {
            ToastUtil.shortShow(R.string.dlg_input_phonenumber);
        } else if (!CommonUtil.isMobileNO(phone)) {
            ToastUtil.shortShow(R.string.dlg_err_phonenumber);
        } else {
            showProgressDialog();
            mUserLoader.changeMobile(mUser.id, phone, code).subscribe(new Action1<User>() {
                @Override
                public void call(User user) {
                    dismissProgressDialog();
                    etPhone.setEnabled(false);
                    tvInfo.setVisibility(View.VISIBLE);
                    rlCode.setVisibility(View.GONE);
                    tvBind.setVisibility(View.GONE);
                    tvChange.setVisibility(View.VISIBLE);
                    // The in-memory user is updated before updateUser, so the database receives
                    // the new mobile.
                    mUser.mobile = phone;
                    mDatabase.updateUser(mUser);
                    SharedPreferenceUtil.setLastMobile(phone);
                    // Subscribers on the default EventBus are told the phone changed.
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_PHONE));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    dismissProgressDialog();
                    // Both request paths close the dialog and pass the error to
                    // CommonUtil.httpError.
                    CommonUtil.httpError(throwable);
                }
            });
        }
    }
}
