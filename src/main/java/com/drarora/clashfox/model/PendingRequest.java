/*
 * Holds one pending request, identified by request, clan and user ids, with the village name,
 * message and timestamp passed to the constructor. Two more fields, position and selectedRole, are
 * left out of the constructor and are filled only through setters.
 */
package com.drarora.clashfox.model;

public class PendingRequest {

    private String villageName;
    private String message;
    private long requestId;
    private long clanId;
    private long userId;
    /**
     * Starts at -1 rather than 0, so -1 marks that setPosition has not yet been called.
     */
    private int position = -1;
    /**
     * Null until setSelectedRole is called; nothing in this class reads or checks it.
     */
    private String selectedRole;
    private long timestamp;

    public PendingRequest(long requestId, long clanId, long userId, String villageName, String message, long timestamp) {
        this.requestId = requestId;
        this.clanId = clanId;
        this.userId = userId;
        this.villageName = villageName;
        this.message = message;
        this.timestamp = timestamp;
    }

    public long getClanId() {
        return clanId;
    }

    public String getMessage() {
        return message;
    }

    public int getPosition() {
        return position;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getSelectedRole() {
        return selectedRole;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUserId() {
        return userId;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setClanId(long clanId) {
        this.clanId = clanId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setSelectedRole(String selectedRole) {
        this.selectedRole = selectedRole;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }
}
