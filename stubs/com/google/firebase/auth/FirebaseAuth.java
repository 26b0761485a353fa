package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication, the service not being rebuilt. A Google credential signs
 * in when Google issued its id token; the user, whose uid follows from the Google account, stays
 * signed in, in memory, until signOut.
 */
public class FirebaseAuth {

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.getAccountForIdToken(credential.idToken);
        if (account == null) {
            return new Task<AuthResult>(null, new Exception("the credential is not a token Google issued"));
        }
        String key = account.getEmail() != null ? account.getEmail() : account.getIdToken();
        // Firebase issues uids from its server; here the uid is derived, so one account always
        // gets the same uid.
        String uid = UUID.nameUUIDFromBytes(("google:" + key).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
        FirebaseUser user = new FirebaseUser(uid, account.getEmail());
        synchronized (this) {
            mCurrentUser = user;
        }
        return new Task<AuthResult>(new AuthResult(), null);
    }
}
