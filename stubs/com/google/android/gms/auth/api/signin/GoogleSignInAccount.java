package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account: its id token and e-mail.
 */
public class GoogleSignInAccount {

    private final String mIdToken;
    private final String mEmail;

    GoogleSignInAccount(String idToken, String email) {
        mIdToken = idToken;
        mEmail = email;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getEmail() {
        return mEmail;
    }
}
