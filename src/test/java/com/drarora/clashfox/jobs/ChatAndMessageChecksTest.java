/*
 * Exercises the guards in front of sending: the chat room and the message compose screen are
 * started straight through the host, and sends are tried with empty text, without a recipient and
 * with connectivity turned off. The outcome is read from the latest toast, the shown dialog and
 * the documents stored in Firestore. The chat test also checks that, with the enter_is_send
 * preference on, pressing Enter sends the typed text and clears the field.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.ui.activity.ChatRoomActivity;
import com.drarora.clashfox.ui.activity.MessageComposeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The checks before a chat or a message goes out: empty text, no recipient, no connectivity; Enter as send. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndMessageChecksTest {

    @Test
    public void chatRoomRefusesEmptyAndOfflineChatsAndSendsOnEnterWhenSet() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // Stored before the screen starts, so the setting is in place when the room is created.
        PreferenceBackend.storeBooleanValueTo(AppHost.context(), "enter_is_send", true);
        Activity room = host.start(new Intent(AppHost.context(), ChatRoomActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        TextView field = room.findViewById(R.id.emoticons_bar_et_chat);

        room.findViewById(R.id.emoticons_bar_btn_send).performClick();
        assertEquals(room.getString(R.string.toast_chat_empty_text), ShadowToast.getTextOfLatestToast());

        field.setText("Enter sends");
        // Only a key-down event is sent, and it is enough to send the chat.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.settle();
        assertEquals("", field.getText().toString());
        // The stored chat keeps its text in a map under chat_body.
        assertEquals("Enter sends", ((Map<?, ?>) ClanChatTest.docs(host, ClanChatTest.CHATS).get(0).get("chat_body")).get("text"));

        Steps.offline(room);
        field.setText("Lost");
        room.findViewById(R.id.emoticons_bar_btn_send).performClick();
        host.settle();
        assertTrue(host.describe().contains(room.getString(R.string.dialog_internet_connection_title)));
        // The failed send keeps the typed text and adds no document, so the count stays at one.
        assertEquals("Lost", field.getText().toString());
        assertEquals(1, ClanChatTest.docs(host, ClanChatTest.CHATS).size());
    }

    @Test
    public void composeNeedsARecipientTextAndConnectivity() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity compose = host.start(new Intent(AppHost.context(), MessageComposeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        compose.findViewById(R.id.btn_ac_message_compose_send).performClick();
        assertEquals(compose.getString(R.string.toast_msg_compose_mmember_not_selected_error_text), ShadowToast.getTextOfLatestToast());

        // VillageDetailsActivity opens the screen with a member chosen.
        compose = host.start(new Intent(AppHost.context(), MessageComposeActivity.class).putExtra("MEMBER_TAG", "8LQ2PJRV"));
        // With a member given through MEMBER_TAG, the recipient check passes and the empty-text
        // check is the one that fires.
        compose.findViewById(R.id.btn_ac_message_compose_send).performClick();
        assertEquals(compose.getString(R.string.toast_msg_compose_msg_empty_error_text), ShadowToast.getTextOfLatestToast());

        Steps.offline(compose);
        ((TextView) compose.findViewById(R.id.eet_ac_message_compose)).setText("Hello");
        compose.findViewById(R.id.btn_ac_message_compose_send).performClick();
        host.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.describe().contains(compose.getString(R.string.dialog_internet_connection_title)));
        // Neither the box under 101 nor the box under 102 gets a document while offline.
        assertTrue(ClanChatTest.docs(host, MessagesTest.BOX + "101/outbox").isEmpty());
        assertTrue(ClanChatTest.docs(host, MessagesTest.BOX + "102/inbox").isEmpty());
    }
}
