/*
 * Covers the guest button on the authentication screen. Online, it creates an anonymous Firebase
 * user and one guest-registration request, whose body and Authorization header are matched back to
 * that user. Offline, it shows the connectivity dialog and creates neither a user nor a request.
 * The static claims helper decodes a JWT payload and is also used by the Google sign-in and
 * join-clan tests.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.AuthenticationActivity;
import com.drarora.clashfox.utils.HttpUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guest sign-in makes an anonymous Firebase user and sends the registration with its ID token. */
@RunWith(RobolectricTestRunner.class)
public class GuestSignInTest {

    /**
     * Takes the second of the dot-separated JWT parts, decodes it as URL-safe Base64 and parses
     * the UTF-8 text as JSON. A value with no dot throws ArrayIndexOutOfBoundsException instead of
     * returning empty claims.
     */
    static JSONObject claims(String idToken) throws Exception {
        return new JSONObject(new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE), "UTF-8"));
    }

    @Test
    public void guestSignInSendsRegistrationAndShowsItsFailure() throws Exception {
        AppHost host = new AppHost("src/test/resources/seeds/a_no_account.json");
        Activity auth = host.launch();
        assertTrue(auth instanceof AuthenticationActivity);

        auth.findViewById(R.id.btn_anonymous_sign_in).performClick();
        host.settle();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(user.isAnonymous());
        assertEquals(1, host.requests().size());
        AppHost.Request request = host.requests().get(0);
        assertEquals(HttpUtils.HttpQueryType.QueryGuestUserRegistration, request.type);
        // The token in the body must equal the one the instance-id service returns right now,
        // which ties the request to this installation.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), request.json.getString("notification_registration_token"));
        JSONObject claims = claims(request.headers.get("Authorization"));
        // user_id inside the header's token must match the current user's uid, so the request
        // carries this user's token and not another one.
        assertEquals(user.getUid(), claims.getString("user_id"));
        assertTrue(claims.getBoolean("anonymous"));
        // No backend answers: the app's own failure dialog shows and the screen stays.
        Steps.assertDialog(auth, R.string.dialog_guest_signin_error_title, R.string.dialog_guest_signin_error_content);
        assertTrue(host.front() instanceof AuthenticationActivity);
    }

    @Test
    public void noConnectivityShowsDialogAndSignsNobodyIn() throws Exception {
        AppHost host = new AppHost("src/test/resources/seeds/a_no_account.json");
        Activity auth = host.launch();
        // Connectivity is cut before the click, so neither the Firebase sign-in nor the request
        // may happen.
        Steps.offline(auth);

        auth.findViewById(R.id.btn_anonymous_sign_in).performClick();
        host.settle();

        Steps.assertDialog(auth, R.string.dialog_internet_connection_title, R.string.dialog_internet_connection_content);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(host.requests().isEmpty());
    }
}
