package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the iFlytek speech cloud's setup; the cloud is not rebuilt.
 */
public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        Log.i("SpeechCloud", "createUtility " + params);
        return new SpeechUtility();
    }
}
