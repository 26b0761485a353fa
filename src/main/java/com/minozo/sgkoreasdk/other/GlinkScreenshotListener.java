/*
 * Glink screenshot-button callback: captures the current screen to a file through SDKUtils, opens
 * Glink's image-write screen with that path, then shows a toast. It casts the owning GlinkTool's
 * context to Activity, so init must have stored an Activity.
 */
package com.minozo.sgkoreasdk.other;

import android.app.Activity;

import com.naver.glink.android.sdk.Glink;
import com.minozo.sgkoreasdk.utils.SDKUtils;

class GlinkScreenshotListener implements Glink.OnWidgetScreenshotClickListener {

    final GlinkTool tool;

    GlinkScreenshotListener(GlinkTool glinkTool) {
        tool = glinkTool;
    }


    @Override
    public void onScreenshotClick() {

        SDKUtils.showLog("Glink : 截图成功");
        String path = SDKUtils.screenshot((Activity) tool.mContext);
        Glink.startImageWrite(tool.mContext, path);
        SDKUtils.showToast(tool.mContext, "캡처 완료");
    }
}
