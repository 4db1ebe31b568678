package com.drarora.clashfox.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Watches the content root of an activity and reports when the soft keyboard opens or closes.
 * The keyboard counts as open while the window's visible frame is shorter than the root view by
 * more than KEYBOARD_MIN_HEIGHT_RATIO of its height. Only changes are reported; the keyboard is
 * taken as closed at the start.
 */
public final class KeyboardVisibilityEvent {

    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private KeyboardVisibilityEvent() {
    }

    public static void setEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        if (activity == null || listener == null) {
            return;
        }

        ViewGroup content = activity.findViewById(android.R.id.content);
        final View root = content.getChildCount() > 0 ? content.getChildAt(0) : content;

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private final Rect visibleFrame = new Rect();
            private boolean wasOpen = false;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visibleFrame);
                int rootHeight = root.getRootView().getHeight();
                int hiddenHeight = rootHeight - visibleFrame.height();
                boolean isOpen = rootHeight > 0 && hiddenHeight > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO;

                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        });
    }
}
