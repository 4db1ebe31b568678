package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.ui.activity.ClanVerificationActivity;
import com.drarora.clashfox.utils.HttpUtils.HttpQueryType;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 7: asking for a verification code (clan registration) or claiming leadership from the clan home, and the
 * verification screen that shows the code kept from the last reply and sends the verification query.
 */
@RunWith(RobolectricTestRunner.class)
public class ClanVerificationTest {

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static AppHost.Request failed(AppHost host, Activity activity, HttpQueryType type) {
        host.settle();
        AppHost.Request request = host.requests().get(host.requests().size() - 1);
        assertEquals(type, request.type);
        assertEquals(host.service().getAccount().getIdToken(), request.headers.get("Authorization"));
        assertEquals(activity.getString(R.string.dialog_error_title), dialog().getTitleView().getText().toString());
        return request;
    }

    /** The intent of ClashBaseActivity.gotoClanVerificationScreen, sent once a code has been handed out. */
    private static Activity openVerification(AppHost host, boolean forVerification) {
        return host.start(new Intent(AppHost.context(), ClanVerificationActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("IS_IT_FOR_CLAN_VERIFICATION", forVerification));
    }

    @Test
    public void codeShownAndClanVerificationQueried() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        FirebaseFirestore.getInstance().collection("all_clans").document("PQ8VLL2Y").collection("clan").document("clan_info")
                .update("is_verified", false);
        // What JSONUtils.parseClanRegistrationJsonResponse kept from the last clan registration reply.
        PreferenceBackend.storeStringValueTo(AppHost.context(), "verification_code", "FX7Q2K");
        Activity home = host.launch();

        home.findViewById(R.id.cus_sdf_frame_verify_clan).performClick();
        assertEquals(home.getString(R.string.dialog_clan_verification_title), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(7, failed(host, home, HttpQueryType.QueryClanRegistration).json.getLong("clan_id"));

        Activity screen = openVerification(host, true);
        assertTrue(screen instanceof ClanVerificationActivity);
        assertEquals("FX7Q2K", ((TextView) screen.findViewById(R.id.tv_ac_clan_ver_code)).getText().toString().trim());
        assertTrue(host.describe().contains("Red Foxes\n  #PQ8VLL2Y\n  International\n  FX7Q2K Friendly war clan"));
        Notification code = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(screen.getString(R.string.notification_verification_code_body, "FX7Q2K"), shadowOf(code).getContentText().toString());

        screen.findViewById(R.id.btn_clan_ver_verify).performClick();
        assertEquals(0, failed(host, screen, HttpQueryType.QueryClanVerification).json.length());
        assertSame(screen, host.front());
    }

    @Test
    public void claimedLeadershipIsVerifiedThroughItsOwnQuery() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        PreferenceBackend.storeStringValueTo(AppHost.context(), "verification_code", "LD93PA");
        Activity home = host.launch();

        home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_menu_claim_leadership));
        assertEquals(home.getString(R.string.dialog_claim_leadership_title), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        failed(host, home, HttpQueryType.QueryClaimLeadership);

        Activity screen = openVerification(host, false);
        assertEquals("LD93PA", ((TextView) screen.findViewById(R.id.tv_ac_clan_ver_code)).getText().toString().trim());
        screen.findViewById(R.id.btn_clan_ver_verify).performClick();
        failed(host, screen, HttpQueryType.QueryClaimedLeadershipVerification);
    }
}
