// Stand-in for Firebase Auth's FirebaseAuth: keeps the signed-in user and the users of the accounts
// seen so far in memory. Sign-ins complete at once; the Task posts its listeners on the main looper.
package com.google.firebase.auth;

import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static FirebaseAuth sInstance;

    private FirebaseUser currentUser;
    /** Account key (provider and email, else the token's subject, else the token) to its user. */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /** Stand-in hook: forgets the signed-in user and every known account. */
    public static synchronized void reset() {
        sInstance = null;
    }

    /** Stand-in hook: signs in the given user, as if it had signed in on an earlier run. */
    public synchronized void setCurrentUser(String uid, boolean anonymous, String email, String displayName) {
        currentUser = new FirebaseUser(uid, anonymous, email, displayName);
        if (!anonymous && email != null) {
            accounts.put(GoogleAuthProvider.PROVIDER_ID + ":" + email.toLowerCase(), currentUser);
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(newUid(UUID.randomUUID()), true, null, null);
        Log.i(TAG, "signInAnonymously: " + currentUser.getUid());
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** Signs in the user of the credential's account; an account seen for the first time gets one. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject claims = claimsOf(credential);
        if (claims == null) {
            return Tasks.forException(new IllegalArgumentException("The credential holds no ID token"));
        }
        String key = accountKey(credential, claims);
        FirebaseUser user = accounts.get(key);
        if (user == null) {
            user = new FirebaseUser(newUid(UUID.nameUUIDFromBytes(key.getBytes(UTF8))), false, null, null);
            accounts.put(key, user);
        }
        fillProfile(user, claims);
        currentUser = user;
        Log.i(TAG, "signInWithCredential: " + user.getUid());
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The user keeps its uid and becomes the account's user, unless the account already has one. */
    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        JSONObject claims = claimsOf(credential);
        if (claims == null) {
            return Tasks.forException(new IllegalArgumentException("The credential holds no ID token"));
        }
        String key = accountKey(credential, claims);
        FirebaseUser owner = accounts.get(key);
        if (owner != null && !owner.getUid().equals(user.getUid())) {
            return Tasks.forException(
                    new IllegalStateException("This credential is already associated with a different user account."));
        }
        accounts.put(key, user);
        user.anonymous = false;
        fillProfile(user, claims);
        Log.i(TAG, "linkWithCredential: " + user.getUid());
        return Tasks.forResult(new AuthResult(user));
    }

    /** An unsigned token in the form of a JWT, naming the user and the time it was issued. */
    static String makeIdToken(FirebaseUser user) {
        JSONObject claims = new JSONObject();
        try {
            long now = System.currentTimeMillis() / 1000;
            claims.put("user_id", user.getUid());
            claims.put("sub", user.getUid());
            claims.put("anonymous", user.isAnonymous());
            claims.put("email", user.getEmail());
            claims.put("iat", now);
            claims.put("exp", now + 3600);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
    }

    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(UTF8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The claims of a JWT ID token; a token of another form gives no claims but still counts. */
    private static JSONObject claimsOf(AuthCredential credential) {
        if (credential == null || credential.idToken == null || credential.idToken.isEmpty()) {
            return null;
        }
        String[] parts = credential.idToken.split("\\.");
        if (parts.length >= 2) {
            try {
                return new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), UTF8));
            } catch (IllegalArgumentException | JSONException e) {
                // not a JWT: the token itself names the account
            }
        }
        return new JSONObject();
    }

    private static String accountKey(AuthCredential credential, JSONObject claims) {
        String id = claims.optString("email", "").toLowerCase();
        if (id.isEmpty()) {
            id = claims.optString("sub", "");
        }
        if (id.isEmpty()) {
            id = credential.idToken;
        }
        return credential.provider + ":" + id;
    }

    private static void fillProfile(FirebaseUser user, JSONObject claims) {
        if (claims.has("email")) {
            user.email = claims.optString("email");
        }
        if (claims.has("name")) {
            user.displayName = claims.optString("name");
        }
    }

    /** Firebase uids are 28 characters long. */
    private static String newUid(UUID uuid) {
        return uuid.toString().replace("-", "").substring(0, 28);
    }
}
