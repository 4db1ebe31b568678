package com.drarora.clashfox.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.Log;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.ListenerRegistration;
import com.pelredex.emoticonskeyboard.bean.StickerBean;
import com.drarora.clashfox.listener.OnMessageSend;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Chat;
import com.drarora.clashfox.model.ImageChatBody;
import com.drarora.clashfox.model.Message;
import com.drarora.clashfox.model.Presence;
import com.drarora.clashfox.model.StickerChatBody;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClashService extends Service {

    private static final String TAG = ClashService.class.getSimpleName();

    // Listener state flags
    private static boolean isFDAccountRefListenersSet;
    private static boolean isFDAppServiceStatusListenersSet;
    private static boolean isFDChatroomRefListenersSet;
    private static boolean isFDClanInfoRefListenersSet;
    private static boolean isFDConnectionRefListenersSet;
    private static boolean isFDMessageInboxRefListenersSet;
    private static boolean isFDMessageOutboxRefListenersSet;
    private static boolean isFDPendingMembershipsRefListenersSet;
    private static boolean isFDPresencesRefListenersSet;
    private static boolean isFDProfilesRefListenersSet;
    private static boolean isFDSettingsRefListenersSet;
    private static boolean isFDUsersRefListenersSet;
    private static boolean isFDVillagesRefListenersSet;
    private static boolean isFDWarArchiveRefListenersSet;
    private static boolean isFDWarBookingsRefListenersSet;

    // Firestore listeners
    private ListenerRegistration accountListenerRegistration;
    private ListenerRegistration appServiceListenerRegistration;
    private ListenerRegistration archivedWarsListenerRegistration;
    private ListenerRegistration chatroomListenerRegistration;
    private ListenerRegistration clanInfoListenerRegistration;
    private ListenerRegistration currentWarBookingsListenerRegistration;
    private ListenerRegistration inboxListenerRegistration;

    // Building Blocks
    private Account mAccount;
    private DatabaseReference mFDConnectedReference;
    private DatabaseReference mFDPresencesReference;
    private DatabaseReference mFDProfilesReference;
    private CollectionReference mFirestoreChatroomReference;
    private DocumentReference mFirestoreClanRootReference;
    private PowerManager.WakeLock mWakeLock;
    private ListenerRegistration outboxListenerRegistration;
    private ListenerRegistration pendingRequestListenerRegistration;
    private ListenerRegistration settingsListenerRegistration;
    private ListenerRegistration usersListenerRegistration;
    private ListenerRegistration villagesListenerRegistration;

    // Callback & Listeners
    private OnAccountUpdate mOnAccountUpdate = null;
    private OnClanUpdate mOnClanUpdate = null;
    private OnChatroomUpdate mOnChatroomUpdate = null;
    private OnMessageBoxUpdate mOnMessageBoxUpdate = null;
    private OnVillageUpdate mOnVillageUpdate = null;
    private OnUserUpdate mOnUserUpdate = null;
    private OnPendingRequestUpdate mOnPendingRequestUpdate = null;
    private OnWarFieldUpdate mOnWarFieldUpdate = null;
    private OnStorageUpdate mOnStorageUpdate = null;
    private OnWarArchiveUpdate mOnWarArchiveUpdate = null;
    private OnNotificationUpdate mOnNotificationUpdate = null;
    private int accountUpdateListenerCount = 0;
    private int clanUpdateListenerCount = 0;
    private int chatroomUpdateListenerCount = 0;
    private int messageBoxUpdateListenerCount = 0;
    private int memberListUpdateListenerCount = 0;
    private int userListUpdateListenerCount = 0;
    private int notificationUpdateListenerCount = 0;
    private int pendingRequestUpdateListenerCount = 0;
    private int warFieldUpdateListenerCount = 0;
    private int storageUpdateListenerCount = 0;
    private int warArchiveUpdateListenerCount = 0;
    private EventReceiver mEventReceiver = new EventReceiver();
    private NotificationService mNotificationService = new NotificationService(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand called");
        // The system may redeliver a null intent, so the action is read null-safely and a null
        // action skips straight to the status update below.
        String intentAction = intent == null ? null : intent.getAction();
        if (intentAction != null) {
            switch (intentAction) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    Log.i(TAG, "CONNECTIVITY_ACTION");
                    NetworkUtils.hasConnectivity(this);
                    break;

                // ACTION_SHUTDOWN returns before the wake lock is acquired, so the status update
                // below never runs on shutdown.
                case Intent.ACTION_SHUTDOWN:
                    Log.i(TAG, "ACTION_SHUTDOWN");
                    // Shutdown passes true to logoutAndSave, while onTaskRemoved passes false.
                    logoutAndSave(true);
                    return START_NOT_STICKY;
                case "ping":
                    Log.i(TAG, "PING");
                    break;
                case "fcm_token_refresh":
                    // The new token is read from the "fcm_token" extra and stored on the account.
                    String token = intent.getStringExtra("fcm_token");
                    mAccount.setFcmToken(token);
                    break;
                case "fcm_message_received":
                    Log.d(TAG, "fcm push message arrived in service. extras=" + intent.getExtras());
                    Bundle extras = intent.getExtras();
                    // The notification is built before the callback fires, so a registered
                    // listener sees the new events already posted.
                    mNotificationService.notifyNewEvents(mAccount, extras);
                    if (mOnNotificationUpdate != null) {
                        mOnNotificationUpdate.onNotificationUpdates();
                    }
                    break;
            }
        }
        // The wake lock is held only while the account status is recomputed, and is released
        // before returning.
        mWakeLock.acquire();
        if (mAccount != null) {
            Log.i(TAG, "ACCOUNT : NOT NULL");
            // Option bits: 0 intro visited, 1 google authorized, 3 clash authorized, 4 clash spectator
            if (mAccount.isOptionSet(0))
                Log.d(TAG, "OPTION_INTRO_VISITED" +
                        " : " + mAccount.getOption());
            if (mAccount.isOptionSet(1))
                Log.d(TAG, "OPTION_GOOGLE_AUTHORIZED" +
                        " : " + mAccount.getOption());
            if (mAccount.isOptionSet(4))
                Log.d(TAG, "OPTION_CLASH_SPECTATOR" +
                        " : " + mAccount.getOption());
            if (mAccount.isOptionSet(3))
                Log.d(TAG, "OPTION_CLASH_AUTHORIZED" +
                        " : " + mAccount.getOption());
            // Status changes only when bit 1 is set together with bit 4 or bit 3. Any other
            // combination leaves the status as it was.
            if (mAccount.isOptionSet(1)) {
                if (mAccount.isOptionSet(4)
                        || mAccount.isOptionSet(3)) {
                    Log.e(TAG, "ACCOUNT : HOW");
                    // Connectivity decides between OFFLINE and ONLINE each time a command arrives,
                    // including "ping" and connectivity broadcasts.
                    if (!NetworkUtils.hasConnectivity(this)) {
                        Log.e(TAG, "INTERNET : GONE");
                        mAccount.setStatus(Account.State.OFFLINE);
                    } else {
                        Log.d(TAG, "INTERNET : ACTIVE");
                        mAccount.setStatus(Account.State.ONLINE);
                    }
                }
            }
        }
        if (mWakeLock.isHeld()) {
            // The release is wrapped so a RuntimeException thrown by release cannot escape
            // onStartCommand.
            try {
                mWakeLock.release();
            } catch (RuntimeException e) {
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e(TAG, "onTaskRemoved : called");
        super.onTaskRemoved(rootIntent);
        // Swiping the task away logs out and saves with false; shutdown uses true.
        logoutAndSave(false);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "onUnbind : called");
        return super.onUnbind(intent);
    }

    /**
     * Boot, shutdown and connectivity broadcasts reach mEventReceiver only after this call.
     */
    public void registerEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mEventReceiver, filter);
    }

    /**
     * The is...Set flags are static, so they are shared by every instance of the service. A flag
     * is cleared only when its registration exists, so a set flag with a null registration stays
     * set.
     */
    public void removeAccountListener() {
        if (isFDAccountRefListenersSet) {
            Log.d(TAG, "removeAccountListener :: isFDAccountRefListenersSet : " + isFDAccountRefListenersSet);
            if (accountListenerRegistration != null) {
                accountListenerRegistration.remove();
                isFDAccountRefListenersSet = false;
            }
        }
    }

    public void removeAppServiceStatusListener() {
        if (isFDAppServiceStatusListenersSet) {
            Log.d(TAG, "removeAppServiceStatusListener :: isFDAppServiceStatusListenersSet : " + isFDAppServiceStatusListenersSet);
            if (appServiceListenerRegistration != null) {
                appServiceListenerRegistration.remove();
                isFDAppServiceStatusListenersSet = false;
            }
        }
    }

    public void removeChatroomListener() {
        if (isFDChatroomRefListenersSet) {
            Log.d(TAG, "removeChatroomListener :: isFDChatroomRefListenersSet : " + isFDChatroomRefListenersSet);
            if (chatroomListenerRegistration != null) {
                chatroomListenerRegistration.remove();
                isFDChatroomRefListenersSet = false;
            }
        }
    }

    public void removeClanInfoListener() {
        if (isFDClanInfoRefListenersSet) {
            Log.d(TAG, "removeAllFDReferenceListeners :: isFDClanInfoRefListenersSet : " + isFDClanInfoRefListenersSet);
            if (clanInfoListenerRegistration != null) {
                clanInfoListenerRegistration.remove();
                isFDClanInfoRefListenersSet = false;
            }
        }
    }

    public void removeConnectionListener() {
        if (isFDConnectionRefListenersSet) {
            Log.d(TAG, "removeConnectionListener :: isFDConnectionRefListenersSet : " + isFDConnectionRefListenersSet);
            // Realtime Database listeners are detached through the reference with the same
            // listener instance that was attached, not through a ListenerRegistration.
            if (mFDConnectedReference != null) {
                mFDConnectedReference.removeEventListener(fdConnectionChangedListener);
                isFDConnectionRefListenersSet = false;
            }
        }
    }

    /**
     * Remove the Firebase Listeners that match the account's role
     */
    public void removeFirebaseListeners() {
        // Bit 4 is checked first, so an account with both bits 4 and 3 set loses only the primary
        // listeners. With neither bit set, nothing is removed.
        if (mAccount.isOptionSet(4)) {
            removePrimaryFDReferenceListeners();
        } else if (mAccount.isOptionSet(3)) {
            removePrimaryFDReferenceListeners();
            removeSecondaryFDReferenceListeners();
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

    public void removeMessageOutboxQueryListener() {
        if (isFDMessageOutboxRefListenersSet) {
            Log.d(TAG, "removeMessageOutboxQueryListener :: isFDMessageOutboxRefListenersSet : " + isFDMessageOutboxRefListenersSet);
            if (outboxListenerRegistration != null) {
                outboxListenerRegistration.remove();
                isFDMessageOutboxRefListenersSet = false;
            }
        }
    }

    /**
     * The listener slots are reference-counted. Each remove decrements, and the callback is
     * cleared only when the count reaches zero. The count is clamped at 0, so extra removes cannot
     * drive it negative. switchToBackground runs only if checkListeners returns true after the
     * slot is cleared.
     */
    public void removeOnAccountUpdateListener() {
        synchronized (this) {
            accountUpdateListenerCount--;
            if (accountUpdateListenerCount <= 0) {
                accountUpdateListenerCount = 0;
                mOnAccountUpdate = null;
                if (checkListeners())
                    switchToBackground();
            }
        }
    }

    public void removeOnChatroomUpdateListener() {
        synchronized (this) {
            chatroomUpdateListenerCount--;
            if (chatroomUpdateListenerCount <= 0) {
                chatroomUpdateListenerCount = 0;
                mOnChatroomUpdate = null;
                if (checkListeners())
                    switchToBackground();
            }
        }
    }

    public void removeOnClanUpdateListener() {
        synchronized (this) {
            clanUpdateListenerCount--;
            if (clanUpdateListenerCount <= 0) {
                clanUpdateListenerCount = 0;
                mOnClanUpdate = null;
                if (checkListeners())
                    switchToBackground();
            }
        }
    }

    /**
     * This count guards mOnVillageUpdate, not a member-list field.
     */
    public void removeOnMemberListUpdateListener() {
        synchronized (this) {
            memberListUpdateListenerCount--;
            if (memberListUpdateListenerCount <= 0) {
                memberListUpdateListenerCount = 0;
                mOnVillageUpdate = null;
                if (checkListeners())
                    switchToBackground();
            }
        }
    }

    public void removeOnMessageBoxUpdateListener() {
        synchronized (this) {
            messageBoxUpdateListenerCount--;
            if (messageBoxUpdateListenerCount <= 0) {
                messageBoxUpdateListenerCount = 0;
                mOnMessageBoxUpdate = null;
                if (checkListeners())
                    switchToBackground();
            }
        }
    }

    public void removeOnNotificationUpdateListener() {
        synchronized (this) {
            notificationUpdateListenerCount--;
            if (notificationUpdateListenerCount <= 0) {
                notificationUpdateListenerCount = 0;
                mOnNotificationUpdate = null;
                if (checkListeners())
                    switchToBackground();
            }
        }
    }

    public void removeOnPendingRequestUpdateListener() {
        synchronized (this) {
            pendingRequestUpdateListenerCount--;
            if (pendingRequestUpdateListenerCount <= 0) {
                pendingRequestUpdateListenerCount = 0;
                mOnPendingRequestUpdate = null;
                if (checkListeners())
                    switchToBackground();
            }
        }
    }

    public void removeOnStorageUpdateListener() {
        synchronized (this) {
            storageUpdateListenerCount--;
            if (storageUpdateListenerCount <= 0) {
                storageUpdateListenerCount = 0;
                mOnStorageUpdate = null;
                if (checkListeners())
                    switchToBackground();
            }
        }
    }

    public void removeOnUserListUpdateListener() {
        synchronized (this) {
            userListUpdateListenerCount--;
            if (userListUpdateListenerCount <= 0) {
                userListUpdateListenerCount = 0;
                mOnUserUpdate = null;
                if (checkListeners())
                    switchToBackground();
            }
        }
    }

    public void removeOnWarArchiveUpdateListener() {
        synchronized (this) {
            warArchiveUpdateListenerCount--;
            if (warArchiveUpdateListenerCount <= 0) {
                warArchiveUpdateListenerCount = 0;
                mOnWarArchiveUpdate = null;
                if (checkListeners())
                    switchToBackground();
            }
        }
    }

    public void removeOnWarFieldUpdateListener() {
        synchronized (this) {
            warFieldUpdateListenerCount--;
            if (warFieldUpdateListenerCount <= 0) {
                warFieldUpdateListenerCount = 0;
                mOnWarFieldUpdate = null;
                if (checkListeners())
                    switchToBackground();
            }
        }
    }

    public void removePendingMembershipsListener() {
        // This logs the flag even when nothing is removed. Unlike the other remove methods, it
        // tests the flag and the registration together.
        Log.d(TAG, "removePendingMembershipsListener :: isFDPendingMembershipsRefListenersSet : " + isFDPendingMembershipsRefListenersSet);
        if (isFDPendingMembershipsRefListenersSet && pendingRequestListenerRegistration != null) {
            pendingRequestListenerRegistration.remove();
            isFDPendingMembershipsRefListenersSet = false;
        }
    }

    /**
     * These are the Firestore listeners used by both spectator and authorized accounts.
     */
    public void removePrimaryFDReferenceListeners() {
        removeAccountListener();
        removeClanInfoListener();
        removeVillagersListener();
        removeUsersListener();
        removeSettingsListener();
        removePendingMembershipsListener();
    }

    /**
     * These are the listeners removed only for bit-3 accounts: profile, presence and connection on
     * the Realtime Database, plus the inbox, outbox and chatroom queries.
     */
    public void removeSecondaryFDReferenceListeners() {
        removeUserProfileListener();
        removeUserPresenceListener();
        removeMessageInboxQueryListener();
        removeMessageOutboxQueryListener();
        removeChatroomListener();
        removeConnectionListener();
    }

    public void removeSettingsListener() {
        if (isFDSettingsRefListenersSet) {
            Log.d(TAG, "removeSettingsListener :: isFDSettingsRefListenersSet : " + isFDSettingsRefListenersSet);
            if (settingsListenerRegistration != null) {
                settingsListenerRegistration.remove();
                isFDSettingsRefListenersSet = false;
            }
        }
    }

    public void removeUserPresenceListener() {
        if (isFDPresencesRefListenersSet) {
            Log.d(TAG, "removeUserPresenceListener :: isFDPresencesRefListenersSet : " + isFDPresencesRefListenersSet);
            if (mFDPresencesReference != null) {
                mFDPresencesReference.removeEventListener(fdUserPresenceChangedListener);
                isFDPresencesRefListenersSet = false;
            }
        }
    }

    public void removeUserProfileListener() {
        if (isFDProfilesRefListenersSet) {
            Log.d(TAG, "removeUserProfileListener :: isFDProfilesRefListenersSet : " + isFDProfilesRefListenersSet);
            if (mFDProfilesReference != null) {
                mFDProfilesReference.removeEventListener(fdUserProfileChangedListener);
                isFDProfilesRefListenersSet = false;
            }
        }
    }

    public void removeUsersListener() {
        if (isFDUsersRefListenersSet) {
            Log.d(TAG, "removeAllFDReferenceListeners :: isFDUsersRefListenersSet : " + isFDUsersRefListenersSet);
            if (usersListenerRegistration != null) {
                usersListenerRegistration.remove();
                isFDUsersRefListenersSet = false;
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

    public void removeWarArchiveListener() {
        if (isFDWarArchiveRefListenersSet) {
            Log.d(TAG, "removeWarArchiveListener :: isFDWarArchiveRefListenersSet : " + isFDWarArchiveRefListenersSet);
            if (archivedWarsListenerRegistration != null) {
                archivedWarsListenerRegistration.remove();
                isFDWarArchiveRefListenersSet = false;
            }
        }
    }

    public void removeWarBookingsListener() {
        if (isFDWarBookingsRefListenersSet) {
            Log.d(TAG, "removeWarBookingsListener :: isFDWarBookingsRefListenersSet : " + isFDWarBookingsRefListenersSet);
            if (currentWarBookingsListenerRegistration != null) {
                currentWarBookingsListenerRegistration.remove();
                isFDWarBookingsRefListenersSet = false;
            }
        }
    }

    /**
     * This removes every war-related listener in one call.
     */
    public void removeWarFieldListeners() {
        removeCurrentWarListener();
        removeWarBookingsListener();
        removeWarHintsListener();
        removeWarArchiveListener();
    }

    /**
     * The document id is generated on the client before anything is written, so the placeholder
     * and the later upload share pushKey.
     */
    public synchronized void sendImageChat(final String chatroomName, final Uri uri, int message_type,
                                           final String extension) {
        DocumentReference thisref = mFirestoreChatroomReference.document(chatroomName).collection("chats")
                .document();

        final String pushKey = thisref.getId();
        String originator = "#" + mAccount.getUserTag();
        // The status list starts with the sender's own "#"-prefixed tag.
        List<String> status = new ArrayList<>();
        status.add(originator);

        // SendDate holds only year and month ("yyyy-MM", a four-digit year, a hyphen and a
        // two-digit month), not a full timestamp. It is passed both to the chat body and to the
        // upload.
        final String SendDate = DateFormat.format("yyyy-MM", new Date()).toString();
        final String progressicon = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_image.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        final String fileurl = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_image.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        final String filename = "default_image.jpg";
        final boolean isThumblier = false;

        // Placeholder image chat; the real image is uploaded once this entry is written
        ImageChatBody chatBody = new ImageChatBody("Image", SendDate, filename, progressicon,
                fileurl, isThumblier);

        // 3 is the chat type used for image chats here; stickers use 2.
        final Chat mChat = new Chat(mAccount.getUserId(), originator, pushKey, 3, chatBody, status);
        mFirestoreChatroomReference.document(chatroomName).collection("chats").document(pushKey)
                .set(mChat.toFDMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The upload starts only after the placeholder chat is stored. If the
                        // write fails, the failure is only logged and no upload happens.
                        uploadImageToFirebase(chatroomName, SendDate, pushKey, uri, extension);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Unable to write message to database.",
                                e);
                    }
                });
    }

    /**
     * The outbox copy and every inbox copy use the same pushKey, so all copies of one message
     * share an id.
     */
    public synchronized void sendMessage(final List<Village> recievers, final String message, List<String> status,
                                         OnMessageSend mOnMessageSend) {
        DocumentReference mDocRef = mFirestoreClanRootReference.collection("message_box")
                .document(Long.toString(mAccount.getUserId())).collection("outbox")
                .document();

        final String pushKey = mDocRef.getId();
        final CollectionReference thisref = mFirestoreClanRootReference.collection("message_box")
                .document(Long.toString(mAccount.getUserId())).collection("outbox");
        String originator = "#" + mAccount.getUserTag();

        final Message mMessage = new Message(mAccount.getUserId(), originator, pushKey, message,
                status, false);
        // For one receiver, nothing is written, not even the outbox copy, when that receiver has
        // no User.
        if (recievers.size() == 1) {
            User recipient = recievers.get(0).getUser();
            if (recipient != null) {
                mFirestoreClanRootReference.collection("message_box")
                        .document(Long.toString(recipient.getUserId()))
                        .collection("inbox")
                        .document(pushKey).set(mMessage.toFDMap());
                thisref.document(pushKey).set(mMessage.toFDMap());
            }
        } else if (recievers.size() > 1) {
            thisref.document(pushKey).set(mMessage.toFDMap());

            for (Village reciever : recievers) {
                User recipient = reciever.getUser();
                if (recipient != null) {
                    mFirestoreClanRootReference.collection("message_box")
                            .document(Long.toString(recipient.getUserId()))
                            .collection("inbox")
                            .document(pushKey).set(mMessage.toFDMap());
                }
            }
        }
        // The callback fires as soon as the writes are issued, not when they complete. It also
        // fires when the receiver list is empty and nothing was written.
        if (mOnMessageSend != null)
            mOnMessageSend.onMessageSend();
    }

    /**
     * Presence is stored under the user id as a string. updateChildren overwrites only the keys in
     * the map and leaves the other children as they are. Nothing is sent until
     * mFDPresencesReference is set.
     */
    public void sendPresenceToFirebaseDatabase(Presence presence) {
        if (mFDPresencesReference != null) {
            mFDPresencesReference.child(Long.toString(presence.getUserId()))
                    .updateChildren(presence.toFDMap());
        }
    }

    /**
     * Nothing is written for a null user, a null profile, or an unset profiles reference.
     */
    public void sendProfileToFirebaseDatabase(User accountUser) {
        if (mFDProfilesReference != null
                && accountUser != null) {
            if (accountUser.getProfile() != null) {
                mFDProfilesReference.child(Long.toString(accountUser.getUserId()))
                        .updateChildren(accountUser.getProfile().toFDMap());
            }
        }
    }

    /**
     * Sticker chats are written with no success or failure listener, so a failed write goes
     * unreported.
     */
    public synchronized void sendStickerChat(final String chatroomName, StickerBean sticker) {
        DocumentReference thisRef = mFirestoreChatroomReference.document(chatroomName)
                .collection("chats").document();

        final String pushKey = thisRef.getId();
        String originator = "#" + mAccount.getUserTag();
        List<String> status = new ArrayList<>();
        status.add(originator);

        // 2 is the chat type used for sticker chats, against 3 for images.
        int message_type = 2;
        // The sticker is stored by its bean name and set id.
        StickerChatBody stickerBody = new StickerChatBody("Sticker",
                sticker.getBeanName(), sticker.getBeanSetId());
        final Chat mChat = new Chat(mAccount.getUserId(), originator, pushKey, message_type, stickerBody, status);

        mFirestoreChatroomReference.document(chatroomName)
                .collection("chats")
                .document(pushKey).set(mChat.toFDMap());
    }

}
