/*
 * Drives the authentication screen through Google sign-in in a Robolectric run. A click sends an
 * outgoing sign-in intent, and the test answers it through the activity shadow. It then checks the
 * registration request, the claims in its token, and the rollback once that request gets no reply.
 * signInIntent picks the sign-in intent out of the intents the host recorded, so each test settles
 * the click before calling it. A cancelled result must end with a toast, no request and no
 * Firebase user.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.utils.HttpUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Google sign-in goes from the sign-in intent through the Firebase credential to the registration request. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    /**
     * Walks the host's outgoing intents in order and returns the first whose action is the Google
     * sign-in action. It throws AssertionError instead of returning null, so a missing launch
     * fails here rather than inside receiveResult.
     */
    private static Intent signInIntent(AppHost host) {
        for (Intent intent : host.outside()) {
            if (GoogleSignIn.ACTION_SIGN_IN.equals(intent.getAction())) return intent;
        }
        throw new AssertionError("no sign-in intent went out");
    }

    @Test
    public void googleSignInSendsRegistrationAndUndoesItOnFailure() throws Exception {
        AppHost host = new AppHost("src/test/resources/seeds/a_no_account.json");
        Activity auth = host.launch();
        auth.findViewById(R.id.btn_google_sign_in).performClick();
        host.settle();

        // The user picks the account in the sign-in screen, which answers as Android would.
        shadowOf(auth).receiveResult(signInIntent(host), Activity.RESULT_OK, new Intent());
        host.settle();

        // Exactly one request is expected, and registration goes out only after the result is
        // delivered; the count is checked before index 0 is read.
        assertEquals(1, host.requests().size());
        AppHost.Request request = host.requests().get(0);
        assertEquals(HttpUtils.HttpQueryType.QueryUserRegistration, request.type);
        assertTrue(request.json.has("notification_registration_token"));
        // The ID token is the one of the Firebase user made from the Google account's credential.
        JSONObject claims = GuestSignInTest.claims(request.headers.get("Authorization"));
        assertFalse(claims.getBoolean("anonymous"));
        assertEquals("player@example.com", claims.getString("email"));

        // No backend answers: the failure dialog shows and the sign-in is undone locally and in the stand-in.
        Steps.assertDialog(auth, R.string.dialog_signin_error_title, R.string.dialog_signin_error_content);
        // After the failed registration the current user is gone and the preferences are reset.
        // acc_email becomes the empty string rather than being removed, which the null default
        // would reveal, and options falls back to 1.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(auth);
        assertEquals("", prefs.getString("acc_email", null));
        assertEquals(1, prefs.getInt("options", -1));
    }

    @Test
    public void cancelledSignInShowsToastAndSendsNothing() throws Exception {
        AppHost host = new AppHost("src/test/resources/seeds/a_no_account.json");
        Activity auth = host.launch();
        auth.findViewById(R.id.btn_google_sign_in).performClick();
        host.settle();

        // A RESULT_CANCELED answer carries no data intent, so null is passed here, as the platform
        // would do.
        shadowOf(auth).receiveResult(signInIntent(host), Activity.RESULT_CANCELED, null);
        host.settle();

        assertEquals(auth.getString(R.string.toast_google_signing_error_text), ShadowToast.getTextOfLatestToast());
        assertTrue(host.requests().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
