/*
 * Edits a contact's three permission switches: manager, examiner and reports. They are stored as a
 * comma-separated string of 1s and 0s, such as "1,0,1". The contact and the current examiner name
 * come from the intent. A single shared listener rebuilds the string on every toggle and sends it
 * to the server when it differs from the stored value. Back returns the accepted power string with
 * RESULT_OK.
 */
package com.welvilin.food.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.shop.ShopLoader;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.widget.switchbutton.SwitchButton;

import rx.functions.Action1;

public class PowerActivity extends SimpleActivity {
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_current)
    TextView mTvCurrent;
    @BindView(R.id.sb_manager)
    SwitchButton mSbManager;
    @BindView(R.id.sb_examiner)
    SwitchButton mSbExaminer;
    @BindView(R.id.sb_reports)
    SwitchButton mSbReports;

    private User mContact;
    private ShopLoader mShopLoader;
    private String mExaminerName;

    @Override
    protected int getLayout() {
        return R.layout.activity_power;
    }

    @Override
    protected void initEventAndData() {
        mShopLoader = new ShopLoader();
        Intent intent = getIntent();
        // Expects a User under bundle_value and, optionally, the current examiner's name under
        // bundle_string.
        mContact = (User) intent.getSerializableExtra("bundle_value");
        mExaminerName = intent.getStringExtra("bundle_string");
        mTvTitle.setText(getString(R.string.title_power, mContact.name));
        if (!CommonUtil.isEmpty(mExaminerName)) {
            mTvCurrent.setText(getString(R.string.current_examiner, mExaminerName));
        } else {
            mTvCurrent.setText("");
        }
        // Index 0 is manager, 1 is examiner and 2 is reports; "1" means on. For example, "1,0,1"
        // turns manager and reports on.
        String[] power = mContact.power.split(",");
        mSbManager.setChecked(power[0].equals("1"));
        mSbExaminer.setChecked(power[1].equals("1"));
        mSbReports.setChecked(power[2].equals("1"));
        // The listeners are attached after the initial setChecked calls, so loading the state does
        // not send requests.
        mSbManager.setOnCheckedChangeListener(onCheckedChangeListener);
        mSbExaminer.setOnCheckedChangeListener(onCheckedChangeListener);
        mSbReports.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Example: with the stored value "1,0,1", switching examiner on builds "1,1,1". That
            // differs from the stored value, so it is sent.
            String power = (mSbManager.isChecked() ? "1" : "0") + ","
                    + (mSbExaminer.isChecked() ? "1" : "0") + ","
                    + (mSbReports.isChecked() ? "1" : "0");
            // When a failed request flips the switch back, the rebuilt string matches
            // mContact.power again, so no second request is sent.
            if (!mContact.power.equals(power)) {
                editUser(mContact.id, power, buttonView);
            }
        }
    };

    private void editUser(int user_id, final String power, final CompoundButton buttonView) {
        showProgressDialog();
        mShopLoader.editUser(user_id, power).subscribe(new Action1<String>() {
            @Override
            public void call(String result) {
                dismissProgressDialog();
                // mContact.power changes only after the server accepts the new value.
                mContact.power = power;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                CommonUtil.httpError(throwable);
                // Flips the switch back to its state before the failed request.
                buttonView.setChecked(!buttonView.isChecked());
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        onBackPressedSupport();
    }

    @Override
    public void onBackPressedSupport() {
        Intent intent = new Intent();
        // Returns mContact.power, which holds only values the server has accepted.
        intent.putExtra("bundle_value", mContact.power);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
