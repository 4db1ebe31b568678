// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth): the sign-in result reader.
// A returned sign-in intent (any non-null data) means the host signed in the account of
// GoogleSignInAccount's setting; no data means the sign-in was cancelled.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignIn.resultFromIntent(data);
        }
    };

    private Auth() {
    }
}
