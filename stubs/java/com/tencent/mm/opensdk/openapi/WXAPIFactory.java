// Stand-in for the WeChat OpenSDK factory (a plain stand-in, written for this app from its
// callers): no WeChat service is reached. The handle keeps the last request in lastRequest (and
// the last registered app id in lastAppId) for tests to read; sendReq hands nothing on and so
// answers false. isWXAppInstalled asks the package manager for the WeChat package.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    /** The WeChat client's package name. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static volatile BaseReq lastRequest;
    public static volatile String lastAppId;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                lastAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastRequest = req;
                return false;
            }
        };
    }
}
