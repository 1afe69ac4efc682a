// Stand-in for the QQ SDK result listener (a plain stand-in, written for this app from its
// callers): exactly these three methods.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
