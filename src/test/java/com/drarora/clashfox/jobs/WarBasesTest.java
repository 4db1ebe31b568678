/*
 * Drives the war fields screen through one long scenario on a seeded war. It covers the "Hoot"
 * base row's hint and booking dialogs, a review, then a new booking and a new hint from the base's
 * menu. It then moves to the bookings screen for a review, an edit and a delete, and returns to
 * the war screen. Each action that reaches the server is checked first by the body of the last
 * request of its query type, then by the error dialog the screen shows after it. The steps share
 * the activities and row views found at the start, so their order matters.
 */
package com.drarora.clashfox.jobs;

import static com.drarora.clashfox.jobs.Steps.assertDialog;
import static com.drarora.clashfox.jobs.Steps.dialog;
import static com.drarora.clashfox.jobs.Steps.lastRequest;
import static com.drarora.clashfox.jobs.Steps.press;
import static com.drarora.clashfox.jobs.Steps.shows;
import static com.drarora.clashfox.jobs.Steps.tapMenuItem;
import static com.drarora.clashfox.jobs.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.BookingsActivity;
import com.drarora.clashfox.utils.HttpUtils.HttpQueryType;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bases of the current war with their bookings and hints; book, hint, review, update and delete. */
@RunWith(RobolectricTestRunner.class)
public class WarBasesTest {

    /** Picks the entry at this position of a spinner of the dialog in front. */
    private static void pick(AppHost host, int spinnerId, int position) throws Exception {
        // Looks the spinner up in the custom view of the dialog currently in front and hands that
        // view to Steps.pick, so it only works while a dialog holding that spinner is showing.
        Steps.pick(host, dialog().getCustomView().findViewById(spinnerId), position);
    }

    /**
     * Writes the text straight into the field of the front dialog's custom view; the cast accepts
     * any TextView, an EditText included.
     */
    private static void type(int id, String text) {
        ((TextView) dialog().getCustomView().findViewById(id)).setText(text);
    }

