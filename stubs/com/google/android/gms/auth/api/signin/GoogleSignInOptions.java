package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's options; the sign-in stand-in asks for nothing more than the id
 * token and e-mail it always returns.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
