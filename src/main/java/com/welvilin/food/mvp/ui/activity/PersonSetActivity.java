/*
 * Settings screen for the logged-in user. It shows the avatar, name, phone and role, and lets the
 * user change the avatar, rename, switch role, bind or log out. The avatar path runs from
 * HeadEditDialog through mHandler to checkPermissions, then to goCamera or getPhoto, then
 * onActivityResult and ClipPictureActivity, and finally updateHeadPic. Name and picture edits are
 * saved on back through updateInfo, by comparing against the name and picture captured at start. A
 * role switch also goes through updateInfo, then restarts HomeActivity. The activity listens on
 * EventBus from init until onDestroy and reloads the user on a phone refresh event.
 */
package com.welvilin.food.mvp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.user.UserLoader;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.GlobalSetting;
import com.welvilin.food.mvp.model.message.MessageEvent;
import com.welvilin.food.mvp.model.message.RefreshEvent;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.welvilin.food.mvp.ui.dialog.HeadEditDialog;
import com.welvilin.food.mvp.ui.widget.CircleImageView;
import com.welvilin.food.mvp.ui.widget.FilterEditText;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import rx.functions.Action1;

public class PersonSetActivity extends SimpleActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_logout)
    TextView tvLogout;
    @BindView(R.id.et_name)
    FilterEditText etName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_roles)
    TextView tvRoles;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.rl_switch)
    AutoRelativeLayout rlSwitch;
    @BindView(R.id.tv_shop)
    TextView tvShop;
    @BindView(R.id.tv_supplier)
    TextView tvSupplier;
    @BindView(R.id.civ_icon)
    CircleImageView civIcon;
    @BindView(R.id.arl_head)
    AutoRelativeLayout arlHead;
    @BindView(R.id.rl_bind)
    AutoRelativeLayout rlBind;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private UserLoader mUserLoader;
    /**
     * mHeadPath carries the current image path through capture, crop and upload. mOldName and
     * mOldPic hold the values at start and are compared on back to decide whether to save.
     */
    private String mHeadPath, mOldName, mOldPic;
    /**
     * Records which source the last permission check was for. onPermissionsGranted and the
     * REQUEST_PERMISSION result use it to resume the same action.
     */
    private boolean mCameraFlag = true;

    @Override
    protected int getLayout() {
        return R.layout.activity_person_set;
    }

    @Override
    protected void initEventAndData() {
        mUserLoader = new UserLoader();
        // These snapshots are taken before any edit, so onBackPressedSupport can detect changes.
        mOldName = mUser.name;
        mOldPic = mUser.face_pic;
        tvTitle.setText(R.string.title_set);
        CommonUtil.loadImage(mContext, mUser.getFace_pic(), civIcon,
                R.drawable.user);
        etName.setText(mUser.getName());
        // The button for the user's current role is disabled, so only the other role can be
        // chosen.
        if (mUser.getRole() == Constants.TYPE_SUPPLIER) {
            tvRoles.setText(R.string.supplier);
            tvSupplier.setEnabled(false);
            tvShop.setEnabled(true);
        } else {
            tvRoles.setText(R.string.shop);
            tvSupplier.setEnabled(true);
            tvShop.setEnabled(false);
        }
        tvPhone.setText(mUser.mobile);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.iv_back, R.id.tv_shop, R.id.arl_head, R.id.rl_bind, R.id.rl_switch, R.id.tv_supplier,
            R.id.tv_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.tv_shop:
                // mUser.role changes only when the user confirms, and updateInfo(true) then saves it.
                showSwitchDialog(getString(R.string.shop), Constants.TYPE_RESTAURANT);
                break;
            case R.id.arl_head:
                // HeadEditDialog reports the chosen option through mHandler; see dispatchMessage
                // below.
                mDialog = new HeadEditDialog(mContext,
                        mHandler);
                mDialog.show();
                break;
            case R.id.rl_bind:
                startActivity(new Intent(mContext, BindActivity.class));
                break;
            case R.id.rl_switch:
                // Both role buttons are shown or hidden together, and tvShop's visibility decides
                // which way.
                if (tvShop.getVisibility() == View.VISIBLE) {
                    tvShop.setVisibility(View.GONE);
                    tvSupplier.setVisibility(View.GONE);
                } else {
                    tvShop.setVisibility(View.VISIBLE);
                    tvSupplier.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_supplier:
                showSwitchDialog(getString(R.string.supplier), Constants.TYPE_SUPPLIER);
                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
        }
    }

    /**
     * Confirming sets roleId as the user's role, saves the user and then restarts HomeActivity
     * (see updateInfo).
     */
    private void showSwitchDialog(String role, final int roleId) {
        mDialog = new DoubleDialog(mContext,
                getString(R.string.switch_title, role), R.string.switch_info);
        mDialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                mUser.role = roleId;
                updateInfo(true);
            }
        });
        try {
            mDialog.show();
        } catch (Exception e) {
        }
    }

    private void showLogoutDialog() {
        mDialog = new DoubleDialog(mContext, R.string.logout_title,
                R.string.logout_info);
        mDialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // The push token is unregistered for this user id before leaving.
                CommonUtil.unRegisterHWToken(mUser.id);
                Intent intent = new Intent(mContext, WelcomeActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                // WelcomeActivity in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The same MessageEvent is posted after a role switch in updateInfo.
                EventBus.getDefault().post(new MessageEvent());
                finish();
                SharedPreferenceUtil.setLoginStatus(false);
            }
        });
        try {
            mDialog.show();
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        switch (event.mAction) {
            case RefreshEvent.REFRESH_PHONE:
                // The user is reloaded from the local database using the last saved mobile. Both
                // fields are overwritten, so any unsaved text in etName is replaced.
                mUser = mDatabase
                        .queryUser(SharedPreferenceUtil.getLastMobile());
                etName.setText(mUser.getName());
                tvPhone.setText(mUser.getMobile());
                break;
            default:
                break;
        }
    }

    /**
     * 去照相
     **/
    private void goCamera() {
        // A timestamped file name under HEAD_PIC_PATH gives each capture its own file.
        // onActivityResult later reads this path back.
        mHeadPath = GlobalSetting.HEAD_PIC_PATH + DateFormatUtil.getPicTimeStr()
                + ".png";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Below Android N, a file Uri is handed straight to the camera app. From N on, passing a
        // file Uri to another app throws FileUriExposedException, so a MediaStore row whose DATA
        // points to the same path supplies a content Uri instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(mHeadPath)));
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, mHeadPath);
            Uri uri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, Constants.REQUEST_CAPTURE);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // mCameraFlag was set by checkPermissions before the request, so it tells which action to
        // resume.
        if (mCameraFlag) {
            // The camera needs both; with one of them denied, onPermissionsDenied answers.
            if (EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA)) {
                goCamera();
            }
        } else {
            getPhoto();
        }
    }

    /**
     * 检查权限
     *
     * @param flag true是拍照，false是打开相册
     */
    public void checkPermissions(boolean flag) {
        // Stored before any request so the callbacks and onActivityResult know which action to
        // repeat.
        this.mCameraFlag = flag;
        if (flag) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
            if (EasyPermissions.hasPermissions(mContext, perms)) {
                goCamera();
            } else {
                // The camera path asks for storage and camera together; the gallery path asks for
                // storage only. Both use request code 1.
                EasyPermissions.requestPermissions(this,
                        getString(R.string.open_camera_storage),
                        1, perms);
            }
        } else {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(mContext, perms)) {
                getPhoto();
            } else {
                EasyPermissions
                        .requestPermissions(this,
                                getString(R.string.open_storage),
                                1, perms);
            }
        }
    }

    /**
     * 去相册
     **/
    private void getPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, Constants.REQUEST_PIC);
    }

    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The head dialog is closed for every message. Only the two option ids go on to start
            // a permission check.
            mDialog.dismiss();
            switch (msg.what) {
                case R.id.photograph:
                    checkPermissions(true);
                    break;
                case R.id.choice_from_phone:
                    checkPermissions(false);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch runs for REQUEST_PERMISSION whatever the resultCode, and repeats the last
        // check with the same flag.
        if (requestCode == Constants.REQUEST_PERMISSION) {
            checkPermissions(mCameraFlag);
        } else if (resultCode == Activity.RESULT_OK) {
            Intent intent = null;
            switch (requestCode) {
                case Constants.REQUEST_CAPTURE: {// 调用照相机返回图片文件
                    // The camera has written to the mHeadPath set in goCamera, so that path is
                    // passed to the cropper.
                    intent = new Intent(mContext, ClipPictureActivity.class);
                    intent.putExtra("bundle_value", mHeadPath);
                    startActivityForResult(intent, Constants.REQUEST_CLIP_PIC);
                    break;
                }
                case Constants.REQUEST_PIC: {// 调用相册返回图片文件
                    Uri photoUri = data.getData();
                    // The gallery returns a content Uri. It is turned into a file path, and the
                    // file must exist before cropping starts.
                    String headPath = CommonUtil.getPath(mContext, photoUri);
                    if (!CommonUtil.isEmpty(headPath)
                            && new File(headPath).exists()) {
                        mHeadPath = headPath;
                        intent = new Intent(mContext, ClipPictureActivity.class);
                        intent.putExtra("bundle_value",
                                mHeadPath);
                        startActivityForResult(intent, Constants.REQUEST_CLIP_PIC);
                    } else {
                        ToastUtil.shortShow(R.string.get_pic_fail);
                    }
                    break;
                }
                case Constants.REQUEST_CLIP_PIC: {// 剪切图片返回
                    // The cropper returns the cropped file's path under the "bitmap" extra.
                    mHeadPath = data.getStringExtra("bitmap");
                    if (CommonUtil.isEmpty(mHeadPath)) {
                        ToastUtil.shortShow(R.string.get_pic_fail);
                    } else {
                        updateHeadPic(mHeadPath);
                    }
                    break;
                }
            }
        }
    }

    public void updateHeadPic(final String path) {
        showProgressDialog();
        // The image is converted by bitmapToString and uploaded. On success, the returned URL is
        // stored on mUser and in the local database, while the view loads the local file. The
        // face_pic change then differs from mOldPic, so the back press sends it to the server
        // through updateInfo.
        mUserLoader.fileUpload(CommonUtil.bitmapToString(path)).subscribe(new Action1<String>() {
            @Override
            public void call(String url) {
                dismissProgressDialog();
                mUser.setFace_pic(url);
                mDatabase.updateUser(mUser);
                CommonUtil.loadImage(mContext, path, civIcon,
                        R.drawable.user);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                CommonUtil.httpError(throwable);
            }
        });
    }

    @Override
    public void onBackPressedSupport() {
        String name = etName.getText().toString();
        // Saves only when the name is non-empty and either the picture or the name changed.
        // Example: a new avatar with the same name leads to updateInfo(false). An empty name
        // leaves without saving anything.
        if (!CommonUtil.isEmpty(name) && (!mOldPic.equals(mUser.face_pic)
                || !mOldName.equals(name))) {
            mUser.setName(name);
            updateInfo(false);
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * flag is true for a role switch. Then, besides saving and finishing, it posts MessageEvent
     * and starts HomeActivity with bundle_flag false, clearing activities above it.
     */
    public void updateInfo(final boolean flag) {
        showProgressDialog();
        mUserLoader.updateInfo(mUser).subscribe(new Action1<String>() {
            @Override
            public void call(String url) {
                dismissProgressDialog();
                // The local copy is written only after the server accepts the update.
                mDatabase.updateUser(mUser);
                finish();
                if (flag) {
                    EventBus.getDefault().post(new MessageEvent());
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("bundle_flag", false);
                    startActivity(intent);
                    finish();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                // On failure the screen stays open, and mUser keeps the edited name or role in
                // memory.
                CommonUtil.httpError(throwable);
            }
        });
    }
}
