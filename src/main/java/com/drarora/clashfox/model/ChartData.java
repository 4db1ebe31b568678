/*
 * Stores one integer per timestamp for fifteen independent metrics and turns each metric into a
 * time-ordered list of CData points. Callers record values with the add methods. They read one
 * point with a FromMap getter, which yields 0 when the timestamp is absent, and take the whole
 * backing map with a Map getter. A Data method returns a freshly built list sorted by ascending
 * time. clearAllData empties every series, while clearCcDonationMap empties only the donation
 * series. Series share no keys, so a timestamp present in one may be missing from another.
 */
package com.drarora.clashfox.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one value per timestamp for each tracked metric, with a separate HashMap per metric.
 * Adding again at a timestamp already present replaces the stored value rather than summing the
 * two. Every accessor locks on this instance, so a synchronized read sees any synchronized write
 * that finished before it.
 */
public class ChartData {
    private static final String TAG = "ChartData";

    /**
     * Keys are timestamps and values are the last count stored for them. This series alone has a
     * single-series clear method, and its add and FromMap accessors alone take a primitive long
     * timestamp.
     */
    private HashMap<Long, Integer> ccDonationMap = new HashMap<>();
    private HashMap<Long, Integer> townHallDestroyedMap = new HashMap<>();
    private HashMap<Long, Integer> builderhutDestroyedMap = new HashMap<>();
    private HashMap<Long, Integer> towerDestroyedMap = new HashMap<>();
    private HashMap<Long, Integer> morterDestroyedMap = new HashMap<>();
    private HashMap<Long, Integer> wallDestroyedMap = new HashMap<>();
    private HashMap<Long, Integer> xbowsDestroyedMap = new HashMap<>();
    /**
     * Loot series hold int values, so any amount passed in must already fit in an int.
     */
    private HashMap<Long, Integer> goldLootMap = new HashMap<>();
    private HashMap<Long, Integer> elixirLootMap = new HashMap<>();
    private HashMap<Long, Integer> darkElixirLootMap = new HashMap<>();
    private HashMap<Long, Integer> defenseWonMap = new HashMap<>();
    private HashMap<Long, Integer> battleWonMap = new HashMap<>();
    private HashMap<Long, Integer> obstacleCleanedMap = new HashMap<>();
    private HashMap<Long, Integer> warLootCollectedMap = new HashMap<>();
    private HashMap<Long, Integer> warStarAchievedMap = new HashMap<>();

    public synchronized void addBattleWonToMap(Long timeStamp, int battleWon){
        // Autoboxing the int means no value in these maps is ever null, which the FromMap getters
        // rely on when they unbox a hit.
        battleWonMap.put(timeStamp, battleWon);
    }

    public synchronized void addBuiderhutDesToMap(Long timeStamp, int builderhutDestroyed){
        builderhutDestroyedMap.put(timeStamp, builderhutDestroyed);
    }

    /**
     * Unlike the Long-typed adders, a primitive long cannot be null, so this map never gains a
     * null key; HashMap would accept a null key through the other adders.
     */
    public synchronized void addCcDonationToMap(long timeStamp, int donation) {
        ccDonationMap.put(timeStamp, donation);
    }

    public synchronized void addDarkElixirLootToMap(Long timeStamp, int darkElixir){
        darkElixirLootMap.put(timeStamp, darkElixir);
    }

    public synchronized void addDefenseWonToMap(Long timeStamp, int defenseWon){
        defenseWonMap.put(timeStamp, defenseWon);
    }

    public synchronized void addElixirLootToMap(Long timeStamp, int elixir){
        elixirLootMap.put(timeStamp, elixir);
    }

    public synchronized void addGoldLootToMap(Long timeStamp, int gold){
        goldLootMap.put(timeStamp, gold);
    }

    public synchronized void addMorterDesToMap(Long timeStamp, int morterDestroyed){
        morterDestroyedMap.put(timeStamp, morterDestroyed);
    }

    public synchronized void addObstacleCleanedToMap(Long timeStamp, int obstacleCleaned){
        obstacleCleanedMap.put(timeStamp, obstacleCleaned);
    }

    public synchronized void addTowerDesToMap(Long timeStamp, int towerDestroyed){
        towerDestroyedMap.put(timeStamp, towerDestroyed);
    }

    public synchronized void addTownhallDesToMap(Long timeStamp, int townhallDestroyed){
        townHallDestroyedMap.put(timeStamp, townhallDestroyed);
    }

    public synchronized void addWallDesToMap(Long timeStamp, int wallDestroyed){
        wallDestroyedMap.put(timeStamp, wallDestroyed);
    }

    public synchronized void addWarLootToMap(Long timeStamp, int warLoot){
        warLootCollectedMap.put(timeStamp, warLoot);
    }

