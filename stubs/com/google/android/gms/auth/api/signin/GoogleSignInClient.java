package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google's sign-in client: the sign-in screen is another app's, answered by whoever
 * plays the user.
 */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        // Does nothing; the real client signs the user out.
        return new Task<Void>(null, null);
    }
}
