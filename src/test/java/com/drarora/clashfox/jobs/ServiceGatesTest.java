/*
 * Checks four gates driven by remote values, each on a fresh AppHost built from the JSON seed. A
 * Firestore status document turns a maintenance notice and dialog on and off, remote config values
 * raise a forced or optional update dialog, and a rate dialog appears on the first back press.
 * Tests write remote state through serverLive or launchWithVersion, then call settle so listeners
 * and the looper run before the screen or the latest dialog is read.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Maintenance, forced and optional upgrade and the rate prompt show when the remote values call for them. */
@RunWith(RobolectricTestRunner.class)
public class ServiceGatesTest {

    /**
     * Both update paths are checked against this store address, read from the last intent sent
     * outside the app.
     */
    private static final String STORE_PAGE = "market://details?id=com.drarora.clashfox";

    @Test
    public void maintenanceBreakFollowsServerStatus() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();
        String maintenance = home.getString(R.string.snackbar_text_maintenance_break_going_on);
        // The notice is absent before any status write, so the later check shows that the write
        // caused it.
        assertTrue(!host.describe().contains(maintenance));

        serverLive(false);
        host.settle();
        assertTrue(host.describe().contains(maintenance));
        // While the server is down, tapping the clan feed leaves home in front and shows the
        // maintenance dialog instead of opening the feed.
        assertTrue(Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_clan_feed)) == home);
        assertEquals(home.getString(R.string.dialog_app_maintenance_break_title), Steps.title());
        // The dialog is dismissed before the server goes live again, so it cannot linger into the
        // last check.
        ShadowDialog.getLatestDialog().dismiss();
        serverLive(true);
        host.settle();
        assertTrue(!host.describe().contains(maintenance));
    }

    @Test
    public void forcedUpgradeSendsToStoreOrCloses() throws Exception {
        AppHost host = launchWithVersion(true);
        MaterialDialog dialog = Steps.dialog();
        assertEquals(host.front().getString(R.string.btn_text_cancel), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        host.settle();
        assertEquals(STORE_PAGE, Steps.lastOutside(host).getDataString());
        // In the forced case the dialog stays after the store button, and cancel must then leave
        // settle returning null, which the test takes as the app closing.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(host.settle());
    }

    @Test
    public void optionalUpgradeSendsToThisAppsStorePage() throws Exception {
        AppHost host = launchWithVersion(false);
        MaterialDialog dialog = Steps.dialog();
        assertEquals(host.front().getString(R.string.btn_text_later), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        host.settle();
        assertEquals(STORE_PAGE, Steps.lastOutside(host).getDataString());
    }

    @Test
    public void ratePromptOnBackThenNoThanksLetsTheAppClose() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();
        home.onBackPressed();
        host.settle();
        MaterialDialog dialog = Steps.dialog();
        assertEquals(home.getString(R.string.dialog_app_rate_title), Steps.title());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // Declining stores no_thanks as true; the next back press then gets no prompt and settle
        // returns null.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("no_thanks", false));
        home.onBackPressed();
        assertNull(host.settle());
    }

    private static AppHost launchWithVersion(boolean force) throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Map<String, Object> values = new HashMap<>();
        values.put("app_version_code", 7);
        values.put("app_force_upgrade", force);
        // The values are set before launch because the update dialog is expected as soon as home
        // starts.
        FirebaseRemoteConfig.getInstance().setRemoteValues(values);
        host.launch();
        assertEquals(host.front().getString(R.string.dialog_app_update_title), Steps.title());
        return host;
    }

    private static void serverLive(boolean live) {
        Map<String, Object> status = new HashMap<>();
        status.put("is_live", live);
        status.put("service_returns_at", 1765000000000L);
        FirebaseFirestore.getInstance().collection("server_status").document("service_status").set(status);
    }
}
