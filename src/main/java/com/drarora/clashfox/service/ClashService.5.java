package com.drarora.clashfox.service;

import android.app.Service;
import android.text.TextUtils;
import android.util.Log;
import com.google.firebase.firestore.DocumentSnapshot;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Base;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Hint;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.model.War;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * Parses Firestore snapshots for users, villages, war archives, war bookings and war hints,
 * and writes the results into the account's clan model.
 */
public class ClashService extends Service {

    private static final String TAG;

    private Account mAccount;

    /**
     * Merges one user document into the clan: it updates or creates the user by id, then links
     * them to the village with their tag.
     */
    private void parseUserAdded(DocumentSnapshot dataSnapshot){
        try {
            if (dataSnapshot != null && dataSnapshot.exists() ) {

                // Missing fields keep these defaults: 0 for ids and an empty string for text. A
                // snapshot without user_id is therefore filed under id 0.
                long clanId = 0;
                String clanTag = "";
                long userId = 0;
                String userTag = "";
                String villageName = "";
                String roleInCoc = "";

                if(dataSnapshot.contains("clan_id")){
                    // If the field exists but holds null, unboxing throws, and the catch ends the
                    // parse. Any changes already made to the model stay.
                    clanId = dataSnapshot.getLong("clan_id");
                }
                if(dataSnapshot.contains("clan_tag")){
                    clanTag = dataSnapshot.getString("clan_tag");
                    if(!TextUtils.isEmpty(clanTag)){
                        // Every '#' is removed, not only a leading one, so "#A#B" becomes "AB".
                        // Tags are stripped the same way in every parser here, so stored and
                        // looked-up tags have one form.
                        clanTag = clanTag.replace("#", "");
                    }
                }
                if(dataSnapshot.contains("user_id")){
                    userId = dataSnapshot.getLong("user_id");
                }
                if(dataSnapshot.contains("user_tag")){
                    userTag = dataSnapshot.getString("user_tag");
                    if(!TextUtils.isEmpty(userTag)){
                        userTag = userTag.replace("#", "");
                    }
                }
                if(dataSnapshot.contains("village_name")){
                    villageName = dataSnapshot.getString("village_name");
                }
                if(dataSnapshot.contains("user_role")){
                    roleInCoc = dataSnapshot.getString("user_role");
                }

                // mAccount must be set before any parser runs, because every path dereferences it.
                Clan clan = mAccount.getClan();
                // This is the first user seen: a new clan is built from this snapshot's tag and
                // holds this user and their village.
                if(clan == null){

                    Log.w(TAG, "parseUserData : opt100 userId: "+userId);

                    clan =  new Clan(clanTag);
                    Village village = new Village(clanTag, userTag, villageName);
                    User user = new User(clanId, clanTag, userId, userTag, villageName, roleInCoc);
                    // Spectators are not set as the village's user. They go into the village's
                    // claimed-users map instead. The comparison ignores case.
                    if(!roleInCoc.equalsIgnoreCase("spectator")){
                        village.setUser(user);
                    }else{
                        village.addToClaimedUsersMap(user);
                    }
                    clan.addToVillagesMap(village);
                    clan.addToUsersMap(user);

                    mAccount.setClan(clan);
                }else{

                    Log.w(TAG, "parseUserData : opt1 userId: "+userId);

                    User user = clan.getUserById(userId);
                    if(user != null){

                        Log.w(TAG, "parseUserData : opt2 userId :"+userId);

                        user.setClanId(clanId);
                        user.setClanTag(clanTag);
                        user.setUserId(userId);
                        user.setUserTag(userTag);
                        user.setVillageName(villageName);
                        user.setUserRole(roleInCoc);
                    }else{

                        Log.w(TAG, "parseUserData : opt3 userId: "+userId);

                        user = new User(clanId, clanTag, userId, userTag, villageName, roleInCoc);
                        clan.addToUsersMap(user);
                    }

                    Village village = clan.getVillageByTag(userTag);
                    if(village != null){

                        Log.w(TAG, "parseUserData : opt4 userId: "+userId);

                        // The user is looked up again after the update or insert above, so the
                        // village is linked to the instance the clan holds for this id.
                        User _user = clan.getUserById(userId);
                        if(!roleInCoc.equalsIgnoreCase("spectator")){

                            Log.i(TAG, "parseUserData : opt4.1 userId: "+userId);

                            village.setUser(_user);
                        }else{

                            Log.e(TAG, "parseUserData : opt4.2 userId: "+userId);

                            village.addToClaimedUsersMap(_user);
                        }
                    }else{

                        Log.w(TAG, "parseUserData : opt7 userId: "+userId);

                        village = new Village(clanTag, userTag, villageName);

                        User _user = clan.getUserById(userId);
                        if(!roleInCoc.equalsIgnoreCase("spectator")){
                            village.setUser(_user);
                        }else{
                            village.addToClaimedUsersMap(_user);
                        }
                        clan.addToVillagesMap(village);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This mirrors parseUserAdded but assumes a non-null snapshot. It also clears the claimed
     * entry when a user becomes non-spectator.
     */
    private void parseUserModified(DocumentSnapshot dataSnapshot){
        try {
            if (dataSnapshot.exists() ) {

                long clanId = 0;
                String clanTag = "";
                long userId = 0;
                String userTag = "";
                String villageName = "";
                String roleInCoc = "";

                if(dataSnapshot.contains("clan_id")){
                    clanId = dataSnapshot.getLong("clan_id");
                }
                if(dataSnapshot.contains("clan_tag")){
                    clanTag = dataSnapshot.getString("clan_tag");
                    if(!TextUtils.isEmpty(clanTag)){
                        clanTag = clanTag.replace("#", "");
                    }
                }
                if(dataSnapshot.contains("user_id")){
                    userId = dataSnapshot.getLong("user_id");
                }
                if(dataSnapshot.contains("user_tag")){
                    userTag = dataSnapshot.getString("user_tag");
                    if(!TextUtils.isEmpty(userTag)){
                        userTag = userTag.replace("#", "");
                    }
                }
                if(dataSnapshot.contains("village_name")){
                    villageName = dataSnapshot.getString("village_name");
                }
                if(dataSnapshot.contains("user_role")){
                    roleInCoc = dataSnapshot.getString("user_role");
                }

                Clan clan = mAccount.getClan();
                if(clan != null){
                    User user = clan.getUserById(userId);
                    if(user != null){
                        user.setClanId(clanId);
                        user.setClanTag(clanTag);
                        user.setUserId(userId);
                        user.setUserTag(userTag);
                        user.setVillageName(villageName);
                        user.setUserRole(roleInCoc);
                    }else{
                        user = new User(clanId, clanTag, userId, userTag, villageName, roleInCoc);
                        clan.addToUsersMap(user);
                    }

                    Village village = clan.getVillageByTag(userTag);
                    if(village != null){
                        // The user is re-read from the clan, so the village gets the same instance
                        // that was just updated or inserted.
                        User _user = clan.getUserById(userId);
                        // Spectators are added to the claimed map. Any other role becomes the
                        // village's user and is also taken out of the claimed map, so a user whose
                        // role changes from spectator is not held in both places.
                        if(roleInCoc.equalsIgnoreCase("spectator")){
                            village.addToClaimedUsersMap(_user);
                        }else{
                            Log.d(TAG, "fdUsersDataChangedListener : onChildChanged : 110");
                            village.setUser(_user);
                            village.removeFromClaimedUsersMap(_user.getUserId());
                        }
                    }else{

                        village = new Village(clanTag, userTag, villageName);
                        User _user = clan.getUserById(userId);

                        if(roleInCoc.equalsIgnoreCase("spectator")){
                            village.addToClaimedUsersMap(_user);
                        }else{
                            village.setUser(_user);
                        }
                        clan.addToVillagesMap(village);
                    }
                }else{
                    Log.d(TAG, "fdUsersDataChangedListener : onChildChanged : 201");
                    clan =  new Clan(clanTag);
                    Village village = new Village(clanTag, userTag, villageName);
                    User user = new User(clanId, clanTag, userId, userTag, villageName, roleInCoc);

                    if(roleInCoc.equalsIgnoreCase("spectator")){
                        village.addToClaimedUsersMap(user);
                    }else{
                        village.setUser(user);
                    }

                    clan.addToVillagesMap(village);
                    clan.addToUsersMap(user);

                    mAccount.setClan(clan);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void parseUserRemoved(DocumentSnapshot dataSnapshot){
        try {

            if (dataSnapshot.exists() ) {

                long userId = 0;
                String userTag = "";

                if(dataSnapshot.contains("user_id")){
                    userId = dataSnapshot.getLong("user_id");
                }
                if(dataSnapshot.contains("user_tag")){
                    userTag = dataSnapshot.getString("user_tag");
                    if(!TextUtils.isEmpty(userTag)){
                        userTag = userTag.replace("#", "");
                    }
                }

                Clan clan = mAccount.getClan();
                if(clan != null){
                    // The user is removed by id, and the village is looked up by tag. Both come
                    // from the same snapshot, and each defaults to 0 or an empty string when
                    // absent.
                    clan.removeFromUsersMap(userId);

                    Village village = clan.getVillageByTag(userTag);
                    if(village != null){
                        // Both the village's user slot and this id's claimed entry are cleared,
                        // whatever user the village held before.
                        village.setUser(null);
                        village.removeFromClaimedUsersMap(userId);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Merges one village document into the clan's villages, keyed by user tag, and marks it
     * verified.
     */
    private void parseVillageData(DocumentSnapshot dataSnapshot){
        try {
            if (dataSnapshot != null && dataSnapshot.exists() ) {

                String clan_tag_ = "";
                String user_tag_ = "";
                String village_name_ = "";
                String role_in_coc_ = "";
                int exp_level_ = 0;
                int trophies_ = 0;
                int versus_trophies_ = 0;
                int donations_ = 0;
                int donations_received_ = 0;

                if(dataSnapshot.contains("clan_tag")){
                    clan_tag_ = dataSnapshot.getString("clan_tag");
                    if(!TextUtils.isEmpty(clan_tag_)){
                        clan_tag_ = clan_tag_.replace("#", "");
                    }
                }
                if(dataSnapshot.contains("user_tag")){
                    user_tag_ = dataSnapshot.getString("user_tag");
                    if(!TextUtils.isEmpty(user_tag_)){
                        user_tag_ = user_tag_.replace("#", "");
                    }
                }
                if(dataSnapshot.contains("village_name")){
                    village_name_ = dataSnapshot.getString("village_name");
                }
                // Village documents store the role under role_in_coc, while user documents use
                // user_role.
                if(dataSnapshot.contains("role_in_coc")){
                    role_in_coc_ = dataSnapshot.getString("role_in_coc");
                }

                if(dataSnapshot.contains("exp_level")){
                    // intValue narrows the value, so numbers outside the int range wrap.
                    exp_level_ = dataSnapshot.getLong("exp_level").intValue();
                }
                if(dataSnapshot.contains("trophies")){
                    trophies_ = dataSnapshot.getLong("trophies").intValue();
                }
                if(dataSnapshot.contains("versus_trophies")){
                    versus_trophies_ = dataSnapshot.getLong("versus_trophies").intValue();
                }
                if(dataSnapshot.contains("donations")){
                    donations_ = dataSnapshot.getLong("donations").intValue();
                }
                if(dataSnapshot.contains("donations_received")){
                    donations_received_ = dataSnapshot.getLong("donations_received").intValue();
                }

                Clan clan = mAccount.getClan();
                // If village data arrives before any user data, a clan is created from the
                // village's clan tag.
                if(clan == null){

                    Log.w(TAG, "parseVillageData : opt100 userTag: "+user_tag_);

                    clan =  new Clan(clan_tag_);
                    Village village = new Village(clan_tag_, user_tag_, village_name_, role_in_coc_, exp_level_, trophies_, versus_trophies_, donations_, donations_received_);
                    // Every village written from a village document is marked verified on all
                    // three paths. Villages created only from user documents are never marked
                    // here.
                    village.setVerified(true);
                    clan.addToVillagesMap(village);
                    mAccount.setClan(clan);
                }else{
                    Log.w(TAG, "parseVillageData : opt1 userTag: "+user_tag_);
                    Village village = clan.getVillageByTag(user_tag_);
                    if(village != null){
                        Log.w(TAG, "parseVillageData : opt2 userTag: "+user_tag_);
                        village.setClanTag(clan_tag_);
                        village.setUserTag(user_tag_);
                        village.setVillageName(village_name_);
                        village.setRoleInCOC(role_in_coc_);
                        village.setExpLevel(exp_level_);
                        village.setTrophies(trophies_);
                        village.setVersusTrophies(versus_trophies_);
                        village.setDonation(donations_);
                        village.setDonationReceived(donations_received_);
                        village.setVerified(true);
                    }else{
                        Log.w(TAG, "parseVillageData : opt3 userTag: "+user_tag_);
                        village = new Village(clan_tag_, user_tag_, village_name_, role_in_coc_, exp_level_, trophies_, versus_trophies_, donations_, donations_received_);
                        village.setVerified(true);
                        clan.addToVillagesMap(village);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void parseVillageRemoved(DocumentSnapshot dataSnapshot){
        try {
            if (dataSnapshot.exists() ) {

                String user_tag_ = "";

                if(dataSnapshot.contains("user_tag")){
                    user_tag_ = dataSnapshot.getString("user_tag");
                    if(!TextUtils.isEmpty(user_tag_)){
                        user_tag_ = user_tag_.replace("#", "");
                    }
                }

                Clan clan = mAccount.getClan();
                if(clan != null){
                    // The village is removed by its stripped tag. The users that referenced it are
                    // left in the clan's users map.
                    clan.removeVillageFromMap(user_tag_);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds or updates an archived war from war_info, including own and enemy bases. It then
     * applies war_rules and loads archived bookings and hints for the same war id.
     */
    private void parseWarArchive(DocumentSnapshot dataSnapshot){
        try {
            if (dataSnapshot != null && dataSnapshot.exists() ) {

                // war_id and declared_by_user are read without a contains check. If either is
                // missing, unboxing the null Long throws, and the whole archive snapshot is
                // skipped.
                long warId = dataSnapshot.getLong("war_id");
                // The value is narrowed to int and then widened back to long, so ids above the int
                // range wrap. For example, 3000000000 is stored as -1294967296.
                long declaredBy = dataSnapshot.getLong("declared_by_user").intValue();

                Log.e(TAG, "warId: "+warId);

                if(dataSnapshot.contains("war_info")) {
                    HashMap warInfoMap = (HashMap) dataSnapshot.get("war_info");

                    // Firestore returns whole numbers inside maps as Long. That is why counts are
                    // unboxed as long first and then narrowed with (int).
                    long preparationStartTime = (long) warInfoMap.get("preparation_start_time");
                    Log.e(TAG, "preparationStartTime: "+preparationStartTime);

                    String warState = (String) warInfoMap.get("war_state");
                    int warSize = (int) (long) warInfoMap.get("war_size");
                    long warStartTime = (long) warInfoMap.get("war_start_time");
                    long warEndTime = (long) warInfoMap.get("war_end_time");
                    int ownTotalStars = (int) (long) warInfoMap.get("own_total_stars");
                    int ownTotalAttacks = (int) (long) warInfoMap.get("own_total_attacks");
                    // Destruction is read as a floating-point number and truncated toward zero, so
                    // 87.9 becomes 87. The cast needs the stored value to be a Double; an
                    // integer-typed value throws ClassCastException, and the catch below ends this
                    // snapshot's parse.
                    int ownTotalDestruction = (int) (double) warInfoMap.get("own_total_destruction");
                    int enemyTotalStars = (int) (long) warInfoMap.get("enemy_total_stars");
                    int enemyTotalAttacks = (int) (long) warInfoMap.get("enemy_total_attacks");
                    int enemyTotalDestruction = (int) (double) warInfoMap.get("enemy_total_destruction");
                    String enemyClanBadgeUrl = (String) warInfoMap.get("enemy_clan_badgeurl");
                    String enemyClanName = (String) warInfoMap.get("enemy_clan_name");
                    String enemyClanTag = (String) warInfoMap.get("enemy_clan_tag");
                    if(!TextUtils.isEmpty(enemyClanTag)){
                        enemyClanTag = enemyClanTag.replace("#", "");
                    }
                    int enemyClanLevel = (int) (long) warInfoMap.get("enemy_clan_level");

                    // The archived war must be in the model before the base loops below, because
                    // they look it up again by warId and write into it.
                    Clan clan = mAccount.getClan();
                    if(clan != null){
                        War _war = clan.getArchivedWarById(warId);
                        if(_war != null){
                            _war.setWarId(warId);
                            _war.setWarSize(warSize);
                            _war.setDeclaredBy(declaredBy);
                            _war.setPreparationStartTime(preparationStartTime);
                            _war.setWarStartTime(warStartTime);
                            _war.setWarEndTime(warEndTime);
                            _war.setWarState(warState);
                            _war.setOwnTotalStars(ownTotalStars);
                            _war.setOwnTotalAttack(ownTotalAttacks);
                            _war.setOwnTotalDestruction(ownTotalDestruction);
                            _war.setEnemyTotalStars(enemyTotalStars);
                            _war.setEnemyTotalAttack(enemyTotalAttacks);
                            _war.setEnemyTotalDestruction(enemyTotalDestruction);
                            _war.setEnemyClanBadgeUrl(enemyClanBadgeUrl);
                            _war.setEnemyClanName(enemyClanName);
                            _war.setEnemyClanTag(enemyClanTag);
                            // Archived wars always get "Unknown" as the enemy clan location, on
                            // both the update and the create path.
                            _war.setEnemyClanLocation("Unknown");
                        }else{
                            _war = new War(warId, warSize, declaredBy, warState, preparationStartTime, warStartTime, warEndTime,
                                    ownTotalStars, ownTotalAttacks, ownTotalDestruction, enemyTotalStars, enemyTotalAttacks, enemyTotalDestruction,
                                    enemyClanBadgeUrl, enemyClanName, enemyClanTag, "Unknown", enemyClanLevel);

                            clan.addToArchivedWarMap(_war);
                        }
                    }else{
                        // If the archive arrives before any user or village data, a clan without a
                        // tag is created to hold it.
                        clan = new Clan();
                        War war = new War(warId, warSize, declaredBy, warState, preparationStartTime, warStartTime, warEndTime,
                                ownTotalStars, ownTotalAttacks, ownTotalDestruction, enemyTotalStars, enemyTotalAttacks, enemyTotalDestruction,
                                enemyClanBadgeUrl, enemyClanName, enemyClanTag, "Unknown", enemyClanLevel);

                        clan.addToArchivedWarMap(war);

                        mAccount.setClan(clan);
                    }

                    if(warInfoMap.containsKey("own_bases")){
                        ArrayList wonBasesList = (ArrayList) warInfoMap.get("own_bases");
                        Log.e(TAG, "wonBasesList: "+wonBasesList.size());
                        for(HashMap bases: (ArrayList<HashMap>) wonBasesList){
                            int baseno = (int) (long) bases.get("base_number");
                            long baseid = (long) bases.get("base_id");
                            String basename = (String) bases.get("base_name");
                            String basetag = (String) bases.get("base_user_tag");
                            if(!TextUtils.isEmpty(basetag)){
                                basetag = basetag.replace("#", "");
                            }
                            int basestar = (int) (long) bases.get("base_achieved_star");
                            int baseDest = (int) (double) bases.get("base_achieved_destruction");
                            int basethlevel = (int) (long) bases.get("town_hall_level");

                            // The war is fetched fresh from the account on each pass. This works
                            // because the block above has already inserted or updated it for this
                            // warId.
                            War _archivedWar = mAccount.getClan().getArchivedWarById(warId);
                            // Own bases are matched by base_number. A base that already exists is
                            // updated in place, so a repeated snapshot does not duplicate bases.
                            Base base = _archivedWar.getOwnWarBaseByNumber(baseno);
                            if(base != null){
                                base.setBaseId(baseid);
                                base.setBaseName(basename);
                                base.setBaseTag(basetag);
                                base.setBaseNumber(baseno);
                                base.setAchievedStar(basestar);
                                base.setAchievedDestruction(baseDest);
                                base.setTownhallLevel(basethlevel);
                            }else {
                                base = new Base(baseid, basename, basetag, baseno, basestar, baseDest, basethlevel);
                                _archivedWar.addToOwnWarBasesMap(base);
                            }
                        }
                    }

                    if(warInfoMap.containsKey("enemy_bases")){
                        ArrayList enemyBasesList = (ArrayList) warInfoMap.get("enemy_bases");
                        Log.e(TAG, "enemyBasesList: "+enemyBasesList.size());
                        for(HashMap _bases: (ArrayList<HashMap>) enemyBasesList){
                            int baseno = (int) (long) _bases.get("base_number");
                            long baseid = (long) _bases.get("base_id");
                            String basename = (String) _bases.get("base_name");
                            String basetag = (String) _bases.get("base_user_tag");
                            if(!TextUtils.isEmpty(basetag)){
                                basetag = basetag.replace("#", "");
                            }
                            int basestar = (int) (long) _bases.get("base_achieved_star");
                            int baseDest = (int) (double) _bases.get("base_achieved_destruction");
                            int basethlevel = (int) (long) _bases.get("town_hall_level");

                            War _archivedWar = mAccount.getClan().getArchivedWarById(warId);
                            // Enemy bases follow the same rule as own bases, keyed by base_number
                            // in the war's enemy map.
                            Base _base_enemy = _archivedWar.getEnemyWarBaseByNumber(baseno);
                            if(_base_enemy != null){
                                _base_enemy.setBaseId(baseid);
                                _base_enemy.setBaseName(basename);
                                _base_enemy.setBaseTag(basetag);
                                _base_enemy.setBaseNumber(baseno);
                                _base_enemy.setAchievedStar(basestar);
                                _base_enemy.setAchievedDestruction(baseDest);
                                _base_enemy.setTownhallLevel(basethlevel);
                            }else{
                                _base_enemy = new Base(baseid, basename, basetag, baseno, basestar, baseDest, basethlevel);
                                _archivedWar.addToEnemyWarBasesMap(_base_enemy);
                            }
                        }
                    }

                }

                // Rules attach only to an archived war already in the model. Without war_info in
                // this snapshot or an earlier one, they are not stored.
                if(dataSnapshot.contains("war_rules")){
                    ArrayList warRules = (ArrayList) dataSnapshot.get("war_rules");
                    if(warRules != null){
                        Clan clan = mAccount.getClan();
                        if(clan != null){
                            War _war = clan.getArchivedWarById(warId);
                            if(_war != null) {
                                _war.setWarRules(warRules);
                            }
                        }
                    }
                }

                // This runs only after the war, its bases and its rules have been written. It runs
                // for every existing archive snapshot, even one without war_info.
                getArchivedBookings(warId);
                getArchivedHints(warId);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void parseWarBookingRemoved(DocumentSnapshot dataSnapshot){
        try{
            if (dataSnapshot != null && dataSnapshot.exists() ) {

                int base_no = 0;
                long bookingId = 0;

                if(dataSnapshot.contains("booking_id")){
                    bookingId = dataSnapshot.getLong("booking_id");
                }
                if(dataSnapshot.contains("base_number")){
                    base_no = dataSnapshot.getLong("base_number").intValue();
                }

                Clan clan = mAccount.getClan();
                if(clan != null){
                    // Bookings are removed from the current war, not an archived one. A missing
                    // base_number defaults to base 0.
                    War _war = clan.getWar();
                    if(_war != null){
                        Base base = _war.getEnemyWarBaseByNumber(base_no);
                        if(base != null){
                            // Only the booking with this id is removed. A base or war that is not
                            // present is left as is.
                            base.deleteBookingById(bookingId);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void parseWarHintAdded(DocumentSnapshot dataSnapshot){
        try{
            if (dataSnapshot != null && dataSnapshot.exists() ) {
                int base_no = 0;
                long hint_id = 0;
                String hint_msg = "";
                long hint_by = 0;
                long timestamp = 0;

                if(dataSnapshot.contains("base_number")){
                    base_no = dataSnapshot.getLong("base_number").intValue();
                }

                if(dataSnapshot.contains("hint_id")){
                    hint_id = dataSnapshot.getLong("hint_id");
                }
                if(dataSnapshot.contains("hint_message")){
                    hint_msg = dataSnapshot.getString("hint_message");
                }
                if(dataSnapshot.contains("hint_by")){
                    hint_by = dataSnapshot.getLong("hint_by");
                }
                if(dataSnapshot.contains("timestamp_epoch")){
                    timestamp = dataSnapshot.getLong("timestamp_epoch");
                }

                // update hints in local model
                Clan clan = mAccount.getClan();
                if(clan != null){
                    // Hints target the current war's enemy bases by base_number.
                    War _war = clan.getWar();
                    if(_war != null){
                        Base base = _war.getEnemyWarBaseByNumber(base_no);
                        if(base != null){
                            base.addToHintsMap(new Hint(base_no, hint_id, hint_by, hint_msg, timestamp));
                        }else{
                            // If the hint arrives before its base, a placeholder base holding only
                            // the number is created so the hint is kept.
                            base = new Base(base_no);
                            base.addToHintsMap(new Hint(base_no, hint_id, hint_by, hint_msg, timestamp));
                            _war.addToEnemyWarBasesMap(base);
                        }
                    }else{
                        // A placeholder war is created for the same reason, when hints arrive
                        // before any war data.
                        _war = new War();
                        Base base = new Base(base_no);
                        base.addToHintsMap(new Hint(base_no, hint_id, hint_by, hint_msg, timestamp));
                        _war.addToEnemyWarBasesMap(base);
                        clan.setWar(_war);
                    }
                }else{
                    // With no clan yet, a tagless clan, a war and a base are built just to hold
                    // this hint.
                    clan = new Clan();
                    War war = new War();
                    Base base = new Base(base_no);
                    base.addToHintsMap(new Hint(base_no, hint_id, hint_by, hint_msg, timestamp));
                    war.addToEnemyWarBasesMap(base);
                    clan.setWar(war);
                    mAccount.setClan(clan);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void parseWarHintRemoved(DocumentSnapshot dataSnapshot){
        try{
            if (dataSnapshot != null && dataSnapshot.exists() ) {

                int base_no = 0;
                long hint_id = 0;

                if(dataSnapshot.contains("hint_id")){
                    hint_id = dataSnapshot.getLong("hint_id");
                }
                if(dataSnapshot.contains("base_number")){
                    base_no = dataSnapshot.getLong("base_number").intValue();
                }

                Clan clan = mAccount.getClan();
                if(clan != null){
                    War _war = clan.getWar();
                    if(_war != null){
                        // Only the hint with this id is deleted. If the base or war is absent,
                        // nothing changes.
                        Base base = _war.getEnemyWarBaseByNumber(base_no);
                        if(base != null){
                            base.deleteHintById(hint_id);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
