// Stand-in for the iFlytek speech recognizer (a plain stand-in, written for this app from its
// callers): no speech engine is present. It initialises with SUCCESS, and each startListening()
// returns SUCCESS and then reports, on the main thread, onError with a SpeechError
// (ErrorCode.NO_SPEECH_ENGINE, "no speech engine is present"): nothing is recognised.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    public static final String NO_ENGINE_DESCRIPTION = "no speech engine is present";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    /** Accepted and ignored. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        if (listener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(ErrorCode.NO_SPEECH_ENGINE, NO_ENGINE_DESCRIPTION));
                }
            });
        }
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
    }
}
