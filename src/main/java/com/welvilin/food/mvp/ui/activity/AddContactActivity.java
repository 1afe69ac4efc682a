/*
 * Lets the user add a supplier contact by name and phone, with name suggestions drawn from a
 * cached contact map. setupData must run before setupView. It loads the cached map, drops each
 * entry whose key matches the mobile of one of the user's stored contacts, and fills the name list
 * and the name-to-phone map. The autocomplete adapter and its click listener then read those two
 * collections. Saving checks the fields in a fixed order and then sends the contact to the server.
 * On success the returned Contact goes back to the caller under "bundle_value". The import button
 * returns RESULT_OK with no extra.
 */
package com.welvilin.food.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.user.UserLoader;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.ui.adapter.ContactFilterAdapter;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.widget.FilterTextWatcher;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import rx.functions.Action1;

public class AddContactActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_import)
    TextView tvImport;
    @BindView(R.id.layout_title_bar)
    AutoRelativeLayout layoutTitleBar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.actv_name)
    AutoCompleteTextView actvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.rl_edit)
    RelativeLayout rlEdit;
    /**
     * Names of cached contacts not yet stored for this user; this list is what the autocomplete
     * adapter filters.
     */
    private ArrayList<String> mNameList = new ArrayList<>();
    /**
     * Maps each suggested name to its mobile. If two cached contacts share a name, the one met
     * later while iterating the map overwrites the earlier phone.
     */
    private HashMap<String, String> mPhoneContactMap = new HashMap<>();
    /**
     * Mobiles of the user's stored contacts. Saving uses this list to refuse a phone that is
     * already added.
     */
    private ArrayList<String> mContactPhone = new ArrayList<>();
    private String mNewName;
    private String mNewPhone;
    private UserLoader mUserLoader;

    @Override
    protected int getLayout() {
        return R.layout.activity_add_contact_info;
    }

    @Override
    protected void initEventAndData() {
        setupData();
        setupView();
    }

    @SuppressWarnings("unchecked")
    protected void setupData() {
        mUserLoader = new UserLoader();
        // The cache may hold no map; an empty map is used instead, so the loops below still run.
        HashMap<String, Contact> map = (HashMap<String, Contact>) mACache.getAsObject(
                "cache_contact_map");
        if (map == null) {
            map = new HashMap<>();
        }
        ArrayList<Contact> contactModels = mDatabase.queryContacts(mUser.getId());
        if (contactModels == null) {
            contactModels = new ArrayList<>();
        }
        // Records each stored mobile and removes the matching cache entry. For example, a cache of
        // {A, B} with stored contact B leaves only A as a suggestion.
        for (Contact contactModel : contactModels) {
            mContactPhone.add(contactModel.mobile);
            if (map.containsKey(contactModel.mobile)) {
                map.remove(contactModel.mobile);
            }
        }
        for (Contact model : map.values()) {
            mNameList.add(model.name);
            mPhoneContactMap.put(model.name, model.mobile);
        }
    }

    protected void setupView() {
        ContactFilterAdapter<String> adapter = new ContactFilterAdapter<>(mContext,
                R.layout.layout_pop_text,
                mNameList);
        actvName.setAdapter(adapter);
        // A threshold of 1 makes suggestions appear after the first typed character.
        actvName.setThreshold(1);
        actvName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time this runs, the autocomplete has put the chosen name in the field, so
                // the phone is looked up by that name.
                etPhone.setText(mPhoneContactMap.get(actvName.getText().toString()));
            }
        });
        actvName.addTextChangedListener(new FilterTextWatcher(mContext, actvName));
    }

    @OnClick({R.id.iv_back, R.id.tv_save, R.id.tv_import})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                CommonUtil.hideKeyboard(mContext);
                finish();
                break;
            case R.id.tv_save:
                mNewName = actvName.getText().toString().trim();
                mNewPhone = etPhone.getText().toString().trim();
                // The checks run in this order and the first one that fails shows its message and
                // stops the save. The user's own mobile is refused before any other check.
                if (mNewPhone.equals(mUser.getMobile())) {
                    ToastUtil.shortShow(R.string.error_same_phone);
                } else if (CommonUtil.isEmpty(mNewName)) {
                    ToastUtil.shortShow(R.string.input_name);
                } else if (mContactPhone.contains(mNewPhone)) {
                    ToastUtil.shortShow(R.string.error_phone_same);
                } else if (CommonUtil.isEmpty(mNewPhone)) {
                    ToastUtil.shortShow(R.string.dlg_input_phonenumber);
                } else if (!CommonUtil.isMobileNO(mNewPhone)) {
                    ToastUtil.shortShow(R.string.dlg_err_phonenumber);
                } else {
                    // Hides the keyboard before the request starts.
                    CommonUtil.showKeyboard(actvName, false);
                    addSuppliers(mNewPhone, mNewName);
                }
                break;
            case R.id.tv_import:
                // The import result carries an empty intent, so unlike a save it has no
                // "bundle_value" contact.
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Queries the loader by mobile with a fixed second argument of "0". A Fault error is shown as
     * a toast after the progress dialog is dismissed.
     */
    public void getSearchSuppliers(String mobile, String name) {
        showProgressDialog();
        mUserLoader.getSearchSuppliers(mobile, "0")
                .subscribe(new Action1<ArrayList<Contact>>() {
                    @Override
                    public void call(ArrayList<Contact> list) {

                    }
                },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismissProgressDialog();
                                // Errors that are not a Fault only dismiss the dialog, with no
                                // message shown.
                                if (throwable instanceof Fault) {
                                    Fault fault = (Fault) throwable;
                                    ToastUtil.shortShow(fault.getMessage());
                                }
                            }
                        });
    }

    /**
     * Sends the validated phone and name together with the current user's id. Success closes the
     * screen with the result set.
     */
    public void addSuppliers(String mobile, String name) {
        showProgressDialog();
        mUserLoader.addSuppliers(mobile, name, mUser.getId())
                .subscribe(new Action1<Contact>() {
                    @Override
                    public void call(Contact contact) {
                        dismissProgressDialog();
                        ToastUtil.shortShow(R.string.add_success);
                        Intent intent = new Intent();
                        // Passes back the Contact returned by the server, not the typed fields, so
                        // the caller gets what the server stored.
                        intent.putExtra("bundle_value", contact);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                },
                        new Action1<Throwable>() {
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
}
