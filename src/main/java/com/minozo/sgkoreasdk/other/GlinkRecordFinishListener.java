/*
 * Glink record-finish callback that passes the finished video's file path to Glink's video-write
 * screen, using the context held by the owning GlinkTool.
 */
package com.minozo.sgkoreasdk.other;

import com.naver.glink.android.sdk.Glink;

class GlinkRecordFinishListener implements Glink.OnRecordFinishListener {
    final GlinkTool tool;

    GlinkRecordFinishListener(GlinkTool glinkTool) {
        tool = glinkTool;
    }


    @Override
    public void onRecordFinished(String filePath) {
        Glink.startVideoWrite(tool.mContext, filePath);
    }
}
