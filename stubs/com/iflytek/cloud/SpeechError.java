package com.iflytek.cloud;

/**
 * Stand-in for a speech cloud error.
 */
public class SpeechError extends Exception {

    public SpeechError(int errorCode, String description) {
        // The code is dropped; the real error keeps it for getErrorCode.
        super(description);
    }
}
