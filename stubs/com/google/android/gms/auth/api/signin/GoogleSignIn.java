// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth).
// Sign-in is not rebuilt: the sign-in intent carries an action of its own that the host answers,
// and any returned data intent counts as the sign-in of the account named by the system property
// "signin.account" (see GoogleSignInAccount). No data means the user cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Action of the intent from GoogleSignInClient.getSignInIntent(). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        GoogleSignInResult result = resultFromIntent(data);
        if (result.isSuccess()) {
            return Tasks.forResult(result.getSignInAccount());
        }
        return Tasks.forException(new ApiException(result.getStatus()));
    }

    /** Reads the host's answer to the sign-in intent. */
    public static GoogleSignInResult resultFromIntent(@Nullable Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, Status.RESULT_CANCELED);
        }
        return new GoogleSignInResult(GoogleSignInAccount.fromSetting(), Status.RESULT_SUCCESS);
    }
}
