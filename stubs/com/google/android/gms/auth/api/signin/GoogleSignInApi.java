// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Only the result method is here; the Play Services interface also declares sign-in, silent
 * sign-in, sign-out and revoke calls.
 */
public interface GoogleSignInApi {

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
