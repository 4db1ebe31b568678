package com.drarora.clashfox.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarora.clashfox.AppHost;

import org.robolectric.RuntimeEnvironment;

/** User steps shared by the list-screen job tests: drawer items, views by text, drop-down picks. */
final class ListScreenSteps {

    private ListScreenSteps() {
    }

    /** The first shown view under root whose text is the given text, or null. */
    static View find(View root, String text) {
        return find(root, text, true);
    }

    private static View find(View root, String text, boolean shownOnly) {
        if ((root.isShown() || !shownOnly) && root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, shownOnly);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the home screen's navigation drawer and taps the item that shows this name, scrolling to it. */
    static Activity openDrawerItem(AppHost host, Activity home, String name) {
        View row = find(home.getWindow().getDecorView(), home.getString(com.drarora.clashfox.R.string.drawer_item_my_clan), false);
        View layout = row;
        while (!(layout instanceof DrawerLayout)) layout = (View) layout.getParent();
        ((DrawerLayout) layout).openDrawer(GravityCompat.START);
        host.settle();
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView drawer = (RecyclerView) row.getParent();
        for (int position = 0; position < drawer.getAdapter().getItemCount(); position++) {
            drawer.scrollToPosition(position);
            drawer.measure(View.MeasureSpec.makeMeasureSpec(drawer.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(drawer.getHeight(), View.MeasureSpec.EXACTLY));
            drawer.layout(drawer.getLeft(), drawer.getTop(), drawer.getRight(), drawer.getBottom());
            RecyclerView.ViewHolder holder = drawer.findViewHolderForAdapterPosition(position);
            if (holder != null && find(holder.itemView, name, false) != null) {
                holder.itemView.performClick();
                return host.settle();
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    /** Opens the drop-down of an AutoCompleteTextView-based spinner and taps the entry at this index. */
    static void pick(AppHost host, android.widget.AutoCompleteTextView spinner, int index) {
        spinner.showDropDown();
        tapPopupEntry(host, index);
    }

    /** Taps the entry at this index of the pop-up list that shows last (a drop-down or a pop-up menu). */
    static void tapPopupEntry(AppHost host, int index) {
        host.settle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, list.getItemIdAtPosition(index));
        host.settle();
    }
}
