// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message with its data payload, handed to
// FirebaseMessagingService.onMessageReceived. The host or a test makes one with the Builder.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RemoteMessage {

    private final String to;
    private final Map<String, String> data;
    private final String messageId;
    private final long sentTime;

    private RemoteMessage(String to, Map<String, String> data, String messageId, long sentTime) {
        this.to = to;
        this.data = data;
        this.messageId = messageId;
        this.sentTime = sentTime;
    }

    /** The sender; a message made here has none. */
    public String getFrom() {
        return null;
    }

    public String getTo() {
        return to;
    }

    public String getCollapseKey() {
        return null;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return null;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        private final String to;
        private final Map<String, String> data = new HashMap<>();
        private String messageId;

        public Builder(String to) {
            this.to = to;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        /** A message without an id gets a new one; the sent time is the time of building. */
        public RemoteMessage build() {
            String id = messageId != null ? messageId : "0:" + UUID.randomUUID();
            return new RemoteMessage(to, new HashMap<>(data), id, System.currentTimeMillis());
        }
    }
}
