package com.drarora.clashfox.jobs;

import static com.drarora.clashfox.jobs.WarTest.assertFailure;
import static com.drarora.clashfox.jobs.WarTest.dialog;
import static com.drarora.clashfox.jobs.WarTest.lastRequest;
import static com.drarora.clashfox.jobs.WarTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.BookingsActivity;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 24: the bases of the current war with their bookings and hints; book, hint, review, update and delete. */
@RunWith(RobolectricTestRunner.class)
public class WarBasesTest {

    /** The list of the window in front (a popup menu or a spinner's drop-down). */
    @SuppressWarnings("unchecked")
    private static ListView frontList() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        return find(roots.get(roots.size() - 1), ListView.class, null);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View root, String text) {
        return find(root, TextView.class, text) != null;
    }

    /** Taps a row's icon that opens a popup menu, then the menu item with this id. */
    private static void popup(AppHost host, View icon, int itemId) throws Exception {
        icon.performClick();
        host.settle();
        ListView list = frontList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
                host.settle();
                return;
            }
        }
        fail("no menu item " + itemId);
    }

    /** Taps a spinner of the dialog in front (it lists all entries again) and picks the entry at this position. */
    private static void pick(AppHost host, int spinnerId, int position) throws Exception {
        AutoCompleteTextView spinner = dialog().getCustomView().findViewById(spinnerId);
        spinner.requestFocus();
        spinner.showDropDown();
        for (int i = 0; i < 100 && spinner.getAdapter().getCount() <= position; i++) {
            Thread.sleep(10);
            host.settle();
        }
        ListView list = frontList();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.settle();
    }

    private static void type(int id, String text) {
        ((TextView) dialog().getCustomView().findViewById(id)).setText(text);
    }

    /** The row of the list that shows this text. */
    private static View row(ListView list, String text) {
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
        assertTrue(shows(hoot, "1 bookings") && shows(hoot, "1 hints"));

        hoot.findViewById(R.id.ll_li_base_hint).performClick();
        host.settle();
        assertTrue(shows(dialog().getWindow().getDecorView(), "Air defence is exposed"));
        press(host, DialogAction.POSITIVE);
        hoot.findViewById(R.id.ll_li_base_book).performClick();
        host.settle();
        assertTrue(shows(dialog().getWindow().getDecorView(), "Attack type: Hog rush"));
        popup(host, dialog().getWindow().getDecorView().findViewById(R.id.iv_li_booking_more_icon), R.id.menu_li_booking_review);
        pick(host, R.id.spn_cus_dialog_base_book_approve_or_reject, 0);
        press(host, DialogAction.POSITIVE);
        JSONObject review = lastRequest(host, "QueryWarBookReview");
        assertEquals(9001, review.getLong("booking_id"));
        assertEquals(1, review.getInt("approval_status"));
        assertFailure(war, R.string.dialog_war_book_approve_error_title);

        popup(host, hoot.findViewById(R.id.iv_li_base_more_icon), R.id.menu_li_base_booking);
        type(R.id.et_cus_dialog_base_attack_type, "Queen walk");
        pick(host, R.id.spn_cus_dialog_base_book_attack_hour, 1);
        pick(host, R.id.spn_cus_dialog_base_book_target_star, 3);
        press(host, DialogAction.POSITIVE);
        JSONObject book = lastRequest(host, "QueryWarBook");
        assertEquals("{\"base_number\":1,\"attack_type\":\"Queen walk\",\"attack_hour\":2,\"target_stars\":3}", book.toString());
        assertFailure(war, R.string.dialog_war_book_error_title);

        popup(host, hoot.findViewById(R.id.iv_li_base_more_icon), R.id.menu_li_base_hint);
        press(host, DialogAction.POSITIVE);
        assertEquals(war.getString(R.string.toast_valid_hint_msg_error_text), ShadowToast.getTextOfLatestToast());
        popup(host, hoot.findViewById(R.id.iv_li_base_more_icon), R.id.menu_li_base_hint);
        type(R.id.et_cus_dialog_base_hint, "Lure the queen out");
        press(host, DialogAction.POSITIVE);
        assertEquals("Lure the queen out", lastRequest(host, "QueryWarHint").getString("hint_msg"));
        assertFailure(war, R.string.dialog_war_hint_error_title);

        war.findViewById(R.id.fab_fr_war_fields).performClick();
        Activity bookings = host.settle();
        assertTrue(bookings instanceof BookingsActivity);
        ListView list = bookings.findViewById(R.id.lv_ac_bookings);
        View booking = row(list, "Attack type: Hog rush");
        assertTrue(shows(booking, "Aria"));

        popup(host, booking.findViewById(R.id.iv_li_booking_more_icon), R.id.menu_li_booking_review);
        pick(host, R.id.spn_cus_dialog_base_book_approve_or_reject, 1);
        press(host, DialogAction.POSITIVE);
        assertEquals(bookings.getString(R.string.toast_valid_approval_comment_error_text), ShadowToast.getTextOfLatestToast());

        popup(host, booking.findViewById(R.id.iv_li_booking_more_icon), R.id.menu_li_booking_edit);
        assertEquals("Hog rush", ((TextView) dialog().getCustomView().findViewById(R.id.et_cus_dialog_base_attack_type)).getText().toString());
        pick(host, R.id.spn_cus_dialog_base_book_attack_hour, 3);
        pick(host, R.id.spn_cus_dialog_base_book_target_star, 2);
        pick(host, R.id.spn_cus_dialog_base_book_result_star, 3);
        press(host, DialogAction.POSITIVE);
        assertEquals("{\"booking_id\":9001,\"base_number\":1,\"attack_type\":\"Hog rush\",\"attack_hour\":4,\"target_stars\":2,\"result_stars\":2}",
                lastRequest(host, "QueryWarBookUpdate").toString());
        assertFailure(bookings, R.string.dialog_war_book_update_error_title);

        popup(host, booking.findViewById(R.id.iv_li_booking_more_icon), R.id.menu_li_booking_delete);
        assertEquals(9001, lastRequest(host, "QueryWarBookDelete").getLong("booking_id"));
        assertFailure(bookings, R.string.dialog_war_book_delete_error_title);

        bookings.onBackPressed();
        assertEquals(war, host.settle());
        // Back on the war screen, one war field shows, not a second one stacked on the first.
        assertEquals(1, ((ViewGroup) war.findViewById(R.id.war_field_main_container)).getChildCount());
    }
}
