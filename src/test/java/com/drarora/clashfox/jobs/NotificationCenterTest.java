package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.ClashNotification.NotificationType;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.ui.activity.NotificationCenterActivity;
import com.drarora.clashfox.ui.activity.PendingRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 20: the notification centre lists the stored notifications, deletes one, opens their screens and clears all. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private static final String QUERY = "select * from notifiaction order by sent_time desc";

    @Test
    public void storedNotificationsAreListedDeletedAndOpened() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        DatabaseBackend db = DatabaseBackend.getInstance(AppHost.context());
        long now = System.currentTimeMillis();
        db.insertNotification(new ClashNotification("n1", "Join request", "Cato asks to join", "", NotificationType.PENDING_REQUEST_ARRIVED, "", now - 7200000));
        db.insertNotification(new ClashNotification("n2", "War guide", "Wars explained", "", NotificationType.WEB_URL, "http://help.example/wars/", now - 3600000));
        db.insertNotification(new ClashNotification("n3", "New version", "Update the app", "", NotificationType.APP_VERSION_UPDATE, "com.drarora.clashfox", now));

        Activity home = host.launch();
        Activity center = openDrawerItem(host, home, R.string.drawer_item_notification_center);
        assertTrue(center instanceof NotificationCenterActivity);
        RecyclerView rows = center.findViewById(R.id.rv_ac_notification_center);
        assertEquals("[New version, War guide, Join request]", titles(rows).toString());

        rows.getChildAt(1).findViewById(R.id.iv_li_notification_more_icon).performClick();
        ListView popup = (ListView) findType(popupViews(), ListView.class);
        popup.performItemClick(popup.getAdapter().getView(0, null, popup), 0, 0);
        host.settle();
        assertEquals("[New version, Join request]", titles(rows).toString());
        assertEquals(2, db.getNotifications(QUERY, null).size());

        rows.getChildAt(1).findViewById(R.id.cv_notification).performClick();
        assertTrue(host.settle() instanceof PendingRequestActivity);
        host.front().finish();
        assertEquals(center, host.settle());

        rows.getChildAt(0).findViewById(R.id.cv_notification).performClick();
        host.settle();
        assertEquals("market://details?id=com.drarora.clashfox", host.outside().get(host.outside().size() - 1).getDataString());

        Toolbar toolbar = center.findViewById(R.id.toolbar);
        center.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_menu_clear_notifications));
        host.settle();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, center.findViewById(R.id.iv_empty).getVisibility());
        assertTrue(db.getNotifications(QUERY, null).isEmpty());
    }

    static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_li_notification_title)).getText().toString());
        }
        return titles;
    }

    /** Opens the home drawer with the toolbar's navigation button and taps the item with the given name. */
    static Activity openDrawerItem(AppHost host, Activity home, int name) {
        Toolbar toolbar = (Toolbar) findType(home.getWindow().getDecorView(), Toolbar.class);
        ((View) findType(toolbar, ImageButton.class)).performClick();
        host.settle();
        View item = findText(home.getWindow().getDecorView(), home.getString(R.string.drawer_item_my_clan));
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        RecyclerView drawer = (RecyclerView) item.getParent();
        item = findText(drawer, home.getString(name));
        if (item == null) {
            drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
            host.settle();
            item = findText(drawer, home.getString(name));
        }
        while (item.getParent() != drawer) item = (View) item.getParent();
        item.performClick();
        return host.settle();
    }

    /** The windows of popups (menus, lists) that show over the screens. */
    @SuppressWarnings("unchecked")
    static ViewGroup popupViews() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        return (ViewGroup) roots.get(roots.size() - 1);
    }

    static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findType(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
