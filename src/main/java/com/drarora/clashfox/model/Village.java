/*
 * Models one village in a clan: identity strings, game stats such as level, trophies and
 * donations, the current and previous clan rank, verified and tagged flags, chart data and a
 * linked User. It also tracks the users who have claimed the village, in a map keyed by user id.
 * That map is guarded by locking on itself, and the read methods copy ids or users out into new
 * lists. toFDMap flattens the identity, stat and rank fields into a map with string keys, and
 * toString yields the village name.
 */
package com.drarora.clashfox.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Village extends Item {

    /**
     * Capitalised, hyphenated role names, unlike the lowercase role strings in User; roleInCOC
     * holds any string and is never checked against these.
     */
    public static final String COLEADER = "Co-Leader";
    public static final String ELDER = "Elder";
    public static final String LEADER = "Leader";
    public static final String MEMBER = "Member";

    /**
     * Each shorter constructor leaves the strings it does not assign at their empty defaults, and
     * every number at 0.
     */
    public Village(String userTag) {
        this.userTag = userTag;
    }

    public Village(String clanTag, String userTag) {
        this.clanTag = clanTag;
        this.userTag = userTag;
    }

    public Village(String clanTag, String userTag, String villageName) {
        this.clanTag = clanTag;
        this.userTag = userTag;
        this.villageName = villageName;
    }

    public Village(String clanTag, String userTag, String villageName, String roleInCOC) {
        this.clanTag = clanTag;
        this.userTag = userTag;
        this.villageName = villageName;
        this.roleInCOC = roleInCOC;
    }

    public Village(String clanTag, String userTag, String villageName, String roleInCOC, int expLevel,
                   int trophies, int versusTrophies, int donation, int donationReceived) {
        this.clanTag = clanTag;
        this.userTag = userTag;
        this.villageName = villageName;
        this.roleInCOC = roleInCOC;
        this.expLevel = expLevel;
        this.trophies = trophies;
        this.versusTrophies = versusTrophies;
        this.donation = donation;
        this.donationReceived = donationReceived;
    }

    private String clanTag = "";
    private String userTag = "";
    private String villageName = "";
    private String roleInCOC = "";

    /**
     * Stays false until setVerified runs, because no constructor sets it.
     */
    private boolean isVerified = false;

    private int expLevel;
    private int trophies;
    private int versusTrophies;
    private int donation;
    private int donationReceived;

    private boolean isTagged;
    private ChartData chartData;

    private User user;
    /**
     * previousClanRank keeps the prior rank beside the current one; both default to 0 and change
     * only through their setters.
     */
    private int clanRank;
    private int previousClanRank;

    /**
     * Keyed by user id, so adding a second User with the same id replaces the first.
     */
    private HashMap<Long, User> claimedUsersMap = new HashMap<>();

    /**
     * Reads the id from the user before the put, so a null user throws and the map stays as it
     * was.
     */
    public void addToClaimedUsersMap(User user) {
        synchronized (claimedUsersMap) {
            claimedUsersMap.put(user.getUserId(), user);
        }
    }

    public void clearClaimedUsersMap() {
        synchronized (claimedUsersMap) {
            claimedUsersMap.clear();
        }
    }

    public ChartData getChartData() {
        return chartData;
    }

    public User getClaimedUserById(long id) {
        synchronized (claimedUsersMap) {
            return claimedUsersMap.get(id);
        }
    }

    /**
     * Builds a new list of keys under the lock. Its order follows HashMap iteration and is not
     * fixed, and later changes to the map do not reach the returned list.
     */
    public List<Long> getClaimedUserIds() {
        synchronized (claimedUsersMap) {
            List<Long> idList = new ArrayList<>();
            for (Map.Entry<Long, User> entry : claimedUsersMap.entrySet()) {
                idList.add(entry.getKey());
            }
            return idList;

        }
    }

    /**
     * Same snapshot approach as getClaimedUserIds, but returns the User values instead of the
     * keys.
     */
    public List<User> getClaimedUsers() {
        synchronized (claimedUsersMap) {
            List<User> list = new ArrayList<>();
            for (Map.Entry<Long, User> entry : claimedUsersMap.entrySet()) {
                list.add(entry.getValue());
            }
            return list;
        }

    }

    public int getClanRank() {
        return clanRank;
    }

    public String getClanTag() {
        return clanTag;
    }

    public int getDonation() {
        return donation;
    }

    public int getDonationReceived() {
        return donationReceived;
    }

    public int getExpLevel() {
        return expLevel;
    }

    public int getPreviousClanRank() {
        return previousClanRank;
    }

    public String getRoleInCOC() {
        return roleInCOC;
    }

    public int getTrophies() {
        return trophies;
    }

    public User getUser() {
        return user;
    }

    public String getUserTag() {
        return userTag;
    }

    public int getVersusTrophies() {
        return versusTrophies;
    }

    public String getVillageName() {
        return villageName;
    }

    public boolean isTagged() {
        return isTagged;
    }

    public boolean isVerified() {
        return isVerified;
    }

    /**
     * Removing an id that is not present leaves the map unchanged.
     */
    public void removeFromClaimedUsersMap(long userId) {
        synchronized (claimedUsersMap) {
            claimedUsersMap.remove(userId);
        }
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public void setClanRank(int clanRank) {
        this.clanRank = clanRank;
    }

    public void setClanTag(String clanTag) {
        this.clanTag = clanTag;
    }

    public void setDonation(int donation) {
        this.donation = donation;
    }

    public void setDonationReceived(int donationReceived) {
        this.donationReceived = donationReceived;
    }

    public void setExpLevel(int expLevel) {
        this.expLevel = expLevel;
    }

    public void setPreviousClanRank(int previousClanRank) {
        this.previousClanRank = previousClanRank;
    }

    public void setRoleInCOC(String roleInCOC) {
        this.roleInCOC = roleInCOC;
    }

    public void setTagged(boolean tagged) {
        isTagged = tagged;
    }

    public void setTrophies(int trophies) {
        this.trophies = trophies;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public void setVersusTrophies(int versusTrophies) {
        this.versusTrophies = versusTrophies;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    /**
     * Builds a new map on each call, with the int fields autoboxed to Integer; versusTrophies, the
     * two flags, chartData, user and the claimed users are not included.
     */
    public Map<String, Object> toFDMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("clan_tag", clanTag);
        map.put("user_tag", userTag);
        map.put("village_name", villageName);
        map.put("role_in_coc", roleInCOC);
        map.put("exp_level", expLevel);
        map.put("trophies", trophies);
        map.put("clan_rank", clanRank);
        map.put("pre_clan_rank", previousClanRank);
        map.put("donations", donation);
        map.put("donations_received", donationReceived);
        return map;
    }

    /**
     * Returns the village name, so any code that renders this object through toString shows the
     * name; the result is null if a null name was stored.
     */
    @Override
    public String toString() {
        return villageName;
    }

}
