/*
 * Plain holder for a hint: a base number, a hint id, a hintBy id, the message text and a
 * timestamp, each exposed through a getter and setter, with no storage conversion here.
 */
package com.drarora.clashfox.model;

public class Hint {

    private long        hintId;
    private long        hintBy;
    private int         baseNumber;
    private String      hintMessage;
    private long        timestamp;

    /**
     * baseNumber comes first, unlike the field order, and hintId and hintBy are both longs, so
     * swapping them compiles without error.
     */
    public Hint(int baseNumber, long hintId, long hintBy, String hintMessage, long timestamp) {
        this.baseNumber = baseNumber;
        this.hintId = hintId;
        this.hintBy = hintBy;
        this.hintMessage = hintMessage;
        this.timestamp = timestamp;
    }

    public int getBaseNumber() {
        return baseNumber;
    }

    public long getHintBy() {
        return hintBy;
    }

    public long getHintId() {
        return hintId;
    }

    public String getHintMessage() {
        return hintMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setBaseNumber(int baseNumber) {
        this.baseNumber = baseNumber;
    }

    public void setHintBy(long hintBy) {
        this.hintBy = hintBy;
    }

    public void setHintId(long hintId) {
        this.hintId = hintId;
    }

    public void setHintMessage(String hintMessage) {
        this.hintMessage = hintMessage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
