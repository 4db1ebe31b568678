/*
 * Carries two integer visibility settings, statistics and activity, as plain unsynchronized
 * fields. The no-argument constructor leaves both at 0x01, the two-argument one replaces both, and
 * the setters change each one independently.
 */
package com.drarora.clashfox.model;

public class AppSettings {
    private int statisticsVisibility =0x01;
    private int activityVisibility =0x01;
    public AppSettings(){}
    public AppSettings(int statisticsVisibility, int activityVisibility){
        this.statisticsVisibility = statisticsVisibility;
        this.activityVisibility = activityVisibility;
    }
    public int getActivityVisibility(){return activityVisibility;}
    public int getStatisticsVisibility(){return statisticsVisibility;}
    public void setActivityVisibility(int activityVisibility){this.activityVisibility = activityVisibility;}
    public void setStatisticsVisibility(int statisticsVisibility){this.statisticsVisibility = statisticsVisibility;}
}
