/*
 * Shows the current user's shop and its staff list or, when the user has no shop, a form to create
 * one. On start, a positive shop_id triggers loading the shop, its staff and its departments. The
 * shop result decides which views show, then the staff list fills mStaffs, which StaffAdapter
 * renders directly. Staff are added from a picked contact or by re-binding an existing row, and
 * returning from StaffActivity reloads the list. Creating a shop stores the updated user and posts
 * a RefreshEvent, which this screen also receives to reload the user and retitle itself.
 */
package com.welvilin.food.mvp.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.welvilin.food.app.http.business.shop.Department;
import com.welvilin.food.app.http.business.shop.Shop;
import com.welvilin.food.app.http.business.shop.Shop1;
import com.welvilin.food.app.http.business.shop.ShopLoader;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.model.message.RefreshEvent;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.ShareDialog;
import com.welvilin.food.mvp.ui.widget.FilterEditText;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class ShopActivity extends SimpleActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_set)
    ImageView ivSet;
    @BindView(R.id.ll_title)
    AutoRelativeLayout llTitle;
    @BindView(R.id.tv_add)
    TextView tvAdd;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_create)
    TextView tvCreate;
    @BindView(R.id.ll_option)
    AutoLinearLayout llOption;
    @BindView(R.id.tv_add_branch)
    TextView tvAddBranch;
    @BindView(R.id.et_name)
    FilterEditText etName;
    @BindView(R.id.ll_name)
    AutoLinearLayout llName;

    /**
     * Holds the loaded or newly created shop; it starts empty, so mShop.id is 0 until getShop or
     * addShop fills it, and onActivityResult reloads staff by this id.
     */
    private Shop1 mShop = new Shop1();
    /**
     * Text colours resolved once in initEventAndData: black for the first row's name, gray for the
     * other rows, blue for the start of the manager label.
     */
    private int mBlack, mBlue, mGray;
    /**
     * Backing list handed to StaffAdapter in its constructor, so rows change by editing this list
     * and then notifying the adapter.
     */
    private ArrayList<User> mStaffs = new ArrayList<>();
    private StaffAdapter mAdapter;
    /**
     * True when the first comma-separated field of the user's power string is "1"; gates editing
     * the name field and opening shop settings.
     */
    private boolean mManagerFlag = false;

    private ShopLoader mShopLoader;

    /**
     * Name of the staff member whose power passes CommonUtil.checkAudit in the last loaded list,
     * passed on to StaffActivity; if several pass, the last one in the list wins.
     */
    private String mExaminerName = "";

    private ShareDialog mShareDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initEventAndData() {
        mShopLoader = new ShopLoader();
        rvList.setLayoutManager(new LinearLayoutManager(this));
        mBlack = ContextCompat.getColor(mContext, R.color.black);
        mBlue = ContextCompat.getColor(mContext, R.color.text_blue);
        mGray = ContextCompat.getColor(mContext, R.color.color_555555);
        mAdapter = new StaffAdapter();
        rvList.setAdapter(mAdapter);
        // Tapping a row opens that staff member's details; the REQUEST_REFRESH result reloads the
        // list.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, StaffActivity.class);
                intent.putExtra("bundle_value", mStaffs.get(position));
                intent.putExtra("bundle_string", mExaminerName);
                startActivityForResult(intent, Constants.REQUEST_REFRESH);
            }
        });
        // Row buttons: invitation opens the share dialog, and bind re-sends the row's user through
        // addStaff with flag false, so nothing is appended to the list.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_invitation:
                        mShareDialog.show();
                        break;
                    case R.id.tv_bind:
                        User contact = mStaffs.get(position);
                        addStaff(contact.name, contact.face_pic, contact.mobile, false);
                        break;
                }
            }
        });

        // A positive shop_id means the stored user already belongs to a shop; the name row is
        // hidden here and getShop shows it again only if the server returns no shop.
        if (mUser.shop_id > 0) {
            getShop();
            getDepList();
            // Example: power "1,0,1" gives power[0] = "1", so the user counts as manager and the
            // name field stays enabled.
            String[] power = mUser.power.split(",");
            mManagerFlag = power[0].equals("1");
            etName.setEnabled(mManagerFlag);
            llName.setVisibility(View.GONE);
        } else {
            // Without a shop, only the create form and its info text are shown.
            llOption.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.VISIBLE);
        }
        mShareDialog = new ShareDialog(mContext);
        // Registers for onRefreshEvent, including the REFRESH_SHOP that addShop posts from this
        // screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Reloads the user for the last used mobile from the local database and retitles with its
        // shop name, since the name may have been changed elsewhere and stored there.
        switch (event.mAction) {
            case RefreshEvent.REFRESH_SHOP:
                mUser = mDatabase.queryUser(SharedPreferenceUtil.getLastMobile());
                tvTitle.setText(getString(R.string.title_user_shop, mUser.shop_name));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.iv_back, R.id.tv_add, R.id.tv_create, R.id.iv_set, R.id.tv_cancel, R.id.et_name, R.id.tv_add_branch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            // Opens the contact picker; the chosen contact comes back in onActivityResult under
            // REQUEST_CONTACT.
            case R.id.tv_add:
                Intent intent = new Intent(mContext, ContactActivity.class);
                intent.putExtra("intent_get", true);
                startActivityForResult(intent, Constants.REQUEST_CONTACT);
                break;
            case R.id.et_name:
                // For a non-manager, a click on the name field only shows a notice.
                if (!mManagerFlag) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                }
                break;
            case R.id.tv_create:
                // Creates a shop from the typed name unless CommonUtil.isEmpty reports it as
                // empty.
                String name = etName.getText().toString();
                if (CommonUtil.isEmpty(name)) {
                    ToastUtil.shortShow(R.string.empty_shop);
                } else {
                    addShop(name);
                }
                break;
            case R.id.iv_set:
                if (!mManagerFlag) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                } else {
                    startActivity(new Intent(mContext, ShopSetActivity.class));
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful contact pick adds a staff member, with flag true so the returned user
        // is appended to the list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.REQUEST_CONTACT:
                    Contact contact = (Contact) data.getSerializableExtra("bundle_value");
                    addStaff(contact.name, contact.header, contact.mobile, true);
                    break;
            }
        }
        // This check sits outside the RESULT_OK test, so returning from StaffActivity reloads the
        // staff whatever the result code.
        if (requestCode == Constants.REQUEST_REFRESH) {
            staffList(mShop.id);
        }
    }

    private void getDepList() {
        // Fetches the shop's departments and caches them in mACache under "cache_dep_list". A
        // failure also closes the progress dialog that getShop opened.
        mShopLoader.depList(mUser.shop_id).subscribe(new Action1<ArrayList<Department>>() {
            @Override
            public void call(ArrayList<Department> list) {
                mACache.put("cache_dep_list", list);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                CommonUtil.httpError(throwable);
            }
        });
    }


    private void getShop() {
        showProgressDialog();
        // A shop with a positive id switches to the staff view and leaves the progress dialog open
        // for staffList to close. A null shop or id 0 closes the dialog and shows the create form
        // with the name field enabled.
        mShopLoader.getShops(mUser.id).subscribe(new Action1<Shop1>() {
            @Override
            public void call(Shop1 shop) {
                if (shop != null && shop.id > 0) {
                    mShop = shop;
                    llOption.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.GONE);
                    tvTitle.setText(getString(R.string.title_user_shop, mShop.shop_name));
                    etName.setText(mShop.shop_name);
                    // Places the cursor after the loaded name.
                    etName.setSelection(etName.length());
                    staffList(mShop.id);
                    tvAdd.setVisibility(View.VISIBLE);
                    rvList.setVisibility(View.VISIBLE);
                    ivSet.setVisibility(View.VISIBLE);
                } else {
                    dismissProgressDialog();
                    llOption.setVisibility(View.VISIBLE);
                    tvInfo.setVisibility(View.VISIBLE);
                    llName.setVisibility(View.VISIBLE);
                    etName.setEnabled(true);
                    ivSet.setVisibility(View.GONE);
                }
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
     * Saves a changed, trimmed shop name and then finishes. An unchanged name finishes at once,
     * and a failed request still finishes after reporting the error.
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

    private void staffList(int store_id) {
        mShopLoader.staffList(store_id).subscribe(new Action1<ArrayList<User>>() {
            @Override
            public void call(ArrayList<User> list) {
                dismissProgressDialog();
                // Reset before the scan so that a list with no auditor clears a name left over
                // from an earlier load.
                mExaminerName = "";
                for (User user : list) {
                    if (CommonUtil.checkAudit(user.power)) {
                        mExaminerName = user.name;
                    }
                }
                // move the current user to the top of the list
                int index = 0;
                // The last row whose mobile matches the current user's sets index; with no match,
                // index stays 0 and the order is unchanged. Example: mobiles [a, me, b] give index
                // 1, so the list becomes [me, a, b].
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).mobile.equals(mUser.mobile)) {
                        index = i;
                    }
                }
                User user = list.remove(index);
                list.add(0, user);

                // Refills the same list object in place, because StaffAdapter was built over
                // mStaffs.
                mStaffs.clear();
                mStaffs.addAll(list);
                mAdapter.notifyDataSetChanged();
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
     * Adds a person to the user's shop by name, picture and mobile, passing the other arguments as
     * the fixed values shown. When flag is true, the returned user is appended and the rows are
     * refreshed; when false (re-binding an existing row), the list is left as it is.
     */
    private void addStaff(String name, String pic, String mobile, final boolean flag) {
        showProgressDialog();
        mShopLoader.addStaff(0, mUser.shop_id, 0, 0,name, pic, mobile, mUser.id).subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                dismissProgressDialog();
                if (flag) {
                    mStaffs.add(user);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                CommonUtil.httpError(throwable);
            }
        });
    }

    private void addShop(String name) {
        showProgressDialog();
        // On success, copies the new shop's id, name and father id into mShop and makes the user
        // its manager. It then stores the user, posts REFRESH_SHOP, swaps the create form for the
        // staff view and loads staff for the new store id.
        mShopLoader.shopCreate(name, mUser.id,0).subscribe(new Action1<Shop>() {
            @Override
            public void call(Shop shop) {
                mShop.id = shop.store_id;
                mShop.shop_name = shop.store_name;
                mShop.father_id = shop.father_id;
                mUser.shop_id = mShop.id;
                mUser.shop_name = shop.store_name;
                // The first field "1" makes both this screen (mManagerFlag, set below) and
                // ShopSetActivity treat the creator as manager.
                mUser.power = "1,0,1";
                mDatabase.updateUser(mUser);
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_SHOP));
                dismissProgressDialog();
                mManagerFlag = true;
                llOption.setVisibility(View.GONE);
                rvList.setVisibility(View.VISIBLE);
                tvInfo.setVisibility(View.GONE);
                tvAdd.setVisibility(View.VISIBLE);
                CommonUtil.hideKeyboard(mContext);
                staffList(shop.store_id);
                ivSet.setVisibility(View.VISIBLE);

                llName.setVisibility(View.GONE);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                // A Fault shows its message, any other error the network error.
                if (throwable instanceof Fault) {
                    Fault fault = (Fault) throwable;
                    ToastUtil.shortShow(fault.getMessage());
                } else {
                    ToastUtil.shortShow(R.string.net_error);
                }
            }
        });
    }


    /**
     * Renders each User in mStaffs as a row. The first row is styled as the current user's, since
     * staffList moves that user to the top.
     */
    class StaffAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

        public StaffAdapter() {
            super(R.layout.adapter_staff, mStaffs);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // Scales the inflated row with AutoUtils before the holder wraps it.
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, User user) {
            // Falls back to the mobile number when the name is empty.
            if (CommonUtil.isEmpty(user.name)) {
                helper.setText(R.id.tv_name, user.mobile);
            } else {
                helper.setText(R.id.tv_name, user.name);
            }
            int position = helper.getAdapterPosition();
            helper.setTextColor(R.id.tv_name, position == 0 ? mBlack : mGray);
            helper.setVisible(R.id.v_top, position == 0);
            helper.setVisible(R.id.v_bottom, position == 0);
            // The separator is hidden on the first and last rows; with 3 staff, only position 1
            // shows it.
            helper.setVisible(R.id.v_line, position == 0 || position == mStaffs.size() - 1 ? false : true);
            // Only a three-field power string gets a role label. A first field of "1" means
            // manager, shown as the manager-and-examiner text if the second field is also "1".
            // Otherwise a second field of "1" alone means examiner.
            String[] role = user.power.split(",");
            if (role.length == 3) {
                if (role[0].equals("1")) {
                    SpannableString content = new SpannableString(getString(role[1].equals("1") ?
                            R.string.manager_examine : R.string.manager));
                    // Colours characters 0 to 3 blue, so the chosen label text must be at least
                    // three characters long.
                    content.setSpan(new ForegroundColorSpan(mBlue), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(R.id.tv_roles, content).setVisible(R.id.tv_roles, true).setVisible(R.id.tv_register, false).setVisible(R.id.tv_invitation, false);
                } else if (role[1].equals("1")) {
                    helper.setText(R.id.tv_roles, R.string.examine).setVisible(R.id.tv_roles, true).setVisible(R.id.tv_register, false).setVisible(R.id.tv_invitation, false);
                } else {
                    helper.setVisible(R.id.tv_roles, false);
                }
            } else {
                helper.setVisible(R.id.tv_roles, false);
            }
            if (!CommonUtil.isEmpty(user.getDepart_name())) {
                helper.setText(R.id.tv_dep, user.getDepart_name()).setVisible(R.id.tv_dep, true);
            } else {
                helper.setVisible(R.id.tv_dep, false);
            }
            // Registration state is applied last and overrides earlier visibility. Unregistered
            // rows ("0") show the unregistered notice and the invitation button and hide the
            // department. Registered rows that are not bound show the unagreed notice and the bind
            // button.
            if (user.is_register.equals("0")) {
                helper.setVisible(R.id.tv_register, true).setVisible(R.id.tv_invitation, true).setVisible(R.id.tv_dep, false).setVisible(R.id.tv_bind, false);
                helper.setText(R.id.tv_register, R.string.unregister);
            } else {
                // Comparing from the literal side means a null is_binding_shop counts as not
                // bound.
                if ("1".equals(user.is_binding_shop)) {
                    helper.setVisible(R.id.tv_register, false).setVisible(R.id.tv_invitation, false).setVisible(R.id.tv_bind, false);
                } else {
                    helper.setVisible(R.id.tv_register, true).setVisible(R.id.tv_invitation, false).setVisible(R.id.tv_dep, false).setVisible(R.id.tv_bind, true);
                    helper.setText(R.id.tv_register, R.string.unagree);
                }
            }
            // Routes taps on these two buttons to the child-click listener set in
            // initEventAndData.
            helper.addOnClickListener(R.id.tv_invitation).addOnClickListener(R.id.tv_bind);
        }
    }
}
