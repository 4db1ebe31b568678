package com.drarora.clashfox.service;

import android.app.Service;
import android.text.TextUtils;
import android.util.Log;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.AppSettings;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Message;
import com.drarora.clashfox.model.PendingRequest;
import com.drarora.clashfox.model.Presence;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the in-memory Account and its Clan in step with remote snapshots: Firestore documents for
 * inbox, outbox, join requests and settings, and Realtime Database nodes for presence and
 * profiles. Each handler creates the Clan and the current account's User on first use instead of
 * dropping the data. Each handler also catches every exception, so one malformed snapshot ends
 * only its own update.
 */
public class ClashService extends Service {

  private static final String TAG;

  private Account mAccount;
  private AppSettings appSettings;
  private OnAccountUpdate mOnAccountUpdate = null;
  private NotificationService mNotificationService = new NotificationService(this);

  private void parseInboxMessageAdded(DocumentSnapshot documentSnapshot) {
    try {
      if (documentSnapshot != null && documentSnapshot.exists()) {
        // Fetch the field values
        String messageKey = documentSnapshot.getId();
        // This field parsing is repeated in the modified and outbox handlers, and the field names
        // and defaults must stay the same in all four. Missing fields give 0, an empty string, an
        // empty list or false.
        long senderId = 0;
        String senderTag = "";
        List<String> recipients = new ArrayList<>();
        if (documentSnapshot.contains("sender_id")) {
          // getLong returns a boxed Long. A field that exists but holds null throws on unboxing,
          // and the catch drops the whole message. The same applies to is_read.
          senderId = documentSnapshot.getLong("sender_id");
        }
        if (documentSnapshot.contains("sender_tag")) {
          senderTag = documentSnapshot.getString("sender_tag");
          if (!TextUtils.isEmpty(senderTag)) {
            // Tags are kept without '#', so "#ABC123" is stored as "ABC123". Presence and profile
            // tags are stripped the same way before villages are looked up by tag.
            senderTag = senderTag.replace("#", "");
          }
        }
        String messageBody = "";
        if (documentSnapshot.contains("message_body")) {
          messageBody = documentSnapshot.getString("message_body");
        }
        if (documentSnapshot.contains("recipients")) {
          recipients = (List<String>) documentSnapshot.get("recipients");
        }
        long messageTimestamp = 0;
        if (documentSnapshot.contains("timestamp")) {
          // A missing or null timestamp leaves 0, the epoch, not the current time.
          Date date = documentSnapshot.getDate("timestamp");
          if (date != null) {
            messageTimestamp = date.getTime();
          }
        }
        boolean messageRead = false;
        if (documentSnapshot.contains("is_read")) {
          messageRead = documentSnapshot.getBoolean("is_read");
        }
        // Add the data to the Clan
        Message message = new Message(senderId, senderTag, messageKey, messageBody, messageTimestamp, recipients, messageRead);
        // The message is always stored under the current account's own User, keyed by its document
        // id, whoever the sender is.
        Clan clan = mAccount.getClan();
        if (clan != null) {
          User user = clan.getUserById(mAccount.getUserId());
          if (user != null) {
            user.addMessageToInboxMap(messageKey, message);
          } else {
            user = new User(mAccount.getUserId(), mAccount.getUserTag());
            user.addMessageToInboxMap(messageKey, message);
            clan.addToUsersMap(user);
          }
        } else {
          clan = new Clan();
          User user = new User(mAccount.getUserId(), mAccount.getUserTag());
          user.addMessageToInboxMap(messageKey, message);
          clan.addToUsersMap(user);
          mAccount.setClan(clan);
        }
        // Only inbox messages are passed to the notification service. The outbox handlers never
        // call it.
        mNotificationService.checkMessageReadStatus(mAccount, message);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parseInboxMessageModified(DocumentSnapshot documentSnapshot) {
    try {
      if (documentSnapshot != null && documentSnapshot.exists()) {
        // Fetch the field values
        String messageKey = documentSnapshot.getId();
        long senderId = 0;
        String senderTag = "";
        List<String> recipients = new ArrayList<>();
        if (documentSnapshot.contains("sender_id")) {
          senderId = documentSnapshot.getLong("sender_id");
        }
        if (documentSnapshot.contains("sender_tag")) {
          senderTag = documentSnapshot.getString("sender_tag");
          if (!TextUtils.isEmpty(senderTag)) {
            senderTag = senderTag.replace("#", "");
          }
        }
        String messageBody = "";
        if (documentSnapshot.contains("message_body")) {
          messageBody = documentSnapshot.getString("message_body");
        }
        if (documentSnapshot.contains("recipients")) {
          recipients = (List<String>) documentSnapshot.get("recipients");
        }
        long messageTimestamp = 0;
        if (documentSnapshot.contains("timestamp")) {
          Date date = documentSnapshot.getDate("timestamp");
          if (date != null) {
            messageTimestamp = date.getTime();
          }
        }
        boolean messageRead = false;
        if (documentSnapshot.contains("is_read")) {
          messageRead = documentSnapshot.getBoolean("is_read");
        }
        // Modify the data in the Clan
        Message message;
        Clan clan = mAccount.getClan();
        if (clan != null) {
          User user = clan.getUserById(mAccount.getUserId());
          if (user != null) {
            message = user.getInboxMessageByKey(messageKey);
            // An existing Message is updated in place, so every holder of that same object sees
            // the new values. A modify for an unknown key is handled like an add.
            if (message != null) {
              message.setSenderId(senderId);
              message.setMessageBody(messageBody);
              message.setTimestamp(messageTimestamp);
              message.setRecipients(recipients);
              message.setRead(messageRead);
            } else {
              message = new Message(senderId, senderTag, messageKey, messageBody, messageTimestamp, recipients, messageRead);
              user.addMessageToInboxMap(messageKey, message);
            }
          } else {
            user = new User(mAccount.getUserId(), mAccount.getUserTag());
            message = new Message(senderId, senderTag, messageKey, messageBody, messageTimestamp, recipients, messageRead);
            user.addMessageToInboxMap(messageKey, message);
            clan.addToUsersMap(user);
          }
        } else {
          clan = new Clan();
          User user = new User(mAccount.getUserId(), mAccount.getUserTag());
          message = new Message(senderId, senderTag, messageKey, messageBody, messageTimestamp, recipients, messageRead);
          user.addMessageToInboxMap(messageKey, message);
          clan.addToUsersMap(user);
          mAccount.setClan(clan);
        }
        // Every branch ends here, so each modify reaches the notification service, including one
        // that only changes is_read.
        mNotificationService.checkMessageReadStatus(mAccount, message);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parseInboxMessageRemoved(DocumentSnapshot documentSnapshot) {
    try {
      if (documentSnapshot != null && documentSnapshot.exists()) {
        String messageKey = documentSnapshot.getId();
        // Delete the message from the Clan
        Clan clan = mAccount.getClan();
        if (clan != null) {
          User user = clan.getUserById(mAccount.getUserId());
          if (user != null) {
            user.deleteInboxMessageByKey(messageKey);
          }
        }
        // This runs even when no clan or user holds the message, so the notification service drops
        // the key in every case.
        mNotificationService.removeUnreadMessageFromMap(messageKey);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Outbox messages are stored under the current account's User with the same parsing rules as the
   * inbox. No notification is raised for them.
   */
  private void parseOutboxMessageAdded(DocumentSnapshot documentSnapshot) {
    try {
      if (documentSnapshot != null && documentSnapshot.exists()) {
        Log.e(TAG, "Snapshot OK");
        // Fetch the field values
        String messageKey = documentSnapshot.getId();
        long senderId = 0;
        String senderTag = "";
        List<String> recipients = new ArrayList<>();
        if (documentSnapshot.contains("sender_id")) {
          senderId = documentSnapshot.getLong("sender_id");
        }
        if (documentSnapshot.contains("sender_tag")) {
          senderTag = documentSnapshot.getString("sender_tag");
          if (!TextUtils.isEmpty(senderTag)) {
            senderTag = senderTag.replace("#", "");
          }
        }
        String messageBody = "";
        if (documentSnapshot.contains("message_body")) {
          messageBody = documentSnapshot.getString("message_body");
        }
        if (documentSnapshot.contains("recipients")) {
          recipients = (List<String>) documentSnapshot.get("recipients");
        }
        long messageTimestamp = 0;
        if (documentSnapshot.contains("timestamp")) {
          Date date = documentSnapshot.getDate("timestamp");
          if (date != null) {
            messageTimestamp = date.getTime();
          }
        }
        boolean messageRead = false;
        if (documentSnapshot.contains("is_read")) {
          messageRead = documentSnapshot.getBoolean("is_read");
        }
        // Add the data to the Clan
        Message message = new Message(senderId, senderTag, messageKey, messageBody, messageTimestamp, recipients, messageRead);
        Clan clan = mAccount.getClan();
        if (clan != null) {
          User user = clan.getUserById(mAccount.getUserId());
          if (user != null) {
            user.addMessageToOutboxMap(messageKey, message);
          } else {
            user = new User(mAccount.getUserId(), mAccount.getUserTag());
            user.addMessageToOutboxMap(messageKey, message);
            clan.addToUsersMap(user);
          }
        } else {
          clan = new Clan();
          User user = new User(mAccount.getUserId(), mAccount.getUserTag());
          user.addMessageToOutboxMap(messageKey, message);
          clan.addToUsersMap(user);
          mAccount.setClan(clan);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parseOutboxMessageModified(DocumentSnapshot documentSnapshot) {
    try {
      if (documentSnapshot != null && documentSnapshot.exists()) {
        // Fetch the field values
        String messageKey = documentSnapshot.getId();
        long senderId = 0;
        String senderTag = "";
        List<String> recipients = new ArrayList<>();
        if (documentSnapshot.contains("sender_id")) {
          senderId = documentSnapshot.getLong("sender_id");
        }
        if (documentSnapshot.contains("sender_tag")) {
          senderTag = documentSnapshot.getString("sender_tag");
          if (!TextUtils.isEmpty(senderTag)) {
            senderTag = senderTag.replace("#", "");
          }
        }
        String messageBody = "";
        if (documentSnapshot.contains("message_body")) {
          messageBody = documentSnapshot.getString("message_body");
        }
        if (documentSnapshot.contains("recipients")) {
          recipients = (List<String>) documentSnapshot.get("recipients");
        }
        long messageTimestamp = 0;
        if (documentSnapshot.contains("timestamp")) {
          Date date = documentSnapshot.getDate("timestamp");
          if (date != null) {
            messageTimestamp = date.getTime();
          }
        }
        boolean messageRead = false;
        if (documentSnapshot.contains("is_read")) {
          messageRead = documentSnapshot.getBoolean("is_read");
        }
        // Modify the data in the Clan
        Clan clan = mAccount.getClan();
        if (clan != null) {
          User user = clan.getUserById(mAccount.getUserId());
          if (user != null) {
            // The outbox gets the same in-place update and add-on-miss rule as the inbox.
            Message message = user.getOutboxMessageByKey(messageKey);
            if (message != null) {
              message.setSenderId(senderId);
              message.setMessageBody(messageBody);
              message.setTimestamp(messageTimestamp);
              message.setRecipients(recipients);
              message.setRead(messageRead);
            } else {
              user.addMessageToOutboxMap(messageKey, new Message(senderId, senderTag, messageKey, messageBody, messageTimestamp, recipients, messageRead));
            }
          } else {
            user = new User(mAccount.getUserId(), mAccount.getUserTag());
            Message message = new Message(senderId, senderTag, messageKey, messageBody, messageTimestamp, recipients, messageRead);
            user.addMessageToOutboxMap(messageKey, message);
            clan.addToUsersMap(user);
          }
        } else {
          clan = new Clan();
          User user = new User(mAccount.getUserId(), mAccount.getUserTag());
          Message message = new Message(senderId, senderTag, messageKey, messageBody, messageTimestamp, recipients, messageRead);
          user.addMessageToOutboxMap(messageKey, message);
          clan.addToUsersMap(user);
          mAccount.setClan(clan);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parseOutboxMessageRemoved(DocumentSnapshot documentSnapshot) {
    try {
      if (documentSnapshot != null && documentSnapshot.exists()) {
        // Only the local outbox map changes on removal. Nothing is passed to the notification
        // service.
        String messageKey = documentSnapshot.getId();
        Clan clan = mAccount.getClan();
        if (clan != null) {
          User user = clan.getUserById(mAccount.getUserId());
          if (user != null) {
            user.deleteOutboxMessageByKey(messageKey);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parsePresenceData(DataSnapshot dataSnapshot) {
    try {
      if (dataSnapshot.getValue() != null) {
        Log.d(TAG, "parsePresenceData : dataSnapshot KEY: " + dataSnapshot.getKey() + " VALUE: " + dataSnapshot.getValue());
        // Default values
        long userId = Long.parseLong(dataSnapshot.getKey());
        String userTag = null;
        boolean isOnline = false;
        boolean isPublic = false;
        // With no "timestamp" child, the presence counts as seen now rather than at time zero.
        long timestamp = System.currentTimeMillis();
        // Check for values in child nodes
        if (dataSnapshot.hasChild("user_id")) {
          // The child value is unboxed into a primitive. A child of another type fails to convert,
          // and the catch drops the update.
          userId = dataSnapshot.child("user_id").getValue(Long.class);
        }
        if (dataSnapshot.hasChild("user_tag")) {
          userTag = dataSnapshot.child("user_tag").getValue(String.class);
          if (!TextUtils.isEmpty(userTag)) {
            userTag = userTag.replace("#", "");
          }
        }
        if (dataSnapshot.hasChild("is_online")) {
          isOnline = dataSnapshot.child("is_online").getValue(Boolean.class);
        }
        if (dataSnapshot.hasChild("timestamp")) {
          timestamp = dataSnapshot.child("timestamp").getValue(Long.class);
        }
        if (dataSnapshot.hasChild("is_public")) {
          isPublic = dataSnapshot.child("is_public").getValue(Boolean.class);
        }
        // Update the Clan and Presence objects in memory
        Clan clan = mAccount.getClan();
        if (clan != null) {
          Log.d(TAG, "parsePresenceData : opt1 userId: " + userId);
          // An id above zero and a non-empty tag are both required, because the user map is
          // searched by id and the village by tag. If either is missing, the existing clan is not
          // changed.
          if (userId > 0 && !TextUtils.isEmpty(userTag)) {
            Log.d(TAG, "parsePresenceData : opt2 userId: " + userId);
            // 1. Update the User's Presence
            User user = clan.getUserById(userId);
            if (user != null) {
              Log.d(TAG, "parsePresenceData : opt3 userId: " + userId);
              Presence presence = user.getPresence();
              if (presence != null) {
                Log.d(TAG, "parsePresenceData : opt4 userId: " + userId);
                presence.setUserId(userId);
                presence.setUserTag(userTag);
                presence.setOnline(isOnline);
                presence.setPublic(isPublic);
                presence.setTimestamp(timestamp);
              } else {
                Log.d(TAG, "parsePresenceData : opt5 userId: " + userId);
                presence = new Presence(userId, userTag, isOnline, isPublic, timestamp);
                user.setPresence(presence);
              }
            } else {
              Log.d(TAG, "parsePresenceData : opt6 userId: " + userId);
              user = new User(userId, userTag);
              Presence presence = new Presence(userId, userTag, isOnline, isPublic, timestamp);
              user.setPresence(presence);
              clan.addToUsersMap(user);
            }
            // 2. Update the Village's User's Presence
            Village village = clan.getVillageByTag(userTag);
            if (village != null) {
              user = village.getUser();
              if (user != null) {
                Log.d(TAG, "parsePresenceData : opt7 userId: " + userId);
                // A Village holds its own User object, apart from the one in the clan's user map,
                // so the presence is written to both. A village found by tag whose user has a
                // different id is left unchanged.
                if (user.getUserId() == userId) {
                  Presence presence = user.getPresence();
                  if (presence != null) {
                    presence.setUserId(userId);
                    presence.setUserTag(userTag);
                    presence.setOnline(isOnline);
                    presence.setPublic(isPublic);
                    presence.setTimestamp(timestamp);
                  } else {
                    presence = new Presence(userId, userTag, isOnline, isPublic, timestamp);
                    user.setPresence(presence);
                  }
                }
              }
            }
          }
        } else {
          // Without a clan, a new one is made from the account's clan tag and stored even when the
          // id or tag is invalid. In that case only the user is left out.
          clan = new Clan(mAccount.getClanTag());
          if (userId > 0 && !TextUtils.isEmpty(userTag)) {
            User user = new User(userId, userTag);
            Presence presence = new Presence(userId, userTag, isOnline, isPublic, timestamp);
            user.setPresence(presence);
            clan.addToUsersMap(user);
          }
          mAccount.setClan(clan);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parseProfileData(DataSnapshot dataSnapshot) {
    try {
      if (dataSnapshot.getValue() != null) {
        // Default values
        long userId = Long.parseLong(dataSnapshot.getKey());
        String userTag = null;
        String mode = "";
        int avatarType = 0;
        String avatarName = "";
        String avatarUrl = "";
        // Check for values in child nodes
        if (dataSnapshot.hasChild("user_id")) {
          userId = dataSnapshot.child("user_id").getValue(Long.class);
        }
        if (dataSnapshot.hasChild("user_tag")) {
          userTag = dataSnapshot.child("user_tag").getValue(String.class);
          if (!TextUtils.isEmpty(userTag)) {
            userTag = userTag.replace("#", "");
          }
        }
        if (dataSnapshot.hasChild("mode")) {
          mode = dataSnapshot.child("mode").getValue(String.class);
        }
        if (dataSnapshot.hasChild("avatar_type")) {
          avatarType = dataSnapshot.child("avatar_type").getValue(Integer.class);
        }
        if (dataSnapshot.hasChild("avatar_name")) {
          avatarName = dataSnapshot.child("avatar_name").getValue(String.class);
        }
        if (dataSnapshot.hasChild("avatar_url")) {
          avatarUrl = dataSnapshot.child("avatar_url").getValue(String.class);
        }
        // Update the Clan in memory
        Clan clan = mAccount.getClan();
        if (clan != null) {
          Log.d(TAG, "parseProfileData : opt1 userId : " + userId);
          if (userId > 0 && !TextUtils.isEmpty(userTag)) {
            Log.d(TAG, "parseProfileData : opt2 userId : " + userId);
            // 1. Update the User's Profile
            User user = clan.getUserById(userId);
            if (user != null) {
              Log.d(TAG, "parseProfileData : opt3 userId : " + userId);
              Profile profile = user.getProfile();
              if (profile != null) {
                Log.d(TAG, "parseProfileData : opt4 userId : " + userId);
                profile.setUserId(userId);
                profile.setUserTag(userTag);
                profile.setMode(mode);
                profile.setAvatarType(avatarType);
                profile.setAvatarName(avatarName);
                profile.setAvatarUrl(avatarUrl);
              } else {
                Log.d(TAG, "parseProfileData : opt5 userId : " + userId);
                profile = new Profile(userId, userTag, mode, avatarType, avatarName, avatarUrl);
                user.setProfile(profile);
              }
            } else {
              Log.d(TAG, "parseProfileData : opt6 userId : " + userId);
              user = new User(userId, userTag);
              Profile profile = new Profile(userId, userTag, mode, avatarType, avatarName, avatarUrl);
              user.setProfile(profile);
              clan.addToUsersMap(user);
            }
            // 2. Update the Village's User's Profile
            Village village = clan.getVillageByTag(userTag);
            if (village != null) {
              user = village.getUser();
              if (user != null) {
                Log.d(TAG, "parseProfileData : opt7 userId : " + userId);
                // The village's copy of the user is updated only when its id matches, as for
                // presence.
                if (user.getUserId() == userId) {
                  Profile profile = user.getProfile();
                  if (profile != null) {
                    profile.setUserId(userId);
                    profile.setUserTag(userTag);
                    profile.setMode(mode);
                    profile.setAvatarType(avatarType);
                    profile.setAvatarName(avatarName);
                    profile.setAvatarUrl(avatarUrl);
                  } else {
                    profile = new Profile(userId, userTag, mode, avatarType, avatarName, avatarUrl);
                    user.setProfile(profile);
                  }
                }
              }
            }
          }
        } else {
          // The clan is stored even when no valid user could be added.
          clan = new Clan(mAccount.getClanTag());
          if (userId > 0 && !TextUtils.isEmpty(userTag)) {
            User user = new User(userId, userTag);
            Profile profile = new Profile(userId, userTag, mode, avatarType, avatarName, avatarUrl);
            user.setProfile(profile);
            clan.addToUsersMap(user);
          }
          mAccount.setClan(clan);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parseRequestAdded(DocumentSnapshot documentSnapshot) {
    try {
      if (documentSnapshot != null && documentSnapshot.exists()) {
        // Fetch the field values
        String villageTag = "";
        String message = "";
        // All numeric fields default to 0 when absent. A field that is present but null throws on
        // unboxing, and the request is dropped.
        long requestId = 0;
        long clanId = 0;
        long userId = 0;
        long timestamp = 0;
        if (documentSnapshot.contains("village_name")) {
          villageTag = documentSnapshot.getString("village_name");
        }
        if (documentSnapshot.contains("message")) {
          message = documentSnapshot.getString("message");
        }
        if (documentSnapshot.contains("request_id")) {
          requestId = documentSnapshot.getLong("request_id");
        }
        if (documentSnapshot.contains("clan_id")) {
          clanId = documentSnapshot.getLong("clan_id");
        }
        if (documentSnapshot.contains("user_id")) {
          userId = documentSnapshot.getLong("user_id");
        }
        if (documentSnapshot.contains("request_timestamp")) {
          timestamp = documentSnapshot.getLong("request_timestamp");
        }
        // Add the data to the Clan
        PendingRequest pendingRequest = new PendingRequest(requestId, clanId, userId, villageTag, message, timestamp);
        Clan clan = mAccount.getClan();
        if (clan != null) {
          clan.addToPendingRequestsMap(pendingRequest);
        } else {
          // Without a clan, one is created from the request's clan_id, which is 0 when that field
          // is missing.
          clan = new Clan(clanId);
          clan.addToPendingRequestsMap(pendingRequest);
          mAccount.setClan(clan);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parseRequestRemoved(DocumentSnapshot documentSnapshot) {
    try {
      if (documentSnapshot != null && documentSnapshot.exists()) {
        // Fetch the field values
        long requestId = 0;
        if (documentSnapshot.contains("request_id")) {
          // Without a request_id field the id stays 0, and the delete is called with 0.
          requestId = documentSnapshot.getLong("request_id");
        }
        // Modify the data in the Clan
        Clan clan = mAccount.getClan();
        if (clan != null) {
          clan.deletePendingRequestsById(requestId);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parseSettingsData(DocumentSnapshot documentSnapshot) {
    try {

      if (documentSnapshot.contains("clan_statistics_visibility")) {
        // The value arrives as a long, and intValue keeps only the low 32 bits, so 4294967297
        // becomes 1. A null snapshot or a null field throws before any setting is applied.
        int statisticsVisibility = documentSnapshot.getLong("clan_statistics_visibility").intValue();
        appSettings.setStatisticsVisibility(statisticsVisibility);
      }

      if (documentSnapshot.contains("recent_activity_visibility")) {
        int activityVisibility = documentSnapshot.getLong("recent_activity_visibility").intValue();
        appSettings.setActivityVisibility(activityVisibility);
      }

      // The listener is told only after both settings are applied. Any exception above skips this
      // call, so a listener sees no update for a failed parse.
      if (mOnAccountUpdate != null) {
        mOnAccountUpdate.onAccountUpdated();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
