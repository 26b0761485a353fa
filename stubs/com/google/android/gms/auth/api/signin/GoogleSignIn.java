package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google sign-in, the service itself not being rebuilt. The sign-in screen's answer
 * carries the account as the extras "idToken" and "email"; an answer without an id token is a
 * sign-in that did not finish. Google remembers the accounts whose tokens it issued, which is how
 * the Firebase stand-in checks a Google credential.
 */
public class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static final Map<String, GoogleSignInAccount> sIssued = new HashMap<String, GoogleSignInAccount>();

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The options are ignored; the real client asks only for what they request.
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (idToken == null) {
            return new Task<GoogleSignInAccount>(null, new Exception("sign-in did not finish"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(idToken, data.getStringExtra("email"));
        synchronized (sIssued) {
            sIssued.put(idToken, account);
        }
        return new Task<GoogleSignInAccount>(account, null);
    }

    /**
     * The account this id token was issued to, or null when Google never issued it.
     */
    public static GoogleSignInAccount getAccountForIdToken(String idToken) {
        synchronized (sIssued) {
            return sIssued.get(idToken);
        }
    }
}
