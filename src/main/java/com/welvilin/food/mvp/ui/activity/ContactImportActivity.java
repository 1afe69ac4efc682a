/*
 * Lists phone-book entries that are not yet the user's suppliers so they can be added one by one.
 * Candidates come from the cached "cache_contact_map" when it exists. Otherwise they come from a
 * background read of the phone book once READ_CONTACTS is granted. Both paths drop the user's own
 * mobile and every mobile in the cached "cache_contact_list". Typing in the search box gives the
 * adapter a filtered list ordered by match position, and clearing it restores the full list. An
 * add action from a row arrives through mHandler, which records the mobile in mPhones and calls
 * addSuppliers; leaving reports RESULT_OK once any add was requested.
 */
package com.welvilin.food.mvp.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.user.UserLoader;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.ui.adapter.ContactAdapter;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.PermissionsDialog;
import com.welvilin.food.mvp.ui.widget.EditTextWithClearButon;
import com.welvilin.food.mvp.ui.widget.SideBar;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import rx.functions.Action1;

@SuppressLint({"DefaultLocale", "InlinedApi"})
public class ContactImportActivity extends SimpleActivity implements View.OnClickListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.confirm)
    TextView confirm;
    @BindView(R.id.layout_title_bar)
    AutoRelativeLayout layoutTitleBar;
    @BindView(R.id.search_edit)
    EditTextWithClearButon searchEdit;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.search_layout)
    RelativeLayout searchLayout;
    @BindView(R.id.img_no_record)
    TextView imgNoRecord;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.position_text)
    TextView positionText;
    @BindView(R.id.side_bar)
    SideBar sideBar;
    @BindView(R.id.search_text_layout)
    LinearLayout searchTextLayout;
    @BindView(R.id.search_content)
    RelativeLayout searchContent;

    // Full candidate list shared with the adapter and filled in place by setupData or
    // onPostExecute; search builds and sorts a separate list.
    private ArrayList<Contact> mContactModels = new ArrayList<>();
    private HashMap<String, Contact> mContactMap = new HashMap<>();
    // mRefreshFlag is set when the permission dialog sends the user to settings; mDisposableFlag
    // holds the "flag" extra, which ContactActivity passes as true.
    private boolean mRefreshFlag = false, mDisposableFlag = false;
    // Mobiles the user has asked to add, handed to the adapter together with the candidate list.
    private ArrayList<String> mPhones = new ArrayList<>();
    private View mSearchLayout, mSearchTextLayout;
    private ContactAdapter mAdapter;
    // Set by the first add request and read by doBack to choose the result.
    private boolean mResultFlag = false;
    private UserLoader mUserLoader;

    @Override
    protected int getLayout() {
        return R.layout.activity_contact_import;
    }

    @Override
    protected void initEventAndData() {
        setupData();
        setupView();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void setupData() {
        mUserLoader = new UserLoader();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDisposableFlag = bundle.getBoolean("flag", false);
        }
        // Entries are removed by mobile number below, so this map is keyed by mobile.
        HashMap<String, Contact> map = (HashMap<String, Contact>) mACache.getAsObject("cache_contact_map");
        ArrayList<Contact> userModels = (ArrayList<Contact>) mACache.getAsObject("cache_contact_list");
        if (userModels == null) {
            userModels = new ArrayList<>();
        }
        if (map != null) {
            // Drops the user's own number and every number already in the supplier list, as
            // doInBackground does for the live phone book.
            map.remove(mUser.getMobile());
            for (Contact model : userModels) {
                map.remove(model.mobile);
            }
            mContactModels.addAll(map.values());
            Collections.sort(mContactModels, comparatorSort);
        }
        if (mContactModels == null) {
            mContactModels = new ArrayList<>();
        }
        // Only an empty result from the cache leads to the permission check, which then reads the
        // phone book.
        if (mContactModels.size() == 0) {
            mPermissionMessage = R.string.permission_read_contact;
            checkPermissions();
        }
    }

    // One AsyncTask instance, and an AsyncTask can be executed only once; a second execute on it
    // throws IllegalStateException.
    AsyncTask<String, String, ArrayList<Contact>> asyncTask = new AsyncTask<String, String, ArrayList<Contact>>() {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected ArrayList<Contact> doInBackground(String... params) {
            // Runs off the main thread on a list of its own; onPostExecute hands it to the list
            // the adapter holds. The user's own mobile and the contacts are left out.
            HashMap<String, Contact> phoneContacts = CommonUtil.getPhoneContracts(mContext);
            phoneContacts.remove(mUser.getMobile());
            ArrayList<Contact> userModels = (ArrayList<Contact>) mACache.getAsObject("cache_contact_list");
            // A missing cached list counts as empty, so only the user's own number is removed.
            for (Contact model : userModels == null ? new ArrayList<Contact>() : userModels) {
                phoneContacts.remove(model.mobile);
            }
            ArrayList<Contact> found = new ArrayList<>(phoneContacts.values());
            // Sorted off the main thread, so onPostExecute only appends.
            Collections.sort(found, comparatorSort);
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> found) {
            dismissProgressDialog();
            // Appended to the list the adapter holds; the empty text and side bar then follow the
            // new size.
            mContactModels.addAll(found);
            if (mContactModels.size() > 0) {
                imgNoRecord.setVisibility(View.GONE);
                sideBar.setVisibility(View.VISIBLE);
            } else {
                imgNoRecord.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        }
    };


    // With the permission granted, the phone book is read at once on the thread pool. Without it,
    // EasyPermissions asks with request code 1, and onPermissionsGranted starts the same read.
    public void checkPermissions() {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (EasyPermissions.hasPermissions(this, perms)) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.open_read_contact), 1, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    // The confirm button opens the app's permission settings and sets mRefreshFlag; the cancel
    // button closes this screen.
    private void showPermissionDialog() {
        final PermissionsDialog dialog = new PermissionsDialog(mContext);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CommonUtil.goToPermission(mContext);
                mRefreshFlag = true;
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    // Passes the mobile and the fixed "0" to the server. A Fault error shows its message; other
    // errors only close the progress dialog.
    public void getSearchSuppliers(String mobile, String value) {
        showProgressDialog();
        mUserLoader.getSearchSuppliers(mobile, "0")
                .subscribe(list -> {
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

    // Adds the contact as a supplier of the current user. Success redraws the rows, and errors go
    // to CommonUtil.httpError. The mobile is already in mPhones when this runs.
    public void addSuppliers(String mobile, String name) {
        showProgressDialog();
        mUserLoader.addSuppliers(mobile, name, mUser.getId())
                .subscribe(msg -> {
                    dismissProgressDialog();
                    mAdapter.notifyDataSetChanged();
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        CommonUtil.httpError(throwable);
                    }
                });
    }

    // The adapter posts row actions with the clicked view id in what and the row's Contact in obj;
    // only add_friend is handled.
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            int id = msg.what;
            Contact model = (Contact) msg.obj;
            switch (id) {
                case R.id.add_friend:
                    // Set before the server answers, so leaving reports RESULT_OK for any
                    // requested add.
                    mResultFlag = true;
                    mPhones.add(model.mobile);
                    addSuppliers(model.mobile, model.name);
                    break;
            }
        }
    };

    // Orders by mSortStr, then by mSortKey on a tie; mSortStr must be non-null or equals throws
    // NullPointerException. For example, "B" comes before "C", and two "LI" entries with keys 3
    // and 7 give 3 - 7 = -4, so key 3 comes first.
    Comparator<Contact> comparatorSort = new Comparator<Contact>() {
        public int compare(Contact contact1, Contact contact2) {
            if (contact1.mSortStr.equals(contact2.mSortStr)) {
                return (contact1.mSortKey - contact2.mSortKey);
            } else {
                return contact1.mSortStr.compareTo(contact2.mSortStr);
            }
        }
    };

    // Used by search: an earlier match position (smaller mSequence) comes first, with
    // comparatorSort's order breaking ties. Searching "li", a name that starts with it (0)
    // precedes one where it appears at index 2.
    Comparator<Contact> comparator = new Comparator<Contact>() {
        public int compare(Contact contact1, Contact contact2) {
            if (contact1.mSequence == contact2.mSequence) {
                if (contact1.mSortStr.equals(contact2.mSortStr)) {
                    return (contact1.mSortKey - contact2.mSortKey);
                } else {
                    return contact1.mSortStr.compareTo(contact2.mSortStr);
                }
            } else {
                return contact1.mSequence - contact2.mSequence;
            }
        }
    };


    // Back goes through doBack so the result reflects any add request; other keys keep the default
    // handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                doBack();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    protected void setupView() {
        listView.setEmptyView(imgNoRecord);
        sideBar.setListView(listView);
        positionText.setVisibility(View.INVISIBLE);
        sideBar.setTextView(positionText);
        searchEdit.addTextChangedListener(mTextWatcher);
        // The TYPE_IMPORT adapter gets the shared candidate list, mPhones and mHandler for add
        // actions.
        mAdapter = new ContactAdapter(mContext, ContactAdapter.TYPE_IMPORT, mContactModels, mPhones, mHandler);
        listView.setAdapter(mAdapter);
        // These are the same views as searchContent and searchTextLayout, and the click handlers
        // toggle them.
        mSearchLayout = findViewById(R.id.search_content);
        mSearchTextLayout = findViewById(R.id.search_text_layout);
    }

    /**
     * 按关键字在姓名和号码中查找联系人
     */
    private List<Contact> search(String keyword) {
        List<Contact> filterList = new ArrayList<>();
        /**
         *  以数字和‘+’开头则
         */
        if (keyword.matches("^([0-9]|[/+]).*")) {
            String simpleStr = keyword.replaceAll("\\-|\\s", "");//替换电话号码中的字符
            for (Contact contact : mContactModels) {
                if (contact.mobile != null && contact.name != null) {
                    // mSequence is overwritten on each contact with both fields set, even on a
                    // miss (-1). Matching is case-sensitive, so "li" does not find "Li".
                    contact.mSequence = contact.name.indexOf(keyword);
                    if (contact.mSequence == -1) {
                        contact.mSequence = contact.mobile.indexOf(simpleStr);
                    }
                    if (contact.mSequence != -1) {
                        if (!filterList.contains(contact)) {
                            filterList.add(contact);
                        }
                    }
                }

            }
            /**
             * 以非数字开头，按原关键字匹配
             */
        } else {
            // Any other keyword is matched as typed, first against the name and then against the
            // mobile.
            for (Contact contact : mContactModels) {
                if (contact.mobile != null && contact.name != null) {
                    contact.mSequence = contact.name.indexOf(keyword);
                    if (contact.mSequence == -1) {
                        contact.mSequence = contact.mobile.indexOf(keyword);
                    }
                    if (contact.mSequence != -1) {
                        if (!filterList.contains(contact)) {
                            filterList.add(contact);
                        }
                    }
                }
            }
        }

        Collections.sort(filterList, comparator);
        return filterList;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so whitespace-only input counts as empty and restores the full list.
            String content = searchEdit.getText().toString().trim();
            if (content.length() > 0) {
                // The adapter now holds the filtered list while the side bar is hidden;
                // mContactModels is untouched and is handed back when the box is cleared.
                mAdapter.setContactList(search(content));
                mAdapter.setPromptFlag(false, content);
                sideBar.setVisibility(View.GONE);
                getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                imgNoRecord.setText(R.string.no_search_str);
            } else {
                mAdapter.setPromptFlag(true, "");
                mAdapter.setContactList(mContactModels);
                sideBar.setVisibility(View.VISIBLE);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                imgNoRecord.setText(R.string.no_contact_str);
            }
            mAdapter.notifyDataSetChanged();
            // Both branches redraw and scroll back to the top.
            listView.setSelection(0);
        }
    };

    @Override
    public void onClick(View view) {
        // Handles the same ids the same way as onViewClicked.
        switch (view.getId()) {
            case R.id.search_text_layout:
                mSearchLayout.setVisibility(View.VISIBLE);
                mSearchTextLayout.setVisibility(View.GONE);
                searchEdit.requestFocus();
                CommonUtil.showKeyboard(searchEdit, true);
                break;
            case R.id.cancel:
                mSearchLayout.setVisibility(View.GONE);
                mSearchTextLayout.setVisibility(View.VISIBLE);
                searchEdit.setText("");
                searchEdit.clearFocus();
                CommonUtil.showKeyboard(searchEdit, false);
                break;
            case R.id.iv_back:
            case R.id.confirm:
                doBack();
                CommonUtil.showKeyboard(searchEdit, false);
                break;
        }
    }

    // Without an add request no result is set, so the caller gets RESULT_CANCELED and does not
    // reload.
    private void doBack() {
        if (mResultFlag) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @OnClick({R.id.iv_back, R.id.search_text_layout, R.id.cancel, R.id.confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.confirm:
                doBack();
                CommonUtil.showKeyboard(searchEdit, false);
                break;
            case R.id.search_text_layout:
                mSearchLayout.setVisibility(View.VISIBLE);
                mSearchTextLayout.setVisibility(View.GONE);
                searchEdit.requestFocus();
                CommonUtil.showKeyboard(searchEdit, true);
                break;
            case R.id.cancel:
                mSearchLayout.setVisibility(View.GONE);
                mSearchTextLayout.setVisibility(View.VISIBLE);
                searchEdit.setText("");
                searchEdit.clearFocus();
                CommonUtil.showKeyboard(searchEdit, false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the screen opened with Constants.REQUEST_PERMISSION, the permission is
        // checked again; if granted, the phone-book read starts.
        if (requestCode == Constants.REQUEST_PERMISSION) {
            checkPermissions();
        }
    }
}
