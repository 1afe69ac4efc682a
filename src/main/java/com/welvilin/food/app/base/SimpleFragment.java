package com.welvilin.food.app.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.utils.ACache;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.welvilin.food.mvp.ui.dialog.MyProgressDialog;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the tab fragments. onCreateView inflates getLayoutId(), binds the views and fills the
 * fields below; initEventAndData() runs in onViewCreated, once all of that is done.
 */
public abstract class SimpleFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * The hosting activity.
     */
    protected Context mContext;
    /**
     * The local user saved under the last mobile number.
     */
    protected User mUser;
    protected DatabaseImpl mDatabase;
    protected ACache mACache;
    protected int mPermissionMessage = R.string.permission_default;

    private MyProgressDialog mProgressDialog;
    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mContext = getActivity();
        mDatabase = new DatabaseImpl();
        mUser = mDatabase.queryUser(SharedPreferenceUtil.getLastMobile());
        mACache = ACache.get(mContext);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEventAndData();
    }

    protected abstract int getLayoutId();

    protected abstract void initEventAndData();

    @Override
    public void onDestroyView() {
        dismissProgressDialog();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    public void showProgressDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new MyProgressDialog(getActivity());
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing when no progress dialog shows.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already gone with the activity.
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Offers the app's settings page; the answer comes back to this fragment's onActivityResult
     * as Constants.REQUEST_PERMISSION.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        final DoubleDialog dialog = new DoubleDialog(getActivity(), R.string.permission_title,
                mPermissionMessage);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getActivity().getPackageName(), null));
                try {
                    startActivityForResult(intent, Constants.REQUEST_PERMISSION);
                } catch (ActivityNotFoundException e) {
                    // No settings screen on this device; nothing to offer.
                }
            }
        });
        dialog.show();
    }
}
