/*
 * Acts as a permission gate that runs before the game starts. It shows a blank white screen,
 * checks the phone-state and external-storage permissions, and opens MainActivity only once both
 * are granted. Denials are routed by kind. A permission that can still be asked for brings up a
 * tip dialog that asks again. A permission denied with "don't ask again" brings up a dialog that
 * sends the user to the app's system settings, and returning from settings asks again. The flow
 * loops in this way until both permissions are granted or the user cancels, which finishes the
 * activity.
 */
package com.jalbedex.x3dgame;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.LinearLayout;

import com.chaplin.zxz.google.R;
import com.minozo.sgkoreasdk.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissonActivity extends Activity {

    /**
     * Request code for the runtime permission request; onRequestPermissionsResult looks only at
     * results carrying this code.
     */
    private static final int CHERK_PERMISSION_CODE = 1402;

    /**
     * Request code used when the app-details settings screen is opened; onActivityResult
     * re-requests the permissions when it sees this code.
     */
    private static final int OPERATION_PERMISSIONS_CODE = 1401;

    /**
     * Empty white content view that stays behind the dialogs while permissions are settled.
     */
    private LinearLayout linearLayout;

    /**
     * Holds this activity itself, which is cast back to Activity for the dialogs and the settings
     * launch.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKUtils.showLog("PermissonActivity()");

        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        setContentView(linearLayout);

        mContext = this;

        // Below API 23 (M), permissions are granted at install time, so there is nothing to ask
        // and the game starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either permission is missing, both are requested together.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                addPermisson();
            } else {
                startMainActivity();
            }
        } else {
            startMainActivity();
        }

    }

    /**
     * Asks for both permissions in one request; the answer arrives asynchronously in
     * onRequestPermissionsResult with code 1402.
     */
    public void addPermisson() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, CHERK_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects only permissions that were denied and can no longer be prompted for.
        List<String> denyPermissonList = new ArrayList<>();
        if (requestCode == CHERK_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        SDKUtils.showLog("Denied : " + permissions[i]);
                        SDKUtils.showLog("Result : " + grantResults[i]);
                        // After a denial, false here means the system will not show the prompt
                        // again, so only the settings screen can grant it.
                        boolean showHint = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (!showHint) {
                            SDKUtils.showLog("禁止了..." + permissions[i]);
                            //用户选择了禁止不再询问 但是权限被拒绝          再次进入应用的时候需要判断权限 并且给予提示用户前往应用详情页去打开权限
                            denyPermissonList.add(permissions[i]);
                        }
                    }
                }
            }
        }
        // Builds a list of names from string resources, in the order of the results array. For
        // example, if both are blocked, the text is the phone-state name, then "、", then the
        // storage name; no separator follows the last entry.
        if (denyPermissonList.size() != 0) {
            StringBuilder content = new StringBuilder();
            for (int i = 0; i < denyPermissonList.size(); i++) {
                if(denyPermissonList.get(i).equals(Manifest.permission.READ_PHONE_STATE))
                    content.append(getResources().getString(R.string.get_phone_state));
                else if(denyPermissonList.get(i).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    content.append(getResources().getString(R.string.read_phone_storage));
                // The separator goes only between entries, never after the last one.
                if (i != denyPermissonList.size() - 1){
                    content.append("、");
                }
            }
            // Permanently blocked permissions take priority over plain denials, so the settings
            // dialog is shown instead of a re-request.
            gotoApplicationDetail(content.toString());

        }else if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED){
            showTip();                       // 按下取消  并且没有选择不再提示 仍有权限未被授予
        } else {
            // Reached only when neither permission is denied, whatever the request code was.
            startMainActivity();
        }
    }

    /**
     * resultCode and data are not read; coming back from settings just triggers a fresh request,
     * whose outcome is handled again in onRequestPermissionsResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKUtils.showLog("onActivityResult()");
        switch (requestCode) {
            case OPERATION_PERMISSIONS_CODE:
                addPermisson();
                break;
            default:
                break;
        }
    }

    /**
     * Finishing after the launch removes this gate from the back stack, so pressing back in the
     * game does not return here.
     */
    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        SDKUtils.showLog("MainActivity launching");
        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKUtils.showLog("PermissonActivity调用了onDestory方法");
    }

    /**
     * The blocked-permission names are inserted into the permission_ban_tip format string. Confirm
     * opens this package's details page in system settings for a result; cancel finishes the
     * activity without starting the game.
     */
    private void gotoApplicationDetail(String message) {
        alertDialog((Activity) mContext, String.format(mContext.getResources().getString(R.string.permission_ban_tip), message), mContext.getResources().getString(R.string.tip), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with this app's package name tells the settings screen
                // which app's details to show.
                Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                intent.setData(uri);
                ((Activity) mContext).startActivityForResult(intent, OPERATION_PERMISSIONS_CODE);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity) mContext).finish();
            }
        });
    }


    /**
     * The dialog has only a confirm button and cannot be cancelled, so the user's only way forward
     * is another permission request.
     */
    private void showTip() {
        alertDialog((Activity) mContext, mContext.getResources().getString(R.string.about_permission), mContext.getResources().getString(R.string.tip), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        addPermisson();                       //重复添加
                    }
                },
                null);
    }



    /**
     * The dialog ignores back presses and outside touches. A null listener leaves out its button
     * entirely, which is how showTip ends up with a single button.
     */
    private void alertDialog(Activity activity, String message, String title, DialogInterface.OnClickListener positiveListenner, DialogInterface.OnClickListener negativeListenner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setTitle(title);
        if (positiveListenner != null) {
            builder.setPositiveButton(mContext.getResources().getString(R.string.affirm), positiveListenner);
        }
        if (negativeListenner != null) {
            builder.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), negativeListenner);
        }
        builder.show();
    }
}
