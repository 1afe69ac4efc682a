// Stand-in for the WeChat OpenSDK web page object (a plain stand-in, written for this app from its
// callers).
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
