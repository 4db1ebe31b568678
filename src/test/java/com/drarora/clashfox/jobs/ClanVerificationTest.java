/*
 * Two ways to reach the verification screen: the drawer's verify-clan footer for an unverified
 * clan, and the claim-leadership menu item. Each test stores a code in preferences first, confirms
 * a dialog and expects its query to fail. It then opens ClanVerificationActivity directly, as the
 * app would once a code is handed out, and checks that the screen shows the stored code and sends
 * the matching verification query.
 */
package com.drarora.clashfox.jobs;

import static com.drarora.clashfox.jobs.Steps.dialog;
import static com.drarora.clashfox.jobs.Steps.failed;
import static com.drarora.clashfox.jobs.Steps.menu;
import static com.drarora.clashfox.jobs.Steps.text;
import static com.drarora.clashfox.jobs.Steps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.ui.activity.ClanVerificationActivity;
import com.drarora.clashfox.utils.HttpUtils.HttpQueryType;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Asking for a verification code (clan registration) or claiming leadership from the clan home, and the
 * verification screen that shows the code kept from the last reply and sends the verification query.
 */
@RunWith(RobolectricTestRunner.class)
public class ClanVerificationTest {

    /** The intent of ClashBaseActivity.gotoClanVerificationScreen, sent once a code has been handed out. */
    private static Activity openVerification(AppHost host, boolean forVerification) {
        // CLEAR_TOP plus the extra picks the flow: true sends the clan verification query, false
        // the claimed-leadership one, as the two tests show.
        return host.start(new Intent(AppHost.context(), ClanVerificationActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("IS_IT_FOR_CLAN_VERIFICATION", forVerification));
    }

    @Test
    public void codeShownAndClanVerificationQueried() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // Marking the clan unverified makes the drawer offer the verify button.
        FirebaseFirestore.getInstance().collection("all_clans").document("PQ8VLL2Y").collection("clan").document("clan_info")
                .update("is_verified", false);
        // What JSONUtils.parseClanRegistrationJsonResponse kept from the last clan registration reply.
        PreferenceBackend.storeStringValueTo(AppHost.context(), "verification_code", "FX7Q2K");
        Activity home = host.launch();

        // The drawer's footer button shows its word once the drawer is open.
        Steps.openDrawer(host, home);
        View verify = home.findViewById(R.id.cus_sdf_frame_verify_clan);
        assertNotNull(Steps.find(verify, home.getString(R.string.btn_text_verify_clan)));
        verify.performClick();
        assertEquals(home.getString(R.string.dialog_clan_verification_title), title());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // failed returns the failed request of that type; the registration body must carry clan_id
        // 7.
        assertEquals(7, failed(host, home, HttpQueryType.QueryClanRegistration).json.getLong("clan_id"));

        Activity screen = openVerification(host, true);
        assertTrue(screen instanceof ClanVerificationActivity);
        // trim drops surrounding whitespace before the stored code is compared.
        assertEquals("FX7Q2K", text(screen, R.id.tv_ac_clan_ver_code).trim());
        assertTrue(host.describe().contains("Red Foxes\n  #PQ8VLL2Y\n  International\n  FX7Q2K Friendly war clan"));
        // Opening the screen posts a notification whose text embeds the same code; index 0 is the
        // first one posted.
        Notification code = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(screen.getString(R.string.notification_verification_code_body, "FX7Q2K"), shadowOf(code).getContentText().toString());

        screen.findViewById(R.id.btn_clan_ver_verify).performClick();
        // The clan verification query is sent with an empty JSON body, and after the failure the
        // screen stays in front.
        assertEquals(0, failed(host, screen, HttpQueryType.QueryClanVerification).json.length());
        assertSame(screen, host.front());
    }

    @Test
    public void claimedLeadershipIsVerifiedThroughItsOwnQuery() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        PreferenceBackend.storeStringValueTo(AppHost.context(), "verification_code", "LD93PA");
        Activity home = host.launch();

        menu(host, home, R.id.action_menu_claim_leadership);
        assertEquals(home.getString(R.string.dialog_claim_leadership_title), title());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Only the failed claim request is checked here; no dialog text is asserted.
        failed(host, home, HttpQueryType.QueryClaimLeadership);

        Activity screen = openVerification(host, false);
        assertEquals("LD93PA", text(screen, R.id.tv_ac_clan_ver_code).trim());
        screen.findViewById(R.id.btn_clan_ver_verify).performClick();
        // With the extra false, the same button sends the claimed-leadership verification query
        // instead.
        failed(host, screen, HttpQueryType.QueryClaimedLeadershipVerification);
    }
}