    /** The row of the list that shows this text. */
    private static View row(ListView list, String text) {
        // Only the child views the list has laid out are scanned, so a row scrolled out of view is
        // not found. The first matching row wins, and no match fails the test with an
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void bookHintReviewUpdateDelete() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        WarTest.seedWar();
        Activity war = WarTest.openWarFields(host);
        ListView bases = ((PullToZoomListViewEx) war.findViewById(R.id.pullzoom_lv_war_fields)).getPullRootView();
        View hoot = row(bases, "Hoot");
        // The seed gives this base one booking and one hint, which the two dialogs below show.
        assertTrue(shows(hoot, "1 bookings") && shows(hoot, "1 hints"));

        // The hint area opens a dialog with the base's hint; POSITIVE closes it before the booking
        // area is tapped.
        hoot.findViewById(R.id.ll_li_base_hint).performClick();
        host.settle();
        assertTrue(shows(dialog().getWindow().getDecorView(), "Air defence is exposed"));
        press(host, DialogAction.POSITIVE);
        hoot.findViewById(R.id.ll_li_base_book).performClick();
        host.settle();
        assertTrue(shows(dialog().getWindow().getDecorView(), "Attack type: Hog rush"));
        // The review menu is reached from the booking row inside the booking dialog, not from the
        // base row.
        tapMenuItem(host, dialog().getWindow().getDecorView().findViewById(R.id.iv_li_booking_more_icon), R.id.menu_li_booking_review);
        pick(host, R.id.spn_cus_dialog_base_book_approve_or_reject, 0);
        press(host, DialogAction.POSITIVE);
        JSONObject review = lastRequest(host, HttpQueryType.QueryWarBookReview).json;
        // The review targets booking 9001, and position 0 of the approve-or-reject spinner is sent
        // as approval_status 1.
        assertEquals(9001, review.getLong("booking_id"));
        assertEquals(1, review.getInt("approval_status"));
        assertDialog(war, R.string.dialog_war_book_approve_error_title);

        tapMenuItem(host, hoot.findViewById(R.id.iv_li_base_more_icon), R.id.menu_li_base_booking);
        type(R.id.et_cus_dialog_base_attack_type, "Queen walk");
        // Position 1 of the hour spinner becomes attack_hour 2 here, and position 3 becomes 4 at
        // the update below, so the hour sent is one more than the position.
        pick(host, R.id.spn_cus_dialog_base_book_attack_hour, 1);
        pick(host, R.id.spn_cus_dialog_base_book_target_star, 3);
        press(host, DialogAction.POSITIVE);
        JSONObject book = lastRequest(host, HttpQueryType.QueryWarBook).json;
        // This compares the whole string, so the keys must come in exactly this order with no
        // others added.
        assertEquals("{\"base_number\":1,\"attack_type\":\"Queen walk\",\"attack_hour\":2,\"target_stars\":3}", book.toString());
        assertDialog(war, R.string.dialog_war_book_error_title);

        tapMenuItem(host, hoot.findViewById(R.id.iv_li_base_more_icon), R.id.menu_li_base_hint);
        press(host, DialogAction.POSITIVE);
        // An empty hint is refused with a toast and no request is sent; the second attempt types a
        // hint first.
        assertEquals(war.getString(R.string.toast_valid_hint_msg_error_text), ShadowToast.getTextOfLatestToast());
        tapMenuItem(host, hoot.findViewById(R.id.iv_li_base_more_icon), R.id.menu_li_base_hint);
        type(R.id.et_cus_dialog_base_hint, "Lure the queen out");
        press(host, DialogAction.POSITIVE);
        assertEquals("Lure the queen out", lastRequest(host, HttpQueryType.QueryWarHint).json.getString("hint_msg"));
        assertDialog(war, R.string.dialog_war_hint_error_title);

        // The floating button opens the bookings screen, and settle returns the activity now in
        // front.
        war.findViewById(R.id.fab_fr_war_fields).performClick();
        Activity bookings = host.settle();
        assertTrue(bookings instanceof BookingsActivity);
        ListView list = bookings.findViewById(R.id.lv_ac_bookings);
        View booking = row(list, "Attack type: Hog rush");
        assertTrue(shows(booking, "Aria"));

        tapMenuItem(host, booking.findViewById(R.id.iv_li_booking_more_icon), R.id.menu_li_booking_review);
        pick(host, R.id.spn_cus_dialog_base_book_approve_or_reject, 1);
        press(host, DialogAction.POSITIVE);
        // Position 1 rejects, and with no comment typed the dialog refuses with this toast instead
        // of sending.
        assertEquals(bookings.getString(R.string.toast_valid_approval_comment_error_text), ShadowToast.getTextOfLatestToast());

        tapMenuItem(host, booking.findViewById(R.id.iv_li_booking_more_icon), R.id.menu_li_booking_edit);
        // The edit dialog opens filled with the booking's current attack type.
        assertEquals("Hog rush", text(dialog().getCustomView(), R.id.et_cus_dialog_base_attack_type));
        pick(host, R.id.spn_cus_dialog_base_book_attack_hour, 3);
        pick(host, R.id.spn_cus_dialog_base_book_target_star, 2);
        pick(host, R.id.spn_cus_dialog_base_book_result_star, 3);
        press(host, DialogAction.POSITIVE);
        assertEquals("{\"booking_id\":9001,\"base_number\":1,\"attack_type\":\"Hog rush\",\"attack_hour\":4,\"target_stars\":2,\"result_stars\":2}",
                lastRequest(host, HttpQueryType.QueryWarBookUpdate).json.toString());
        assertDialog(bookings, R.string.dialog_war_book_update_error_title);

        tapMenuItem(host, booking.findViewById(R.id.iv_li_booking_more_icon), R.id.menu_li_booking_delete);
        // Delete sends its request straight from the menu, with no confirm press.
        assertEquals(9001, lastRequest(host, HttpQueryType.QueryWarBookDelete).json.getLong("booking_id"));
        assertDialog(bookings, R.string.dialog_war_book_delete_error_title);

        bookings.onBackPressed();
        // Back returns to the very same war activity instance.
        assertEquals(war, host.settle());
        // Back on the war screen, one war field shows, not a second one stacked on the first.
        assertEquals(1, ((ViewGroup) war.findViewById(R.id.war_field_main_container)).getChildCount());
    }
}
