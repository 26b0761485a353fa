package com.iflytek.cloud;

/**
 * Stand-in for a speech cloud error.
 */
public class SpeechError extends Exception {

    private final int mErrorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "SpeechError " + mErrorCode + ": " + getMessage();
    }
}
