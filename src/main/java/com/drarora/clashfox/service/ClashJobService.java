package com.drarora.clashfox.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Chat;
import com.drarora.clashfox.model.ChatBody;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.ImageChatBody;
import com.drarora.clashfox.model.Message;
import com.drarora.clashfox.model.StickerChatBody;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.persistence.PreferenceBackend;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Background job that keeps the account's clan villages, common chatroom and the user's inbox in
 * sync with Firestore while the job runs. It also updates notification read state as chats and
 * messages arrive, change or are removed.
 */
public class ClashJobService extends JobService {

    private static final String TAG = ClashJobService.class.getSimpleName();

    /**
     * Worker started by onStartJob. It is cleared by onStopJob after being interrupted.
     */
    private Thread jobThread;

    private Account mAccount;
    private NotificationService mNotificationService;

    private DocumentReference mFirestoreClanRootReference;
    private CollectionReference mFirestoreVillagesReference, mFirestoreInboxReference, mFirestoreChatroomReference,
            mFirestoreLeadersroomReference;

    private ListenerRegistration villagesListenerRegistration, inboxListenerRegistration, leadersroomListenerRegistration,
            chatroomListenerRegistration;

    /**
     * These flags are static, so they are shared by every instance of this service, while the
     * registration handles below belong to one instance. Each add method sets its flag only after
     * a listener is actually attached, and each remove method clears it only after calling
     * remove().
     */
    private static boolean isFDVillagesRefListenersSet = false;
    private static boolean isFDMessageInboxRefListenersSet = false;
    private static boolean isFDChatroomRefListenersSet = false;

