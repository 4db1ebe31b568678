/*
 * Runs a clan leader's session from a seeded AppHost through the settings screens and checks that
 * each choice reaches its store: default preferences, the clan's Firestore settings document, the
 * Realtime Database presence and profile nodes, Firebase Storage and the locale. tap and pick
 * drive views and list dialogs by shown text or row position, and settingsDoc reads the settings
 * document once through a short-lived listener. settle follows every step so listeners and screen
 * changes finish before the checks run, and two short tests cover a guest without rights and a
 * device with no network.
 */
package com.drarora.clashfox.jobs;

import static com.drarora.clashfox.jobs.Steps.assertDialog;
import static com.drarora.clashfox.jobs.Steps.clickable;
import static com.drarora.clashfox.jobs.Steps.dialog;
import static com.drarora.clashfox.jobs.Steps.lastOutside;
import static com.drarora.clashfox.jobs.Steps.node;
import static com.drarora.clashfox.jobs.Steps.offline;
import static com.drarora.clashfox.jobs.Steps.openDrawerItem;
import static com.drarora.clashfox.jobs.Steps.press;
import static com.drarora.clashfox.jobs.Steps.tapRow;
import static com.drarora.clashfox.jobs.Steps.text;
import static com.drarora.clashfox.jobs.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.CropImageActivity;
import com.drarora.clashfox.ui.activity.LanguageSettingsActivity;
import com.drarora.clashfox.ui.activity.ProfileSettingsActivity;
import com.drarora.clashfox.ui.activity.SettingsActivity;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * From the home drawer (item 7) to the settings screens of a clan leader: each setting is stored and applied
 * (preferences, the clan's settings document, presence, profile, locale).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks the nearest clickable view that shows this exact text in the activity's window,
     * either the view itself or a parent row; with no match clickable returns null and the call
     * throws, failing the test.
     */
    static void tap(Activity activity, String text) {
        clickable(activity.getWindow().getDecorView(), text).performClick();
    }

    /** Picks an entry in the list dialog of a ListPreference. */
    static void pick(int position) {
        // The position is a row index in the list dialog the preference has just opened, so that
        // dialog must be the latest one shown.
        tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), position);
    }

    static Map<String, Object> settingsDoc(AppHost host) {
        // A one-element array carries the snapshot out of the lambda; settle lets the first
        // snapshot arrive, and removing the registration stops later writes from changing the
        // result.
        final Object[] value = new Object[1];
        ListenerRegistration registration = FirebaseFirestore.getInstance().collection("all_clans").document("PQ8VLL2Y")
                .collection("clan").document("settings").addSnapshotListener((snapshot, error) -> value[0] = snapshot.getData());
        host.settle();
        registration.remove();
        @SuppressWarnings("unchecked") Map<String, Object> data = (Map<String, Object>) value[0];
        return data;
    }

    @Test
    public void eachSettingIsStoredAndApplied() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity settings = openDrawerItem(host, host.launch(), 7);
        assertTrue(settings instanceof SettingsActivity);
        // The leader's connection re-sent both clan settings: neither write dropped the other.
        assertEquals(1L, settingsDoc(host).get("clan_statistics_visibility"));
        assertEquals(1L, settingsDoc(host).get("recent_activity_visibility"));

        // Row 2 opens a preference screen whose Enter is send switch must end up true in the
        // default preferences.
        tapRow(settings, R.id.lv_ac_settings, 2);
        tap(host.settle(), "Enter is send");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("enter_is_send", false));
        host.front().onBackPressed();

        tapRow(settings, R.id.lv_ac_settings, 3);
        tap(host.settle(), "Show notifications");
        assertFalse(host.service().getNotificationService().notificationsEnabled());
        host.front().onBackPressed();

        tapRow(settings, R.id.lv_ac_settings, 1);
        Activity privacy = host.settle();
        tap(privacy, "Clan privacy");
        host.settle();
        tap(privacy, "Recent activity");
        host.settle();
        // Row 1 of the visibility list is stored as 2, in both the settings document and the
        // in-memory app settings, while clan statistics visibility keeps its earlier 1.
        pick(1);
        host.settle();
        Map<String, Object> clanSettings = settingsDoc(host);
        assertEquals(2L, clanSettings.get("recent_activity_visibility"));
        assertEquals(1L, clanSettings.get("clan_statistics_visibility"));
        assertEquals(2, host.service().getAppSettings().getActivityVisibility());
        privacy.onBackPressed();
        host.settle();
        tap(privacy, "User privacy");
        host.settle();
        tap(privacy, "Share online status");
        host.settle();
        // Turning the switch off writes is_public false to presences/101 under the clan's Realtime
        // Database node.
        assertEquals(false, ((Map<?, ?>) node(host, "presences/101")).get("is_public"));
        // The first back returns from the user privacy page to the privacy menu, and the second
        // leaves the privacy screen.
        privacy.onBackPressed();
        privacy.onBackPressed();

        tapRow(settings, R.id.lv_ac_settings, 4);
        Activity language = host.settle();
        tap(language, "Language");
        host.settle();
        pick(1);
        // Choosing a language recreates the screen, so the activity in front after settle is a new
        // LanguageSettingsActivity instance.
        Activity recreated = host.settle();
        assertTrue(recreated instanceof LanguageSettingsActivity);
        assertNotSame(language, recreated);
        // Entry 1 gives the en locale, both on the new activity's configuration and under
        // pref_key_language.
        assertEquals("en", recreated.getResources().getConfiguration().getLocales().get(0).toString());
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(settings).getString("pref_key_language", null));
    }

    @Test
    public void profileModeAndCroppedAvatarGoToTheProfile() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity settings = openDrawerItem(host, host.launch(), 7);
        tapRow(settings, R.id.lv_ac_settings, 0);
        Activity profile = host.settle();
        assertTrue(profile instanceof ProfileSettingsActivity);

        tap(profile, "Busy");
        host.settle();
        assertEquals("Busy", ((Map<?, ?>) node(host, "profiles/101")).get("mode"));
        profile.findViewById(R.id.fl_ac_profile_mode_btn_container).performClick();
        host.settle();
        // The mode button opens an input dialog, and the typed text replaces the mode in the
        // profile node and on the screen.
        dialog().getInputEditText().setText("Out farming");
        press(host, DialogAction.POSITIVE);
        assertEquals("Out farming", ((Map<?, ?>) node(host, "profiles/101")).get("mode"));
        assertEquals("Out farming", text(profile, R.id.tv_ac_profile_mode));

        // Default avatar: options dialog, first option, then an avatar of the grid.
        profile.findViewById(R.id.iv_pa_header_avatar).performClick();
        press(host, DialogAction.POSITIVE);
        // Grid position 2 holds the avatar stored as pro_baby_dragon; the second positive press
        // confirms the choice.
        dialog().getRecyclerView().getChildAt(2).findViewById(R.id.iv_li_avatar).performClick();
        press(host, DialogAction.POSITIVE);
        assertEquals("pro_baby_dragon", ((Map<?, ?>) node(host, "profiles/101")).get("avatar_name"));

        // Gallery: storage permission asked and granted, an image picked, cropped and uploaded.
        profile.findViewById(R.id.iv_pa_header_avatar).performClick();
        host.settle();
        clickable(dialog().getWindow().getDecorView(), "Pick a photo from the gallery").performClick();
        press(host, DialogAction.POSITIVE);
        ShadowActivity.PermissionsRequest ask = shadowOf(profile).getLastRequestedPermission();
        shadowOf(profile.getApplication()).grantPermissions(ask.requestedPermissions);
        // The result array holds 0, PackageManager.PERMISSION_GRANTED, for each of the two
        // permissions the test expects to be requested.
        profile.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0});
        host.settle();
        Intent pick = lastOutside(host);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(profile.getCacheDir(), "picked.png");
        // A real 40 by 30 RGB PNG in the cache directory gives the crop screen a file it can
        // decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Activity crop = host.settle();
        assertTrue(crop instanceof CropImageActivity);
        // The crop screen loads and saves its image on a thread of its own.
        assertTrue(waitFor(host, 50, 100, () -> ((CropImageView) crop.findViewById(R.id.iv_ac_crop_image)).getWholeImageRect() != null));
        crop.findViewById(R.id.btn_ac_crop_image_done).performClick();
        // This waits up to 50 rounds of 100 ms, about five seconds, until the profile is in front
        // again and avatar_type reads 2. String.valueOf matches the value whether it is stored as
        // a number or a string.
        assertTrue(waitFor(host, 50, 100, () -> host.front() == profile
                && "2".equals(String.valueOf(((Map<?, ?>) node(host, "profiles/101")).get("avatar_type")))));

        Map<?, ?> stored = (Map<?, ?>) node(host, "profiles/101");
        String url = (String) stored.get("avatar_url");
        assertTrue(url, url.contains("storage/PQ8VLL2Y/profile_photo/2GRJ9QYC/2GRJ9QYC."));
        // The file name is the last path segment of the download address, and it is used to find
        // the uploaded object under the user's folder in Storage.
        String name = url.substring(url.lastIndexOf('/') + 1);
        StorageMetadata metadata = FirebaseStorage.getInstance().getReference().child("PQ8VLL2Y/profile_photo/2GRJ9QYC")
                .child(name).getMetadata().getResult();
        assertEquals("PQ8VLL2Y", metadata.getCustomMetadata("clan_tag"));
        assertEquals("101", metadata.getCustomMetadata("user_id"));
        assertEquals("2GRJ9QYC", metadata.getCustomMetadata("user_tag"));
        assertEquals(View.GONE, profile.findViewById(R.id.cpb_profile_photo).getVisibility());
    }

    @Test
    public void profileAndPrivacyNeedTheirRights() throws Exception {
        AppHost host = new AppHost("src/test/resources/seeds/a_guest_spectator.json");
        Activity settings = openDrawerItem(host, host.launch(), 7);
        tapRow(settings, R.id.lv_ac_settings, 0);
        host.settle();
        // The guest seed's user may not open the profile screen, so the row brings up the
        // unauthorized dialog instead.
        assertDialog(settings, R.string.dialog_member_unauthorized_title, R.string.dialog_member_unauthorized_content);
        tapRow(settings, R.id.lv_ac_settings, 1);
        Activity privacy = host.settle();
        tap(privacy, "User privacy");
        host.settle();
        // The privacy screen itself opens, but its user page is refused with a permission dialog.
        assertDialog(privacy, R.string.dialog_permission_denied_title, R.string.dialog_permission_denied_content);
    }

    @Test
    public void modeNeedsConnectivity() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity settings = openDrawerItem(host, host.launch(), 7);
        tapRow(settings, R.id.lv_ac_settings, 0);
        Activity profile = host.settle();
        // offline clears the active network in the shadow ConnectivityManager, so the app sees no
        // connection.
        offline(profile);
        tap(profile, "Busy");
        host.settle();
        assertEquals(profile.getString(R.string.toast_network_disabled_text), ShadowToast.getTextOfLatestToast());
        // Nothing is written, so profiles/101 reads as null.
        assertEquals(null, node(host, "profiles/101"));
    }
}
