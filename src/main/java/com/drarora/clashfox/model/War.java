/*
 * Holds one clan war: ids, size, who declared it, a state string and phase times. It also keeps
 * star, attack and destruction totals for each side, the enemy clan's details, a rule list and,
 * for each side, a map of bases keyed by base number. Bases enter through the add methods and
 * leave by number, and the list getters copy a map's bases into a new list sorted by ascending
 * base number. getAllBokings gathers the enemy bases' bookings into one sorted list, and
 * clearBaseBookings and clearBaseHints reset each enemy base. Each base map is locked on itself;
 * the rule list is locked on itself when adding, and on the War in its getter and setter.
 */
package com.drarora.clashfox.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Defines the war details used to manage current war.
 */
public class War {

    /**
     * War phase names; warState starts as an empty string, which matches none of them, and its
     * setter accepts any string.
     */
    public static final String WAR_STATE_IN_WAR = "inWar";
    public static final String WAR_STATE_NOT_IN_WAR = "notInWar";
    public static final String WAR_STATE_PREPARATION = "preparation";
    public static final String WAR_STATE_WAR_ENDED = "warEnded";
    private String warState = "";
    /**
     * The enemy name, tag and location start as fixed label text rather than empty strings, so
     * they read as that text until set.
     */
    private String enemyClanBadgeUrl = "";
    private String enemyClanName = "Enemy Clan Name";
    private String enemyClanTag = "Enemy Clan Tag";
    private String enemyClanLocation = "Enemy Clan Location";
    private int enemyClanLevel = 0;
    /**
     * The six totals are package-private, so classes in this package can read and write them
     * directly as well as through the accessors.
     */
    int ownTotalStars = 0;
    int ownTotalAttack = 0;
    int ownTotalDestruction = 0;
    int enemyTotalStars = 0;
    int enemyTotalAttack = 0;
    int enemyTotalDestruction = 0;
    /**
     * Times are plain longs; the class does not enforce any order among preparation start, war
     * start and war end.
     */
    private long warId;
    private int warSize;
    private long declaredBy;
    private long preparationStartTime;
    private long warStartTime;
    private long warEndTime;
    /**
     * The capacity of 5 only sizes the backing array; the list grows past five rules.
     */
    private List<String> warRules = new ArrayList<>(5);

    // BASES
    private HashMap<Integer, Base> ownWarBasesMap = new HashMap<>();
    /**
     * Both maps are keyed by base number, so adding a base whose number is already present
     * replaces the earlier base.
     */
    private HashMap<Integer, Base> enemyWarBasesMap = new HashMap<>();


    /**
     * Leaves every field at its declared default: an empty state, zero ids, times and totals, and
     * an empty rule list and base maps.
     */
    public War() {

    }

    /**
     * Sets every scalar field; the rule list and both base maps start empty and are filled through
     * their add methods.
     */
    public War(long warId, int warSize, long declaredBy, String warState, long preparationStartTime,
               long warStartTime, long warEndTime,
               int ownTotalStars, int ownTotalAttack, int ownTotalDestruction,
               int enemyTotalStars, int enemyTotalAttack, int enemyTotalDestruction,
               String enemyClanBadgeUrl, String enemyClanName, String enemyClanTag, String enemyClanLocation,
               int enemyClanLevel) {
        this.warId = warId;
        this.warSize = warSize;
        this.declaredBy = declaredBy;
        this.warState = warState;
        this.preparationStartTime = preparationStartTime;
        this.warStartTime = warStartTime;
        this.warEndTime = warEndTime;
        this.ownTotalStars = ownTotalStars;
        this.ownTotalAttack = ownTotalAttack;
        this.ownTotalDestruction = ownTotalDestruction;
        this.enemyTotalStars = enemyTotalStars;
        this.enemyTotalAttack = enemyTotalAttack;
        this.enemyTotalDestruction = enemyTotalDestruction;
        this.enemyClanBadgeUrl = enemyClanBadgeUrl;
        this.enemyClanName = enemyClanName;
        this.enemyClanTag = enemyClanTag;
        this.enemyClanLocation = enemyClanLocation;
        this.enemyClanLevel = enemyClanLevel;
    }

