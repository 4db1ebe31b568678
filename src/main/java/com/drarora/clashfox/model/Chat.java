/*
 * Holds one chat message: its sender, id, type code, body and the list of user ids that have read
 * it. toFDMap converts the message into a field map for Firestore. It chooses the body's
 * conversion by chatType, casting to ImageChatBody or StickerChatBody for those types. It writes a
 * server-generated timestamp instead of the stored timestamp.
 */
package com.drarora.clashfox.model;

import com.google.firebase.firestore.FieldValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Chat {

    /**
     * These are the values chatType takes; toFDMap uses them to choose the body conversion, and
     * any other value leaves chat_body out of the map.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_STICKER = 2;
    public static final int TYPE_IMAGE = 3;

    private long senderId;
    private String senderTag;
    private String chatId;
    private int chatType;
    private List<String> readers = new ArrayList<>();
    private ChatBody chatBody;
    private boolean isRead = false;
    private long timestamp;

    public Chat(long senderId, String senderTag, String chatId, int chatType, ChatBody chatBody, long timestamp, List<String> readers) {
        this.senderId = senderId;
        this.senderTag = senderTag;
        this.chatId = chatId;
        this.chatType = chatType;
        this.chatBody = chatBody;
        this.timestamp = timestamp;
        this.readers = readers;
    }

    /**
     * Leaves timestamp at 0; toFDMap still writes a server timestamp regardless.
     */
    public Chat(long senderId, String senderTag, String chatId, int chatType, ChatBody chatBody, List<String> readers) {
        this.senderId = senderId;
        this.senderTag = senderTag;
        this.chatId = chatId;
        this.chatType = chatType;
        this.chatBody = chatBody;
        this.readers = readers;
    }

    public ChatBody getChatBody() {
        return chatBody;
    }

    public String getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public List<String> getReaders() {
        return readers;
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

    /**
     * Locks on the readers list object itself, so it coordinates only with other code that locks
     * that same list. It returns true only when userId is in the list, found by equals.
     */
    public boolean isRead(String userId){
        synchronized (readers){
            if (readers.contains(userId)){
                return true;
            }
        }
        return false;
    }

    public void setChatBody(ChatBody chatBody) {
        this.chatBody = chatBody;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setReaders(List<String> readers) {
        this.readers = readers;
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

    public Map<String, Object> toFDMap(){
        Map<String, Object> chatMap = new HashMap<>();
        chatMap.put("sender_id", senderId);
        chatMap.put("sender_tag", senderTag);
        chatMap.put("chat_id", chatId);
        chatMap.put("chat_type", chatType);
        Map<String, Object> cBody;
        // With no matching case, no chat_body key is written. The casts throw ClassCastException
        // when the body is not the subclass that chatType names.
        switch (chatType){
            case TYPE_IMAGE:
                cBody = ((ImageChatBody)chatBody).toFDMap();
                chatMap.put("chat_body", cBody);
                break;
            case TYPE_TEXT:
                cBody = chatBody.toFDMap();
                chatMap.put("chat_body", cBody);
                break;
            case TYPE_STICKER:
                cBody = ((StickerChatBody)chatBody).toFDMap();
                chatMap.put("chat_body", cBody);
                break;
        }
        // The stored timestamp field is not used here; Firestore replaces this sentinel with its
        // own server time when the write is committed.
        chatMap.put("timestamp", FieldValue.serverTimestamp());
        // The readers list object itself goes into the map, not a copy.
        chatMap.put("readers", readers);
        return chatMap;
    }
}
