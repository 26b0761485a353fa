/*
 * Runs sign-in as a short activity in two steps. onCreate opens Google's sign-in screen at once,
 * and onActivityResult takes the account from its result. firebaseAuthWithGoogle then trades that
 * account's id token for a Firebase session. All state comes from the SGKoreaSDK singleton, which
 * must already hold the Google sign-in client, the FirebaseAuth and the game's callback.
 */
package com.minozo.sgkoreasdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.minozo.sgkoreasdk.utils.SDKUtils;

/**
 * Signs in with Google, then with Firebase using the Google id token. Success sets the SDK's user
 * data and calls loginSuccess, failure calls loginFailed; the activity finishes either way.
 */
public class SGKoreaLoginActivity extends Activity {

    /**
     * Marks the Google sign-in result; any other request code is ignored.
     */
    private static final int RC_SIGN_IN = 1001;

    private SGKoreaSDK mSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSdk = SGKoreaSDK.getSDKInstance();
        startActivityForResult(mSdk.getGoogleSignInClient().getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            firebaseAuthWithGoogle(task.getResult());
        } else {
            SDKUtils.showLog("google sign in failed : " + task.getException());
            // A null task tells the game that the Google step failed and Firebase never ran.
            mSdk.getCallback().loginFailed(null);
            finish();
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // Only the id token is used; the access token is passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Passing this activity scopes the listener to it, so Play services drops the listener if
        // the activity stops before Firebase answers.
        mSdk.getFirebaseAuth().signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = mSdk.getFirebaseAuth().getCurrentUser();
                    // User data is set before loginSuccess, so the game's callback already finds
                    // it in the SDK.
                    mSdk.setUserData(user);
                    mSdk.getCallback().loginSuccess(user);
                } else {
                    SDKUtils.showLog("firebase sign in failed : " + task.getException());
                    mSdk.getCallback().loginFailed(task);
                }
                // Finishes in both branches, once the game's callback has been told.
                finish();
            }
        });
    }
}
