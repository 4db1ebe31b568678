/*
 * Checks that PreferenceBackend keeps an account across a store and a load, and when it reports an
 * active user. The first test compares every loaded field in one joined string. The second stores
 * the account with two option bits set for each case, checks hasActiveUser, then clears those bits
 * and stores it again.
 */
package com.drarora.clashfox.rules;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.persistence.PreferenceBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account as the app keeps it between runs. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceBackendTest {

    private final Context context = AppHost.context();

    @Test
    public void accountSurvivesAStoreAndLoad() {
        // 0b11011 is 16 + 8 + 2 + 1 = 27, the option value expected after the load.
        Account account = new Account("Aria", "player@example.com", "token-aria", "uid-aria", null,
                Account.State.ONLINE, 0b11011, 7, "PQ8VLL2Y", 101, "2GRJ9QYC", "coleader");
        PreferenceBackend.storeAccountInPrefs(context, account);

        Account loaded = PreferenceBackend.getAccountFromPrefs(context);
        // String.join writes "null" for a null element, so the empty field after the uid means the
        // null FCM token comes back as an empty string. The clan id appears twice, once from the
        // account and once from the clan object it holds after loading.
        assertEquals("Aria|player@example.com|token-aria|uid-aria||ONLINE|27|7|7|PQ8VLL2Y|101|2GRJ9QYC|coleader",
                String.join("|", loaded.getName(), loaded.getEmail(), loaded.getIdToken(), loaded.getFbUID(),
                        loaded.getFcmToken(), "" + loaded.getStatus(), "" + loaded.getOption(), "" + loaded.getClanId(),
                        "" + loaded.getClan().getClanId(), loaded.getClanTag(), "" + loaded.getUserId(),
                        loaded.getUserTag(), loaded.getUserRole()));
    }

    @Test
    public void activeUserNeedsGoogleAndAClanPlace() {
        // Each row gives two option bits to set, then 1 if hasActiveUser should report an active
        // user and 0 if not.
        int[][] cases = {
                {Account.OPTION_GOOGLE_AUTHORIZED, Account.OPTION_CLASH_AUTHORIZED, 1},
                {Account.OPTION_GOOGLE_AUTHORIZED, Account.OPTION_CLASH_SPECTATOR, 1},
                {Account.OPTION_GOOGLE_AUTHORIZED, Account.OPTION_INTRO_VISITED, 0},
                {Account.OPTION_INTRO_VISITED, Account.OPTION_CLASH_AUTHORIZED, 0},
        };
        for (int[] c : cases) {
            Account account = PreferenceBackend.getAccountFromPrefs(context);
            account.setOption(c[0], true);
            account.setOption(c[1], true);
            PreferenceBackend.storeAccountInPrefs(context, account);
            assertEquals("options " + account.getOption(), c[2] == 1, PreferenceBackend.hasActiveUser(context));
            account.setOption(c[0], false);
            account.setOption(c[1], false);
            // Zero after clearing shows no other bit was set, so each case stores exactly its two
            // bits and the next case starts clean.
            assertEquals(0, account.getOption());
            PreferenceBackend.storeAccountInPrefs(context, account);
        }
    }
}
