/*
 * Declares, as a nested interface with no implementation, the calls a game activity makes into the
 * SDK. These are Activity lifecycle and result callbacks with matching names and parameters, plus
 * SDK operations: setting up with a callback, showing the agreement, logging in and out, paying,
 * and uploading member and payment data.
 */
package com.minozo.sgkoreasdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.minozo.sgkoreasdk.agreement.AgreementListener;
import com.minozo.sgkoreasdk.callback.SGKoreaCallback;
import com.minozo.sgkoreasdk.pojo.MemberC;
import com.minozo.sgkoreasdk.pojo.PaymentC;

public interface SGKoreaApi {

    interface GameActivityAPI {

        void onCreate();

        void onStart();

        void onRestart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onSaveInstanceState(Bundle outState);

        void onConfigurationChanged(Configuration newConfig);

        /**
         * Takes the context and the SGKoreaCallback that the SDK reports to.
         */
        void initSdk(Context context, SGKoreaCallback callback);

        /**
         * Takes the same AgreementListener type that AgreementDialog calls on confirm.
         */
        void showAgreement(AgreementListener listener);

        void login();

        /**
         * The price is passed as a float, and buyNumber is an int count.
         */
        void pay(String roleId, String serverId, String goodsType, float price, String uniqueId, int buyNumber);

        void logout();

        void uploadUserData(MemberC memberC);

        void uploadPaymentData(PaymentC paymentC);

        void onNewIntent(Intent intent);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
