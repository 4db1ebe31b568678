package com.drarora.clashfox.model;

/**
 * One point of a chart series: the amount recorded at a time (ms).
 */
public class CData {

    private long time;
    private int amount;

    public CData(long time, int amount) {
        this.time = time;
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public long getTime() {
        return time;
    }
}
