/*
 * Exercises account and clan actions on the home screen built from the shared seed. Leave, sync
 * and sign-out each send one request and, when unanswered, leave the user in place. A guest links
 * a Google account. A Google account already owned by another user brings up the connection error
 * dialog. A lost Firebase session signs out on launch, and offline actions only raise a toast.
 * Each test builds a new AppHost; the guest tests write options 13 and an anonymous uid before
 * launch, so the home screen opens in the guest state.
 */
package com.drarora.clashfox.jobs;

import static com.drarora.clashfox.jobs.Steps.dialog;
import static com.drarora.clashfox.jobs.Steps.failed;
import static com.drarora.clashfox.jobs.Steps.lastOutside;
import static com.drarora.clashfox.jobs.Steps.menu;
import static com.drarora.clashfox.jobs.Steps.offline;
import static com.drarora.clashfox.jobs.Steps.press;
import static com.drarora.clashfox.jobs.Steps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.ui.activity.AuthenticationActivity;
import com.drarora.clashfox.ui.activity.HomeActivity;
import com.drarora.clashfox.utils.HttpUtils.HttpQueryType;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Leave clan, clan sync, sign out and linking a guest to Google, from the clan home. */
@RunWith(RobolectricTestRunner.class)
public class LeaveSyncSignOutLinkTest {

    @Test
    public void leaveSyncAndSignOutGoToTheBackend() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();

        // Leave asks for confirmation first; only the positive button sends QueryLeaveClan, and
        // its body is an empty JSON object (length 0).
        home.findViewById(R.id.cus_sdf_frame_leave).performClick();
        assertEquals(home.getString(R.string.dialog_leave_clan_title), title());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, failed(host, home, HttpQueryType.QueryLeaveClan).json.length());

        // Refresh in the options menu is what sends the clan sync.
        menu(host, home, R.id.action_menu_refresh);
        failed(host, home, HttpQueryType.QueryClanSync);

        home.findViewById(R.id.cus_sdf_frame_signout).performClick();
        assertEquals(home.getString(R.string.dialog_signout_title), title());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The sign-out request carries the notification token in its body.
        assertTrue(failed(host, home, HttpQueryType.QueryUserLogout).json.has("notification_registration_token"));

        // No reply: the user stays in the clan and signed in.
        assertEquals(3, host.requests().size());
        assertTrue(host.front() instanceof HomeActivity);
        // 11 is read with 0 as the default, so the stored options survived the three unanswered
        // requests.
        assertEquals(11, PreferenceManager.getDefaultSharedPreferences(home).getInt("options", 0));
    }

    @Test
    public void guestLinksGoogleAccount() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // Options 13 and an anonymous current user are both set before launch, so the home drawer
        // opens with the connect row visible.
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putInt("options", 13).commit();
        FirebaseAuth.getInstance().setCurrentUser("uid-aria", true, null, null);
        Activity home = host.launch();
        View connect = home.findViewById(R.id.ll_drawer_footer_container_three);
        assertEquals(View.VISIBLE, connect.getVisibility());

        home.findViewById(R.id.btn_google_connect).performClick();
        host.settle();
        // The intent read back must carry the sign-in action before its result is delivered to the
        // home activity.
        Intent signIn = lastOutside(host);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        host.settle();

        // Linking keeps the uid but makes the user non-anonymous. The account trades the guest
        // option for the Google one, and the connect row disappears.
        assertEquals("uid-aria", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertTrue(host.service().getAccount().isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED));
        assertFalse(host.service().getAccount().isOptionSet(Account.OPTION_GUEST_AUTHORIZED));
        assertEquals(View.GONE, connect.getVisibility());
        // The Firebase user keeps its uid, so the backend is not asked.
        assertTrue(host.requests().isEmpty());
    }

    @Test
    public void googleAccountOfAnotherUserAsksToConnectAnyway() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putInt("options", 13).commit();
        // The Google account that the sign-in stand-in answers with already belongs to another Firebase user.
        System.setProperty("signin.account", "rival@example.com");
        Activity home;
        // The property is cleared in finally, so a failing step here cannot carry the rival
        // account into later tests in the same JVM.
        try {
            // Signing in with the rival's credential first binds that Google account to a Firebase
            // user. The anonymous guest then becomes current, so the later link meets an account
            // that is already taken.
            GoogleSignInAccount google = GoogleSignIn.getSignedInAccountFromIntent(new Intent()).getResult();
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(google.getIdToken(), null));
            FirebaseAuth.getInstance().setCurrentUser("uid-aria", true, null, null);
            home = host.launch();

            home.findViewById(R.id.btn_google_connect).performClick();
            host.settle();
            shadowOf(home).receiveResult(lastOutside(host), Activity.RESULT_OK, new Intent());
            host.settle();
        } finally {
            System.clearProperty("signin.account");
        }
        // The conflict dialog shows, and the guest stays anonymous while the choice is open.
        assertEquals(home.getString(R.string.dialog_google_connection_error_title), title());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        // Confirming the dialog sends the logout request, which is left unanswered.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        failed(host, home, HttpQueryType.QueryUserLogout);
    }

    @Test
    public void lostFirebaseSessionSignsOutLocally() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // The Firebase user is dropped before launch while the seed still holds an account. Launch
        // must then land on the authentication screen with local state wiped.
        FirebaseAuth.getInstance().signOut();
        Activity front = host.launch();
        assertTrue(front instanceof AuthenticationActivity);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(front);
        assertEquals(1, prefs.getInt("options", -1));
        // Cleared strings are stored as empty rather than removed; the null default is there to
        // show that difference.
        assertEquals("", prefs.getString("acc_id_token", null));
        assertEquals("", prefs.getString("acc_email", null));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The in-memory clan loses its verified villages as well.
        assertTrue(host.service().getAccount().getClan().getVerifiedVillages().isEmpty());
    }

    @Test
    public void offlineActionsOnlyShowAToast() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();
        // Going offline after launch stops both the confirmed leave and the refresh, so no request
        // is recorded at all.
        offline(home);
        home.findViewById(R.id.cus_sdf_frame_leave).performClick();
        press(host, DialogAction.POSITIVE);
        assertEquals(home.getString(R.string.toast_network_disabled_text), ShadowToast.getTextOfLatestToast());
        menu(host, home, R.id.action_menu_refresh);
        assertTrue(host.requests().isEmpty());
    }
}