    public synchronized void addWarStarToMap(Long timeStamp, int warStar){
        warStarAchievedMap.put(timeStamp, warStar);
    }

    public synchronized void addXbowsrDesToMap(Long timeStamp, int xbowsDestroyed){
        xbowsDestroyedMap.put(timeStamp, xbowsDestroyed);
    }

    /**
     * Empties all fifteen maps in one locked call, so no synchronized reader sees some series
     * cleared and others still full. The map objects are emptied in place rather than replaced, so
     * references already handed out by the Map getters now show empty maps.
     */
    public synchronized void clearAllData(){
        ccDonationMap.clear();
        townHallDestroyedMap.clear();
        builderhutDestroyedMap.clear();
        towerDestroyedMap.clear();
        morterDestroyedMap.clear();
        wallDestroyedMap.clear();
        xbowsDestroyedMap.clear();
        goldLootMap.clear();
        elixirLootMap.clear();
        darkElixirLootMap.clear();
        defenseWonMap.clear();
        battleWonMap.clear();
        obstacleCleanedMap.clear();
        warLootCollectedMap.clear();
        warStarAchievedMap.clear();
    }

    /**
     * Leaves the other fourteen series untouched: after this call getCcDonationData returns an
     * empty list while every other Data method still returns its points.
     */
    public synchronized void clearCcDonationMap() {
        ccDonationMap.clear();
    }

