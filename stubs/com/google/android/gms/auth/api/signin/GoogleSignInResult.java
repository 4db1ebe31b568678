// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {

    private final GoogleSignInAccount account;
    private final Status status;

    /**
     * Package-private here; the Play Services constructor is public.
     */
    GoogleSignInResult(@Nullable GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    @Nullable
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
