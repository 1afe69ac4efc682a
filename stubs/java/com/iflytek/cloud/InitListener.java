// Stand-in for the iFlytek speech SDK's init listener (a plain stand-in, written for this app from
// its callers).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
