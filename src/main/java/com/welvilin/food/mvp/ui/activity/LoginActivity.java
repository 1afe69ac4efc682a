/*
 * Handles login by phone number and SMS code, as a restaurant or a supplier depending on the
 * intent type. The phone field is prefilled with the last mobile used. getCode asks for a code and
 * starts a countdown that keeps the code button disabled until it ends. login sends phone, code
 * and type, saves the returned user locally, sets up push and opens HomeActivity. This screen is
 * closed later, from the push alias callback or from pushRegister, and not by login itself.
 */
package com.welvilin.food.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.user.UserLoader;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

import rx.functions.Action1;

public class LoginActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_login)
    TextView tvLogin;

    private UserLoader mUserLoader;
    private TimeCount mTimeCount;

    private String mCode;
    private String mPhone;
    private int mType;//1商家 2供货商
    /**
     * 60 000 ms: the length of the code countdown and also the delay before the push alias is
     * retried.
     */
    private static final int mTime = 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initEventAndData() {
        // A missing extra means restaurant login; any other value shows the supplier title.
        mType = getIntent().getIntExtra("intent_type", Constants.TYPE_RESTAURANT);
        if (mType == Constants.TYPE_RESTAURANT) {
            tvTitle.setText(R.string.i_am_restaurant);
        } else {
            tvTitle.setText(R.string.i_am_a_supplier);
        }

        mPhone = SharedPreferenceUtil.getLastMobile();
        etPhone.setText(mPhone);
        etPhone.setSelection(etPhone.length());
        // The code button is enabled only when the phone has exactly MAX_PHONE characters.
        tvCode.setEnabled(mPhone.length() == Constants.MAX_PHONE);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPhone = etPhone.getText().toString().trim();
                tvCode.setEnabled(mPhone.length() == Constants.MAX_PHONE);
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mCode = etCode.getText().toString().trim();
                mPhone = etPhone.getText().toString().trim();
                // The login button state is recalculated only when the code field changes, reading
                // both fields afresh.
                tvLogin.setEnabled(mCode.length() > 0 && mPhone.length() > 0);
            }
        });
        mUserLoader = new UserLoader();
    }

    @OnClick({R.id.iv_back, R.id.tv_code, R.id.tv_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_code:
                getCode();
                break;
            case R.id.tv_login:
                login();
                break;
        }
    }

    /**
     * Requests a code for mPhone. On success it disables the button and starts a fresh TimeCount,
     * whose onFinish enables it again.
     */
    public void getCode() {
        showProgressDialog();
        mUserLoader.getCode(mPhone)
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String msg) {
                                   ToastUtil.shortShow(msg);
                                   tvCode.setEnabled(false);
                                   mTimeCount = new TimeCount(mTime, 1000);
                                   mTimeCount.start();

                                   dismissProgressDialog();
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismissProgressDialog();
                                // Only Fault errors show their message; other failures just close
                                // the dialog.
                                if (throwable instanceof Fault) {
                                    Fault fault = (Fault) throwable;
                                    ToastUtil.shortShow(fault.getMessage());
                                }
                            }
                        });
    }

    /**
     * Ticks once a second and shows the seconds left on the code button.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Guards against tvCode being null when the timer fires.
            if (tvCode != null) {
                tvCode.setText(R.string.get_code);
                tvCode.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (tvCode != null) {
                tvCode.setText(getString(R.string.code_info, showTime(millisUntilFinished)));
            }
        }
    }

    private String showTime(long time) {
        // Whole seconds, rounded down: 59 400 ms shows 59.
        return Long.toString(time / 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so it does not keep ticking after the screen is gone.
        if (mTimeCount != null)
            mTimeCount.cancel();
    }

    public void login() {
        showProgressDialog();
        mUserLoader.login(mPhone, mCode, mType)
                .subscribe(new Action1<User>() {
                               @Override
                               public void call(User user) {

                                   // Saves by phone number: reusing the stored tableId makes
                                   // updateUser overwrite the existing row instead of adding a new
                                   // one.
                                   User lastUser = mDatabase.queryUser(mPhone);
                                   if (lastUser != null) {
                                       user.tableId = lastUser.tableId;
                                       mDatabase.updateUser(user);
                                   } else {
                                       mDatabase.insertUser(user);
                                   }
                                   mUser = user;
                                   SharedPreferenceUtil.setLastMobile(mUser.mobile);
                                   // The alias callback decides when this screen finishes.
                                   CommonUtil.initPush(mContext, mUser.alias, mUser.id, mAliasCallback);
                                   if (mTimeCount != null)
                                       mTimeCount.cancel();
                                   dismissProgressDialog();
                                   Intent intent = new Intent(mContext, HomeActivity.class);
                                   MobclickAgent.onProfileSignIn("" + user.id);
                                   // CLEAR_TOP: if HomeActivity is already in the task, the
                                   // activities above it are removed.
                                   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                   intent.putExtra("bundle_flag", true);
                                   startActivity(intent);
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismissProgressDialog();
                                CommonUtil.httpError(throwable);
                            }
                        });
    }

    /**
     * Called from the alias callback only when the stored user has is_need_push set.
     */
    public void pushRegister() {
        // The login is done either way: on error the failure is shown and this screen closes too.
        mUserLoader.pushRegister(mUser.id)
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String code) {
                                   finish();
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                CommonUtil.httpError(throwable);
                                finish();
                            }
                        });
    }

    /**
     * Receives the result of the push alias set up by CommonUtil.initPush. With any code other
     * than 0 or 6002 nothing happens and the screen stays open.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    // Reads the user back from the database by the last mobile, which login has
                    // just saved.
                    User user = new DatabaseImpl().queryUser(SharedPreferenceUtil.getLastMobile());
                    if (user.is_need_push) {
                        pushRegister();
                    } else {
                        finish();
                    }
                    break;
                case 6002:
                    try {
                        // Code 6002 retries the same alias after mTime, posted through tvLogin;
                        // this same callback handles the retry's result.
                        tvLogin.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JPushInterface.setAliasAndTags(getApplicationContext(), mUser.getAlias(), null, mAliasCallback);
                            }
                        }, mTime);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };
}
