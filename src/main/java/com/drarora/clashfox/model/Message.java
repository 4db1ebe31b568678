/*
 * Carries one chat message and turns it into a map for Firestore. toFDMap writes the server's time
 * in place of the local timestamp field. The two constructors differ only in whether a timestamp
 * is given; the other fields are plain getters and setters.
 */
package com.drarora.clashfox.model;

import com.google.firebase.firestore.FieldValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message {

    private long senderId;
    private String senderTag;
    private String messageId;
    private String messageBody;
    private long timestamp;
    /**
     * Both constructors replace this empty-list default with the list passed in, so a null
     * argument leaves recipients null.
     */
    private List<String> recipients = new ArrayList<>();
    private boolean isRead = false;

    public Message(long senderId, String senderTag, String messageId, String messageBody, long timestamp,
                   List<String> recipients, boolean isRead) {
        this.senderId = senderId;
        this.senderTag = senderTag;
        this.messageId = messageId;
        this.messageBody = messageBody;
        this.timestamp = timestamp;
        this.recipients = recipients;
        this.isRead = isRead;
    }

    /**
     * Leaves timestamp at 0. toFDMap never reads that field, so a message built here can still be
     * written.
     */
    public Message(long senderId, String senderTag, String messageId, String messageBody,
                   List<String> recipients, boolean isRead) {
        this.senderId = senderId;
        this.senderTag = senderTag;
        this.messageId = messageId;
        this.messageBody = messageBody;
        this.recipients = recipients;
        this.isRead = isRead;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getMessageId() {
        return messageId;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderTag() {
        return senderTag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setSenderTag(String senderTag) {
        this.senderTag = senderTag;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, Object> toFDMap() {
        Map<String, Object> values = new HashMap<>();
        values.put("sender_id", senderId);
        values.put("sender_tag", senderTag);
        values.put("message_id", messageId);
        values.put("message_body", messageBody);
        // Firestore replaces this sentinel with the server's time when the write lands. The
        // timestamp field, for example 0 from the shorter constructor, is never sent.
        values.put("timestamp", FieldValue.serverTimestamp());
        // The list itself goes into the map, not a copy, so changes made to it before the write
        // show up in what is written.
        values.put("recipients", recipients);
        values.put("is_read", isRead);

        return values;
    }
}
