package com.drarora.clashfox.listener;

/**
 * Told by ClashService.sendMessage once the message writes have been issued.
 */
public interface OnMessageSend {

    void onMessageSend();
}
