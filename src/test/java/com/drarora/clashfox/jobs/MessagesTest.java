/*
 * Seeds one inbox message and one outbox message in Firestore under user 101's message box, opens
 * MessageActivity and checks both lists. It then drives the row menus and the clear-outbox action.
 * Each action is checked twice: in the Firestore documents through ClanChatTest's doc and docs
 * helpers, and in the list on screen. The screen is started directly with FLAG_ACTIVITY_CLEAR_TOP
 * instead of from the home screen.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.MessageActivity;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pelredex.quickaction.QuickAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message boxes are listed from Firestore; mark read, delete and clear outbox reach the store;
 * the outbox shows a message's recipients. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Prefix of every message box path. A user id and a box name are appended to it, as in
     * 101/inbox.
     */
    static final String BOX = "all_clans/PQ8VLL2Y/message_box/";

    @Test
    public void boxesAreListedAndReadDeleteAndClearApply() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        FirebaseFirestore.getInstance().collection(BOX + "101/inbox").document("m1")
                .set(Steps.message(102L, "#8LQ2PJRV", "m1", "War at nine", "#2GRJ9QYC"));
        FirebaseFirestore.getInstance().collection(BOX + "101/outbox").document("m2")
                .set(Steps.message(101L, "#2GRJ9QYC", "m2", "Donate please", "#8LQ2PJRV"));

        Activity box = host.start(new Intent(AppHost.context(), MessageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Both tab titles must appear, followed by the inbox sender's name and tag, in that order
        // in the screen text.
        assertTrue(host.describe().contains("Inbox\n  Outbox\n  Borin\n  #8LQ2PJRV\n"));
        assertTrue(host.describe().contains("Just now\n  War at nine\n"));
        assertTrue(host.describe().contains("Aria\n  #2GRJ9QYC\n  Just now\n  Donate please\n"));
        RecyclerView inbox = box.findViewById(R.id.rv_fr_message_inbox);
        TextView status = inbox.getChildAt(0).findViewById(R.id.tv_li_mi_status);
        // An unread message's status uses the accent colour, and marking it read must switch it to
        // grey700.
        assertEquals(box.getResources().getColor(R.color.app_accent), status.getCurrentTextColor());

        Steps.tapMenuItem(host, inbox.getChildAt(0).findViewById(R.id.iv_li_mi_more_icon), R.id.menu_li_msg_inbox_mark_read);
        // is_read is checked in the stored document, not only in the view.
        assertEquals(Boolean.TRUE, ClanChatTest.doc(host, BOX + "101/inbox", "m1").getBoolean("is_read"));
        // The status view is looked up again because the row may have been rebound after the
        // change.
        status = inbox.getChildAt(0).findViewById(R.id.tv_li_mi_status);
        assertEquals(box.getResources().getColor(R.color.grey700), status.getCurrentTextColor());

        Steps.tapMenuItem(host, inbox.getChildAt(0).findViewById(R.id.iv_li_mi_more_icon), R.id.menu_li_msg_inbox_delete);
        // Delete removes the document, empties the adapter and shows the empty image held by the
        // list's parent.
        assertTrue(ClanChatTest.docs(host, BOX + "101/inbox").isEmpty());
        assertEquals(0, inbox.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) inbox.getParent()).findViewById(R.id.iv_empty).getVisibility());

        RecyclerView outbox = box.findViewById(R.id.rv_fr_message_outbox);
        Steps.tapMenuItem(host, outbox.getChildAt(0).findViewById(R.id.iv_li_msg_out_more_icon), R.id.menu_li_msg_outbox_recipients);
        // The recipients appear in the most recent popup window the application shadow recorded.
        // That popup must be a showing QuickAction that lists the recipient.
        PopupWindow recipients = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(recipients instanceof QuickAction && recipients.isShowing());
        assertTrue(Steps.shows(recipients.getContentView(), "Borin"));
        // The popup is dismissed so it does not sit over the next menu action.
        recipients.dismiss();

        // Clear outbox asks for confirmation. Afterwards the collection is empty, and the screen
        // text ends at the compose action title with no outbox row after it.
        Steps.menu(host, box, R.id.action_menu_clear_outbox);
        Steps.press(host, DialogAction.POSITIVE);
        assertTrue(ClanChatTest.docs(host, BOX + "101/outbox").isEmpty());
        assertTrue(host.describe().endsWith("Inbox\n  Outbox\n  " + box.getString(R.string.toolbar_title_compose_message_activity) + "\n"));
    }
}
