// Stand-in for the WeChat OpenSDK message (a plain stand-in, written for this app from its
// callers): holds what the app fills in.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** What the message shares (here a web page). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
