/*
 * Records whether the app is live, plus a return timestamp, as plain fields. Built with no
 * arguments it reports live (true) with a timestamp of 0.
 */
package com.drarora.clashfox.model;

public class AppStatus {
    private boolean isLive=true;
    private long returnTimestamp;
    public AppStatus(){}
    public AppStatus(boolean isLive, long timestamp){
        this.isLive = isLive;
        this.returnTimestamp = timestamp;
    }
    public long getReturnTimestamp(){
        return this.returnTimestamp;
    }
    public boolean isLive() {
        return isLive;
    }
    public void setLive(boolean live) {
        isLive = live;
    }
    public void setReturnTimestamp(long returnTimestamp) {
        this.returnTimestamp = returnTimestamp;
    }
}
