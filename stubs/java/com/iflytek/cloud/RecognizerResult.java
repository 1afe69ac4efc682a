// Stand-in for the iFlytek speech SDK's recognition result (a plain stand-in, written for this app
// from its callers); the stand-in recognizer never produces one.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
