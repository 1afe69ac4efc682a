package com.welvilin.food.mvp;

import android.content.Context;
import android.os.Environment;

import com.welvilin.food.app.App;
import com.welvilin.food.app.Constants;

import java.io.File;

/**
 * Share-SDK settings and the avatar folder. The WeChat id and the logo are placeholders to be
 * replaced with the real registration; the QQ app id is written where the Tencent instance is
 * created (ShareDialog, InvitationActivity).
 */
public class GlobalSetting {

    // 微信 appid
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    // QQ 分享的图片地址
    public static final String LOGO = Constants.HTTPS_URL_BASE + "static/images/logo.png";

    /**
     * Folder for camera shots and cropped avatars; a file name is appended directly, so it ends
     * with "/". It is the app's own external pictures folder, which the app can write without a
     * permission from KitKat on, or the internal files folder when no external storage is
     * mounted. The folder is created when this class is first used.
     */
    public static final String HEAD_PIC_PATH = headPicPath(App.getInstance());

    private static String headPicPath(Context context) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "head");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
