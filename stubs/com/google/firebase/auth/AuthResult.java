package com.google.firebase.auth;

/**
 * Stand-in for Firebase's sign-in result.
 */
public class AuthResult {

    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
