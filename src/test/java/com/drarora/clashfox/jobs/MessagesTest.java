package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.MessageActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Job 18: the message boxes are listed from Firestore; mark read, delete and clear outbox reach the store. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    static final String BOX = "all_clans/PQ8VLL2Y/message_box/";

    @Test
    public void boxesAreListedAndReadDeleteAndClearApply() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        FirebaseFirestore.getInstance().collection(BOX + "101/inbox").document("m1")
                .set(message(102L, "#8LQ2PJRV", "m1", "War at nine", "#2GRJ9QYC"));
        FirebaseFirestore.getInstance().collection(BOX + "101/outbox").document("m2")
                .set(message(101L, "#2GRJ9QYC", "m2", "Donate please", "#8LQ2PJRV"));

        Activity box = host.start(new Intent(AppHost.context(), MessageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertTrue(host.describe().contains("Inbox\n  Outbox\n  Borin\n  #8LQ2PJRV\n"));
        assertTrue(host.describe().contains("Just now\n  War at nine\n"));
        assertTrue(host.describe().contains("Aria\n  #2GRJ9QYC\n  Just now\n  Donate please\n"));
        RecyclerView inbox = box.findViewById(R.id.rv_fr_message_inbox);
        TextView status = inbox.getChildAt(0).findViewById(R.id.tv_li_mi_status);
        assertEquals(box.getResources().getColor(R.color.app_accent), status.getCurrentTextColor());

        popupItem(host, inbox, R.id.menu_li_msg_inbox_mark_read);
        assertEquals(Boolean.TRUE, ClanChatTest.doc(host, BOX + "101/inbox", "m1").getBoolean("is_read"));
        status = inbox.getChildAt(0).findViewById(R.id.tv_li_mi_status);
        assertEquals(box.getResources().getColor(R.color.grey700), status.getCurrentTextColor());

        popupItem(host, inbox, R.id.menu_li_msg_inbox_delete);
        assertTrue(ClanChatTest.docs(host, BOX + "101/inbox").isEmpty());
        assertEquals(0, inbox.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) inbox.getParent()).findViewById(R.id.iv_empty).getVisibility());

        Toolbar toolbar = box.findViewById(R.id.toolbar);
        box.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_menu_clear_outbox));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        host.settle();
        assertTrue(ClanChatTest.docs(host, BOX + "101/outbox").isEmpty());
        assertTrue(host.describe().endsWith("Inbox\n  Outbox\n"));
    }

    static Map<String, Object> message(long senderId, String senderTag, String id, String text, String... recipients) {
        Map<String, Object> message = new HashMap<>();
        message.put("sender_id", senderId);
        message.put("sender_tag", senderTag);
        message.put("message_id", id);
        message.put("message_body", text);
        message.put("timestamp", new Date());
        message.put("recipients", Arrays.asList(recipients));
        message.put("is_read", false);
        return message;
    }

    /** Taps the first row's "more" icon and picks the item of its popup menu. */
    private static void popupItem(AppHost host, RecyclerView list, int itemId) {
        list.getChildAt(0).findViewById(R.id.iv_li_mi_more_icon).performClick();
        host.settle();
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) menu.performItemClick(null, i, i);
        }
        host.settle();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
