package com.drarora.clashfox.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of a text chat, and the base of the sticker and image bodies. The text is what a reader
 * or a notification shows for the chat.
 */
public class ChatBody {

    private String text;

    public ChatBody(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * The map written under "chat_body" for a text chat.
     */
    public Map<String, Object> toFDMap() {
        Map<String, Object> values = new HashMap<>();
        values.put("text", text);

        return values;
    }
}
