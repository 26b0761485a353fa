/*
 * Builds a full-screen waiting dialog with an animated image, looking up its layout, view ids,
 * animation and style by name at runtime. Keys pressed while the dialog shows are forwarded to the
 * owning activity. An instance can be shown and then cancelled once; cancelDialog drops the
 * dialog, so a new DialogView is needed afterwards.
 */
package com.drararix.x3dgame.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DialogView {
    private Dialog waitingDialog;

    public DialogView(final Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        Resources resources =  context.getResources();
        // getIdentifier resolves these names against the app package and returns 0 when a name is
        // not found, so each named resource must exist there.
        View dialog_view = inflater.inflate(resources.getIdentifier("x3dgame_waiting_dialog","layout", context.getPackageName()),null);// 得到加载view
        LinearLayout layout = (LinearLayout)dialog_view.findViewById(resources.getIdentifier("x3dgame_waiting_dialog_layout","id",context.getPackageName()));// 加载布局
        ImageView imageView = (ImageView)dialog_view.findViewById(resources.getIdentifier("x3dgame_waiting_img","id", context.getPackageName()));
        Animation animation = AnimationUtils.loadAnimation(context,resources.getIdentifier("x3dgame_waiting_anim","anim",  context.getPackageName()));

        imageView.startAnimation(animation);
        waitingDialog = new Dialog(context, resources.getIdentifier("x3dgame_waiting_dialog", "style",context.getPackageName()));

        waitingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

        Window window = waitingDialog.getWindow();

        if (window != null) {
            Log.d("Unity3DHelper", "DialogView: window is not null...");
            // Gives the dialog's window an application window type; the null check skips this when
            // the dialog has no window.
            window.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        }

        // 将对话框中的按键事件转发给Activity
        waitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        context.onKeyDown(keyCode, event);
                        break;
                    case KeyEvent.ACTION_UP:
                        context.onKeyUp(keyCode, event);
                        break;
                    case KeyEvent.ACTION_MULTIPLE:
                        context.onKeyMultiple(keyCode, event.getRepeatCount(), event);
                        break;
                }
                // Returning false leaves the event unconsumed, so the dialog still gets its normal
                // key handling after the activity has seen it.
                return false;
            }
        });
    }

    /**
     * 显示waittingDialog
     */
    public void showWaitingDialog() {

        // Non-cancelable means the back key and outside touches don't close the dialog; only
        // cancelDialog does.
        waitingDialog.setCancelable(false);

        waitingDialog.show();// 显示Dialog
    }

    /**
     * 关闭waittingdialog
     */
    public void cancelDialog() {
        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
        // The field is cleared even when the dialog was already dismissed, so a second call does
        // nothing, but showing again needs a new DialogView.
        waitingDialog = null;
    }

}
