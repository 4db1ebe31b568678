/*
 * Holds a sticker chat message as a sticker name and the id of its set. It gives the asset URI
 * used to load the sticker and turns the two fields into a map with toFDMap.
 */
package com.drarora.clashfox.model;

import com.pelredex.emoticonskeyboard.utils.imageloader.ImageBase;

import java.util.HashMap;
import java.util.Map;

public class StickerChatBody extends ChatBody {

    String stickerName;
    String stickerSetId;

    /**
     * Leaves stickerName and stickerSetId null until the setters run, so getStickerUri and toFDMap
     * see nulls before then.
     */
    public StickerChatBody(String messageType) {
        super(messageType);
    }


    public StickerChatBody(String messageType, String stickerName, String stickerSetId) {
        super(messageType);
        this.stickerName = stickerName;
        this.stickerSetId = stickerSetId;
    }


    public String getStickerName() {
        return stickerName;
    }

    public String getStickerSetId() {
        return stickerSetId;
    }

    // asset uri for the sticker
    public String getStickerUri() {
        // Passes the set id first and the sticker name second to the library's assets scheme.
        return ImageBase.Scheme.ASSETS.toUri(stickerSetId, stickerName);
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public void setStickerSetId(String stickerSetId) {
        this.stickerSetId = stickerSetId;
    }


    @Override
    public Map<String, Object> toFDMap() {
        // Only the two sticker fields go in; messageType stays with the parent and is not written
        // here.
        Map<String, Object> values = new HashMap<>();
        values.put("stk_name", stickerName);
        values.put("stk_set_id", stickerSetId);

        return values;
    }
}
