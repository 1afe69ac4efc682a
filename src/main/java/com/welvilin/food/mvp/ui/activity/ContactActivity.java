/*
 * Shows the current user's suppliers as contacts, loaded from the server by getSuppliers into
 * mContacts, the one list the adapter holds, so every change is made in place and followed by
 * notifyDataSetChanged. The "intent_get" extra picks the mode: in select mode a tap returns the
 * contact as the result, and in display mode a tap opens StaffActivity. A long press asks for
 * confirmation, then deletes through the server and broadcasts "contact_change_action". Adding
 * starts AddContactActivity. A returned contact is inserted locally, while no contact leads on to
 * ContactImportActivity. The list is reloaded from the server after the import screen returns
 * RESULT_OK and after the staff screen returns with any result.
 */
package com.welvilin.food.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.Arguments;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.user.UserLoader;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.app.utils.PinYin;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.ui.adapter.ContactAdapter;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.welvilin.food.mvp.ui.dialog.MyDialog;
import com.welvilin.food.mvp.ui.dialog.ShareDialog;
import com.welvilin.food.mvp.ui.widget.SideBar;
import com.welvilin.food.mvp.ui.widget.XListView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import rx.functions.Action1;

public class ContactActivity extends SimpleActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.IXListViewListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_title_bar)
    AutoRelativeLayout layoutTitleBar;
    @BindView(R.id.list_view)
    XListView listView;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.side_bar)
    SideBar sideBar;
    @BindView(R.id.tv_position)
    TextView tvPosition;
    @BindView(R.id.tv_add)
    TextView tvAdd;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;

    /**
     * Shared with ContactAdapter and edited in place, never reassigned, so the adapter keeps
     * seeing its contents.
     */
    private ArrayList<Contact> mContacts = new ArrayList<>();
    /**
     * Header rows XListView puts before the data; a list position minus this count gives an index
     * into mContacts.
     */
    private int mHeadCount = 0;
    /**
     * True when started with "intent_get" (select mode); set in setData before setView uses it to
     * pick the adapter type and title.
     */
    private boolean mGetFalg;
    private boolean mIsLoading = false;
    /**
     * Index of the contact just added after re-sorting, or -1 when indexOf misses; only a value of
     * 0 or more scrolls the list.
     */
    private int mSelection;
    private UserLoader mUserLoader;

    private ContactAdapter mAdapter;
    private MyDialog mDialog;
    private ShareDialog mShareDialog;
    /**
     * Contact chosen by the last long press, read later by the confirm dialog's listener.
     */
    private Contact mDelContactModel;

    @Override
    protected int getLayout() {
        return R.layout.activity_contact;
    }

    @Override
    protected void initEventAndData() {
        setData();
        setView();
    }


    /**
     * The adapter sends row actions here with the clicked view id in what; only the invite action
     * is handled, by opening the share dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            int id = msg.what;
            Contact model = (Contact) msg.obj;
            switch (id) {
                case R.id.invite:
                    mShareDialog.show();
                    break;
            }
        }
    };

    private void setData() {
        // The loader must exist before getSuppliers runs; that call's reply handler also uses
        // mAdapter, which setView creates right after setData returns.
        mUserLoader = new UserLoader();
        getSuppliers();
        Collections.sort(mContacts, comp);
        mGetFalg = getIntent().getBooleanExtra("intent_get", false);
        mShareDialog = new ShareDialog(mContext);
    }


    // 排序（通过自定义比较器）
    Comparator<Contact> comp = new Comparator<Contact>() {
        // Entries with isNew 0 sort before those with isNew 1; any other pair is ordered by the
        // pinyin of the names. For example, an isNew 0 entry precedes any isNew 1 entry, and two
        // isNew 0 entries with pinyin "li" and "zhang" come out "li" first.
        public int compare(Contact object1, Contact object2) {
            int result;
            if (object1.isNew == 0 && object2.isNew == 1) {
                result = -1;
            } else if (object1.isNew == 1 && object2.isNew == 0) {
                result = 1;
            } else {
                String p1 = PinYin.getPinYin(object1.name);
                String p2 = PinYin.getPinYin(object2.name);
                result = p1.compareTo(p2);
            }
            return result;
        }
    };

    private void setView() {
        Spannable span = new SpannableString(getString(R.string.no_contact_info_str));
        // Enlarges the first five characters of the no-contact text by 1.5; the string needs at
        // least five characters or setSpan throws IndexOutOfBoundsException.
        span.setSpan(new RelativeSizeSpan(1.5f), 0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNoData.setText(span);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setEmptyView(tvNoData);
        // The side bar jumps the list to a letter and shows that letter in tvPosition, which stays
        // hidden until then.
        sideBar.setListView(listView);
        tvPosition.setVisibility(View.INVISIBLE);
        sideBar.setTextView(tvPosition);

        int type;
        if (mGetFalg) {
            type = ContactAdapter.TYPE_SELECT;
            tvTitle.setText(R.string.title_choice_contact);
        } else {
            type = ContactAdapter.TYPE_DISPLAY;
            tvTitle.setText(R.string.title_contact);
        }
        // Passing mContacts itself means later in-place edits appear after notifyDataSetChanged;
        // mHandler receives the invite action.
        mAdapter = new ContactAdapter(mContext, type, mContacts, mHandler);
        listView.setAdapter(mAdapter);
        listView.setHeadViewNormalText(R.string.xlistview_header_hint_normal_contact);
        // Read after setAdapter so the refresh header is counted.
        mHeadCount = listView.getHeaderViewsCount();

        // The list is still empty here; getSuppliers shows the side bar once contacts are in.
        if (mContacts.size() > 0) {
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is a header row and is ignored. With one header, a tap at position 3 maps to
        // index 2; the negative check covers layouts with more headers.
        if (position == 0) {
            return;
        }
        // Subtract the header views from the list position
        position -= mHeadCount;
        if (position < 0) {
            return;
        }
        Intent intent = new Intent();
        if (mGetFalg) {
            // Select mode hands the contact back under "bundle_value" and closes.
            intent.putExtra("bundle_value", mContacts.get(position));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            intent.setClass(mContext, StaffActivity.class);
            intent.putExtra("bundle_value", mContacts.get(position));
            // Request 1001 reloads the list on return, whatever the result code.
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * The method of long listening to listview
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            return true;
        }
        // Subtract the header views from the list position
        position -= mHeadCount;
        // Uses the same header offset as onItemClick; the contact is only remembered here and
        // deleted after confirmation.
        mDelContactModel = mContacts.get(position);
        showDelConfirmDialog();
        return true;
    }

    private void showDelConfirmDialog() {
        mDialog = new DoubleDialog(mContext, R.string.empty, R.string.contact_del_info);
        mDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The server call and the broadcast run only for a non-null contact. The row is
                // removed locally at once, not when the server answers, and a later getSuppliers
                // shows whatever the server still holds.
                if (mDelContactModel != null) {
                    delContact(mDelContactModel);
                    mContext.sendBroadcast(new Intent("contact_change_action"));
                }
                mContacts.remove(mDelContactModel);
                mAdapter.notifyDataSetChanged();
                // Removing the last contact shows the empty text and hides the side bar.
                if (mContacts.size() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.GONE);
                }

            }
        });
        mDialog.show();
    }

    private void delContact(Contact contact) {
        showProgressDialog();
        // Success only closes the progress dialog, since the caller has already updated the list;
        // errors go to CommonUtil.httpError.
        mUserLoader.editSupplier(contact.id, contact.name, mUser.id, 2)
                .subscribe(msg -> {
                    dismissProgressDialog();
                }, e -> {
                    dismissProgressDialog();
                    CommonUtil.httpError(e);
                });
    }

    @Override
    public void onRefresh() {
        mIsLoading = true;
        // No data is fetched here: after 200 ms, onLoad only ends the refresh animation and stamps
        // the time.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                onLoad();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * List notify update and save last update time
     */
    public void onLoad() {
        mIsLoading = false;
        listView.stopRefresh();
        listView.setRefreshTime(DateFormatUtil.getNowTime());
    }


    @OnClick({R.id.iv_back, R.id.tv_confirm, R.id.tv_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
                startActivityForResult(new Intent(mContext, AddContactActivity.class), 1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                // A null "bundle_value" means no contact came back, so the import screen opens
                // instead, with its "flag" extra set to true.
                Contact model = (Contact) data.getSerializableExtra("bundle_value");
                if (model == null) {
                    //通过通讯录添加
                    Intent intent = new Intent(mContext, ContactImportActivity.class);
                    intent.putExtra("flag", true);
                    startActivityForResult(intent, Arguments.REQUESTCODE_CONTACT_IMPORT);
                } else {
                    if (mGetFalg) {
                        // Select mode passes AddContactActivity's result intent straight to the
                        // caller.
                        setResult(Activity.RESULT_OK, data);
                        this.finish();
                    } else {
                        // Display mode inserts and re-sorts locally without a server call. indexOf
                        // then finds the new object at its sorted place; for example, index 4
                        // scrolls to the fifth data row.
                        mContacts.add(model);
                        Collections.sort(mContacts, comp);
                        mSelection = mContacts.indexOf(model);
                        // This caches the sorted list, while getSuppliers caches the unsorted
                        // server list; ContactImportActivity reads this key to hide numbers
                        // already added.
                        mACache.put("cache_contact_list", mContacts);
                        mDatabase.saveContacts(mUser.getId(), mContacts);
                        mAdapter.notifyDataSetChanged();
                        if (mSelection >= 0) {
                            listView.setSelection(mSelection);
                        }
                    }
                }
            } else if (requestCode == Arguments.REQUESTCODE_CONTACT_IMPORT) {
                getSuppliers();
            }
        }

        // Runs for any result code, unlike the branches above.
        if (requestCode == 1001) {
            //删除员工、添加员工，请求接口
            getSuppliers();
        }
    }

    /**
     * Replaces the list contents in place with the server list and re-sorts. The unsorted server
     * list is what gets cached. A Fault shows its message, any other error the network error.
     */
    public void getSuppliers() {
        showProgressDialog();
        mUserLoader.getSuppliers(mUser.getId())
                .subscribe(list -> {
                    dismissProgressDialog();
                    // Clearing and refilling keeps the same list object the adapter holds.
                    mContacts.clear();
                    mContacts.addAll(list);
                    Collections.sort(mContacts, comp);
                    mACache.put("cache_contact_list", list);
                    // AddContactActivity refuses the numbers it finds here.
                    mDatabase.saveContacts(mUser.getId(), list);
                    mAdapter.notifyDataSetChanged();
                    sideBar.setVisibility(mContacts.size() > 0 ? View.VISIBLE : View.GONE);
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        if (throwable instanceof Fault) {
                            Fault fault = (Fault) throwable;
                            ToastUtil.shortShow(fault.getMessage());
                        } else {
                            ToastUtil.shortShow(R.string.net_error);
                        }
                    }
                });
    }

}
