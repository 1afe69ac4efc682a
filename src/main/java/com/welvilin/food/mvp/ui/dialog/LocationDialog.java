/*
 * A full-width dialog near the top of the screen with a single location action. Tapping it closes
 * the dialog and asks for coarse location permission through EasyPermissions.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvilin.food.R;

import pub.devrel.easypermissions.EasyPermissions;

public class LocationDialog extends MyDialog {
    private Context mContext;

    /**
     * y is the vertical offset in pixels from the top of the screen, because the gravity below is
     * TOP.
     */
    public LocationDialog(final Context context ,int y) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_location);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.y = y;
        final Window window = getWindow();
        window.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP);
        // The changed attributes only take effect once they are set back on the window.
        window.setAttributes(lp);

        findViewById(R.id.tv_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the permission prompt appears. The context must be
                // an Activity for the cast, and the result comes back to that Activity with
                // request code 1.
                dismiss();
                EasyPermissions.requestPermissions((Activity) mContext, mContext.getString(R.string
                        .permission_location), 1, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        });
    }
}
