/*
 * Configures the Glink community SDK and turns its post, comment and vote callbacks into a Unity
 * message. The constructor only stores credentials, the community and lounge numbers and three
 * reward ids. init must run before anything else: it records the context, fills the id map,
 * initialises Glink, enables screenshots, video recording and transparency, registers all
 * callbacks and sets isInit last. The post, comment and vote callbacks each pass their id to
 * notifyScriptSendEmail. startNaver and startNaverHome use mContext and so also rely on init
 * having run.
 */
package com.minozo.sgkoreasdk.other;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.Glink;
import com.minozo.sgkoreasdk.R;
import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.minozo.sgkoreasdk.utils.SDKUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlinkTool {

    /**
     * Package-private so the listener classes in this package can read it; it stays null until
     * init.
     */
    Context mContext;
    /**
     * Set only after every listener is registered; while false, notifyScriptSendEmail drops every
     * id.
     */
    private boolean isInit = false;

    private int cummunityNo;
    private int loungeNo;
    private String consumerKey;
    private String consumerSecretKey;
    /**
     * Only the values are checked, through containsValue, so the keys merely label the three ids
     * and two equal ids act as one.
     */
    private Map<String, Integer> NaverActivityId;

    private int postCommentId;
    private int postArticleId;
    private int votedId;

    public GlinkTool(int cummunityNo, int loungeNo, String consumerKey, String consumerSecretKey, int postCommentId, int postArticleId, int votedId) {
        this.cummunityNo = cummunityNo;
        this.loungeNo = loungeNo;
        this.consumerKey = consumerKey;
        this.consumerSecretKey = consumerSecretKey;

        this.postCommentId = postCommentId;
        this.postArticleId = postArticleId;
        this.votedId = votedId;

        NaverActivityId = new HashMap<>();
    }

    public void init(Context context) {
        mContext = context;

        // Filled here and not in the constructor; a second init overwrites the same three keys, so
        // the map never holds more than three entries.
        NaverActivityId.put("postCommentId", this.postCommentId);
        NaverActivityId.put("postArticleId", this.postArticleId);
        NaverActivityId.put("votedId", this.votedId);

        // The constructor's credentials and numbers are first used here.
        Glink.initGlobal(mContext, consumerKey, consumerSecretKey, cummunityNo, loungeNo);

        Glink.setUseScreenshot(mContext, true);
        Glink.setUseVideoRecord(mContext, true);
        Glink.setTransparentable(mContext, true);
        // The channel code is the fixed value "en" whatever the device locale.
        Glink.setChannelCode("en");

        setGlinkListener();

        isInit = true;
    }

    public void startNaver() {
        Glink.showWidgetWhenUnloadSdk(mContext, true);
        Glink.startWidget(mContext);

        Glink.setWidgetStartPosition(mContext, true, 70);
    }

    public void startNaverHome() {
        Glink.startHome(mContext);
    }

    private void setGlinkListener() {
        //Glink SDK 初始化成功回调
        Glink.setOnSdkStartedListener(new Glink.OnSdkStartedListener() {
            @Override
            public void onSdkStarted() {
                SDKUtils.showLog("Glink : 初始化成功...");
            }
        });

        //Glink SDK 停止运行回调
        Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
            @Override
            public void onSdkStopped() {
                SDKUtils.showLog("Glink : 停止运行...");
            }
        });

        //Glink 发帖子的回调
        Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
            @Override
            public void onPostedArticle(int articleId, int extra1, int extra2) {
                //发表帖子ID
                SDKUtils.showLog("Glink : 发表帖子成功 - id : " + articleId);

                SDKUtils.showToast(mContext, SDKUtils.getStringByKey(R.string.posted_article_tip));
                try {
                    // Every id is passed on, but only an id equal to one of the configured ids
                    // reaches Unity.
                    notifyScriptSendEmail(articleId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //Glink 评论的回调
        Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {
            @Override
            public void onPostedComment(int commentId) {
                //评论ID
                SDKUtils.showLog("Glink : 发表评论成功 - id : " + commentId);
                SDKUtils.showToast(mContext, SDKUtils.getStringByKey(R.string.posted_comment_tip));
                try {
                    notifyScriptSendEmail(commentId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        //Glink 投票回调
        Glink.setOnVotedListener(new Glink.OnVotedListener() {
            @Override
            public void onVoted(int postId) {
                //当前投票帖子的ID
                SDKUtils.showLog("Glink : 投票成功 - id : " + postId);
                SDKUtils.showToast(mContext, SDKUtils.getStringByKey(R.string.voted_tip));
                try {
                    notifyScriptSendEmail(postId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //Glink 截屏事件
        Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
            @Override
            public void onScreenshotClick() {
                SDKUtils.showLog("Glink : 截图成功");
                // Casts the stored context, so init must have received an Activity or each
                // screenshot click throws ClassCastException.
                String path = SDKUtils.screenshot((Activity) mContext);
                Glink.startImageWrite(mContext, path);
                // This inline listener, which is the one setGlinkListener registers, shows an
                // English toast rather than the Korean one in GlinkScreenshotListener.
                SDKUtils.showToast(mContext, "Screenshot succeeded.");
            }
        });

        //Glink 视频录制回调
        Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {

            @Override
            public void onRecordFinished(String filePath) {
                Glink.startVideoWrite(mContext, filePath);
            }
        });
    }

    /**
     * Sends callback 22 to Unity object "GameMain" only when the player is in game, init has run
     * and the id matches one of the configured ids. Anything else is dropped without notice.
     */
    final void notifyScriptSendEmail(int activityId) throws JSONException {
        // Ids that arrive before the player enters the game or before init are not queued; they
        // are lost.
        if(!SGKoreaSDK.getSDKInstance().isEnterGame() || !isInit) {
            return;
        }

        SDKUtils.showLog("notifyScriptSendEmail : " + activityId);
        JSONObject json = new JSONObject();
        // Example: init with postCommentId 5, postArticleId 8 and votedId 12; onVoted(12) sends
        // the message, while onPostedArticle(9) only logs.
        if (NaverActivityId.containsValue(activityId)) {
            SDKUtils.showLog("activityId : " + activityId);
            json.put("callback", 22);
            json.put("data", "");
            // The message is the JSON text {"callback":22,"data":""}; UnitySendMessage finds
            // GameMain and CallScriptFunc by name, so renaming either on the Unity side stops
            // delivery.
            UnityPlayer.UnitySendMessage("GameMain", "CallScriptFunc", json.toString());
        }

    }
}
