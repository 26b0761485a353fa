package com.naver.glink.android.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Naver's community widget (Glink); the cafe service is not rebuilt. Each call is
 * logged and the listeners are kept, so that a run or test can act as the user in the widget:
 * postArticle, postComment, vote, clickScreenshot and finishRecord fire them.
 */
public class Glink {

    private static final String TAG = "Glink";

    public interface OnSdkStartedListener {
        void onSdkStarted();
    }

    public interface OnSdkStoppedListener {
        void onSdkStopped();
    }

    public interface OnPostedArticleListener {
        void onPostedArticle(int articleId, int extra1, int extra2);
    }

    public interface OnPostedCommentListener {
        void onPostedComment(int commentId);
    }

    public interface OnVotedListener {
        void onVoted(int postId);
    }

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String filePath);
    }

    private static OnSdkStartedListener sStarted;
    private static OnSdkStoppedListener sStopped;
    private static OnPostedArticleListener sPostedArticle;
    private static OnPostedCommentListener sPostedComment;
    private static OnVotedListener sVoted;
    private static OnWidgetScreenshotClickListener sScreenshot;
    private static OnRecordFinishListener sRecordFinish;

    public static void initGlobal(Context context, String clientId, String clientSecret, int cafeId, int loungeId) {
        Log.i(TAG, "initGlobal cafe " + cafeId + " lounge " + loungeId);
    }

    public static void setUseScreenshot(Context context, boolean use) {
        Log.i(TAG, "setUseScreenshot " + use);
    }

    public static void setUseVideoRecord(Context context, boolean use) {
        Log.i(TAG, "setUseVideoRecord " + use);
    }

    public static void setTransparentable(Context context, boolean transparentable) {
        Log.i(TAG, "setTransparentable " + transparentable);
    }

    public static void setChannelCode(String channelCode) {
        Log.i(TAG, "setChannelCode " + channelCode);
    }

    public static void showWidgetWhenUnloadSdk(Context context, boolean show) {
        Log.i(TAG, "showWidgetWhenUnloadSdk " + show);
    }

    public static void startWidget(Context context) {
        Log.i(TAG, "startWidget");
        if (sStarted != null) {
            sStarted.onSdkStarted();
        }
    }

    public static void setWidgetStartPosition(Context context, boolean isLeft, int heightPercentage) {
        Log.i(TAG, "setWidgetStartPosition " + (isLeft ? "left " : "right ") + heightPercentage);
    }

    public static void startHome(Context context) {
        Log.i(TAG, "startHome");
        if (sStarted != null) {
            sStarted.onSdkStarted();
        }
    }

    public static void stop(Context context) {
        Log.i(TAG, "stop");
        if (sStopped != null) {
            sStopped.onSdkStopped();
        }
    }

    public static void startImageWrite(Context context, String imagePath) {
        Log.i(TAG, "startImageWrite " + imagePath);
    }

    public static void startVideoWrite(Context context, String videoPath) {
        Log.i(TAG, "startVideoWrite " + videoPath);
    }

    public static void setOnSdkStartedListener(OnSdkStartedListener listener) {
        sStarted = listener;
    }

    public static void setOnSdkStoppedListener(OnSdkStoppedListener listener) {
        sStopped = listener;
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener listener) {
        sPostedArticle = listener;
    }

    public static void setOnPostedCommentListener(OnPostedCommentListener listener) {
        sPostedComment = listener;
    }

    public static void setOnVotedListener(OnVotedListener listener) {
        sVoted = listener;
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        sScreenshot = listener;
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
        sRecordFinish = listener;
    }

    public static void postArticle(int articleId) {
        Log.i(TAG, "user posts article " + articleId);
        if (sPostedArticle != null) {
            sPostedArticle.onPostedArticle(articleId, 0, 0);
        }
    }

    public static void postComment(int commentId) {
        Log.i(TAG, "user posts comment " + commentId);
        if (sPostedComment != null) {
            sPostedComment.onPostedComment(commentId);
        }
    }

    public static void vote(int postId) {
        Log.i(TAG, "user votes " + postId);
        if (sVoted != null) {
            sVoted.onVoted(postId);
        }
    }

    public static void clickScreenshot() {
        Log.i(TAG, "user clicks screenshot");
        if (sScreenshot != null) {
            sScreenshot.onScreenshotClick();
        }
    }

    public static void finishRecord(String filePath) {
        Log.i(TAG, "user finishes recording " + filePath);
        if (sRecordFinish != null) {
            sRecordFinish.onRecordFinished(filePath);
        }
    }
}
