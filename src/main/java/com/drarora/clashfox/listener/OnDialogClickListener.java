package com.drarora.clashfox.listener;

/**
 * Receives the button pressed in a two-button dialog built by DialogUtils.
 */
public interface OnDialogClickListener {

    void onPositiveButtonClicked();

    void onNegativeButtonClicked();
}
