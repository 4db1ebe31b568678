/*
 * Covers the recruitment screen for the seeded account. Posts stored in the database are split
 * between two tabs by their closed flag, and closing the open post sends QueryCloseRecruitment.
 * The post form checks its fields in order before sending QueryCreateRecruitment. No server
 * answers, so each request that is sent ends in the error dialog. The form test also shows that
 * cancel finishes the form and that a second form starts fresh.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.ui.activity.RecruitmentActivity;
import com.drarora.clashfox.ui.activity.RecruitmentPostActivity;
import com.drarora.clashfox.ui.fragment.RecruitmentBrowseFragment;
import com.drarora.clashfox.ui.fragment.RecruitmentPostsFragment;
import com.drarora.clashfox.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Own recruitment posts listed as open and closed; closing and posting send their requests, which fail here. */
@RunWith(RobolectricTestRunner.class)
public class RecruitmentTest {

    /**
     * Builds a post whose other fields are fixed, so the tests vary only the id, the instructions
     * text and the closed flag.
     */
    private static Recruitment post(long id, String instructions, boolean closed) {
        return new Recruitment(id, 101, 7, "file:///android_asset/sticker_clashfox/clashfox_1.png", "Red Foxes", "PQ8VLL2Y",
                9, 11, 5, 100, 300, 1000, 500, "en", "International", 1, instructions, 1765000000000L, "app", closed);
    }

    @Test
    public void storedPostsAreListedAndCloseIsSent() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        DatabaseBackend db = DatabaseBackend.getInstance(AppHost.context());
        db.insertRecruitment(post(31, "War every week", false));
        db.insertRecruitment(post(30, "Old post", true));
        Activity home = host.launch();

        Activity screen = Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_recruitment));
        assertTrue(screen instanceof RecruitmentActivity);
        View open = null, closed = null;
        // Going by this test, RecruitmentPostsFragment holds the open post and
        // RecruitmentBrowseFragment holds the closed one.
        for (Fragment tab : screen.getFragmentManager().getFragments()) {
            if (tab instanceof RecruitmentPostsFragment) open = tab.getView();
            if (tab instanceof RecruitmentBrowseFragment) closed = tab.getView();
        }
        // Instructions are shown after a colon prefix, so the searches include ": " to match the
        // displayed text exactly.
        assertNotNull(Steps.find(open, ": War every week"));
        assertNull(Steps.find(open, ": Old post"));
        assertNotNull(Steps.find(closed, ": Old post"));
        assertNull(Steps.find(closed, ": War every week"));
        assertTrue(host.requests().isEmpty());

        // Only one open post exists, so the first more icon belongs to post 31, and popup entry 0
        // sends the close request with that id.
        open.findViewById(R.id.iv_li_recruitment_more_icon).performClick();
        Steps.tapPopupEntry(host, 0);
        AppHost.Request request = Steps.request(host, 0, HttpUtils.HttpQueryType.QueryCloseRecruitment);
        assertEquals(31, request.json.getLong("recruitment_id"));
        assertTrue(host.describe().contains(screen.getString(R.string.dialog_error_content)));
    }

    @Test
    public void postFormIsCheckedThenSent() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        DatabaseBackend.getInstance(AppHost.context()).insertRecruitment(post(31, "War every week", false));
        Activity home = host.launch();
        Activity screen = Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_recruitment));

        screen.findViewById(R.id.fab_ac_recruitment).performClick();
        Activity form = host.settle();
        assertTrue(form instanceof RecruitmentPostActivity);
        View postButton = form.findViewById(R.id.btn_ac_recruitment_create);
        // With nothing filled in, the th level is the first field checked, so its error toast
        // appears.
        postButton.performClick();
        assertEquals(form.getString(R.string.toast_recruitment_th_level_error_text), ShadowToast.getTextOfLatestToast());

        // A th level pick at index 10 is sent as th_level 11, while a league pick at index 5 is
        // sent as 5, so only the th level picker offsets its position by one.
        Steps.pick(host, (AutoCompleteTextView) form.findViewById(R.id.spn_ac_recruitment_th_level), 10);
        Steps.pick(host, (AutoCompleteTextView) form.findViewById(R.id.spn_ac_recruitment_league), 5);
        ((EditText) form.findViewById(R.id.et_ac_recruitment_min_exp_level)).setText("100");
        ((EditText) form.findViewById(R.id.et_ac_recruitment_min_war_stars)).setText("300");
        ((EditText) form.findViewById(R.id.et_ac_recruitment_min_clan_games_points)).setText("1000");
        ((EditText) form.findViewById(R.id.et_ac_recruitment_min_donation_average)).setText("500");
        // Index 0 of language and location maps to element 0 of language_code_array and
        // countries_array in the request.
        Steps.pick(host, (AutoCompleteTextView) form.findViewById(R.id.spn_ac_recruitment_language), 0);
        Steps.pick(host, (AutoCompleteTextView) form.findViewById(R.id.spn_ac_recruitment_location), 0);
        Steps.pick(host, (AutoCompleteTextView) form.findViewById(R.id.spn_ac_recruitment_open_position), 1);
        // Every field but the instructions is set, so this press reports the instructions error
        // and still sends nothing.
        postButton.performClick();
        assertEquals(form.getString(R.string.toast_recruitment_instructions_error_text), ShadowToast.getTextOfLatestToast());
        assertTrue(host.requests().isEmpty());

        ((EditText) form.findViewById(R.id.et_ac_recruitment_instructions)).setText("War every week");
        postButton.performClick();
        host.settle();
        // The recorded request carries the picked and typed values; min_war_stars arrives as the
        // integer 300 parsed from the text field.
        AppHost.Request request = Steps.request(host, 0, HttpUtils.HttpQueryType.QueryCreateRecruitment);
        JSONObject json = request.json;
        assertEquals(11, json.getInt("th_level"));
        assertEquals(5, json.getInt("league"));
        assertEquals(300, json.getInt("min_war_stars"));
        assertEquals(form.getResources().getStringArray(R.array.language_code_array)[0], json.getString("preferred_language"));
        assertEquals(form.getResources().getStringArray(R.array.countries_array)[0], json.getString("preferred_location"));
        assertEquals(1, json.getInt("offered_position"));
        assertEquals("War every week", json.getString("instructions"));
        assertTrue(host.describe().contains(form.getString(R.string.dialog_error_content)));

        // Cancel finishes the form and brings back the RecruitmentActivity underneath.
        form.findViewById(R.id.btn_ac_recruitment_cancel).performClick();
        assertTrue(host.settle() instanceof RecruitmentActivity);
        assertTrue(form.isFinishing());

        // A new form starts unchosen: the last form's picks do not carry over.
        screen.findViewById(R.id.fab_ac_recruitment).performClick();
        Activity next = host.settle();
        // The form is a different instance, so any state it shows cannot have come from the
        // finished form.
        assertTrue(next instanceof RecruitmentPostActivity && next != form);
        next.findViewById(R.id.btn_ac_recruitment_create).performClick();
        assertEquals(form.getString(R.string.toast_recruitment_th_level_error_text), ShadowToast.getTextOfLatestToast());
    }
}
