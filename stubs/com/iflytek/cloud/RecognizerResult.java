package com.iflytek.cloud;

/**
 * Stand-in for one recognition result: the cloud's JSON.
 */
public class RecognizerResult {

    private final String mJson;

    public RecognizerResult(String json) {
        mJson = json;
    }

    public String getResultString() {
        return mJson;
    }
}
