/*
 * Checks which screen the app opens first for a given set of account option bits. Each case copies
 * the seed state with the stored options replaced, starts an AppHost from that copy, and returns
 * the class of the activity left in front, which must not be finishing. The cases show the order
 * of the checks: the intro wins over sign-in, sign-in wins over the clan place, and only then does
 * the clan home stay open.
 */
package com.drarora.clashfox.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.ui.activity.AuthenticationActivity;
import com.drarora.clashfox.ui.activity.FindClanActivity;
import com.drarora.clashfox.ui.activity.HomeActivity;
import com.drarora.clashfox.ui.activity.IntroActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Where the launcher takes an account, by its option bits (HomeActivity.setupHomeScreen). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static int bits(int... options) {
        int mask = 0;
        // Each option is a bit index: bits(0, 3) gives 1 | 8 = 9, and a repeated index sets the
        // same bit only once.
        for (int option : options) mask |= 1 << option;
        return mask;
    }

    /** Launches on the clan seed's server state with the account's options replaced. */
    private static Class<?> launchWith(int options) throws Exception {
        // A relative path, resolved against the working directory, so the tests must run from the
        // folder that holds stubs/seed.json.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        // Replaces the stored options outright, so no bit of the seed's own value carries over.
        seed.getJSONObject("prefs").put("options", options);
        if ((options & bits(Account.OPTION_CLASH_SPECTATOR)) != 0) { // else the server's role turns it into a member
            // The role is written both in the stored prefs and in the auth_users document of the
            // seed's Firestore data, so the two agree.
            seed.getJSONObject("prefs").put("user_role", "spectator");
            seed.getJSONObject("firestore").getJSONObject("auth_users/uid-aria").put("user_role", "spectator");
        }
        // A separate temp file for each launch, removed when the JVM exits, so two launches in one
        // test never read each other's state.
        File file = File.createTempFile("rules-options", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        AppHost host = new AppHost(file.getPath());
        Activity front = host.launch();
        // The returned class is therefore a screen that stays open, not one that passed the user
        // on and closed.
        assertFalse(front.isFinishing());
        return front.getClass();
    }

    @Test
    public void noIntroVisitedOpensTheIntroWhateverElseIsSet() throws Exception {
        assertEquals(IntroActivity.class, launchWith(bits(Account.OPTION_GOOGLE_AUTHORIZED, Account.OPTION_CLASH_AUTHORIZED)));
    }

    @Test
    public void neitherGoogleNorGuestOpensSignIn() throws Exception {
        assertEquals(AuthenticationActivity.class, launchWith(bits(Account.OPTION_INTRO_VISITED, Account.OPTION_CLASH_AUTHORIZED)));
    }

    @Test
    public void signedInWithoutAClanPlaceOpensFindClan() throws Exception {
        assertEquals(FindClanActivity.class, launchWith(bits(Account.OPTION_INTRO_VISITED, Account.OPTION_GUEST_AUTHORIZED)));
        assertEquals(FindClanActivity.class, launchWith(bits(Account.OPTION_INTRO_VISITED, Account.OPTION_GOOGLE_AUTHORIZED)));
    }

    @Test
    public void memberOrSpectatorStaysOnTheClanHome() throws Exception {
        assertEquals(HomeActivity.class, launchWith(bits(Account.OPTION_INTRO_VISITED, Account.OPTION_GOOGLE_AUTHORIZED,
                Account.OPTION_CLASH_AUTHORIZED)));
        // The spectator case gets through with guest sign-in and no clash-authorized bit, relying
        // on the spectator role that launchWith writes.
        assertEquals(HomeActivity.class, launchWith(bits(Account.OPTION_INTRO_VISITED, Account.OPTION_GUEST_AUTHORIZED,
                Account.OPTION_CLASH_SPECTATOR)));
    }
}