    private EventListener<QuerySnapshot> fdVillagesDataEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {

            // On error the event is logged and dropped. No local data is changed.
            if (e != null) {
                Log.e(TAG, "fdVillagesDataEventListener failed.", e);
                return;
            }

            // An empty or null snapshot leaves the existing clan data untouched.
            if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty() ) {
                Log.d(TAG, "ClanVillages data: " + queryDocumentSnapshots.getDocuments().size());
                parseVillageData(queryDocumentSnapshots);
            } else {
                // no data in Firebase
                Log.w(TAG, "ClanVillages data: null" );
            }
        }
    };

    private EventListener<QuerySnapshot> fdChatroomEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdChatroomEventListener:error", e);
                return;
            }

            // Only the changes since the previous snapshot are applied. On the first event, every
            // existing document arrives as ADDED.
            for (DocumentChange dc : documentSnapshots.getDocumentChanges()) {
                QueryDocumentSnapshot documentSnapshot;
                switch (dc.getType()) {
                    case ADDED:
                        Log.d(TAG, "New Chat: " + dc.getDocument().getData());
                        documentSnapshot = dc.getDocument();
                        parseChatroomChatAdded(documentSnapshot);
                        break;
                    case MODIFIED:
                        Log.d(TAG, "Modified Chat: " + dc.getDocument().getData());
                        documentSnapshot = dc.getDocument();
                        parseChatroomChatModified(documentSnapshot);
                        break;
                    case REMOVED:
                        Log.d(TAG, "Removed Chat: " + dc.getDocument().getData());
                        documentSnapshot = dc.getDocument();
                        parseChatroomChatRemoved(documentSnapshot);
                        break;
                }
            }
        }
    };

    private EventListener<QuerySnapshot> fdMessageInboxEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdMessageInboxEventListener:error", e);
                return;
            }

            // Same as the chatroom listener: only changes are applied, and the first event
            // delivers every inbox document as ADDED.
            for (DocumentChange dc : documentSnapshots.getDocumentChanges()) {
                QueryDocumentSnapshot documentSnapshot;
                switch (dc.getType()) {
                    case ADDED:
                        Log.d(TAG, "New Message: " + dc.getDocument().getData());
                        documentSnapshot = dc.getDocument();
                        parseInboxMessageAdded(documentSnapshot);
                        break;
                    case MODIFIED:
                        Log.d(TAG, "Modified Message: " + dc.getDocument().getData());
                        documentSnapshot = dc.getDocument();
                        parseInboxMessageModified(documentSnapshot);
                        break;
                    case REMOVED:
                        Log.d(TAG, "Removed Message: " + dc.getDocument().getData());
                        documentSnapshot = dc.getDocument();
                        parseInboxMessageRemoved(documentSnapshot);
                        break;
                }
            }
        }
    };

    /*
        ==================
        Parsing Messages
        ==================
     */

    private void parseChatroomChatAdded(DocumentSnapshot documentSnapshot) {
        // Any failure while reading a field is caught below and drops this one chat with a stack
        // trace. That covers a wrong type in a cast, or a field that is present but null where
        // getLong's result is unboxed. Other chats in the same event are still processed.
        try {
            if (documentSnapshot != null && documentSnapshot.exists()) {
                // Missing fields keep these defaults: 0, an empty string, an empty reader list and
                // a null body.
                long senderId = 0;
                String senderTag = "", chatId = "";
                ArrayList<String> readers = new ArrayList<>();

                ChatBody chatBody = null;
                int chatType = 0;
                long timestamp = 0;

                if (documentSnapshot.contains("sender_id")) {
                    senderId = documentSnapshot.getLong("sender_id");
                }
                if (documentSnapshot.contains("sender_tag")) {
                    senderTag = documentSnapshot.getString("sender_tag");
                    if (!TextUtils.isEmpty(senderTag)) {
                        // Removes every '#', not only a leading one. For example, "#A#B" becomes
                        // "AB".
                        senderTag = senderTag.replace("#", "");
                    }
                }
                if (documentSnapshot.contains("chat_id")) {
                    chatId = documentSnapshot.getString("chat_id");
                }
                if (documentSnapshot.contains("chat_type")) {
                    // chat_type must be read before chat_body, because the switch below depends on
                    // it.
                    chatType = documentSnapshot.getLong("chat_type").intValue();
                }
                if (documentSnapshot.contains("chat_body")) {
                    HashMap<String, Object> chatBodyMap = (HashMap<String, Object>) documentSnapshot.get("chat_body");
                    String text;
                    // Type 1 is plain text, 2 is a sticker and 3 is an image. Any other type, or
                    // no chat_type, leaves chatBody null.
                    switch (chatType) {
                        case 1:
                            text = (String) chatBodyMap.get("text");
                            chatBody = new ChatBody(text);
                            break;
                        case 2:
                            text = (String) chatBodyMap.get("text");
                            String stkName = (String) chatBodyMap.get("stk_name");
                            String stickerSetId = (String) chatBodyMap.get("stk_set_id");
                            chatBody = new StickerChatBody(text, stkName, stickerSetId);
                            break;
                        case 3:
                            text = (String) chatBodyMap.get("text");
                            String folderName = (String) chatBodyMap.get("folder_name");
                            String imgName = (String) chatBodyMap.get("img_name");
                            String imgUrl = (String) chatBodyMap.get("img_url");
                            String imgThumbUrl = (String) chatBodyMap.get("img_thumb_url");
                            Boolean isDone = (Boolean) chatBodyMap.get("is_done");
                            chatBody = new ImageChatBody(text, folderName, imgName, imgUrl, imgThumbUrl, isDone);
                            break;
                    }
                }
                if (documentSnapshot.contains("timestamp")) {
                    Date timeNow = documentSnapshot.getDate("timestamp");
                    if (timeNow != null) {
                        // Milliseconds since the epoch. It stays 0 when the field is missing or
                        // null.
                        timestamp = timeNow.getTime();
                    }
                }
                if (documentSnapshot.contains("readers")) {
                    readers = (ArrayList<String>) documentSnapshot.get("readers");
                }

                Chat chat = new Chat(senderId, senderTag, chatId, chatType, chatBody, timestamp, readers);
                // If the account has no clan yet, one is created to hold this chat.
                Clan clan = mAccount.getClan();
                if (clan != null) {
                    clan.addToChatsMap(chat);
                } else {
                    clan = new Clan();
                    clan.addToChatsMap(chat);
                    mAccount.setClan(clan);
                }

                // Checked after the chat is stored, so the read status sees the stored chat.
                mNotificationService.checkChatReadStatus(mAccount, chat);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseChatroomChatModified(DocumentSnapshot documentSnapshot) {
        try {
            if (documentSnapshot != null && documentSnapshot.exists()) {
                String chatId = "";
                ArrayList<String> readers = new ArrayList<>();

                ChatBody chatBody = null;
                int chatType = 0;
                long timestamp = 0;

                if (documentSnapshot.contains("chat_id")) {
                    chatId = documentSnapshot.getString("chat_id");
                }
                if (documentSnapshot.contains("readers")) {
                    readers = (ArrayList<String>) documentSnapshot.get("readers");
                }
                if (documentSnapshot.contains("chat_type")) {
                    chatType = documentSnapshot.getLong("chat_type").intValue();
                }
                if (documentSnapshot.contains("timestamp")) {
                    Date timeNow = documentSnapshot.getDate("timestamp");
                    if (timeNow != null) {
                        timestamp = timeNow.getTime();
                    }
                }
                if (documentSnapshot.contains("chat_body")) {
                    HashMap<String, Object> chatBodyMap = (HashMap<String, Object>) documentSnapshot.get("chat_body");
                    String text;
                    switch (chatType) {
                        case 1:
                            text = (String) chatBodyMap.get("text");
                            chatBody = new ChatBody(text);
                            break;
                        case 2:
                            text = (String) chatBodyMap.get("text");
                            String stkName = (String) chatBodyMap.get("stk_name");
                            String stickerSetId = (String) chatBodyMap.get("stk_set_id");
                            chatBody = new StickerChatBody(text, stkName, stickerSetId);
                            break;
                        case 3:
                            text = (String) chatBodyMap.get("text");
                            String folderName = (String) chatBodyMap.get("folder_name");
                            String imgName = (String) chatBodyMap.get("img_name");
                            String imgUrl = (String) chatBodyMap.get("img_url");
                            String imgThumbUrl = (String) chatBodyMap.get("img_thumb_url");
                            Boolean isDone = (Boolean) chatBodyMap.get("is_done");
                            chatBody = new ImageChatBody(text, folderName, imgName, imgUrl, imgThumbUrl, isDone);
                            break;
                    }
                }

                Clan clan = mAccount.getClan();
                if (clan != null) {
                    // Only a chat already in the clan is updated. A modify event for an unknown
                    // chat_id is ignored rather than added. Sender fields are left as they were.
                    Chat chat = clan.getChatById(chatId);
                    if (chat != null) {
                        // edit the chat reference
                        chat.setReaders(readers);
                        chat.setChatBody(chatBody);
                        chat.setTimestamp(timestamp);

                        mNotificationService.checkChatReadStatus(mAccount, chat);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseChatroomChatRemoved(DocumentSnapshot documentSnapshot) {
        try {
            if (documentSnapshot != null && documentSnapshot.exists()) {
                // Removal uses the document id. Modified looks chats up by the chat_id field
                // instead, so both find the same chat only when chat_id equals the document id.
                String key = documentSnapshot.getId();
                Log.d(TAG, "fdChatroomChangedListener : onChildRemoved : KEY" + key);
                String chatId = "";

                ChatBody chatBody = null;
                int chatType = 0;

                if (documentSnapshot.contains("chat_id")) {
                    chatId = documentSnapshot.getString("chat_id");
                }
                if (documentSnapshot.contains("chat_type")) {
                    chatType = documentSnapshot.getLong("chat_type").intValue();
                }
                if (documentSnapshot.contains("chat_body")) {
                    HashMap<String, Object> chatBodyMap = (HashMap<String, Object>) documentSnapshot.get("chat_body");
                    String text;
                    switch (chatType) {
                        case 1:
                            text = (String) chatBodyMap.get("text");
                            chatBody = new ChatBody(text);
                            break;
                        case 2:
                            text = (String) chatBodyMap.get("text");
                            String stkName = (String) chatBodyMap.get("stk_name");
                            String stickerSetId = (String) chatBodyMap.get("stk_set_id");
                            ChatBody stickerChatBody = new StickerChatBody(text, stkName, stickerSetId);
                            break;
                        case 3:
                            text = (String) chatBodyMap.get("text");
                            String folderName = (String) chatBodyMap.get("folder_name");
                            String imgName = (String) chatBodyMap.get("img_name");
                            String imgUrl = (String) chatBodyMap.get("img_url");
                            String imgThumbUrl = (String) chatBodyMap.get("img_thumb_url");
                            Boolean isDone = (Boolean) chatBodyMap.get("is_done");
                            chatBody = new ImageChatBody(text, folderName, imgName, imgUrl, imgThumbUrl, isDone);
                            break;
                    }
                }

                Clan clan = mAccount.getClan();
                if (clan != null) {
                    clan.deleteChatById(key);
                }

                // delete it from unreadMap also
                mNotificationService.removeUnreadChatFromMap(key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseInboxMessageAdded(DocumentSnapshot documentSnapshot) {
        try {
            if (documentSnapshot != null && documentSnapshot.exists()) {
                // The Firestore document id is the inbox key, both here and for later modify and
                // remove events.
                String key = documentSnapshot.getId();
                long senderId = 0;
                String senderTag = "", messageBody = "";
                List<String> recipients = new ArrayList<>();
                long timestamp = 0;
                boolean isRead = false;


                if (documentSnapshot.contains("sender_id")) {
                    senderId = documentSnapshot.getLong("sender_id");
                }
                if (documentSnapshot.contains("sender_tag")) {
                    senderTag = documentSnapshot.getString("sender_tag");
                    if (!TextUtils.isEmpty(senderTag)) {
                        senderTag = senderTag.replace("#", "");
                    }
                }
                if (documentSnapshot.contains("message_body")) {
                    messageBody = documentSnapshot.getString("message_body");
                }
                if (documentSnapshot.contains("recipients")) {
                    recipients = (List<String>) documentSnapshot.get("recipients");
                }
                if (documentSnapshot.contains("timestamp")) {
                    Date timeNow = documentSnapshot.getDate("timestamp");
                    if (timeNow != null) {
                        timestamp = timeNow.getTime();
                    }
                }
                if (documentSnapshot.contains("is_read")) {
                    // Unboxes the stored Boolean. A present but null is_read throws and drops this
                    // message.
                    isRead = documentSnapshot.getBoolean("is_read");
                }


                Message message = new Message(senderId, senderTag, key, messageBody, timestamp, recipients, isRead);
                Clan clan = mAccount.getClan();
                if (clan != null) {
                    // Inbox messages are always stored under the current account's user, which is
                    // created if it is missing.
                    User user = clan.getUserById(mAccount.getUserId());
                    if (user != null) {
                        user.addMessageToInboxMap(key, message);
                    } else {
                        // A missing user is created from the account's id and tag before being
                        // added to the clan.
                        user = new User(mAccount.getUserId(), mAccount.getUserTag());
                        user.addMessageToInboxMap(key, message);
                        clan.addToUsersMap(user);
                    }
                } else {
                    // With no clan yet, both the clan and the user are created here.
                    clan = new Clan();
                    User user = new User(mAccount.getUserId(), mAccount.getUserTag());
                    user.addMessageToInboxMap(key, message);
                    clan.addToUsersMap(user);

                    mAccount.setClan(clan);
                }
                mNotificationService.checkMessageReadStatus(mAccount, message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseInboxMessageModified(DocumentSnapshot documentSnapshot) {
        try {
            if (documentSnapshot != null && documentSnapshot.exists()) {
                String key = documentSnapshot.getId();
                long senderId = 0;
                String senderTag = "", messageBody = "";
                List<String> recipients = new ArrayList<>();
                long timestamp = 0;
                boolean isRead = false;

                if (documentSnapshot.contains("sender_id")) {
                    senderId = documentSnapshot.getLong("sender_id");
                }
                if (documentSnapshot.contains("sender_tag")) {
                    senderTag = documentSnapshot.getString("sender_tag");
                    if (!TextUtils.isEmpty(senderTag)) {
                        senderTag = senderTag.replace("#", "");
                    }
                }
                if (documentSnapshot.contains("message_body")) {
                    messageBody = documentSnapshot.getString("message_body");
                }
                if (documentSnapshot.contains("recipients")) {
                    recipients = (List<String>) documentSnapshot.get("recipients");
                }
                if (documentSnapshot.contains("timestamp")) {
                    Date timestampAlias = documentSnapshot.getDate("timestamp");
                    if (timestampAlias != null) {
                        timestamp = timestampAlias.getTime();
                    }
                }
                if (documentSnapshot.contains("is_read")) {
                    isRead = documentSnapshot.getBoolean("is_read");
                }

                Message message = null;
                Clan clan = mAccount.getClan();
                if (clan != null) {
                    User user = clan.getUserById(mAccount.getUserId());
                    if (user != null) {
                        // If the message is not in the inbox yet, the modify event inserts it.
                        // Either way message is non-null when the read status is checked below.
                        message = user.getInboxMessageByKey(key);
                        if (message != null) {
                            message.setSenderId(senderId);
                            message.setMessageBody(messageBody);
                            message.setTimestamp(timestamp);
                            message.setRecipients(recipients);
                            message.setRead(isRead);
                        } else {
                            message = new Message(senderId, senderTag, key, messageBody, timestamp, recipients, isRead);
                            user.addMessageToInboxMap(key, message);
                        }
                    } else {
                        user = new User(mAccount.getUserId(), mAccount.getUserTag());
                        message = new Message(senderId, senderTag, key, messageBody, timestamp, recipients, isRead);
                        user.addMessageToInboxMap(key, message);
                        clan.addToUsersMap(user);
                    }
                } else {
                    clan = new Clan();
                    User user = new User(mAccount.getUserId(), mAccount.getUserTag());
                    message = new Message(senderId, senderTag, key, messageBody, timestamp, recipients, isRead);
                    user.addMessageToInboxMap(key, message);
                    clan.addToUsersMap(user);

                    mAccount.setClan(clan);
                }
                mNotificationService.checkMessageReadStatus(mAccount, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseInboxMessageRemoved(DocumentSnapshot documentSnapshot) {
        try {
            if (documentSnapshot != null && documentSnapshot.exists()) {
                String key = documentSnapshot.getId();
                Clan clan = mAccount.getClan();
                if (clan != null) {
                    User user = clan.getUserById(mAccount.getUserId());
                    if (user != null) {
                        user.deleteInboxMessageByKey(key);
                    }
                }
                // Also delete it from Firebase
                deleteInboxMessage(key);

                //also delete it from unreadMessagesMap
                mNotificationService.removeUnreadMessageFromMap(key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseVillageData(QuerySnapshot queryDocumentSnapshots) {
        try {
            // Every event re-reads the whole villages collection, not just the changed documents.
            // Existing villages are overwritten field by field, and villages missing from the
            // snapshot stay in the clan.
            for (DocumentSnapshot documentSnapshot: queryDocumentSnapshots.getDocuments()) {
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    String clanTag = "", userTag = "", villageName = "", roleInCOC = "";
                    int expLevel = 0, trophies = 0, versusTrophies = 0, donation = 0, donationReceived = 0;

                    if (documentSnapshot.contains("clan_tag")) {
                        clanTag = documentSnapshot.getString("clan_tag");
                        if (!TextUtils.isEmpty(clanTag)) {
                            clanTag = clanTag.replace("#", "");
                        }
                    }
                    if (documentSnapshot.contains("user_tag")) {
                        userTag = documentSnapshot.getString("user_tag");
                        if (!TextUtils.isEmpty(userTag)) {
                            userTag = userTag.replace("#", "");
                        }
                    }
                    if (documentSnapshot.contains("village_name")) {
                        villageName = documentSnapshot.getString("village_name");
                    }
                    if (documentSnapshot.contains("role_in_coc")) {
                        roleInCOC = documentSnapshot.getString("role_in_coc");
                    }
                    if (documentSnapshot.contains("exp_level")) {
                        // intValue() keeps the low 32 bits of the long. For example, 4294967297
                        // becomes 1.
                        expLevel = documentSnapshot.getLong("exp_level").intValue();
                    }
                    if (documentSnapshot.contains("trophies")) {
                        trophies = documentSnapshot.getLong("trophies").intValue();
                    }
                    if (documentSnapshot.contains("versus_trophies")) {
                        versusTrophies = documentSnapshot.getLong("versus_trophies").intValue();
                    }
                    if (documentSnapshot.contains("donations")) {
                        donation = documentSnapshot.getLong("donations").intValue();
                    }
                    if (documentSnapshot.contains("donations_received")) {
                        donationReceived = documentSnapshot.getLong("donations_received").intValue();
                    }

                    Clan clan = mAccount.getClan();
                    if (clan != null) {
                        // Villages are matched by user tag after the '#' has been stripped.
                        Village village = clan.getVillageByTag(userTag);
                        if (village != null) {
                            village.setClanTag(clanTag);
                            village.setUserTag(userTag);
                            village.setVillageName(villageName);
                            village.setRoleInCOC(roleInCOC);
                            village.setExpLevel(expLevel);
                            village.setTrophies(trophies);
                            village.setVersusTrophies(versusTrophies);
                            village.setDonation(donation);
                            village.setDonationReceived(donationReceived);
                            // Every village read from this collection is marked verified, whether
                            // it is new or updated.
                            village.setVerified(true);
                        } else {
                            village = new Village(clanTag, userTag, villageName, roleInCOC, expLevel, trophies, versusTrophies,
                                    donation, donationReceived);
                            village.setVerified(true);
                            clan.addToVillagesMap(village);
                        }
                    } else {
                        // With no clan yet, the clan takes the tag of the first document. Later
                        // documents in the same loop find this clan and are added to it.
                        clan = new Clan(clanTag);
                        Village village = new Village(clanTag, userTag, villageName, roleInCOC, expLevel, trophies, versusTrophies,
                                donation, donationReceived);
                        village.setVerified(true);
                        clan.addToVillagesMap(village);

                        mAccount.setClan(clan);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
        ===============
        Firebase Listeners
        ===============
     */

    public void addChatroomListener() {
        if (!isFDChatroomRefListenersSet) {
            Log.d(TAG, "addChatroomListener :: isFDChatroomRefListenersSet : " + isFDChatroomRefListenersSet);
            if (mFirestoreChatroomReference != null) {
                // Attached only once while the shared flag is false, and only when
                // setupFirebaseDatabase has built the reference.
                chatroomListenerRegistration = mFirestoreChatroomReference.addSnapshotListener(fdChatroomEventListener);
                isFDChatroomRefListenersSet = true;
            }
        }
    }

    public void addMessageInboxQueryListener() {
        if (!isFDMessageInboxRefListenersSet) {
            Log.d(TAG, "addMessageInboxQueryListener :: isFDMessageInboxRefListenersSet : " + isFDMessageInboxRefListenersSet);
            if (mFirestoreInboxReference != null) {
                // Same rule as the chatroom listener: one attach per flag, and only once the
                // reference exists.
                inboxListenerRegistration = mFirestoreInboxReference.addSnapshotListener(fdMessageInboxEventListener);
                isFDMessageInboxRefListenersSet = true;
            }
        }
    }

    public void addVillagersListener() {
        if (!isFDVillagesRefListenersSet) {
            Log.d(TAG, "getDataFromFirebase :: isFDVillagesRefListenersSet : " + isFDVillagesRefListenersSet);
            if (mFirestoreVillagesReference != null) {
                // Same rule: one attach per flag, and only once the reference exists.
                villagesListenerRegistration = mFirestoreVillagesReference.addSnapshotListener(fdVillagesDataEventListener);
                isFDVillagesRefListenersSet = true;
            }
        }
    }

    public void removeChatroomListener() {
        if (isFDChatroomRefListenersSet) {
            Log.d(TAG, "removeChatroomListener :: isFDChatroomRefListenersSet : " + isFDChatroomRefListenersSet);
            if (chatroomListenerRegistration != null) {
                // The flag is cleared only together with an actual remove(). A set flag with a
                // null handle stays set.
                chatroomListenerRegistration.remove();
                isFDChatroomRefListenersSet = false;
            }
        }
    }

    public void removeMessageInboxQueryListener() {
        if (isFDMessageInboxRefListenersSet) {
            Log.d(TAG, "removeMessageInboxQueryListener :: isFDMessageInboxRefListenersSet : " + isFDMessageInboxRefListenersSet);
            if (inboxListenerRegistration != null) {
                inboxListenerRegistration.remove();
                isFDMessageInboxRefListenersSet = false;
            }
        }
    }
    public void removeVillagersListener() {
        if (isFDVillagesRefListenersSet) {
            Log.d(TAG, "removeAllFDReferenceListeners :: isFDVillagesRefListenersSet : " + isFDVillagesRefListenersSet);
            if (villagesListenerRegistration != null) {
                villagesListenerRegistration.remove();
                isFDVillagesRefListenersSet = false;
            }
        }
    }

    /**
     * Each remove call is a no-op when its listener was never attached.
     */
    public void removeAllListeners() {
        removeVillagersListener();
        removeChatroomListener();
        removeMessageInboxQueryListener();
    }

    /*
        ==================
        Firebase Writers
        ==================
     */

    public synchronized void deleteInboxMessage(String key) {
        // This path must match the inbox reference built in setupFirebaseDatabase.
        // mFirestoreClanRootReference is set only there, so this needs that setup to have run with
        // a non-empty clan tag.
        mFirestoreClanRootReference.collection("message_box")
                .document(Long.toString(mAccount.getUserId()))
                .collection("inbox")
                .document(key)
                .delete();
    }

    /*
        ===================
        Firebase Database
        ===================
     */

    public void setupFirebaseDatabase(Account account) {
        // References are built only when option 2 or option 1 is set, option 3 is set, and the
        // clan tag is non-empty. Otherwise every reference stays null, the add methods attach
        // nothing and their flags stay false. The option checks read mAccount, while the clan tag
        // and user id come from the parameter. onCreate passes mAccount, so the two are the same
        // there.
        if (mAccount.isOptionSet(Account.OPTION_GUEST_AUTHORIZED) || mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED)) {
            if (mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
                if (!account.getClanTag().isEmpty()) {
                    // Resulting paths are all_clans/{clanTag}/villages,
                    // all_clans/{clanTag}/message_box/{userId}/inbox, and
                    // all_clans/{clanTag}/chatroom/{common|special}/chats.
                    mFirestoreClanRootReference = FirebaseFirestore.getInstance().collection("all_clans")
                            .document(account.getClanTag());

                    mFirestoreVillagesReference = mFirestoreClanRootReference.collection("villages");
                    mFirestoreInboxReference = mFirestoreClanRootReference
                            .collection("message_box")
                            .document(Long.toString(account.getUserId()))
                            .collection("inbox");

                    mFirestoreChatroomReference = mFirestoreClanRootReference
                            .collection("chatroom")
                            .document("common")
                            .collection("chats");

                    mFirestoreLeadersroomReference = mFirestoreClanRootReference
                            .collection("chatroom")
                            .document("special")
                            .collection("chats");
                }
            }
        }
    }

    /**
     * Attaches the three listeners, then schedules the job to end. Each listener that is already
     * attached, or has no reference yet, is skipped.
     */
    public void getDataFromFirebase(final JobParameters jobParameters) {
        addVillagersListener();
        addChatroomListener();
        addMessageInboxQueryListener();

        // The job is reported finished 60 seconds (60 * 1000 ms) after the listeners are attached,
        // with no reschedule requested. The timer is posted to the main looper because the worker
        // thread ends as soon as this method returns. The listeners stay attached until onDestroy
        // removes them.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                jobFinished(jobParameters, false);
            }
        }, 60 * 1000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: called");
        // The account must be loaded before setupFirebaseDatabase, which reads mAccount's options.
        mAccount = PreferenceBackend.getAccountFromPrefs(this);
        mNotificationService = new NotificationService(this);
        setupFirebaseDatabase(mAccount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: called");
        // Detaches all snapshot listeners so this instance gets no further events once destroyed.
        removeAllListeners();
    }

    @Override
    public boolean onStartJob(final JobParameters job) {
        Log.d(TAG, "completeJob: onStartJob");
        jobThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //this should contain the method used to do your work
                getDataFromFirebase(job);
            }
        });

        jobThread.start();
        // Returning true tells the dispatcher that work continues on another thread, so
        // jobFinished must still be called. The delayed callback in getDataFromFirebase does that.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.e(TAG, "completeJob: onStopJob");
        // The worker only registers listeners and posts a timer, so by the time this runs it has
        // usually already returned.
        if (jobThread != null) {
            jobThread.interrupt();
            jobThread = null;
        }
        // Returning true asks the dispatcher to retry the job. Interrupting the thread does not
        // cancel the jobFinished callback already posted to the main looper.
        return true;
    }
}
