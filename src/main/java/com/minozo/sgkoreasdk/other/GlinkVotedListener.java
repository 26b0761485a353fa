/*
 * Glink vote callback that logs the voted post id, shows the voted_tip string as a toast and
 * passes the id to GlinkTool.notifyScriptSendEmail, which forwards it to Unity only when it
 * matches a configured id; a JSONException from that step is printed and otherwise ignored.
 */
package com.minozo.sgkoreasdk.other;

import com.naver.glink.android.sdk.Glink;
import com.minozo.sgkoreasdk.R;
import com.minozo.sgkoreasdk.utils.SDKUtils;

import org.json.JSONException;

// 添加投票的监听回调
class GlinkVotedListener implements Glink.OnVotedListener {

    final GlinkTool tool;

    GlinkVotedListener(GlinkTool glinkTool) {
        tool = glinkTool;
    }


    @Override
    public void onVoted(int postId) {

        SDKUtils.showLog("Glink : 投票成功 - id : " + postId);
        SDKUtils.showToast(tool.mContext, SDKUtils.getStringByKey(R.string.voted_tip));
        try {
            tool.notifyScriptSendEmail(postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
