/*
 * Shows one person's profile and lets a manager rename them, change their department or power,
 * delete them, or invite them; the signed-in user can also leave the shop from their own profile.
 * The intent extra is either a User, treated as a shop staff member, or a Contact wrapped into a
 * User, and mShopFlag records which one. That flag picks the server calls used for edits and
 * deletes. Dialogs send their results back through mHandler. Its cases call ShopLoader or
 * UserLoader, and their success callbacks update the views, the local cache and the database. The
 * department list is one shared object, used by the cache entry "cache_dep_list", mDepartments and
 * DepartmentDialog.
 */
package com.welvilin.food.mvp.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.shop.Department;
import com.welvilin.food.app.http.business.shop.ShopLoader;
import com.welvilin.food.app.http.business.user.UserLoader;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.model.message.RefreshEvent;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.DepartmentDialog;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.welvilin.food.mvp.ui.dialog.EditDialog;
import com.welvilin.food.mvp.ui.dialog.ShareDialog;
import com.welvilin.food.mvp.ui.widget.CircleImageView;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class StaffActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_manager)
    TextView mTvManager;
    @BindView(R.id.line1)
    View mLine1;
    @BindView(R.id.line2)
    View mLine2;
    @BindView(R.id.ll_power)
    AutoLinearLayout mLlPower;
    @BindView(R.id.tv_department)
    TextView mTvDepartment;
    @BindView(R.id.ll_dep)
    AutoLinearLayout mLlDep;
    @BindView(R.id.civ_icon)
    CircleImageView mCivIcon;
    @BindView(R.id.tv_examine)
    TextView mTvExamine;
    @BindView(R.id.tv_mobile)
    TextView mTvMobile;
    @BindView(R.id.ll_mobile)
    AutoLinearLayout mLlMobile;
    @BindView(R.id.tv_invitation)
    TextView mTvInvitation;
    @BindView(R.id.tv_exit)
    TextView mTvExit;
    @BindView(R.id.tv_delete)
    TextView mTvDelete;

    /**
     * True when the intent carried a User, meaning a shop staff member, and false for a Contact.
     * It picks delStaff and editStaff over editContact, and decides whether the department and
     * power rows are shown.
     */
    private boolean mShopFlag = false;
    /**
     * Set from the signed-in user's power string in initEventAndData. When false, taps on name,
     * delete, power and department only show a toast.
     */
    private boolean mManagerFlag = false;
    /**
     * The person shown. A Contact is wrapped into a User so both modes share one object. Its name,
     * power and department fields are changed in place before being sent to the server.
     */
    private User mContact;
    private EditDialog mEditDialog;
    /**
     * Read from the intent and only passed on to PowerActivity.
     */
    private String mExaminerName;
    private DepartmentDialog mDepartmentDialog;
    private DoubleDialog mDoubleDialog;
    /**
     * The same list object is handed to DepartmentDialog, so adds and removes made here appear in
     * the dialog after refreshList.
     */
    private ArrayList<Department> mDepartments;
    private ShareDialog mShareDialog;
    private ShopLoader mShopLoader;
    private UserLoader mUserLoader;

    @Override
    protected int getLayout() {
        return R.layout.activity_staff;
    }

    @Override
    protected void initEventAndData() {
        mShopLoader = new ShopLoader();
        mUserLoader = new UserLoader();
        // Both extras use the shared "bundle_value" and "bundle_string" keys that this screen also
        // uses when starting PowerActivity.
        Serializable object = getIntent().getSerializableExtra("bundle_value");
        mExaminerName = getIntent().getStringExtra("bundle_string");
        // The runtime type of the extra selects the mode: staff for User, contact for Contact.
        if (object instanceof User) {
            mContact = (User) object;
            mShopFlag = true;
        } else if (object instanceof Contact) {
            Contact contact = (Contact) object;
            mContact = new User(contact);
            mShopFlag = false;
        }
        mShareDialog = new ShareDialog(mContext);
        mEditDialog = new EditDialog(mContext, mHandler, EditDialog.EDIT_DEP);
        // Departments come from the local cache rather than the server. A missing entry becomes an
        // empty list, so later adds and removes always have a list to work on.
        mDepartments = (ArrayList<Department>) mACache.getAsObject("cache_dep_list");
        if (mDepartments == null) {
            mDepartments = new ArrayList<>();
        }
        mTvTitle.setText(R.string.title_staff);
        CommonUtil.loadImage(mContext, mContact.face_pic, mCivIcon, R.drawable.user);
        if (CommonUtil.isEmpty(mContact.name)) {
            mTvName.setText(R.string.defalut_name);
        } else {
            mTvName.setText(mContact.name);
        }
        mTvMobile.setText(mContact.mobile);
        // Example: power "1,0,1" gives split[0] "1", so mManagerFlag becomes true, while "0,1,0"
        // leaves it false. Only the first field is read here.
        String[] split = mUser.power.split(",");
        if (split[0].equals("1")) {
            mManagerFlag = true;
        } else {
            mManagerFlag = false;
        }
        if (mShopFlag) {
            setPower(mContact.power);
            if (!CommonUtil.isEmpty(mContact.getDepart_name())) {
                mTvDepartment.setVisibility(View.VISIBLE);
                mTvDepartment.setText(mContact.getDepart_name());
            }
            // An unregistered staff member ("0") gets no department or power rows, and is offered
            // the invitation button instead.
            if (mContact.is_register.equals("0")) {
                mLlDep.setVisibility(View.INVISIBLE);
                mLlPower.setVisibility(View.INVISIBLE);
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);
                mTvInvitation.setVisibility(View.VISIBLE);
            }
            // On the signed-in user's own profile the delete button is replaced by exit, so the
            // user leaves the shop instead of deleting themselves.
            if (mUser.id == mContact.id) {
                mTvDelete.setVisibility(View.GONE);
                mTvExit.setVisibility(View.VISIBLE);
            }
        } else {
            // Contacts have no department or power, so these rows are hidden and delete is always
            // offered.
            mLlDep.setVisibility(View.INVISIBLE);
            mLlPower.setVisibility(View.INVISIBLE);
            mLine1.setVisibility(View.GONE);
            mLine2.setVisibility(View.GONE);
            if (mContact.is_register.equals("0")) {
                mTvInvitation.setVisibility(View.VISIBLE);
            }
            mTvDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the string on mContact, then shows or hides the manager and examine tags from its
     * first two fields. Example: "1,0,0" shows the manager tag and hides the examine tag. A string
     * without exactly three comma-separated fields updates mContact only and leaves both tags as
     * they were.
     */
    private void setPower(String str) {
        mContact.power = str;
        String[] split = str.split(",");
        if (split.length == 3) {
            if (split[0].equals("1")) {
                mTvManager.setVisibility(View.VISIBLE);
            } else {
                mTvManager.setVisibility(View.GONE);
            }
            if (split[1].equals("1")) {
                mTvExamine.setVisibility(View.VISIBLE);
            } else {
                mTvExamine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Name, delete, power and department actions require mManagerFlag; back, exit and invitation
     * do not.
     */
    @OnClick({R.id.iv_back, R.id.tv_name, R.id.tv_delete, R.id.tv_exit, R.id.ll_power, R.id.ll_dep, R.id.tv_invitation})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_name:
                if (!mManagerFlag) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                    return;
                }
                // EDIT_NAME is also the value that mHandler's name branch switches on.
                mEditDialog.initData(EditDialog.EDIT_NAME, mContact.name);
                mEditDialog.show();
                break;
            case R.id.tv_delete:
                if (!mManagerFlag) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                    return;
                }
                showDelConfirmDialog();
                break;
            case R.id.tv_exit:
                showExitConfirmDialog();
                break;
            case R.id.ll_power:
                if (!mManagerFlag) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                    return;
                }
                Intent intent = new Intent(mContext, PowerActivity.class);
                intent.putExtra("bundle_value", mContact);
                intent.putExtra("bundle_string", mExaminerName);
                // PowerActivity receives the current person and the examiner name. Its result
                // comes back with request code 1007, handled in onActivityResult.
                startActivityForResult(intent, 1007);
                break;
            case R.id.ll_dep:
                if (!mManagerFlag) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                    return;
                }
                // The dialog is built once and then reused. It shares mDepartments and reports
                // taps through mHandler.
                if (mDepartmentDialog == null) {
                    mDepartmentDialog = new DepartmentDialog(mContext, mDepartments, mHandler);
                }
                mDepartmentDialog.show();
                break;
            case R.id.tv_invitation:
                mShareDialog.show();
                break;
        }
    }

    /**
     * Asks for confirmation, then deletes through the shop API for staff, or through editContact
     * with TYPE_DEL for contacts. Either success closes this screen. mDialog is an inherited field
     * and is replaced on each call.
     */
    private void showDelConfirmDialog() {
        mDialog = new DoubleDialog(mContext, R.string.empty, R.string.del_contact_info);
        mDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mShopFlag) {
                    delStaff(mContact);
                } else {
                    editContact(mContact, TYPE_DEL);
                }
            }
        });
        try {
            mDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Confirmation step before exitShop. It is reachable only from the exit button, which is shown
     * on the user's own profile.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1007:
                // The result extra carries the power string, which setPower applies to mContact
                // and to the tags. A return without a result carries none and changes nothing.
                if (resultCode != RESULT_OK) break;
                String power = data.getStringExtra("bundle_value");
                setPower(power);
                break;
        }
    }

    /**
     * 删除员工
     */
    private void delStaff(User staff) {
        showProgressDialog();
        // Deletes by staff id and shop id, passing the signed-in user's id as the acting user.
        // Success closes the screen, and failures go to CommonUtil.httpError.
        mShopLoader.deleteStaff(staff.id, staff.shop_id, mUser.id)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String string) {
                        dismissProgressDialog();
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
     * 退出店铺
     */
    private void exitShop() {
        showProgressDialog();
        mShopLoader.exitShop(mUser.id)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String string) {
                        dismissProgressDialog();
                        // Clearing shop_id and saving the user marks them as out of the shop
                        // locally. The RefreshEvent lets subscribers reload shop data before
                        // HomeActivity is opened with 2 as its extra.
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
     * 修改员工信息
     */
    private void editStaff(User staff) {
        showProgressDialog();
        // Sends the whole staff record through addStaff, which is used here to update an existing
        // member. role_type must parse as an int, or parseInt throws before the request is made.
        mShopLoader.addStaff(staff.id, staff.shop_id, staff.depart_id, Integer.parseInt(staff.role_type), staff.name, staff
                .face_pic, staff.mobile, mUser.id).subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                dismissProgressDialog();
                // The department text comes from mContact, which the caller already changed. The
                // name comes from the server's reply.
                mTvDepartment.setVisibility(View.VISIBLE);
                mTvDepartment.setText(mContact.getDepart_name());
                mTvName.setText(user.name);
                // When the edited person is the signed-in user, matched by mobile number, the new
                // department name is copied to mUser and saved so the local record agrees.
                if (mContact.mobile.equals(mUser.mobile)) {
                    mUser.depart_name = mContact.depart_name;
                    mDatabase.updateUser(mUser);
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
     * 修改联系人或者是修改供应商
     */
    private void editContact(User user, final int type) {
        // Sends a rename or a delete for a contact. type is TYPE_MODIFY or TYPE_DEL, and it also
        // decides the success step: close the screen on delete, otherwise show the new name.
        showProgressDialog();
        mUserLoader.editSupplier(user.id, user.name, mUser.id, type)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String msg) {
                        dismissProgressDialog();
                        if (type == TYPE_DEL) {
                            finish();
                        } else {
                            mTvName.setText(user.name);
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
     * 删除部门
     */
    private void delPartment(final int dep_id) {
        showProgressDialog();
        mShopLoader.delPartment(dep_id)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String msg) {
                        dismissProgressDialog();
                        // Removes the first department with the deleted id. The break right after
                        // remove stops the for-each loop before its iterator can fail on the
                        // changed list.
                        for (Department department : mDepartments) {
                            if (department.id == dep_id) {
                                mDepartments.remove(department);
                                break;
                            }
                        }
                        // If the shown person belonged to the deleted department, their department
                        // label is hidden.
                        if (mContact.depart_id == dep_id) {
                            mTvDepartment.setVisibility(View.GONE);
                        }
                        // Writing the list back to the cache and refreshing the dialog keeps the
                        // cache, mDepartments and the dialog's list in step.
                        mACache.put("cache_dep_list", mDepartments);
                        mDepartmentDialog.refreshList();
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
     * 添加部门
     */
    private void depCreate(String name) {
        showProgressDialog();
        // Creates a department in the signed-in user's shop. The returned Department is appended
        // to the list, cached and shown in the dialog.
        mShopLoader.depCreate(mUser.shop_id, name)
                .subscribe(new Action1<Department>() {
                    @Override
                    public void call(Department dep) {
                        dismissProgressDialog();
                        mDepartments.add(dep);
                        mACache.put("cache_dep_list", mDepartments);
                        mDepartmentDialog.refreshList();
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
     * Values for editContact's type argument; TYPE_DEL also makes a successful call close the
     * screen.
     */
    private final int TYPE_MODIFY = 0x01;
    private final int TYPE_DEL = 0x02;
    /**
     * Row index from the last delete tap, read later by the confirm listener.
     */
    private int mDelPosition;

    /**
     * Receives dialog results keyed by msg.what. msg.obj carries a string for text edits and an
     * int index for list taps. The no-argument Handler constructor binds it to the creating
     * thread's looper, which here is the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // name edited in the edit dialog
                case EditDialog.EDIT_NAME:
                    String name = msg.obj.toString();
                    // An unchanged name sends nothing. A changed name is stored on mContact first,
                    // then sent through editStaff or editContact depending on the mode.
                    if (!name.equals(mContact.name)) {
                        mContact.name = name;
                        if (mShopFlag) {
                            editStaff(mContact);
                        } else {
                            editContact(mContact, TYPE_MODIFY);
                        }
                    }
                    break;
                // new department name entered
                case EditDialog.EDIT_DEP:
                    depCreate(msg.obj.toString());
                    break;
                // msg.obj is the tapped row's index into mDepartments. The confirm listener is
                // built only once, when mDoubleDialog is first created, and reads the position
                // of the latest tap.
                case R.id.tv_del:
                    mDelPosition = (int) msg.obj;
                    if (mDoubleDialog == null) {
                        mDoubleDialog = new DoubleDialog(mContext, R.string.del_dep_title, R.string.del_dep_info);
                        mDoubleDialog.setConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delPartment(mDepartments.get(mDelPosition).id);
                                mDoubleDialog.dismiss();
                            }
                        });
                    }
                    mDoubleDialog.show();
                    break;
                case R.id.tv_add:
                    mEditDialog.initData(EditDialog.EDIT_DEP);
                    mEditDialog.show();
                    break;
                // department picked in the department dialog
                case Constants.MSG_ITEM_CLICK:
                    // msg.obj is an index into mDepartments. The picked department's id and
                    // shop_name are copied onto mContact before editStaff sends the whole record.
                    int value = (int) msg.obj;
                    Department dep = mDepartments.get(value);
                    mContact.depart_id = dep.id;
                    mContact.depart_name = dep.shop_name;
                    editStaff(mContact);
                    break;
            }
        }
    };
}
