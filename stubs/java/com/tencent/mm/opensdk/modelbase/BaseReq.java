// Stand-in for the WeChat OpenSDK request base (a plain stand-in, written for this app from its
// callers).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