    /**
     * Locks on whatever list warRules holds at the time; once setWarRules swaps in another list,
     * this call locks on and adds to the new one.
     */
    public void addRuleToList(String rule) {
        synchronized (warRules) {
            warRules.add(rule);
        }
    }

    public void addToEnemyWarBasesMap(Base base) {
        synchronized (enemyWarBasesMap) {
            this.enemyWarBasesMap.put(base.getBaseNumber(), base);
        }
    }

    public void addToOwnWarBasesMap(Base base) {
        synchronized (ownWarBasesMap) {
            this.ownWarBasesMap.put(base.getBaseNumber(), base);
        }
    }

    /**
     * Visits only the enemy bases; own bases keep their bookings.
     */
    public void clearBaseBookings() {
        synchronized (enemyWarBasesMap) {
            for (Base x : enemyWarBasesMap.values()) {
                x.clearBookings();
            }
        }
    }

    /**
     * Like clearBaseBookings, it touches only the enemy bases.
     */
    public void clearBaseHints() {
        synchronized (enemyWarBasesMap) {

            for (Base x : enemyWarBasesMap.values()) {
                x.clearHints();
            }
        }
    }

    /**
     * A number with no base leaves the map unchanged; the int is autoboxed to Integer to match the
     * key type.
     */
    public void deleteEnemyWarBaseByNumber(int baseNumber) {
        synchronized (enemyWarBasesMap) {
            enemyWarBasesMap.remove(baseNumber);
        }
    }

    public void deleteOwnWarBaseByNumber(int baseNumber) {
        synchronized (ownWarBasesMap) {
            ownWarBasesMap.remove(baseNumber);
        }
    }

    /**
     * Collects each enemy base's bookings into one new list and sorts it by each booking's base
     * number, lowest first: bookings on bases 4, 1, 4 and 2 come out as 1, 2, 4, 4. The sort is
     * stable, so bookings with equal numbers keep the order in which they were gathered.
     */
    public List<Booking> getAllBokings() {
        synchronized (enemyWarBasesMap) {
            List<Booking> warBookingsList = new ArrayList<>();
            for (Base base : enemyWarBasesMap.values()) {
                warBookingsList.addAll(base.getBookings());
            }
            Collections.sort(warBookingsList, new Comparator<Booking>() {
                @Override
                public int compare(Booking x, Booking y) {
                    if (x.getBaseNumber() < y.getBaseNumber()) {
                        return -1;
                    }
                    if (x.getBaseNumber() > y.getBaseNumber()) {
                        return 1;
                    }
                    return 0;
                }
            });

            return warBookingsList;
        }
    }

    public long getDeclaredBy() {
        return declaredBy;
    }

    public String getEnemyClanBadgeUrl() {
        return enemyClanBadgeUrl;
    }

    public int getEnemyClanLevel() {
        return enemyClanLevel;
    }

    public String getEnemyClanLocation() {
        return enemyClanLocation;
    }

    public String getEnemyClanName() {
        return enemyClanName;
    }

    public String getEnemyClanTag() {
        return enemyClanTag;
    }

    public int getEnemyTotalAttack() {
        return enemyTotalAttack;
    }

    public int getEnemyTotalDestruction() {
        return enemyTotalDestruction;
    }

    public int getEnemyTotalStars() {
        return enemyTotalStars;
    }

    public Base getEnemyWarBaseByNumber(int baseNumber) {
        synchronized (enemyWarBasesMap) {
            return enemyWarBasesMap.get(baseNumber);
        }
    }

    /**
     * Copies the enemy bases into a new list and sorts it by ascending base number, so a map
     * holding bases 3, 1 and 2 yields 1, 2, 3. This gives a fixed order, which HashMap iteration
     * does not.
     */
    public List<Base> getEnemyWarBases() {
        synchronized (enemyWarBasesMap) {
            List<Base> baseList = new ArrayList<>();
            for (Base x : enemyWarBasesMap.values()) {
                baseList.add(x);
            }
            Collections.sort(baseList, new Comparator<Base>() {
                @Override
                public int compare(Base x, Base y) {
                    if (x.getBaseNumber() < y.getBaseNumber()) {
                        return -1;
                    }
                    if (x.getBaseNumber() > y.getBaseNumber()) {
                        return 1;
                    }
                    return 0;
                }
            });

            return baseList;

        }
    }

