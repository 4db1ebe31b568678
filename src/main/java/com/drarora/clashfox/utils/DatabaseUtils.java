/*
 * Holds one enum naming each kind of database query, one constant per kind.
 */
package com.drarora.clashfox.utils;

public class DatabaseUtils {

    public enum DBQueryType {
        QueryRecentActivity, QueryUserActivity, QueryClanFeed, QueryWarArchive, QueryNotification, QueryCurrentRecruitments, QueryPastRecruitments
    }
}
