/*
 * Holds one war log entry: result, end time and team size, plus a ClanInfo for each side with tag,
 * name, level, three badge URLs, stars, attacks and experience earned.
 */
package com.drarora.clashfox.model;

/**
 * Defines a war log entry.
 */

public class WarLog {

    private String result;
    private String endTime;
    private int teamSize;


    private ClanInfo myClanInfo;
    private ClanInfo opponentClanInfo;

    /**
     * Not static, so each ClanInfo belongs to an enclosing WarLog.
     */
    class ClanInfo {

        private String tag;
        private String name;
        private int clanLevel;
        private String badgeUrlSmall;
        private String badgeUrlMedium;
        private String badgeUrlLarge;
        private int stars;
        private int attacks;
        private int expEarned;

    }

}
