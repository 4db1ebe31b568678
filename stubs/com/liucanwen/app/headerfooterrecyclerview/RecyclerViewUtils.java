// Stand-in for com.liucanwen.app.headerfooterrecyclerview.RecyclerViewUtils (not served by the
// registry).
package com.liucanwen.app.headerfooterrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewUtils {

    /**
     * Adds a header to a RecyclerView whose adapter is a HeaderAndFooterRecyclerViewAdapter.
     */
    public static void setHeaderView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HeaderAndFooterRecyclerViewAdapter)) {
            throw new IllegalArgumentException("The adapter of the RecyclerView is not a HeaderAndFooterRecyclerViewAdapter");
        }
        ((HeaderAndFooterRecyclerViewAdapter) adapter).addHeaderView(view);
    }
}
