// Stand-in for the iFlytek speech SDK's error codes (a plain stand-in, written for this app from
// its callers).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** The code of the SpeechError the stand-in recognizer reports. */
    public static final int NO_SPEECH_ENGINE = 1;

    private ErrorCode() {
    }
}
