/*
 * Holds one clan recruitment post and moves it to and from an Android SQLite row. The post covers
 * the clan's details, the minimum levels a player must meet, the position offered and whether it
 * has expired. getContentValues and fromCursor use the same twenty column names, so a row written
 * by one is read back whole by the other. getLeagueValue turns the league number into a display
 * name; everything else is plain getters and setters.
 */
package com.drarora.clashfox.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Recruitment {

    /**
     * No method in this class reads this enum. offeredPosition is stored as a plain int, not as
     * one of these constants.
     */
    public enum Positions {
        MEMBER, ELDER, COLEADER, LEADER
    }


    private long recruitmentId;
    private long createdByUser;
    private long clanId;
    private String clanBadgeUrl;
    private String clanName;
    private String clanTag;
    private int clanLevel;
    private int thLevel;
    /**
     * getLeagueValue gives names to the values 0 to 9 of this number; setLeague accepts any int.
     */
    private int league;
    private int minExpLevel;
    private int minWarStars;
    private int minClanGamesPoints;
    private int minDonationAverage;
    private String preferredLanguage;
    private String preferredLocation;
    private int offeredPosition;
    private String instructions;
    private long dateAdded;
    private String source;
    /**
     * Defaults to false, but the constructor always sets it, so the default never shows.
     */
    private boolean isExpired = false;

    /**
     * Takes every field in the order they are declared. No value is checked, so numbers such as
     * league or the minimums are kept exactly as given.
     */
    public Recruitment(long recruitmentId, long createdByUser, long clanId, String clanBadgeUrl,
                       String clanName, String clanTag, int clanLevel, int thLevel, int league,
                       int minExpLevel, int minWarStars, int minClanGamesPoints, int minDonationAverage,
                       String preferredLanguage, String preferredLocation, int offeredPosition,
                       String instructions, long dateAdded, String source, boolean isExpired) {

        this.recruitmentId = recruitmentId;
        this.createdByUser = createdByUser;
        this.clanId = clanId;
        this.clanBadgeUrl = clanBadgeUrl;
        this.clanName = clanName;
        this.clanTag = clanTag;
        this.clanLevel = clanLevel;
        this.thLevel = thLevel;
        this.league = league;
        this.minExpLevel = minExpLevel;
        this.minWarStars = minWarStars;
        this.minClanGamesPoints = minClanGamesPoints;
        this.minDonationAverage = minDonationAverage;
        this.preferredLanguage = preferredLanguage;
        this.preferredLocation = preferredLocation;
        this.offeredPosition = offeredPosition;
        this.instructions = instructions;
        this.dateAdded = dateAdded;
        this.source = source;
        this.isExpired = isExpired;

    }

    /**
     * Reads the cursor's current row, so the caller must first move the cursor onto a row. Each
     * name passed to getColumnIndex matches one written by getContentValues; a column missing from
     * the query gives index -1 instead of a position.
     */
    public static Recruitment fromCursor(Cursor cursor) {
        Recruitment recruitment;
        // is_expired is read as an int and only 1 counts as true, matching the 1 or 0 that
        // getContentValues writes. Any other stored number, for example 2, comes back false.
        recruitment = new Recruitment(
                cursor.getLong(cursor.getColumnIndex("recruitment_id")),
                cursor.getLong(cursor.getColumnIndex("created_by_user")),
                cursor.getLong(cursor.getColumnIndex("clan_id")),
                cursor.getString(cursor.getColumnIndex("clan_badge_url")),
                cursor.getString(cursor.getColumnIndex("clan_name")),
                cursor.getString(cursor.getColumnIndex("clan_tag")),
                cursor.getInt(cursor.getColumnIndex("clan_level")),
                cursor.getInt(cursor.getColumnIndex("th_level")),
                cursor.getInt(cursor.getColumnIndex("league")),
                cursor.getInt(cursor.getColumnIndex("min_exp_level")),
                cursor.getInt(cursor.getColumnIndex("min_war_stars")),
                cursor.getInt(cursor.getColumnIndex("min_clan_games_points")),
                cursor.getInt(cursor.getColumnIndex("min_donation_average")),
                cursor.getString(cursor.getColumnIndex("preferred_language")),
                cursor.getString(cursor.getColumnIndex("preferred_location")),
                cursor.getInt(cursor.getColumnIndex("offered_position")),
                cursor.getString(cursor.getColumnIndex("instructions")),
                cursor.getLong(cursor.getColumnIndex("date_added")),
                cursor.getString(cursor.getColumnIndex("source")),
                cursor.getInt(cursor.getColumnIndex("is_expired")) == 1);

        return recruitment;
    }

    public String getClanBadgeUrl() {
        return clanBadgeUrl;
    }

    public long getClanId() {
        return clanId;
    }

    /**
     * Returns the int field boxed as an Integer, so the result is never null. getDateAdded does
     * the same with Long.
     */
    public Integer getClanLevel() {
        return clanLevel;
    }

    public String getClanName() {
        return clanName;
    }

    public String getClanTag() {
        return clanTag;
    }

    /**
     * Builds a new ContentValues holding all twenty fields on each call. A null string field is
     * put as SQL NULL.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("recruitment_id", recruitmentId);
        cv.put("created_by_user", createdByUser);
        cv.put("clan_id", clanId);
        cv.put("clan_badge_url", clanBadgeUrl);
        cv.put("clan_name", clanName);
        cv.put("clan_tag", clanTag);
        cv.put("clan_level", clanLevel);
        cv.put("th_level", thLevel);
        cv.put("league", league);
        cv.put("min_exp_level", minExpLevel);
        cv.put("min_war_stars", minWarStars);
        cv.put("min_clan_games_points", minClanGamesPoints);
        cv.put("min_donation_average", minDonationAverage);
        cv.put("preferred_language", preferredLanguage);
        cv.put("preferred_location", preferredLocation);
        cv.put("offered_position", offeredPosition);
        cv.put("instructions", instructions);
        cv.put("date_added", dateAdded);
        cv.put("source", source);
        // SQLite has no boolean column type, so the flag is stored as 1 for true and 0 for false,
        // the form fromCursor reads back.
        cv.put("is_expired", isExpired ? 1 : 0);

        return cv;
    }

    public long getCreatedByUser() {
        return createdByUser;
    }

    public Long getDateAdded() {
        return dateAdded;
    }

    public String getInstructions() {
        return instructions;
    }

    public int getLeague() {
        return league;
    }

    /**
     * Maps the league number to a display name through a fixed table running from 1 Unranked to 9
     * Legend, with 0 giving Any. A value outside 0 to 9, for example 10 or -1, falls to the
     * default and returns an empty string rather than null, so callers get text in every case.
     */
    public String getLeagueValue() {
        switch (league) {
            case 1:
                return "Unranked";
            case 2:
                return "Bronze";
            case 3:
                return "Silver";
            case 4:
                return "Gold";
            case 5:
                return "Crystal";
            case 6:
                return "Master";
            case 7:
                return "Champion";
            case 8:
                return "Titan";
            case 9:
                return "Legend";
            // 0 has its own name, Any, which is separate from 1's Unranked, even though it is
            // listed last.
            case 0:
                return "Any";
            default:
                return "";

        }
    }

    public int getMinClanGamesPoints() {
        return minClanGamesPoints;
    }

    public int getMinDonationAverage() {
        return minDonationAverage;
    }

    public int getMinExpLevel() {
        return minExpLevel;
    }

    public int getMinWarStars() {
        return minWarStars;
    }

    public int getOfferedPosition() {
        return offeredPosition;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public String getPreferredLocation() {
        return preferredLocation;
    }

    public long getRecruitmentId() {
        return recruitmentId;
    }

    public String getSource() {
        return source;
    }

    public int getThLevel() {
        return thLevel;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setClanBadgeUrl(String clanBadgeUrl) {
        this.clanBadgeUrl = clanBadgeUrl;
    }

    public void setClanId(long clanId) {
        this.clanId = clanId;
    }

    public void setClanLevel(int clanLevel) {
        this.clanLevel = clanLevel;
    }

    public void setClanName(String clanName) {
        this.clanName = clanName;
    }

    public void setClanTag(String clanTag) {
        this.clanTag = clanTag;
    }

    public void setCreatedByUser(long createdByUser) {
        this.createdByUser = createdByUser;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    /**
     * A value outside 0 to 9 is stored as given and later shown by getLeagueValue as an empty
     * string.
     */
    public void setLeague(int league) {
        this.league = league;
    }

    public void setMinClanGamesPoints(int minClanGamesPoints) {
        this.minClanGamesPoints = minClanGamesPoints;
    }

    public void setMinDonationAverage(int minDonationAverage) {
        this.minDonationAverage = minDonationAverage;
    }

    public void setMinExpLevel(int minExpLevel) {
        this.minExpLevel = minExpLevel;
    }

    public void setMinWarStars(int minWarStars) {
        this.minWarStars = minWarStars;
    }

    /**
     * Takes any int; nothing here checks it against the Positions enum.
     */
    public void setOfferedPosition(int offeredPosition) {
        this.offeredPosition = offeredPosition;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public void setPreferredLocation(String preferredLocation) {
        this.preferredLocation = preferredLocation;
    }

    public void setRecruitmentId(long recruitmentId) {
        this.recruitmentId = recruitmentId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setThLevel(int thLevel) {
        this.thLevel = thLevel;
    }


}
