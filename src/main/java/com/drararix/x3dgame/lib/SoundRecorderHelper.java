/*
 * Records microphone audio to AMR files and plays files back, posting all MediaRecorder and
 * MediaPlayer work onto the UI thread of the Activity given to init. startRecord creates a
 * numbered file under pathname/record/local, starts recording, and begins a 200 ms volume poll
 * that reports levels 0–7 to Unity. stopRecord ends the recording and sends Unity the file name
 * and its length in seconds. All state is static and shared: one recorder, one player, a file
 * counter and timestamps. init must run first, with an X3DGameActivity, because stop and playback
 * cast the context to that type.
 */
package com.drararix.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.drararix.x3dgame.X3DGameActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Calendar;

public class SoundRecorderHelper {
    private static final String TAG = "com.drararix.x3dgame.lib.SoundRecorderHelper";
    private static MediaRecorder mRecorder;
    private static MediaRecorder mrRecorder;
    private static MediaPlayer mPlayer;
    private static File soundFile;
    private static String sTempFilePath;
    private static String sTempFileName;
    private static String mCurPath = "";

    /**
     * Counts startRecord calls, giving file names record_android_0.amr, record_android_1.amr and
     * so on; init does not reset it, so it restarts only with the process.
     */
    private static int mRandomCount = 0;
    private static int mLastStartSecond;
    private static int mLastStopSecond;

    private static Context sContext;
    private static final int mMicNum = 8;
    /**
     * new Handler() binds to the Looper of the thread that first initializes this class, so that
     * thread must have one, such as the UI thread.
     */
    private static final Handler mHandler = new Handler();
    private static Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };
    /**
     * BASE divides the raw amplitude before the log scale; SPACE is the poll interval in
     * milliseconds.
     */
    private static int BASE = 600;
    private static int SPACE = 200;// 间隔取样时间
    /**
     * Last level sent to Unity. It is not reset between recordings, so a new recording's first
     * level is sent only if it differs from the previous recording's last one.
     */
    private static int pre_db = 0;

    public static void init(Context context) {
        sContext = context;
        mCurPath = "";
    }

    public static boolean startRecord(final String pathname) {
        ((Activity) sContext).runOnUiThread(
            new Runnable() {
                // startRecord returns true at once, before this runs, so setup failures show only
                // in the log and never in the return value.
                public void run() {
                    try {
                        mRecorder = new MediaRecorder();
                        // mCurPath and the counter advance even if the directory step below fails.
                        mCurPath = String.format("record_android_%s.amr", mRandomCount++);
                        File dir = new File(pathname + File.separator + "record" + File.separator + "local");
                        // If the directory cannot be made, the recorder created above is released
                        // and no finish message is sent.
                        if (!dir.exists() && !dir.mkdirs()) {
                            mRecorder.release();
                            mRecorder = null;
                            return;
                        }
                        soundFile = new File(pathname + File.separator + "record" + File.separator + "local" + File.separator + mCurPath);
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);                                            //设置MediaRecorder的音频源为麦克风
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);                                //设置MediaRecorder录制的音频格式
                        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);                                 //设置MediaRecorder录制音频的编码为amr
                        mRecorder.setOutputFile(soundFile.getAbsolutePath());                                                      //设置录制好的音频文件保存路径
                        // prepare must follow setting source, format, encoder and output file, in
                        // that order; otherwise MediaRecorder throws, and the catch below releases
                        // it.
                        mRecorder.prepare();
                        mRecorder.start();
                        // Epoch seconds; only the stop-minus-start difference is used.
                        mLastStartSecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                        // The first poll runs at once; updateMicStatus then reschedules itself
                        // every SPACE ms while mRecorder is non-null.
                        updateMicStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mRecorder != null) {
                            // Setting the recorder to null also stops the poll loop at its next
                            // tick and makes stopRecord skip.
                            mRecorder.release();
                            mRecorder = null;
                        }
                    }
                }
            }
        );
        return true;
    }

    public static void stopRecord() {
        ((X3DGameActivity) sContext).runOnUiThread(
            new Runnable() {
                public void run() {
                    try {
                        if (mRecorder != null) {
                            // If stop throws, the catch only prints it, and no finish message is
                            // sent.
                            mRecorder.stop();
                            mRecorder.release();
                            mRecorder = null;
                            mLastStopSecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                            UnityPlayer.UnitySendMessage("GameMain", "SoundRecorderHelper_OnRecordFinish", mCurPath + "@" + (mLastStopSecond - mLastStartSecond));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        );
    }

    public static int getRecordSecond() {
        // Both times are truncated to whole seconds, so a start at 100.9 s and a stop at 101.1 s
        // gives 1. Before the first stop the result is not a real length.
        return mLastStopSecond - mLastStartSecond;
    }

    private static void updateMicStatus() {
        if (mRecorder != null) {
            try {
                // getMaxAmplitude gives the peak since its previous call. Example: a peak of 6000
                // gives ratio 10; 20*log10(10)=20, and 20/4=5. A peak of 32767 gives ratio 54;
                // 20*log10(54) is about 34.6, truncated to 34, and 34/4=8, which is clamped to 7.
                int ratio = mRecorder.getMaxAmplitude() / BASE;
                int db = 0;
                // Ratios 0 and 1 leave db at 0.
                if (ratio > 1) {
                    db = (int) (20 * Math.log10(ratio)) / 4;
                }
                if (db < 0) {
                    db = 0;
                }
                if (db >= 8) {
                    db = 7;
                }
                // Only changes of level are sent, so a steady volume produces no messages.
                if (pre_db != db) {
                    pre_db = db;
                    UnityPlayer.UnitySendMessage("GameMain", "SoundRecorderHelper_VolumeChanged", String.valueOf(db));
                }
                // The loop ends on the first tick that finds mRecorder null, such as after
                // stopRecord.
                mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * strUrl is taken as a path relative to pathname. Each call releases the previous player and
     * makes a new one.
     */
    public static void playRecord(final String strUrl, final String pathname) {
        ((X3DGameActivity) sContext).runOnUiThread(
            new Runnable() {
                public void run() {
                    try {
                        if (mPlayer != null) {
                            // Releases the player from any earlier playRecord call before the new
                            // one replaces it.
                            mPlayer.release();
                        }
                        mPlayer = new MediaPlayer();
                        String path = pathname + File.separator + strUrl;
                        mPlayer.setDataSource(path);
                        // prepare is the synchronous form, so start runs only once the file is
                        // ready.
                        mPlayer.prepare();
                        mPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        );
    }

    /**
     * Stops and releases the player from playRecord. If playRecord was never called, mPlayer is
     * null and the resulting exception is caught and printed.
     */
    public static void endRecord() {
        ((X3DGameActivity) sContext).runOnUiThread(
            new Runnable() {
                public void run() {
                    try {
                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        mPlayer.release();
                        mPlayer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        );
    }

    private native static void nativeOnRecordFinish(boolean success, String uuid, int elaspedTime);
}