    /**
     * Copies each entry of battleWonMap into a new CData list and sorts it by time, so callers can
     * change the list without touching the map. An empty map yields an empty list, never null.
     */
    public synchronized List<CData> getBattleWonData(){
        List<CData> chartData = new ArrayList<>();
        // HashMap iteration order is unspecified, which is why the sort below is needed before the
        // list is returned in time order.
        for (Map.Entry<Long, Integer> entry : battleWonMap.entrySet()){
            long timeStamp = entry.getKey();
            int battleWon = entry.getValue();
            chartData.add(new CData(timeStamp, battleWon));
        }
        // Orders points by ascending time: entries at 300, 100 and 200 come out as 100, 200, 300.
        // Comparing with < and > instead of subtracting avoids overflow when a long difference
        // would not fit in the int result.
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        // Equal times compare as 0; Collections.sort is stable, so such points
                        // keep the order they had in the list.
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * containsKey is checked first because get returns null for a missing key, and unboxing null
     * to int would throw NullPointerException. A missing timestamp and a stored 0 both return 0,
     * so callers cannot tell them apart here.
     */
    public synchronized int getBattleWonFromMap(Long timeStamp){
        if (battleWonMap.containsKey(timeStamp)){
            return battleWonMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Returns the backing map itself, not a copy. Later adds and clears show through it, and
     * changes a caller makes to it alter this object's data.
     */
    public synchronized HashMap<Long, Integer> getBattleWonMap(){
        return battleWonMap;
    }

    /**
     * Same lookup rule as getBattleWonFromMap: 0 when builderhutDestroyedMap has no entry at the
     * timestamp.
     */
    public synchronized int getBuiderhutDesFromMap(Long timeStamp){
        if (builderhutDestroyedMap.containsKey(timeStamp)){
            return builderhutDestroyedMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Live backing map, the same object the adder writes to and clearAllData empties.
     */
    public synchronized HashMap<Long, Integer> getBuiderhutDestroyedMap(){
        return builderhutDestroyedMap;
    }

    /**
     * Builds the sorted builderhutDestroyedMap series in the same way as getBattleWonData; for
     * entries {20:1, 10:3} it returns points (10,3) then (20,1).
     */
    public synchronized List<CData> getBuilderHutDestroyedData(){

        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : builderhutDestroyedMap.entrySet()){
            long timeStamp = entry.getKey();
            int builderHutDestroyed = entry.getValue();
            chartData.add(new CData(timeStamp, builderHutDestroyed));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * Sorted copy of the donation series. clearCcDonationMap can empty it on its own, so this can
     * return an empty list while other series still have points.
     */
    public synchronized List<CData> getCcDonationData() {
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : ccDonationMap.entrySet()) {
            long timeStamp = entry.getKey();
            int ccDonation = entry.getValue();
            chartData.add(new CData(timeStamp, ccDonation));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * The primitive long autoboxes to a Long key, so it matches entries that addCcDonationToMap
     * stored under the same numeric time.
     */
    public synchronized int getCcDonationFromMap(long timeStamp) {
        if (ccDonationMap.containsKey(timeStamp)) {
            return ccDonationMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Same build-and-sort steps as the other Data methods, over darkElixirLootMap; there is one
     * point per distinct timestamp because map keys are unique.
     */
    public synchronized List<CData> getDarkElixirLootData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : darkElixirLootMap.entrySet()){
            long timeStamp = entry.getKey();
            int darkElixirLoot = entry.getValue();
            chartData.add(new CData(timeStamp, darkElixirLoot));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * Returns 0 for an absent timestamp, and also for a null one unless a null key was previously
     * added.
     */
    public synchronized int getDarkElixirLootFromMap(Long timeStamp){
        if (darkElixirLootMap.containsKey(timeStamp)){
            return darkElixirLootMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Returns the live darkElixirLootMap, so edits made through it skip addDarkElixirLootToMap
     * entirely.
     */
    public synchronized HashMap<Long, Integer> getDarkElixirLootMap(){
        return darkElixirLootMap;
    }

    /**
     * Ascending-time copy of defenseWonMap. Each call builds and sorts a new list, so the cost
     * grows with the number of stored timestamps.
     */
    public synchronized List<CData> getDefenseWonData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : defenseWonMap.entrySet()){
            long timeStamp = entry.getKey();
            int defenseWon = entry.getValue();
            chartData.add(new CData(timeStamp, defenseWon));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * 0 when absent; see getBattleWonFromMap for why containsKey is checked before get.
     */
    public synchronized int getDefenseWonFromMap(Long timeStamp){
        if (defenseWonMap.containsKey(timeStamp)){
            return defenseWonMap.get(timeStamp);
        }
        return 0;
    }

    public synchronized HashMap<Long, Integer> getDefenseWonMap(){
        return defenseWonMap;
    }

    /**
     * Sorted copy of elixirLootMap, built the same way as getBattleWonData.
     */
    public synchronized List<CData> getElixirLootData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : elixirLootMap.entrySet()){
            long timeStamp = entry.getKey();
            int elixirLoot = entry.getValue();
            chartData.add(new CData(timeStamp, elixirLoot));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * 0 when elixirLootMap has no entry for the timestamp, the same result as a stored 0.
     */
    public synchronized int getElixirLootFromMap(Long timeStamp){
        if (elixirLootMap.containsKey(timeStamp)){
            return elixirLootMap.get(timeStamp);
        }
        return 0;
    }

    public synchronized HashMap<Long, Integer> getElixirLootMap(){
        return elixirLootMap;
    }

    /**
     * Sorted copy of goldLootMap; for stored values {1000:50, 500:80} it returns (500,80) then
     * (1000,50).
     */
    public synchronized List<CData> getGoldLootData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : goldLootMap.entrySet()){
            long timeStamp = entry.getKey();
            int goldLoot = entry.getValue();
            chartData.add(new CData(timeStamp, goldLoot));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    public synchronized int getGoldLootFromMap(Long timeStamp){
        if (goldLootMap.containsKey(timeStamp)){
            return goldLootMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Live goldLootMap reference; clearAllData empties it in place, so a caller holding it sees it
     * become empty.
     */
    public synchronized HashMap<Long, Integer> getGoldLootMap(){
        return goldLootMap;
    }

    /**
     * 0 when morterDestroyedMap has no entry at the timestamp.
     */
    public synchronized int getMorterDesFromMap(Long timeStamp){
        if (morterDestroyedMap.containsKey(timeStamp)){
            return morterDestroyedMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Sorted copy of morterDestroyedMap, using the same ascending comparator as the other series.
     */
    public synchronized List<CData> getMorterDestroyedData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : morterDestroyedMap.entrySet()){
            long timeStamp = entry.getKey();
            int morterDestroyed = entry.getValue();
            chartData.add(new CData(timeStamp, morterDestroyed));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    public synchronized HashMap<Long, Integer> getMorterDestroyedMap(){
        return morterDestroyedMap;
    }

    /**
     * Sorted copy of obstacleCleanedMap; an empty map gives an empty list, never null.
     */
    public synchronized List<CData> getObstacleCleanedData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : obstacleCleanedMap.entrySet()){
            long timeStamp = entry.getKey();
            int obstacleCleaned = entry.getValue();
            chartData.add(new CData(timeStamp, obstacleCleaned));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * 0 when obstacleCleanedMap lacks the timestamp.
     */
    public synchronized int getObstacleCleanedFromMap(Long timeStamp){
        if (obstacleCleanedMap.containsKey(timeStamp)){
            return obstacleCleanedMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Live obstacleCleanedMap, not a copy.
     */
    public synchronized HashMap<Long, Integer> getObstacleCleanedMap(){
        return obstacleCleanedMap;
    }

    /**
     * 0 when towerDestroyedMap lacks the timestamp, the same as a stored 0.
     */
    public synchronized int getTowerDesFromMap(Long timeStamp){
        if (towerDestroyedMap.containsKey(timeStamp)){
            return towerDestroyedMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Sorted copy of towerDestroyedMap, built like getBattleWonData.
     */
    public synchronized List<CData> getTowerDestroyedData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : towerDestroyedMap.entrySet()){
            long timeStamp = entry.getKey();
            int towerDestroyed = entry.getValue();
            chartData.add(new CData(timeStamp, towerDestroyed));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    public synchronized HashMap<Long, Integer> getTowerDestroyedMap(){
        return towerDestroyedMap;
    }

    /**
     * Live townHallDestroyedMap, not a copy.
     */
    public synchronized HashMap<Long, Integer> getTownHallDestroyedMap() {
        return townHallDestroyedMap;
    }

    /**
     * 0 for a timestamp that was never added to townHallDestroyedMap or that clearAllData has
     * removed.
     */
    public synchronized int getTownhallDesFromMap(Long timeStamp){
        if (townHallDestroyedMap.containsKey(timeStamp)){
            return townHallDestroyedMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Sorted copy of townHallDestroyedMap in ascending time order.
     */
    public synchronized List<CData> getTownhallDestroyedData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : townHallDestroyedMap.entrySet()){
            long timeStamp = entry.getKey();
            int townhallDestroyed = entry.getValue();
            chartData.add(new CData(timeStamp, townhallDestroyed));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * 0 when wallDestroyedMap has no entry for the timestamp.
     */
    public synchronized int getWallDesFromMap(Long timeStamp){
        if (wallDestroyedMap.containsKey(timeStamp)){
            return wallDestroyedMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Sorted copy of wallDestroyedMap; if the same timestamp was added twice, only the later value
     * appears as a point.
     */
    public synchronized List<CData> getWallDestroyedData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : wallDestroyedMap.entrySet()){
            long timeStamp = entry.getKey();
            int wallDestroyed = entry.getValue();
            chartData.add(new CData(timeStamp, wallDestroyed));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * Live wallDestroyedMap, the object addWallDesToMap writes to.
     */
    public synchronized HashMap<Long, Integer> getWallDestroyedMap(){
        return wallDestroyedMap;
    }

    /**
     * Sorted copy of warLootCollectedMap; each point carries whatever addWarLootToMap last stored
     * for that timestamp, with no summing across timestamps.
     */
    public synchronized List<CData> getWarLootData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : warLootCollectedMap.entrySet()){
            long timeStamp = entry.getKey();
            int warLoot = entry.getValue();
            chartData.add(new CData(timeStamp, warLoot));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * 0 when warLootCollectedMap has no entry for the timestamp.
     */
    public synchronized int getWarLootFromMap(Long timeStamp){
        if (warLootCollectedMap.containsKey(timeStamp)){
            return warLootCollectedMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Returns warLootCollectedMap, the live map behind addWarLootToMap.
     */
    public synchronized HashMap<Long, Integer> getWarLootMap(){
        return warLootCollectedMap;
    }

    /**
     * Sorted copy of warStarAchievedMap, in ascending time order.
     */
    public synchronized List<CData> getWarStarData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : warStarAchievedMap.entrySet()){
            long timeStamp = entry.getKey();
            int warStar = entry.getValue();
            chartData.add(new CData(timeStamp, warStar));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * 0 when warStarAchievedMap has no entry for the timestamp.
     */
    public synchronized int getWarStarFromMap(Long timeStamp){
        if (warStarAchievedMap.containsKey(timeStamp)){
            return warStarAchievedMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Live warStarAchievedMap, not a copy.
     */
    public synchronized HashMap<Long, Integer> getWarStarMap(){
        return warStarAchievedMap;
    }

    /**
     * Sorted copy of xbowsDestroyedMap; the comparator below is identical to the one in
     * getBattleWonData.
     */
    public synchronized List<CData> getXbowsDestroyedData(){
        List<CData> chartData = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : xbowsDestroyedMap.entrySet()){
            long timeStamp = entry.getKey();
            int xbowDestroyed = entry.getValue();
            chartData.add(new CData(timeStamp, xbowDestroyed));
        }
        Collections.sort(chartData,
                new Comparator<CData>() {
                    @Override
                    public int compare(CData cData, CData cData2) {
                        if(cData.getTime() < cData2.getTime())
                        {
                            return -1;
                        }
                        else if (cData.getTime() > cData2.getTime())
                        {
                            return 1;
                        }
                        return 0;
                    }
                }
        );
        return chartData;
    }

    /**
     * 0 when xbowsDestroyedMap has no entry at the timestamp.
     */
    public synchronized int getXbowsrDesFromMap(Long timeStamp){
        if (xbowsDestroyedMap.containsKey(timeStamp)){
            return xbowsDestroyedMap.get(timeStamp);
        }
        return 0;
    }

    /**
     * Live xbowsDestroyedMap, the same object addXbowsrDesToMap writes to.
     */
    public synchronized HashMap<Long, Integer> getXbowsrDestroyedMap(){
        return xbowsDestroyedMap;
    }
}
