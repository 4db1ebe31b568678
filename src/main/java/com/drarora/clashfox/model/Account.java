/*
 * Holds one signed-in user's identity, tokens, clan and in-game user details, a bitmask of option
 * flags and an online/offline state. Most accessors are synchronized on the instance, so threads
 * see each other's updates; the clan tag getter and setter take no lock. The constructor builds a
 * Clan from the given clan id, and from then on the id and the Clan object change separately.
 */
package com.drarora.clashfox.model;

public class Account {
    private String name;
    private String email;
    private String idToken;
    private String fbUID;
    private String fcmToken;
    private long clanId;
    private String clanTag;
    private long userId;
    private String userTag;
    private String userRole;
    /**
     * Each OPTION_ value is a bit position in options, not a mask: isOptionSet and setOption shift
     * 1 left by it, so OPTION_CLASH_SPECTATOR = 4 addresses mask 16.
     */
    public static final int OPTION_INTRO_VISITED = 0;
    public static final int OPTION_GOOGLE_AUTHORIZED = 1;
    public static final int OPTION_GUEST_AUTHORIZED = 2;
    public static final int OPTION_CLASH_AUTHORIZED = 3;
    public static final int OPTION_CLASH_SPECTATOR = 4;
    public enum State{
        OFFLINE, ONLINE
    }
    protected int options = 0;
    private State status=State.OFFLINE;
    private Clan mClan;

    /**
     * OPTION
     * Bit : 0 : Intro-visited status
     * Bit : 1 : GoogleAccount Link status
     * Bit : 2 : GuestAccount Link status
     */
    public Account(String name, String email, String idToken, String fbUID, String fcmToken,
                   State status, int options, long clanId, String clanTag, long userId, String userTag, String userRole) {
        this.name = name;
        this.email = email;
        this.idToken = idToken;
        this.fbUID = fbUID;
        this.fcmToken=fcmToken;
        this.status=status;
        this.options=options;
        this.clanId=clanId;
        this.clanTag=clanTag;
        this.userId=userId;
        this.userTag=userTag;
        this.userRole=userRole;
        // The Clan is made from clanId alone; setClanId later changes only the id field and leaves
        // this object as it was.
        mClan=new Clan(clanId);
    }

    public synchronized Clan getClan(){return mClan;}
    public synchronized long getClanId(){return clanId;}
    public String getClanTag() {
        return clanTag;
    }

    public synchronized String getEmail() {
        return email;
    }

    public synchronized String getFbUID() {
        return fbUID;
    }

    public synchronized String getFcmToken() {
        return fcmToken;
    }

    public synchronized String getIdToken() {
        return idToken;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized int getOption(){return this.options;}

    public synchronized State getStatus(){return status;}

    public synchronized long getUserId(){return userId;}

    public synchronized String getUserRole(){return userRole;}
    public synchronized String getUserTag(){return userTag;}

    /**
     * Turns the bit position into a mask and tests it: with options = 10 (binary 1010),
     * OPTION_CLASH_AUTHORIZED (3) gives mask 8, and 10 & 8 = 8, so the result is true. Java uses
     * only the low five bits of an int shift count, so position 32 would test bit 0.
     */
    public synchronized boolean isOptionSet(int option){
        option=1<<option;
        return (option & options) != 0;
    }

    public synchronized void setClan(Clan mClan){this.mClan=mClan;}
    public synchronized void setClanId(long clanId){this.clanId=clanId;}
    public void setClanTag(String clantag) {
        this.clanTag=clantag;
    }

    public synchronized void setEmail(String email) {
        this.email = email;
    }

    public synchronized void setFbUID(String fbUID) {
        this.fbUID = fbUID;
    }

    public synchronized void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public synchronized void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public synchronized void setName(String name) {
        this.name = name;
    }
    /**
     * Sets or clears one bit and keeps the others: with options = 5 (binary 101), setOption(2,
     * false) clears mask 4 and leaves 1, while setOption(1, true) gives 7.
     */
    public synchronized void setOption(int option, boolean value){
        int pos=1<<option;
        if(value)
            this.options|=pos;
        else
            this.options&=(~pos);
    }

    public synchronized void setStatus(State status){this.status=status;}

    public synchronized void setUserId(long userId){this.userId=userId;}

    public synchronized void setUserRole(String user_role){this.userRole=user_role;}
    public synchronized void setUserTag(String user_tag){this.userTag=user_tag;}
}
