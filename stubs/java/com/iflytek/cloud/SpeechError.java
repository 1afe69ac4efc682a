// Stand-in for the iFlytek speech SDK's error (a plain stand-in, written for this app from its
// callers).
package com.iflytek.cloud;

public class SpeechError {
    private final int mCode;
    private final String mDescription;

    public SpeechError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getErrorCode() {
        return mCode;
    }

    /** The description, followed by the code when withCode is true. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? mDescription + " (" + mCode + ")" : mDescription;
    }
}
