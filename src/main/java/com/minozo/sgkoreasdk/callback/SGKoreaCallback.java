package com.minozo.sgkoreasdk.callback;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.minozo.sgkoreasdk.pay.PayResult;

/**
 * The game's side of the SDK: init, sign-in, sign-out and payment outcomes arrive here.
 */
public interface SGKoreaCallback {
    void initSuccess();

    void initFailed(String msg);

    /**
     * The user has already been stored as the SDK's user data.
     */
    void loginSuccess(FirebaseUser user);

    /**
     * The task is Firebase's failed sign-in, or null when Google sign-in itself did not finish.
     */
    void loginFailed(Task<AuthResult> task);

    void logout();

    void paySuccess(PayResult payResult);

    void payFail(String msg);
}
