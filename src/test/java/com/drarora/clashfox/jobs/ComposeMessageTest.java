/*
 * Sends one message to two members from MessageComposeActivity and reads Firestore back: one
 * outbox entry for the sender and an inbox copy, under the same document id, for each recipient.
 * The chooser dialog lists two members, and clicking every visible row selects both, which gives
 * two chips. Going back afterwards returns to the message box, which then lists the sent message.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.MessageActivity;
import com.drarora.clashfox.ui.activity.MessageComposeActivity;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Members chosen in MessageComposeActivity get the message in their inboxes; the sender's outbox keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageTest {

    @Test
    public void messageReachesTheChosenMembersInboxes() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // Cato signs in too, so two members can be chosen.
        Steps.addMember(103L, "#9YPC0QGL", "Cato");

        // The message box is started directly rather than reached from home.
        Activity box = host.start(new Intent(AppHost.context(), MessageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        box.findViewById(R.id.fab_ac_message).performClick();
        Activity compose = host.settle();
        assertTrue(compose instanceof MessageComposeActivity);

        compose.findViewById(R.id.iv_ac_message_compose_choose_member).performClick();
        host.settle();
        MaterialDialog chooser = Steps.dialog();
        assertTrue(host.describe().contains("Choose members\n  Borin\n  coLeader\n  Cato\n  member\n"));
        RecyclerView members = chooser.getRecyclerView();
        // Each row is clicked and settled in turn so every selection is applied before the next.
        for (int i = 0; i < members.getChildCount(); i++) {
            members.getChildAt(i).performClick();
            host.settle();
        }
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        host.settle();
        RecyclerView chips = compose.findViewById(R.id.rv_ac_messsage_compose_selected_members);
        assertEquals(2, chips.getAdapter().getItemCount());

        TextView text = compose.findViewById(R.id.eet_ac_message_compose);
        text.setText("Donate please");
        compose.findViewById(R.id.btn_ac_message_compose_send).performClick();
        host.settle();
        assertEquals(compose.getString(R.string.toast_msg_compose_msg_sent_text), ShadowToast.getTextOfLatestToast());
        assertEquals("", text.getText().toString());

        List<DocumentSnapshot> outbox = ClanChatTest.docs(host, MessagesTest.BOX + "101/outbox");
        assertEquals(1, outbox.size());
        String id = outbox.get(0).getId();
        assertEquals("Donate please", outbox.get(0).getString("message_body"));
        // Recipients are stored as tags, in the order the members were listed.
        assertEquals(Arrays.asList("#8LQ2PJRV", "#9YPC0QGL"), outbox.get(0).get("recipients"));
        assertTrue(outbox.get(0).get("timestamp") instanceof Date);
        // Users 102 and 103 each get an inbox copy keyed by the outbox document's id.
        for (String member : new String[]{"102", "103"}) {
            DocumentSnapshot inbox = ClanChatTest.doc(host, MessagesTest.BOX + member + "/inbox", id);
            assertEquals("Donate please", inbox.getString("message_body"));
            assertEquals("#2GRJ9QYC", inbox.getString("sender_tag"));
            // Inbox copies start unread.
            assertEquals(Boolean.FALSE, inbox.getBoolean("is_read"));
        }

        compose.onBackPressed();
        host.settle();
        // Back returns to the message box, which shows the sent message as Just now.
        assertTrue(host.describe().contains("Aria\n  #2GRJ9QYC\n  Just now\n  Donate please\n"));
    }
}
