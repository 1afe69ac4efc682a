// Stand-in for the WeChat OpenSDK API handle (a plain stand-in, written for this app from its
// callers); made by WXAPIFactory.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** True only when the WeChat package is installed on this device. */
    boolean isWXAppInstalled();

    /** Keeps req in WXAPIFactory.lastRequest; answers whether it was handed on (never, here). */
    boolean sendReq(BaseReq req);
}
