// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth).
// The account is named by the system property "signin.account" (default "player@example.com");
// its display name is the part before '@'.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.Charset;
import java.util.UUID;

public class GoogleSignInAccount {

    private final String email;

    private GoogleSignInAccount(String email) {
        this.email = email;
    }

    /** The account the host's sign-in answer stands for. */
    static GoogleSignInAccount fromSetting() {
        return new GoogleSignInAccount(System.getProperty("signin.account", "player@example.com"));
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    public String getId() {
        return UUID.nameUUIDFromBytes(email.getBytes(Charset.forName("UTF-8"))).toString();
    }

    public String getIdToken() {
        return "id-token:" + getId();
    }
}
