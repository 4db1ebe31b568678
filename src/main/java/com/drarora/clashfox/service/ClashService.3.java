package com.drarora.clashfox.service;

import android.app.Service;
import android.text.TextUtils;
import android.util.Log;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.firestore.DocumentSnapshot;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Base;
import com.drarora.clashfox.model.Booking;
import com.drarora.clashfox.model.Chat;
import com.drarora.clashfox.model.ChatBody;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.ImageChatBody;
import com.drarora.clashfox.model.StickerChatBody;
import com.drarora.clashfox.model.War;
import com.drarora.clashfox.persistence.PreferenceBackend;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A service that turns Firestore and Realtime Database snapshots into the account's Clan, War,
 * Base and Chat model. It changes mAccount in place and creates a missing Clan or War when data
 * for it arrives.
 */
public class ClashService extends Service {

    private static final String TAG;

    private Account mAccount;
    private NotificationService mNotificationService = new NotificationService(this);
    /**
     * Stays null when no screen listens. Every call checks for null first.
     */
    private OnWarFieldUpdate mOnWarFieldUpdate = null;
    private DatabaseReference mFDPresencesReference;


    /**
     * Adds one booking document to the enemy base whose number is its base_number. Missing fields
     * default to 0 or "". Any exception is printed and the booking is dropped.
     */
    private void parseBookingAdded(DocumentSnapshot dataSnapshot) {
        try {
            if (dataSnapshot == null || !dataSnapshot.exists()) {
                return;
            }

            long bookingId = 0;
            if (dataSnapshot.contains("booking_id")) {
                bookingId = dataSnapshot.getLong("booking_id");
            }

            String bookingStatus = "";
            if (dataSnapshot.contains("booking_status")) {
                bookingStatus = dataSnapshot.getString("booking_status");
            }

            long bookedBy = 0;
            if (dataSnapshot.contains("booked_by")) {
                bookedBy = dataSnapshot.getLong("booked_by");
            }

            int baseNumber = 0;
            if (dataSnapshot.contains("base_number")) {
                baseNumber = dataSnapshot.getLong("base_number").intValue();
            }

            String attackType = "";
            if (dataSnapshot.contains("attack_type")) {
                attackType = dataSnapshot.getString("attack_type");
            }

            int attackHour = 0;
            if (dataSnapshot.contains("attack_hour")) {
                attackHour = dataSnapshot.getLong("attack_hour").intValue();
            }

            int targetStars = 0;
            if (dataSnapshot.contains("target_stars")) {
                targetStars = dataSnapshot.getLong("target_stars").intValue();
            }

            int resultStars = 0;
            if (dataSnapshot.contains("result_stars")) {
                resultStars = dataSnapshot.getLong("result_stars").intValue();
            }

            int approvalStatus = 0;
            if (dataSnapshot.contains("approval_status")) {
                approvalStatus = dataSnapshot.getLong("approval_status").intValue();
            }

            long reviewedByUser = 0;
            if (dataSnapshot.contains("reviewed_by_user")) {
                reviewedByUser = dataSnapshot.getLong("reviewed_by_user");
            }

            String reviewComments = "";
            if (dataSnapshot.contains("review_comments")) {
                reviewComments = dataSnapshot.getString("review_comments");
            }

            long timestamp = 0;
            if (dataSnapshot.contains("timestamp_epoch")) {
                timestamp = dataSnapshot.getLong("timestamp_epoch");
            }

            // A booking can arrive before clan or war info. In that case the missing Clan, War and
            // Base are created so the booking is kept, and later war info fills them in place.
            Clan clan = mAccount.getClan();
            if (clan != null) {
                War war = clan.getWar();
                if (war != null) {
                    // Bookings always go to enemy bases. A document without base_number lands on
                    // base 0.
                    Base base = war.getEnemyWarBaseByNumber(baseNumber);
                    if (base != null) {
                        base.addToBookingsMap(new Booking(bookingId, bookingStatus, bookedBy, baseNumber, attackType, attackHour, targetStars, resultStars, approvalStatus, reviewedByUser, reviewComments, timestamp));
                    } else {
                        Base newBase = new Base(baseNumber);
                        newBase.addToBookingsMap(new Booking(bookingId, bookingStatus, bookedBy, baseNumber, attackType, attackHour, targetStars, resultStars, approvalStatus, reviewedByUser, reviewComments, timestamp));
                        war.addToEnemyWarBasesMap(newBase);
                    }
                } else {
                    War newWar = new War();
                    Base base = new Base(baseNumber);
                    base.addToBookingsMap(new Booking(bookingId, bookingStatus, bookedBy, baseNumber, attackType, attackHour, targetStars, resultStars, approvalStatus, reviewedByUser, reviewComments, timestamp));
                    newWar.addToEnemyWarBasesMap(base);
                    clan.setWar(newWar);
                }
            } else {
                Clan newClan = new Clan();
                War newWar = new War();
                Base base = new Base(baseNumber);
                base.addToBookingsMap(new Booking(bookingId, bookingStatus, bookedBy, baseNumber, attackType, attackHour, targetStars, resultStars, approvalStatus, reviewedByUser, reviewComments, timestamp));
                newWar.addToEnemyWarBasesMap(base);
                newClan.setWar(newWar);
                mAccount.setClan(newClan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Chat from an added chatroom document, stores it on the clan and passes it to the
     * notification check. Any exception is printed and that chat is dropped.
     */
    private void parseChatroomChatAdded(DocumentSnapshot dataSnapshot) {
        try {
            if (dataSnapshot == null || !dataSnapshot.exists()) {
                return;
            }

            long senderId = 0;
            if (dataSnapshot.contains("sender_id")) {
                senderId = dataSnapshot.getLong("sender_id");
            }

            String senderTag = "";
            if (dataSnapshot.contains("sender_tag")) {
                senderTag = dataSnapshot.getString("sender_tag");
                if (!TextUtils.isEmpty(senderTag)) {
                    // Tags are stored without '#', so "#ABC" becomes "ABC". The same rule applies
                    // to clan, enemy and base tags below.
                    senderTag = senderTag.replace("#", "");
                }
            }

            String chatId = "";
            if (dataSnapshot.contains("chat_id")) {
                chatId = dataSnapshot.getString("chat_id");
            }

            int chatType = 0;
            if (dataSnapshot.contains("chat_type")) {
                chatType = dataSnapshot.getLong("chat_type").intValue();
            }

            ChatBody chat_body = null;
            if (dataSnapshot.contains("chat_body")) {
                HashMap<String, Object> body_map = (HashMap<String, Object>) dataSnapshot.get("chat_body");
                // chat_type 1 is text, 2 is a sticker and 3 is an image. Any other value, or a
                // missing chat_type (0), leaves the body null.
                switch (chatType) {
                    case 1:
                        String textChat = (String) body_map.get("text");
                        chat_body = new ChatBody(textChat);
                        break;
                    case 2:
                        String stickerText = (String) body_map.get("text");
                        String stickerName = (String) body_map.get("stk_name");
                        String stickerSetId = (String) body_map.get("stk_set_id");
                        chat_body = new StickerChatBody(stickerText, stickerName, stickerSetId);
                        break;
                    case 3:
                        String imageText = (String) body_map.get("text");
                        String folderName = (String) body_map.get("folder_name");
                        String imageName = (String) body_map.get("img_name");
                        String imageUrl = (String) body_map.get("img_url");
                        String imageThumbUrl = (String) body_map.get("img_thumb_url");
                        // Unboxing requires is_done to be present in image bodies. Without it the
                        // whole chat is dropped by the catch below.
                        boolean isDone = (boolean) body_map.get("is_done");
                        chat_body = new ImageChatBody(imageText, folderName, imageName, imageUrl, imageThumbUrl, isDone);
                        break;
                }
            }

            long timestamp = 0;
            if (dataSnapshot.contains("timestamp")) {
                // The Firestore timestamp is turned into epoch milliseconds. If it is absent or
                // null, the value stays 0.
                Date date = dataSnapshot.getDate("timestamp");
                if (date != null) {
                    timestamp = date.getTime();
                }
            }

            ArrayList<Long> readers = new ArrayList<>();
            if (dataSnapshot.contains("readers")) {
                // Firestore decodes an integer array as a List of Long. If the field is present
                // but null, readers becomes null rather than an empty list.
                readers = (ArrayList<Long>) dataSnapshot.get("readers");
            }

            Chat newChat = new Chat(senderId, senderTag, chatId, chatType, chat_body, timestamp, readers);
            // The chat is stored before the read-status check runs, so the notification service
            // sees it already in the clan.
            Clan clan = mAccount.getClan();
            if (clan != null) {
                clan.addToChatsMap(newChat);
            } else {
                Clan newClan = new Clan();
                newClan.addToChatsMap(newChat);
                mAccount.setClan(newClan);
            }

            mNotificationService.checkChatReadStatus(mAccount, newChat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates readers, body and timestamp of a chat that is already stored, looked up by the
     * chat_id field. Unknown ids and a missing clan are ignored, and no chat is created.
     */
    private void parseChatroomChatModified(DocumentSnapshot dataSnapshot) {
        try {
            if (dataSnapshot == null || !dataSnapshot.exists()) {
                return;
            }

            String chatId = "";
            if (dataSnapshot.contains("chat_id")) {
                chatId = dataSnapshot.getString("chat_id");
            }

            ArrayList<Long> readers = new ArrayList<>();
            if (dataSnapshot.contains("readers")) {
                readers = (ArrayList<Long>) dataSnapshot.get("readers");
            }

            int chatType = 0;
            if (dataSnapshot.contains("chat_type")) {
                chatType = dataSnapshot.getLong("chat_type").intValue();
            }

            long timestamp = 0;
            if (dataSnapshot.contains("timestamp")) {
                Date date = dataSnapshot.getDate("timestamp");
                if (date != null) {
                    timestamp = date.getTime();
                }
            }

            ChatBody chat_body = null;
            if (dataSnapshot.contains("chat_body")) {
                HashMap<String, Object> body_map = (HashMap<String, Object>) dataSnapshot.get("chat_body");
                switch (chatType) {
                    case 1:
                        String textChat = (String) body_map.get("text");
                        chat_body = new ChatBody(textChat);
                        break;
                    case 2:
                        String stickerText = (String) body_map.get("text");
                        String stickerName = (String) body_map.get("stk_name");
                        String stickerSetId = (String) body_map.get("stk_set_id");
                        chat_body = new StickerChatBody(stickerText, stickerName, stickerSetId);
                        break;
                    case 3:
                        String imageText = (String) body_map.get("text");
                        String folderName = (String) body_map.get("folder_name");
                        String imageName = (String) body_map.get("img_name");
                        String imageUrl = (String) body_map.get("img_url");
                        String imageThumbUrl = (String) body_map.get("img_thumb_url");
                        boolean isDone = (boolean) body_map.get("is_done");
                        chat_body = new ImageChatBody(imageText, folderName, imageName, imageUrl, imageThumbUrl, isDone);
                        break;
                }
            }

            Clan clan = mAccount.getClan();
            if (clan != null) {
                Chat chat = clan.getChatById(chatId);
                if (chat != null) {
                    chat.setReaders(readers);
                    // If chat_body or a known chat_type is absent, null is passed here.
                    chat.setChatBody(chat_body);
                    chat.setTimestamp(timestamp);
                    mNotificationService.checkChatReadStatus(mAccount, chat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a chat using the snapshot's document id as the key, both from the clan's chats and
     * from the notification service's unread map.
     */
    private void parseChatroomChatRemoved(DocumentSnapshot dataSnapshot) {
        try {
            if (dataSnapshot == null || !dataSnapshot.exists()) {
                return;
            }
            String key = dataSnapshot.getId();
            Log.d(TAG, "fdChatroomChangedListener : onChildRemoved : KEY" + key);

            String chat_id = "";
            if (dataSnapshot.contains("chat_id")) {
                chat_id = dataSnapshot.getString("chat_id");
            }
            int chatType = 0;
            if (dataSnapshot.contains("chat_type")) {
                chatType = dataSnapshot.getLong("chat_type").intValue();
            }
            ChatBody chat_body = null;
            if (dataSnapshot.contains("chat_body")) {
                HashMap<String, Object> body_map = (HashMap<String, Object>) dataSnapshot.get("chat_body");
                switch (chatType) {
                    case 1:
                        String textChat = (String) body_map.get("text");
                        chat_body = new ChatBody(textChat);
                        break;
                    case 2:
                        String stickerText = (String) body_map.get("text");
                        String stickerName = (String) body_map.get("stk_name");
                        String stickerSetId = (String) body_map.get("stk_set_id");
                        chat_body = new StickerChatBody(stickerText, stickerName, stickerSetId);
                        break;
                    case 3:
                        String imageText = (String) body_map.get("text");
                        String folderName = (String) body_map.get("folder_name");
                        String imageName = (String) body_map.get("img_name");
                        String imageUrl = (String) body_map.get("img_url");
                        String imageThumbUrl = (String) body_map.get("img_thumb_url");
                        boolean isDone = (boolean) body_map.get("is_done");
                        chat_body = new ImageChatBody(imageText, folderName, imageName, imageUrl, imageThumbUrl, isDone);
                        break;
                }
            }
            // The unread map is cleared even when no clan exists, so a stale notification entry
            // cannot outlive the chat.
            Clan clan = mAccount.getClan();
            if (clan != null) {
                clan.deleteChatById(key);
            }
            mNotificationService.removeUnreadChatFromMap(key);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies clan fields onto the account's clan. Absent fields overwrite existing values with 0,
     * "" or false. A null snapshot throws inside the try and is only printed.
     */
    private void parseClanInfo(DocumentSnapshot dataSnapshot) {
        try {
            long clanId = 0;
            if (dataSnapshot.contains("clan_id")) {
                clanId = dataSnapshot.getLong("clan_id");
            }

            String clanName = "";
            if (dataSnapshot.contains("clan_name")) {
                clanName = dataSnapshot.getString("clan_name");
            }

            String clanTag = "";
            if (dataSnapshot.contains("clan_tag")) {
                clanTag = dataSnapshot.getString("clan_tag");
                if (!TextUtils.isEmpty(clanTag)) {
                    clanTag = clanTag.replace("#", "");
                }
            }

            String description = "";
            if (dataSnapshot.contains("description")) {
                description = dataSnapshot.getString("description");
            }

            boolean isRegistered = false;
            if (dataSnapshot.contains("is_registered")) {
                isRegistered = dataSnapshot.getBoolean("is_registered");
            }

            boolean isVerified = false;
            if (dataSnapshot.contains("is_verified")) {
                isVerified = dataSnapshot.getBoolean("is_verified");
            }

            String clanType = "";
            if (dataSnapshot.contains("clan_type")) {
                clanType = dataSnapshot.getString("clan_type");
            }

            String clanLocation = "";
            if (dataSnapshot.contains("clan_location")) {
                clanLocation = dataSnapshot.getString("clan_location");
            }

            int clanLevel = 0;
            if (dataSnapshot.contains("clan_level")) {
                clanLevel = dataSnapshot.getLong("clan_level").intValue();
            }

            int clanPoints = 0;
            if (dataSnapshot.contains("clan_points")) {
                clanPoints = dataSnapshot.getLong("clan_points").intValue();
            }

            int totalMembers = 0;
            if (dataSnapshot.contains("total_members")) {
                totalMembers = dataSnapshot.getLong("total_members").intValue();
            }

            int warWinStreak = 0;
            if (dataSnapshot.contains("war_win_streak")) {
                warWinStreak = dataSnapshot.getLong("war_win_streak").intValue();
            }

            int warWins = 0;
            if (dataSnapshot.contains("war_wins")) {
                warWins = dataSnapshot.getLong("war_wins").intValue();
            }

            String badgeUrl = "";
            if (dataSnapshot.contains("badge_url")) {
                badgeUrl = dataSnapshot.getString("badge_url");
            }


            // The existing Clan is updated in place so that its war and chats, which other parsers
            // attach, are kept. A new Clan is only built when none exists.
            if (mAccount.getClan() != null) {
                Clan clan = mAccount.getClan();
                clan.setClanId(clanId);
                clan.setClanName(clanName);
                clan.setClanTag(clanTag);
                clan.setDescription(description);
                clan.setRegistered(isRegistered);
                clan.setVerified(isVerified);
                clan.setClanType(clanType);
                clan.setClanLocation(clanLocation);
                clan.setClanLevel(clanLevel);
                clan.setClanPoints(clanPoints);
                // total_members is stored as the clan's villages count.
                clan.setVillagesCount(totalMembers);
                clan.setWarWinStreak(warWinStreak);
                clan.setWarWins(warWins);
                clan.setBadgeUrl(badgeUrl);
            } else {
                Clan clan = new Clan(clanId, clanTag, clanName, description, badgeUrl, clanLocation, clanType, clanLevel, clanPoints, warWinStreak, warWins, totalMembers, isRegistered, isVerified);
                mAccount.setClan(clan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the Realtime Database connection flag on each change. It registers presence cleanup
     * and, for leaders, re-sends the sharing settings.
     */
    private void parseConnetion(DataSnapshot dataSnapshot) {
        try {
            // The null check avoids unboxing a missing value into the boolean.
            if (dataSnapshot.getValue() != null) {
                boolean connected = dataSnapshot.getValue(Boolean.class);
                Log.d(TAG, "fdConnectionChangedListener : connected : " + connected);
                if (connected) {
                    Log.d(TAG, "fdConnectionChangedListener : opt:0");
                    DatabaseReference presenceRef = mFDPresencesReference.child(Long.toString(mAccount.getUserId()));

                    // The role match ignores case. The settings are stored as strings that default
                    // to "1" and are parsed as ints. A non-numeric value throws, and the catch
                    // then skips the onDisconnect registration below, because it comes later.
                    if (mAccount.getUserRole().equalsIgnoreCase("leader")) {
                        // Getting clan stats and recent activity sharing setting and set to firebase database.
                        String clanStatSettings = PreferenceBackend.getStringValueOf(this, "clan_statistics", "1");
                        String recentActivitySettings = PreferenceBackend.getStringValueOf(this, "recent_activity", "1");
                        updateClanStatSettingsToFirebaseDatabase(Integer.parseInt(clanStatSettings));
                        updateRecentActivitySettingsToFirebaseDatabase(Integer.parseInt(recentActivitySettings));
                    }

                    // onDisconnect writes run on the server when this client drops, and they are
                    // discarded once they fire. That is why they are registered again on every
                    // connect. ServerValue.TIMESTAMP is filled in with the server's epoch
                    // milliseconds at that moment.
                    presenceRef.child("is_online").onDisconnect().setValue(false);
                    presenceRef.child("timestamp").onDisconnect().setValue(ServerValue.TIMESTAMP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a war document to the account's clan. An empty or absent document means no current
     * war and only fires onWarStopped. Unlike the other parsers, this method catches nothing, so a
     * failed cast or unboxing reaches the caller.
     */
    private void parseCurrentWarInfo(DocumentSnapshot dataSnapshot) {
        Map<String, Object> warInfoMap = dataSnapshot.getData();
        if (warInfoMap != null && !warInfoMap.isEmpty()) {
            // These unbox directly, so a document with data but no war_id or declared_by_user
            // throws a NullPointerException here.
            long warId = dataSnapshot.getLong("war_id");
            long declaredBy = dataSnapshot.getLong("declared_by_user").intValue();
            Log.e(TAG, "warId: " + warId);

            if (dataSnapshot.contains("war_info")) {
                HashMap<String, Object> warInfo = (HashMap<String, Object>) dataSnapshot.get("war_info");

                // The casts expect Firestore's decoded types: whole numbers arrive as Long and
                // fractional ones as Double. A number stored with the other type throws a
                // ClassCastException.
                long preparationStartTime = (long) warInfo.get("preparation_start_time");
                Log.e(TAG, "preparationStartTime: " + preparationStartTime);

                String warState = (String) warInfo.get("war_state");
                int warSize = (int) (long) warInfo.get("war_size");

                long warStartTime = (long) warInfo.get("war_start_time");
                long warEndTime = (long) warInfo.get("war_end_time");

                int ownStars = (int) (long) warInfo.get("own_total_stars");
                int ownTotalAttacks = (int) (long) warInfo.get("own_total_attacks");
                // The cast truncates toward zero, so a destruction of 87.9 is stored as 87.
                int ownTotalDestruction = (int) (double) warInfo.get("own_total_destruction");

                int enemyStars = (int) (long) warInfo.get("enemy_total_stars");
                int enemyTotalAttacks = (int) (long) warInfo.get("enemy_total_attacks");
                int enemyTotalDestruction = (int) (double) warInfo.get("enemy_total_destruction");

                String enemyClanBadgeUrl = (String) warInfo.get("enemy_clan_badgeurl");
                String enemyClanName = (String) warInfo.get("enemy_clan_name");
                String enemyClanTag = (String) warInfo.get("enemy_clan_tag");
                if (!TextUtils.isEmpty(enemyClanTag)) {
                    enemyClanTag = enemyClanTag.replace("#", "");
                }
                int enemyClanLevel = (int) (long) warInfo.get("enemy_clan_level");

                // The enemy clan location is always "Unknown" because war_info carries no location
                // field that is read here.
                String location = "Unknown";

                // This block guarantees that a clan with a war exists before the base loops, so
                // their mAccount.getClan().getWar() calls cannot return null.
                Clan clan = mAccount.getClan();
                if (clan != null) {
                    War war = clan.getWar();
                    // An existing War is updated field by field rather than replaced, so bases and
                    // bookings already attached to it survive.
                    if (war != null) {
                        war.setWarId(warId);
                        war.setWarSize(warSize);

                        war.setDeclaredBy(declaredBy);

                        war.setPreparationStartTime(preparationStartTime);
                        war.setWarStartTime(warStartTime);
                        war.setWarEndTime(warEndTime);

                        war.setWarState(warState);

                        war.setOwnTotalStars(ownStars);
                        war.setOwnTotalAttack(ownTotalAttacks);
                        war.setOwnTotalDestruction(ownTotalDestruction);
                        war.setEnemyTotalStars(enemyStars);
                        war.setEnemyTotalAttack(enemyTotalAttacks);
                        war.setEnemyTotalDestruction(enemyTotalDestruction);

                        war.setEnemyClanBadgeUrl(enemyClanBadgeUrl);
                        war.setEnemyClanName(enemyClanName);
                        war.setEnemyClanTag(enemyClanTag);
                        war.setEnemyClanLevel(enemyClanLevel);
                        war.setEnemyClanLocation(location);
                    } else {
                        war = new War(warId, warSize, declaredBy, warState, preparationStartTime, warStartTime, warEndTime, ownStars, ownTotalAttacks, ownTotalDestruction, enemyStars, enemyTotalAttacks, enemyTotalDestruction, enemyClanBadgeUrl, enemyClanName, enemyClanTag, location, enemyClanLevel);
                        clan.setWar(war);
                    }
                } else {
                    clan = new Clan();
                    War war = new War(warId, warSize, declaredBy, warState, preparationStartTime, warStartTime, warEndTime, ownStars, ownTotalAttacks, ownTotalDestruction, enemyStars, enemyTotalAttacks, enemyTotalDestruction, enemyClanBadgeUrl, enemyClanName, enemyClanTag, location, enemyClanLevel);
                    clan.setWar(war);
                    mAccount.setClan(clan);
                }

                // Own and enemy bases are matched by base_number. A matching base keeps its object
                // and bookings and is overwritten, and an unmatched one is added. Bases missing
                // from the list are not removed.
                if (warInfo.containsKey("own_bases")) {
                    ArrayList<HashMap<String, Object>> wonBasesList = (ArrayList<HashMap<String, Object>>) warInfo.get("own_bases");
                    Log.e(TAG, "wonBasesList: " + wonBasesList.size());

                    for (HashMap<String, Object> baseMap : wonBasesList) {
                        int baseNumber = (int) (long) baseMap.get("base_number");
                        long baseId = (long) baseMap.get("base_id");
                        String baseName = (String) baseMap.get("base_name");
                        String baseTag = (String) baseMap.get("base_user_tag");
                        if (!TextUtils.isEmpty(baseTag)) {
                            baseTag = baseTag.replace("#", "");
                        }

                        int baseAchievedStar = (int) (long) baseMap.get("base_achieved_star");
                        int baseAchievedDestruction = (int) (double) baseMap.get("base_achieved_destruction");
                        int thLevel = (int) (long) baseMap.get("town_hall_level");


                        War war = mAccount.getClan().getWar();
                        Base base = war.getOwnWarBaseByNumber(baseNumber);
                        if (base != null) {
                            base.setBaseId(baseId);
                            base.setBaseName(baseName);
                            base.setBaseTag(baseTag);
                            base.setBaseNumber(baseNumber);
                            base.setAchievedStar(baseAchievedStar);
                            base.setAchievedDestruction(baseAchievedDestruction);
                            base.setTownhallLevel(thLevel);
                        } else {
                            base = new Base(baseId, baseName, baseTag, baseNumber, baseAchievedStar, baseAchievedDestruction, thLevel);
                            war.addToOwnWarBasesMap(base);
                        }
                    }
                }

                if (warInfo.containsKey("enemy_bases")) {
                    ArrayList<HashMap<String, Object>> lostBasesList = (ArrayList<HashMap<String, Object>>) warInfo.get("enemy_bases");
                    Log.e(TAG, "enemyBasesList: " + lostBasesList.size());

                    for (HashMap<String, Object> baseMap : lostBasesList) {
                        int baseNumber = (int) (long) baseMap.get("base_number");
                        long baseId = (long) baseMap.get("base_id");
                        String baseName = (String) baseMap.get("base_name");
                        String baseTag = (String) baseMap.get("base_user_tag");
                        if (!TextUtils.isEmpty(baseTag)) {
                            baseTag = baseTag.replace("#", "");
                        }
                        int baseAchievedStar = (int) (long) baseMap.get("base_achieved_star");
                        int baseAchievedDestruction = (int) (double) baseMap.get("base_achieved_destruction");
                        int thLevel = (int) (long) baseMap.get("town_hall_level");

                        War war = mAccount.getClan().getWar();
                        Base base = war.getEnemyWarBaseByNumber(baseNumber);
                        if (base != null) {
                            base.setBaseId(baseId);
                            base.setBaseName(baseName);
                            base.setBaseTag(baseTag);
                            base.setBaseNumber(baseNumber);
                            base.setAchievedStar(baseAchievedStar);
                            base.setAchievedDestruction(baseAchievedDestruction);
                            base.setTownhallLevel(thLevel);
                        } else {
                            base = new Base(baseId, baseName, baseTag, baseNumber, baseAchievedStar, baseAchievedDestruction, thLevel);
                            war.addToEnemyWarBasesMap(base);
                        }
                    }
                }
            }

            // war_rules is read even without war_info, but it is only stored when a war already
            // exists. It never creates a clan or a war.
            if (dataSnapshot.contains("war_rules")) {
                ArrayList<String> rulesList = (ArrayList<String>) dataSnapshot.get("war_rules");
                if (rulesList != null) {
                    Clan clan = mAccount.getClan();
                    if (clan != null) {
                        War war = clan.getWar();
                        if (war != null) {
                            war.setWarRules(rulesList);
                        }
                    }
                }
            }

            // The listener fires whenever the document has data, even if it held no war_info.
            if (mOnWarFieldUpdate != null) {
                mOnWarFieldUpdate.onWarInfoUpdated();
            }
        } else {
            if (mOnWarFieldUpdate != null) {
                mOnWarFieldUpdate.onWarStopped();
            }
        }
    }
}
