package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.utils.HttpUtils.HttpQueryType;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mikepenz.fastadapter.FastAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The user's steps, the server state and the checks that the job tests share. */
final class Steps {

    private Steps() {
    }

    /** The first view under root (root included), depth first, that passes the test, or null. */
    static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view under root of this type, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** The first shown view under root whose text is the given text, or null. */
    static View find(View root, String text) {
        return find(root, view -> view.isShown() && isText(view, text));
    }

    /** Whether a view under root, shown or not, has this text. */
    static boolean shows(View root, String text) {
        return find(root, view -> isText(view, text)) != null;
    }

    private static boolean isText(View view, String text) {
        return view instanceof TextView && text.contentEquals(((TextView) view).getText());
    }

    /** The clickable view (itself or the row holding it) that shows the text, or null. */
    static View clickable(View root, String text) {
        return clickable(find(root, view -> isText(view, text) && clickable(view) != null));
    }

    private static View clickable(View view) {
        while (view != null && !view.isClickable()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        return view;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row of the list at this position. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    static void tapRow(Activity activity, int listId, int position) {
        tapRow((ListView) activity.findViewById(listId), position);
    }

    /** Selects an item of the screen's toolbar menu as the user does. */
    static void menu(AppHost host, Activity activity, int id) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
        host.settle();
    }

    static Activity back(AppHost host) {
        host.front().onBackPressed();
        return host.settle();
    }

    /** The intent last sent to another app. */
    static Intent lastOutside(AppHost host) {
        return host.outside().get(host.outside().size() - 1);
    }

    static void offline(Activity activity) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Lets the app's own threads and the looper run, up to tries times, until the condition holds; says if it does. */
    static boolean waitFor(AppHost host, int tries, long millis, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            Thread.sleep(millis);
            host.settle();
        }
        return condition.getAsBoolean();
    }

    /** Opens the home drawer with the toolbar's navigation button and taps the item with this identifier. */
    static Activity openDrawerItem(AppHost host, Activity home, long identifier) {
        RecyclerView drawer = openDrawer(host, home);
        row(drawer, ((FastAdapter<?>) drawer.getAdapter()).getPosition(identifier)).itemView.performClick();
        return host.settle();
    }

    /** Opens the home drawer with the toolbar's navigation button and taps the item that shows this name, scrolling to it. */
    static Activity openDrawerItem(AppHost host, Activity home, String name) {
        RecyclerView drawer = openDrawer(host, home);
        for (int position = 0; position < drawer.getAdapter().getItemCount(); position++) {
            RecyclerView.ViewHolder holder = row(drawer, position);
            if (holder != null && shows(holder.itemView, name)) {
                holder.itemView.performClick();
                return host.settle();
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    /** Opens the home drawer with the toolbar's navigation button and returns its list of items. */
    static RecyclerView openDrawer(AppHost host, Activity home) {
        find(home.findViewById(R.id.toolbar), ImageButton.class).performClick();
        host.settle();
        return home.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
    }

    /** Scrolls the list to this position, lays it out and returns the holder there. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The list of the pop-up that shows last (a pop-up menu or a drop-down). */
    static ListView popupList(AppHost host) {
        host.settle();
        return find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    }

    /** Taps the entry at this position of the pop-up list that shows last. */
    static void tapPopupEntry(AppHost host, int position) {
        tapEntry(host, popupList(host), position);
    }

    /** Taps the icon that opens a pop-up menu, then the menu item with this id. */
    static void tapMenuItem(AppHost host, View icon, int itemId) {
        icon.performClick();
        ListView list = popupList(host);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                tapEntry(host, list, i);
                return;
            }
        }
        fail("no menu item " + itemId);
    }

    /** Taps a spinner (it lists all entries again) and picks the entry at this position of its drop-down. */
    static void pick(AppHost host, AutoCompleteTextView spinner, int position) throws InterruptedException {
        spinner.requestFocus();
        spinner.showDropDown();
        waitFor(host, 100, 10, () -> spinner.getAdapter().getCount() > position);
        tapPopupEntry(host, position);
    }

    private static void tapEntry(AppHost host, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        host.settle();
    }

    /** The material dialog that shows last. */
    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static String title() {
        return dialog().getTitleView().getText().toString();
    }

    static void press(AppHost host, DialogAction action) {
        dialog().getActionButton(action).performClick();
        host.settle();
    }

    static void assertDialog(Activity activity, int title) {
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(title), title());
    }

    static void assertDialog(Activity activity, int title, int content) {
        assertDialog(activity, title);
        assertEquals(activity.getString(content), dialog().getContentView().getText().toString());
    }

    /**
     * The backend request at this index has this type and carries the account's ID token, refreshed from the signed-in
     * user on connect (not the seeded one).
     */
    static AppHost.Request request(AppHost host, int index, HttpQueryType type) {
        AppHost.Request request = host.requests().get(index);
        assertEquals(type, request.type);
        String token = request.headers.get("Authorization");
        assertEquals(host.service().getAccount().getIdToken(), token);
        assertTrue(token.length() > 0);
        assertNotEquals("token-aria", token);
        return request;
    }

    static AppHost.Request lastRequest(AppHost host, HttpQueryType type) {
        return request(host, host.requests().size() - 1, type);
    }

    /** The request went out last and, with no backend to answer it, the app shows its error dialog. */
    static AppHost.Request failed(AppHost host, Activity activity, HttpQueryType type) {
        host.settle();
        AppHost.Request request = lastRequest(host, type);
        assertEquals(activity.getString(R.string.dialog_error_title), title());
        return request;
    }

    /** The notifications the app has stored, newest first. */
    static List<ClashNotification> storedNotifications() {
        return DatabaseBackend.getInstance(AppHost.context()).getNotifications("select * from notifiaction order by sent_time desc", null);
    }

    /** The value at this path under the clan's node of the Realtime Database, as a listener gets it. */
    static Object node(AppHost host, String path) {
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("all_clans/PQ8VLL2Y/" + path);
        ref.addValueEventListener(listener);
        host.settle();
        ref.removeEventListener(listener);
        return value[0];
    }

    /** Adds a member of the clan to the clan's users, as the server keeps them. */
    static void addMember(long id, String tag, String village) {
        Map<String, Object> user = new HashMap<>();
        user.put("clan_id", 7L);
        user.put("clan_tag", "#PQ8VLL2Y");
        user.put("user_id", id);
        user.put("user_tag", tag);
        user.put("village_name", village);
        user.put("user_role", "member");
        FirebaseFirestore.getInstance().collection("all_clans/PQ8VLL2Y/users").document(String.valueOf(id)).set(user);
    }

    /** A chat from Borin, as the clients store it (the server time is a Date). */
    static Map<String, Object> chat(String id, String text) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("sender_id", 102L);
        chat.put("sender_tag", "#8LQ2PJRV");
        chat.put("chat_id", id);
        chat.put("chat_type", 1L);
        chat.put("chat_body", new HashMap<String, Object>(Collections.singletonMap("text", text)));
        chat.put("timestamp", new Date());
        chat.put("readers", new ArrayList<>(Collections.singletonList("#8LQ2PJRV")));
        return chat;
    }

    static Map<String, Object> message(long senderId, String senderTag, String id, String text, String... recipients) {
        Map<String, Object> message = new HashMap<>();
        message.put("sender_id", senderId);
        message.put("sender_tag", senderTag);
        message.put("message_id", id);
        message.put("message_body", text);
        message.put("timestamp", new Date());
        message.put("recipients", new ArrayList<>(Arrays.asList(recipients)));
        message.put("is_read", false);
        return message;
    }
}
