/*
 * Describes one numbered base with its identity, attack result and townhall level, and keeps the
 * bookings and hints attached to it in two maps keyed by each item's id. Map access locks on the
 * map itself, so booking and hint operations never block each other, while the scalar fields carry
 * no lock. The list getters copy the values under the lock so callers can iterate without holding
 * it; the order follows the HashMap and is not stable.
 */
package com.drarora.clashfox.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Base {
    private long baseId;//id of the base
    private String baseName;//name of the base
    private String baseTag;//tag of the base
    private int baseNumber;//number of base
    private HashMap<Long,Booking> bookingsMap=new HashMap<>();
    private HashMap<Long,Hint> hintsMap=new HashMap<>();
    private int achievedStar;//stars achieved in that base
    private int achievedDestruction;//percentage destruction achieved in that base
    private int townhallLevel;//townhall level for that base


    /**
     * Only the number is set; the id stays 0, name and tag stay null, star, destruction and
     * townhall values stay 0, and both maps start empty.
     */
    public Base(int baseNumber){this.baseNumber = baseNumber;}
    public Base(long baseId, String baseName,String baseTag, int baseNumber, int achievedStar,
                int achievedDestruction, int townhallLevel){
        this.baseId = baseId;
        this.baseName = baseName;
        this.baseTag= baseTag;
        this.baseNumber = baseNumber;
        this.achievedStar = achievedStar;
        this.achievedDestruction = achievedDestruction;
        this.townhallLevel = townhallLevel;
    }

    /**
     * Keyed by getBookingId at the time of insertion, so a second booking with the same id
     * replaces the first, and changing the id afterwards leaves the entry under its old key. Logs
     * at error level on every call.
     */
    public void addToBookingsMap(Booking booking){
        Log.e("BASE", "addToBookingsMap : called");
            synchronized (bookingsMap) {
                bookingsMap.put(booking.getBookingId(), booking);
            }
    }

    public void addToHintsMap(Hint hint){
        Log.e("BASE", "addToHintsMap : called");
        synchronized (hintsMap) {
            hintsMap.put(hint.getHintId(), hint);
        }
    }

    public void clearBookings(){
        synchronized (bookingsMap) {
            bookingsMap.clear();
        }
    }

    public void clearHints(){
        synchronized (hintsMap) {
            hintsMap.clear();
        }
    }

    public void deleteBookingById(long bookingId){
        synchronized (bookingsMap) {
            bookingsMap.remove(bookingId);
        }
    }

    public void deleteHintById(long hintId){
        synchronized (hintsMap) {
            hintsMap.remove(hintId);
        }
    }

    public int getAchievedDestruction(){return achievedDestruction;}
    public int getAchievedStar(){return achievedStar;}
    public long getBaseId(){return this.baseId;}
    public String getBaseName(){return this.baseName;}
    public int getBaseNumber(){return this.baseNumber;}
    public String getBaseTag() {
        return baseTag;
    }

    /**
     * Returns null when no booking has that id.
     */
    public Booking getBookingById(long bookingId){
        synchronized (bookingsMap) {
            return bookingsMap.get(bookingId);
        }
    }
    public int getBookingCount(){
        synchronized (bookingsMap) {
            return (bookingsMap.size());
        }
    }

    /**
     * A fresh list on each call; adding to or removing from it does not change this base, though
     * the Booking objects inside are the same ones the map holds.
     */
    public List<Booking> getBookings(){
        synchronized (bookingsMap) {
            return new ArrayList<>(bookingsMap.values());
        }
    }

    /**
     * Returns null when no hint has that id.
     */
    public Hint getHintById(long hintId){
        synchronized (hintsMap) {
            return  hintsMap.get(hintId);
        }
    }

    public int getHintCount(){
        synchronized (hintsMap) {
            return hintsMap.size();
        }
    }

    public List<Hint> getHints(){
        synchronized (hintsMap) {
            return new ArrayList<>(hintsMap.values());
        }
    }

    public int getTownhallLevel() {
        return townhallLevel;
    }

    public void setAchievedDestruction(int achievedDestruction) {
        this.achievedDestruction = achievedDestruction;
    }

    public void setAchievedStar(int achievedStar) {
        this.achievedStar = achievedStar;
    }

    public void setBaseId(long baseId) {this.baseId = baseId;}

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public void setBaseNumber(int baseNumber) {this.baseNumber = baseNumber;}
    public void setBaseTag(String baseTag) {this.baseTag = baseTag;}
    public void setTownhallLevel(int townhallLevel) {
        this.townhallLevel = townhallLevel;
    }

}
