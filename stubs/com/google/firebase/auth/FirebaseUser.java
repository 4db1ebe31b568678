// Stand-in for Firebase Auth's FirebaseUser: a signed-in user, anonymous or of a Google account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    boolean anonymous;
    String email;
    String displayName;

    FirebaseUser(String uid, boolean anonymous, String email, String displayName) {
        this.uid = uid;
        this.anonymous = anonymous;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** A new ID token is made on every call, so a forced refresh and a cached one look alike. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(FirebaseAuth.makeIdToken(this)));
    }

    /** The older name of getIdToken. */
    public Task<GetTokenResult> getToken(boolean forceRefresh) {
        return getIdToken(forceRefresh);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }
}
