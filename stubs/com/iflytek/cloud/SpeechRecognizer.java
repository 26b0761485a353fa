package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech cloud and the microphone; neither is rebuilt. startListening
 * keeps the listener; recognize hands the session a partial result with the words the cloud
 * heard; stopListening writes what the microphone took, silence at the sample rate, to the PCM
 * file named by asr_audio_path and ends the session with a last result; cancel ends it with
 * nothing.
 */
public class SpeechRecognizer {

    private static final String TAG = "SpeechCloud";

    private static SpeechRecognizer sListening;

    private final Map<String, String> mParams = new HashMap<String, String>();
    private RecognizerListener mListener;
    private long mStartedAt;
    private int mSn;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        // The init listener is never called, unlike the real recognizer, which reports its setup
        // through it.
        return new SpeechRecognizer();
    }

    /**
     * "params" set to null clears every parameter.
     */
    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        synchronized (this) {
            mListener = listener;
            mStartedAt = System.currentTimeMillis();
            mSn = 0;
        }
        synchronized (SpeechRecognizer.class) {
            sListening = this;
        }
        Log.i(TAG, "listening");
        listener.onBeginOfSpeech();
        return 0;
    }

    /**
     * The cloud's partial result for the session that is listening: the words it heard.
     */
    public static void recognize(String words) throws JSONException {
        SpeechRecognizer recognizer;
        synchronized (SpeechRecognizer.class) {
            recognizer = sListening;
        }
        if (recognizer != null) {
            recognizer.deliver(words, false);
        }
    }

    public void stopListening() {
        RecognizerListener listener;
        String path;
        int sampleRate;
        long millis;
        synchronized (this) {
            listener = mListener;
            path = mParams.get("asr_audio_path");
            sampleRate = mParams.containsKey("sample_rate") ? Integer.parseInt(mParams.get("sample_rate")) : 16000;
            millis = System.currentTimeMillis() - mStartedAt;
        }
        if (listener == null) {
            return;
        }
        listener.onEndOfSpeech();
        if (path != null) {
            // The real recognizer saves what the microphone heard; here only zeros are written,
            // e.g. 2000 ms at 16000 Hz gives 32000 samples, 64000 bytes.
            try (FileOutputStream out = new FileOutputStream(path)) {
                // 16-bit mono samples of silence
                out.write(new byte[(int) (sampleRate * millis / 1000) * 2]);
            } catch (IOException e) {
                end();
                listener.onError(new SpeechError(10102, "can't write " + path + ": " + e.getMessage()));
                return;
            }
        }
        try {
            deliver("", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void cancel() {
        Log.i(TAG, "cancelled");
        end();
    }

    private void deliver(String words, boolean isLast) throws JSONException {
        RecognizerListener listener;
        JSONObject result = new JSONObject();
        synchronized (this) {
            listener = mListener;
            result.put("sn", ++mSn);
        }
        if (listener == null) {
            return;
        }
        JSONArray ws = new JSONArray();
        if (!words.isEmpty()) {
            ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", words))));
        }
        result.put("ws", ws);
        Log.i(TAG, "result " + result);
        if (isLast) {
            end();
        }
        listener.onResult(new RecognizerResult(result.toString()), isLast);
    }

    private void end() {
        synchronized (this) {
            mListener = null;
        }
        synchronized (SpeechRecognizer.class) {
            if (sListening == this) {
                sListening = null;
            }
        }
    }
}
