/*
 * Wraps a cloud speech recognizer for a Unity game. init builds one shared recognizer from the
 * app's manifest meta-data, and SetPath optionally switches on saving of the captured audio.
 * VoiceStart, VoiceStop and VoiceCancel drive a session. The listener gathers partial results
 * keyed by their sn field. On the last result it either sends the joined text to Unity or, when
 * recording is on, converts the saved PCM to an AMR file on another thread and posts to a Handler,
 * which sends file name, duration and text to Unity. All state is static and shared across
 * sessions, and init must run before any other call.
 */
package com.drararix.x3dgame.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AmrInputStream;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IflytekSoundRecorderHelper {
    protected static final String TAG = IflytekSoundRecorderHelper.class.getName();
    private static Context sContext = null;

    /**
     * Created in init and null until then; every other method here dereferences it.
     */
    public static SpeechRecognizer mIat;
    /**
     * Holds partial texts by sn, and the LinkedHashMap keeps insertion order so joining its values
     * gives the text in arrival order. It is cleared at each VoiceStart.
     */
    public static HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Set on each final result and used both as the AMR output name and as the first field of the
     * Unity message.
     */
    private static String mCurPath = "";
    /**
     * Post-incremented per final result, so names run record_android_0.amr, record_android_1.amr
     * and so on within one process.
     */
    private static int mRandomCount = 0;
    /**
     * Whole epoch seconds of the last start and final result; their difference becomes the
     * reported duration.
     */
    private static int mLastStartSecond = 0;
    private static int mLastStopSecond = 0;
    /**
     * Selects the Unity callbacks: the IflytekVoiceHelper_* ones when true, the WXVoiceHelper_*
     * ones otherwise. It turns true only once SetPath has a usable directory.
     */
    private static boolean mIsRecord = false;
    /**
     * Set by the first SetPath call and never reset, even when the directory cannot be created.
     */
    private static String pathName = null;

    /**
     * A no-argument Handler binds to the Looper of the thread that first initializes this class,
     * so that thread must have one. Conversion threads post here so the Unity call leaves from
     * that thread.
     */
    private static Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.d(TAG, "handleMessage: " + Thread.currentThread().getName());
                // The payload is name@seconds@text, e.g. "record_android_2.amr@4@hello" for a
                // four-second session.
                UnityPlayer.UnitySendMessage("GameMain", "IflytekVoiceHelper_OnVoiceFinish", mCurPath + "@" + msg.arg1 + "@" + msg.obj);
            }
        }
    };

    /**
     * Reads the XF_KEY meta-data value, registers the utility with "appid=<value>", then creates
     * the recognizer and sets cloud dictation parameters. If the package lookup throws, keyValue
     * keeps its initial string.
     */
    public static void init(Context context) {
        sContext = context;
        String keyName = "XF_KEY";
        String keyValue = "=YOUR_XF_APPID";
        try {
            PackageManager packageManager = sContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            // The leading "=" lets "appid" + keyValue form the "appid=value" parameter string.
            keyValue = "=" + applicationInfo.metaData.getString(keyName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't Read the xf key from mainfest");
            e.printStackTrace();
        }

        // appid 填写在控制台注册的应用信息
        SpeechUtility.createUtility(sContext, "appid" + keyValue);
        // 1.创建SpeechRecognizer对象，第2个参数： 本地识别时传InitListener
        mIat = SpeechRecognizer.createRecognizer(sContext, null);
        // 2.清空参数
        mIat.setParameter("params", null);
        // 3.设置为听写
        mIat.setParameter("engine_type", "cloud");
        // 4.设置返回结果格式
        mIat.setParameter("result_type", "json");
        // 5.设置语言
        mIat.setParameter("language", "zh_cn");
        // 6.设置语言区域
        mIat.setParameter("accent", "mandarin");
        // 7.超时截断
        mIat.setParameter("vad_bos", "4000");
        // 8.设置语音后端点
        mIat.setParameter("vad_eos", "1000");
        // 8.设置标点符号，默认：（1）有标点；（0）无标点，听写English不生效
        mIat.setParameter("asr_ptt", "1");
    }

    /**
     * Only the first call acts, e.g. "/data/x" becomes "/data/x/record/local", and later calls are
     * ignored whatever path they pass. If the directory neither exists nor can be made, recording
     * stays off for good.
     */
    public static void SetPath(final String path) {
        if (pathName == null) {
            pathName = path + File.separator + "record" + File.separator + "local";
            File file = new File(pathName);
            if (file.exists() || file.mkdirs()) {
                // 音频格式
                mIat.setParameter("audio_format", "pcm");
                // Every session's audio goes to this one fixed file, which onResult's conversion
                // reads back.
                mIat.setParameter("asr_audio_path", pathName + File.separator + "record_android.pcm");
                // 采样率
                mIat.setParameter("sample_rate", "8000");
                mIsRecord = true;
            }
        }
    }

    /**
     * Runs on a new thread. It clears earlier partial results, stamps the start second and starts
     * listening. A nonzero start code is only logged, so Unity gets no callback for it.
     */
    public static void VoiceStart() {
        Log.d(TAG, "VoiceStart() : " + Thread.currentThread().getName());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "VoiceStart - run : " + Thread.currentThread().getName());
                    mIatResults.clear();
                    long now = Calendar.getInstance().getTimeInMillis();
                    // Epoch seconds; only differences are used.
                    mLastStartSecond = (int) (now / 1000);
                    int rst = mIat.startListening(mRecoListener);
                    if (rst != 0) {
                        Log.d(TAG, "xfvoice fail at start");
                    }
                } catch (Exception e) {
                    Log.d(TAG, "xfvoice exception at start");
                }
            }
        }).start();
    }

    /**
     * Stopping also runs on a new thread; the final text then arrives through
     * mRecoListener.onResult.
     */
    public static void VoiceStop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "VoiceStop - run: " + Thread.currentThread().getName());
                    mIat.stopListening();
                } catch (Exception e) {
                    Log.d(TAG, "xfvoice exception at stop");
                }
            }
        }).start();
    }

    /**
     * Unlike start and stop, cancel runs on the calling thread; any exception, e.g. before init,
     * is only logged.
     */
    public static void VoiceCancel() {
        try {
            Log.d(TAG, "VoiceCancel: " + Thread.currentThread().getName());
            mIat.cancel();
        } catch (Exception e) {
            Log.d(TAG, "xfvoice exception at cancel");
        }
    }

    /**
     * Forwards volume, error and final result to one of two Unity callback sets chosen by
     * mIsRecord. Begin, end and event callbacks are ignored.
     */
    public static RecognizerListener mRecoListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] buffer) {
            if (mIsRecord) {
                UnityPlayer.UnitySendMessage("GameMain", "IflytekVoiceHelper_OnVolumeChange", String.valueOf(volume));
            } else {
                UnityPlayer.UnitySendMessage("GameMain", "WXVoiceHelper_OnVolumeChange", String.valueOf(volume));
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            // The recording set receives "error", while the other set receives an empty string.
            if (mIsRecord) {
                UnityPlayer.UnitySendMessage("GameMain", "IflytekVoiceHelper_OnVoiceFinish", "error");
            } else {
                UnityPlayer.UnitySendMessage("GameMain", "WXVoiceHelper_OnVoiceFinish", "");
            }
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Every result, partial or last, goes through GetResult so mIatResults accumulates;
            // only the last one reaches Unity.
            String text = GetResult(results);
            if (isLast) {
                long now = Calendar.getInstance().getTimeInMillis();
                mLastStopSecond = (int) (now / 1000);
                // Whole seconds, e.g. start 1000 and stop 1004 give 4, and a session shorter than
                // a second can give 0.
                final int length = mLastStopSecond - mLastStartSecond;
                mCurPath = String.format("record_android_%s.amr", mRandomCount++);
                Log.d(TAG, "RecognizerListener - onResult : " + Thread.currentThread().getName());
                if (mIsRecord) {
                    // Conversion runs off the callback thread. Success reaches Unity through
                    // myHandler; an IOException is sent straight to Unity as "error".
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d(TAG, "RecognizerListener - run: " + Thread.currentThread().getName());
                                PcmToAmr(pathName + File.separator + "record_android.pcm", pathName + File.separator + mCurPath);
                                Message message = Message.obtain();
                                message.what = 1;
                                message.arg1 = length;
                                message.obj = text;
                                myHandler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                UnityPlayer.UnitySendMessage("GameMain", "IflytekVoiceHelper_OnVoiceFinish", "error");
                            }
                        }
                    }).start();
                } else {
                    UnityPlayer.UnitySendMessage("GameMain", "WXVoiceHelper_OnVoiceFinish", text);
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Concatenates the first candidate "w" of each "cw" list under "ws", e.g. two entries "hel"
     * and "lo" give "hello". A parse error stops the loop and returns whatever was gathered so
     * far.
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * Parses the result string twice: once for its text, once for its sn. The text is stored under
     * that sn and the join of all stored texts is returned, e.g. sn 1 "hello" and sn 2 "world"
     * give "helloworld". A repeated sn replaces its text but keeps its original position;
     * unparsable JSON stores under a null key.
     */
    public static String GetResult(RecognizerResult results) {
        String text = parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        return resultBuffer.toString();
    }

    /**
     * Feeds the PCM file through AmrInputStream and writes the encoded output in chunks of up to
     * 4096 bytes. If the output file already exists, createNewFile leaves it and FileOutputStream
     * truncates it.
     */
    public static void PcmToAmr(String inFileName, String outFileName) throws IOException {
        Log.d(TAG, "PcmToAmr: " + Thread.currentThread().getName());
        FileInputStream pcmIn = new FileInputStream(inFileName);
        AmrInputStream amrIn = new AmrInputStream(pcmIn);

        File amrFile = new File(outFileName);
        amrFile.createNewFile();
        OutputStream amrOut = new FileOutputStream(amrFile);

        byte[] buf = new byte[4096];
        // Six fixed bytes go out before any encoded data.
        amrOut.write(0x23);
        amrOut.write(0x21);
        amrOut.write(0x41);
        amrOut.write(0x4D);
        amrOut.write(0x52);
        amrOut.write(0x0A);
        int count;
        // Streams are closed only on success; an exception leaves both open. The encoder's stream
        // gives 0 while it has no frame ready yet, and -1 at its end.
        while ((count = amrIn.read(buf)) != -1) {
            amrOut.write(buf, 0, count);
        }
        amrOut.close();
        amrIn.close();
    }
}
