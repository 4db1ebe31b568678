package com.drarora.clashfox.listener;

/**
 * Told when the soft keyboard of an activity opens or closes. See KeyboardVisibilityEvent.
 */
public interface KeyboardVisibilityEventListener {

    void onVisibilityChanged(boolean isOpen);
}
