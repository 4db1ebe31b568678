// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth).
// The account is named by the system property "signin.account" (default "player@example.com");
// its display name is the part before '@'. Its ID token is an unsigned JWT naming the account, which
// the FirebaseAuth stand-in reads.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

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
        JSONObject claims = new JSONObject();
        try {
            claims.put("sub", getId()).put("email", email).put("name", getDisplayName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
    }

    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
