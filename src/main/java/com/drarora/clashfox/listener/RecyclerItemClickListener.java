package com.drarora.clashfox.listener;

import android.view.View;

/**
 * Receives taps and long presses on the items of a RecyclerView, with the adapter position of
 * the item. See RecyclerTouchListener.
 */
public interface RecyclerItemClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
