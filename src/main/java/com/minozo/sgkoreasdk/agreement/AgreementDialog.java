/*
 * Shows a modal dialog with two WebViews, one for the usage terms and one for the privacy terms,
 * each loaded from the app's protocol assets folder, plus a checkbox for each. Pressing confirm
 * reads both checkboxes through getResult. When both are checked, it calls agree on the listener,
 * stores "isAgree" as true in SPUtil and dismisses the dialog. Otherwise it calls disagree and the
 * dialog stays open.
 */
package com.minozo.sgkoreasdk.agreement;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.minozo.sgkoreasdk.R;
import com.minozo.sgkoreasdk.pojo.ResultCode;
import com.minozo.sgkoreasdk.utils.SPUtil;

public class AgreementDialog extends Dialog {
    private AgreementListener mListener;

    private String mUseAgreement;

    private String mPrivacyAgreement;

    /**
     * Either agreement name may be null, in which case that WebView is left blank.
     */
    public AgreementDialog(Context context, String useAgreement, String privacyAgreement, AgreementListener listener) {

        super(context, R.style.DialogCustomTheme);

        mListener = listener;
        mUseAgreement = useAgreement;
        mPrivacyAgreement = privacyAgreement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart, so each showing ignores back presses and outside touches; confirm is the
        // only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initUI() {

        WebView useAgreementView = findViewById(R.id.vw_use_agreement);
        useAgreementView.setBackgroundColor(Color.TRANSPARENT);
        WebView privacyAgreementView = findViewById(R.id.vw_privacy_agreement);
        privacyAgreementView.setBackgroundColor(Color.TRANSPARENT);
        // From KITKAT on, the WebViews render on a hardware layer; older versions fall back to a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            useAgreementView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            privacyAgreementView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            useAgreementView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            privacyAgreementView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (mUseAgreement != null) {
            useAgreementView.loadUrl(String.format("file:///android_asset/protocol/%s", mUseAgreement));
        }

        if (mPrivacyAgreement != null) {
            privacyAgreementView.loadUrl(String.format("file:///android_asset/protocol/%s", mPrivacyAgreement));
        }

        Button btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ResultCode resultCode = getResult();

                // With a null listener, a click does nothing: the flag is not saved and the dialog
                // stays open.
                if (mListener != null) {

                    if (resultCode == ResultCode.OK) {
                        mListener.agree();
                        SPUtil.getInstance().putBoolean("isAgree", true);
                        dismiss();
                    } else if (resultCode == ResultCode.FAILED) {
                        mListener.disagree();
                    }
                }
            }
        });
    }

    /**
     * Returns OK only when both boxes are checked; any other combination gives FAILED.
     */
    private ResultCode getResult() {

        CheckBox useAgreement = findViewById(R.id.cb_use_agreement);
        CheckBox privacyAgreement = findViewById(R.id.cb_privacy_agreement);

        ResultCode resultCode = ResultCode.FAILED;
        if (useAgreement.isChecked() && privacyAgreement.isChecked()) {
            resultCode = ResultCode.OK;
        }
        return resultCode;
    }
}