    public int getOwnTotalAttack() {
        return ownTotalAttack;

    }

    public int getOwnTotalDestruction() {
        return ownTotalDestruction;
    }

    public int getOwnTotalStars() {
        return ownTotalStars;
    }

    public Base getOwnWarBaseByNumber(int baseNumber) {
        synchronized (ownWarBasesMap) {
            return ownWarBasesMap.get(baseNumber);
        }
    }

    /**
     * Same copy and ascending sort as getEnemyWarBases, over the own-side map under that map's
     * lock.
     */
    public List<Base> getOwnWarBases() {
        synchronized (ownWarBasesMap) {
            List<Base> baseList = new ArrayList<>();
            for (Base x : ownWarBasesMap.values()) {
                baseList.add(x);
            }
            Collections.sort(baseList, new Comparator<Base>() {
                @Override
                public int compare(Base x, Base y) {
                    if (x.getBaseNumber() < y.getBaseNumber()) {
                        return -1;
                    }
                    if (x.getBaseNumber() > y.getBaseNumber()) {
                        return 1;
                    }
                    return 0;
                }
            });

            return baseList;

        }
    }

    public long getPreparationStartTime() {
        return preparationStartTime;
    }

    public long getWarEndTime() {
        return warEndTime;
    }

    public long getWarId() {
        return warId;
    }

    /**
     * Synchronizes on the War rather than on the list, and returns the list itself, not a copy, so
     * changes a caller makes to it show up in this war.
     */
    public synchronized List<String> getWarRules() {
        return warRules;
    }

    public int getWarSize() {
        return warSize;
    }

    public long getWarStartTime() {
        return warStartTime;
    }

    public String getWarState() {
        return warState;
    }

    public void setDeclaredBy(long declaredBy) {
        this.declaredBy = declaredBy;
    }

    public void setEnemyClanBadgeUrl(String enemyClanBadgeUrl) {
        this.enemyClanBadgeUrl = enemyClanBadgeUrl;
    }

    public void setEnemyClanLevel(int enemyClanLevel) {
        this.enemyClanLevel = enemyClanLevel;
    }

    public void setEnemyClanLocation(String enemyClanLocation) {
        this.enemyClanLocation = enemyClanLocation;
    }

    public void setEnemyClanName(String enemyClanName) {
        this.enemyClanName = enemyClanName;
    }

    public void setEnemyClanTag(String enemyClanTag) {
        this.enemyClanTag = enemyClanTag;
    }

    public void setEnemyTotalAttack(int enemyTotalAttack) {
        this.enemyTotalAttack = enemyTotalAttack;
    }

    public void setEnemyTotalDestruction(int enemyTotalDestruction) {
        this.enemyTotalDestruction = enemyTotalDestruction;
    }

    public void setEnemyTotalStars(int enemyTotalStars) {
        this.enemyTotalStars = enemyTotalStars;
    }

    public void setOwnTotalAttack(int ownTotalAttack) {
        this.ownTotalAttack = ownTotalAttack;
    }

    public void setOwnTotalDestruction(int ownTotalDestruction) {
        this.ownTotalDestruction = ownTotalDestruction;
    }

    public void setOwnTotalStars(int ownTotalStars) {
        this.ownTotalStars = ownTotalStars;
    }

    public void setPreparationStartTime(long preparationStartTime) {
        this.preparationStartTime = preparationStartTime;
    }

    public void setWarEndTime(long warEndTime) {
        this.warEndTime = warEndTime;
    }

    public void setWarId(long warId) {
        this.warId = warId;
    }

    /**
     * Replaces the list reference; later addRuleToList calls lock on and add to the new list.
     */
    public synchronized void setWarRules(List<String> warRules) {
        this.warRules = warRules;
    }

    public void setWarSize(int warSize) {
        this.warSize = warSize;
    }

    public void setWarStartTime(long warStartTime) {
        this.warStartTime = warStartTime;
    }

    public void setWarState(String warState) {
        this.warState = warState;
    }
}
