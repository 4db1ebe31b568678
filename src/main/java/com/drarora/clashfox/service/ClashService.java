package com.drarora.clashfox.service;

import android.app.Service;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.AppSettings;
import com.drarora.clashfox.model.AppStatus;
import com.drarora.clashfox.model.Chat;
import com.drarora.clashfox.model.Message;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Long-running service that holds the Firestore and Realtime Database listeners, caches what they
 * deliver, and forwards each change to at most one client callback per update kind.
 */
public class ClashService extends Service {

    private final static String TAG;

    /**
     * Public so senders and this service compare against the same action strings.
     */
    public final static String ACTION_FCM_TOKEN_REFRESH = "fcm_token_refresh";
    public final static String ACTION_FCM_MESSAGE_RECEIVED = "fcm_message_received";

    /**
     * These strings must match the platform broadcast action names exactly, or incoming intents
     * will not compare equal.
     */
    private final static String ACTION_BOOT_COMPLETED =
            "android.intent.action.BOOT_COMPLETED";
    private final static String ACTION_ACTION_SHUTDOWN =
            "android.intent.action.ACTION_SHUTDOWN";
    private final static String ACTION_CONNECTIVITY_CHANGE =
            "android.net.conn.CONNECTIVITY_CHANGE";

    private final static String PING = "ping";

    private Account mAccount;

    // Firestore References
    private DocumentReference mFirestoreSettingsReference;
    private DocumentReference mFirestoreClanRootReference;
    private CollectionReference mFirestoreVillagesReference;
    private CollectionReference mFirestoreUsersReference;
    private CollectionReference mFirestorePendingRequestReference;
    private DocumentReference mFirestoreClanInfoReference;
    private DocumentReference mFirestoreCurrentWarReference;
    private CollectionReference mFirestoreWarBookingReference;
    private CollectionReference mFirestoreWarHintsReference;
    private CollectionReference mFirestoreWarArchiveReference;
    private CollectionReference mFirestoreChatroomReference;
    private DocumentReference mFirestoreAccountReference;
    private CollectionReference mFirestoreInboxReference;
    private CollectionReference mFirestoreOutboxReference;
    private DocumentReference mFirestoreAppServiceReference;

    // Realtime Database References
    private DatabaseReference mRealtimeClanRootReference;
    private DatabaseReference mFDTimeOffsetReference;
    private DatabaseReference mFDConnectedReference;
    private DatabaseReference mFDPresencesReference;
    private DatabaseReference mFDProfilesReference;

    private AppSettings appSettings;
    private AppStatus appStatus;
    /**
     * Copy-on-write lists let a client iterate chats or messages while a listener adds or removes
     * entries. Each write copies the whole array, so every change costs time proportional to the
     * list size.
     */
    private final List<Chat> chats = new CopyOnWriteArrayList<>();
    private final List<Message> messages = new CopyOnWriteArrayList<>();

    private ListenerRegistration clanInfoListenerRegistration;
    private ListenerRegistration usersListenerRegistration;
    private ListenerRegistration villagesListenerRegistration;
    private ListenerRegistration pendingRequestListenerRegistration;
    private ListenerRegistration currentWarListenerRegistration;
    private ListenerRegistration currentWarHintsListenerRegistration;
    private ListenerRegistration currentWarBookingsListenerRegistration;
    private ListenerRegistration archivedWarsListenerRegistration;
    private ListenerRegistration chatroomListenerRegistration;
    private ListenerRegistration leadersroomListenerRegistration;
    private ListenerRegistration accountListenerRegistration;
    private ListenerRegistration inboxListenerRegistration;
    private ListenerRegistration outboxListenerRegistration;
    private ListenerRegistration settingsListenerRegistration;
    private ListenerRegistration appServiceListenerRegistration;

    /**
     * These flags are static, so they outlive one service instance and stay set if the service is
     * destroyed and recreated in the same process. Nothing shown here clears them.
     */
    private static boolean isFDReferenceListenersSet = false;
    private static boolean isFDClanInfoRefListenersSet = false;
    private static boolean isFDConnectionRefListenersSet = false;
    private static boolean isFDPresencesRefListenersSet = false;
    private static boolean isFDProfilesRefListenersSet = false;
    private static boolean isFDTimeOffsetRefListenersSet = false;
    private static boolean isFDUsersRefListenersSet = false;
    private static boolean isFDCurrentWarRefListenersSet = false;
    private static boolean isFDWarHintsRefListenersSet = false;
    private static boolean isFDWarBookingsRefListenersSet = false;
    private static boolean isFDWarArchiveRefListenersSet = false;
    private static boolean isFDChatroomRefListenersSet = false;
    private static boolean isFDAccountRefListenersSet = false;
    private static boolean isFDMessageInboxRefListenersSet = false;
    private static boolean isFDMessageOutboxRefListenersSet = false;
    private static boolean isFDPendingMembershipsRefListenersSet = false;
    private static boolean isFDVillagesRefListenersSet = false;
    private static boolean isFDSettingsRefListenersSet = false;
    private static boolean isFDAppServiceStatusListenersSet = false;

    /**
     * Stays 0.0 until the time offset listener delivers its first non-null value.
     */
    private double offset;

    private boolean isAppForeground = false;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    private final IBinder mBinder = new ClashServiceBinder();

    // Binder handing this service instance to bound clients
    public class ClashServiceBinder extends Binder {
        /**
         * Hands out the service object itself, so this binder only works for clients bound from
         * the same process.
         */
        public ClashService getService(){
            return ClashService.this;
        }
    }

    /**
     * There is one slot per update kind, so at most one client receives each kind at a time. While
     * a slot is null, events still update the cached state and nobody is told.
     */
    private OnChatroomUpdate mOnChatroomUpdate = null;
    private OnMessageBoxUpdate mOnMessageBoxUpdate = null;
    private OnClanUpdate mOnClanUpdate = null;
    private OnUserUpdate mOnUserUpdate = null;
    private OnVillageUpdate mOnVillageUpdate = null;
    private OnAccountUpdate mOnAccountUpdate = null;
    private OnNotificationUpdate mOnNotificationUpdate = null;
    private OnPendingRequestUpdate mOnPendingRequestUpdate = null;
    private OnWarFieldUpdate mOnWarFieldUpdate = null;
    private OnStorageUpdate mOnStorageUpdate = null;
    private OnWarArchiveUpdate mOnWarArchiveUpdate = null;

    private EventReceiver mEventReceiver = new EventReceiver();
    /**
     * Built in a field initializer, so NotificationService receives this service before the
     * framework has attached its base context. It must not use that context until onCreate has
     * run.
     */
    private NotificationService mNotificationService = new NotificationService(this);


    public interface OnClanUpdate {
        void onClanUpdated();
    }

    public interface OnUserUpdate {
        void onUserUpdated();
    }

    public interface OnVillageUpdate {
        void onVillageUpdated();
    }

    public interface OnMessageBoxUpdate {
        void onMessageInboxUpdated();
        void onMessageOutboxUpdated();
    }

    public interface OnChatroomUpdate {
        void onChatroomUpdated();
    }

    public interface OnAccountUpdate {
        void onAccountKicked();
        void onAccountUpdated();
    }

    public interface OnNotificationUpdate {
        void onNotificationUpdates();
    }

    public interface OnPendingRequestUpdate {
        void onPendingRequestUpdated();
    }

    /**
     * A single listener receives war info, hint, booking, base, rules, log and start/stop events,
     * so an implementation must handle all ten methods.
     */
    public interface OnWarFieldUpdate {
        void onWarInfoUpdated();
        void onWarStarted();
        void onWarHintUpdated();
        void onWarHintDeleted();
        void onWarBookingUpdated();
        void onWarBookingDeleted();
        void onWarBaseUpdated();
        void onWarRulesUpdated();
        void onWarLogsUpdated();
        void onWarStopped();
    }

    public interface OnStorageUpdate {
        /**
         * Receives the remote Uri of the uploaded image. A failed upload calls onImageUploadFailed
         * instead.
         */
        void onImageUploaded(Uri remoteUri);
        void onImageUploadFailed();
        void onImageDownloaded();
        void onImageDownloadFailed();
    }

    public interface OnWarArchiveUpdate {
        void onWarArchiveUpdated();
    }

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

    /*
    Firestore / Realtime Database listeners
    */

    private EventListener<DocumentSnapshot> fdAppServiceStatusEventListener = new EventListener<DocumentSnapshot>() {
        @Override
        public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
            // On a listener error nothing is parsed and no callback fires, so cached state keeps
            // its last values. Firestore sends no further events to a listener after an error.
            if (e != null) {
                Log.e(TAG, "fdAppServiceStatusEventListener failed.", e);
                return;
            }
            // A missing document is only logged. The cached status keeps its previous value and no
            // callback fires.
            if (snapshot != null && snapshot.exists()) {
                parseAppServiceStatus(snapshot);
                // App service status changes are reported through the account callback. There is
                // no separate status callback.
                if (mOnAccountUpdate != null) {
                    mOnAccountUpdate.onAccountUpdated();
                }
            } else {
                Log.w(TAG, "AppStatus data: null");
            }
        }
    };

    private EventListener<DocumentSnapshot> fdAccountEventListener = new EventListener<DocumentSnapshot>() {
        @Override
        public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdAccountEventListener failed.", e);
                return;
            }
            if (snapshot != null && snapshot.exists()) {
                Log.d(TAG, "Account data: " + snapshot.getData());
                // A snapshot served from the local cache, for example while offline, leaves the
                // account unchanged until the next server snapshot arrives. This listener itself
                // fires no account callback.
                boolean isCacheData = snapshot.getMetadata().isFromCache();
                Log.w(TAG, "Account data: isCacheData : " + isCacheData);
                // only server data updates the account
                if (!isCacheData) {
                    parseAccount(snapshot);
                }
            } else {
                Log.w(TAG, "Account data: null");
            }
        }
    };

    private EventListener<DocumentSnapshot> fdClanInfoEventListener = new EventListener<DocumentSnapshot>() {
        @Override
        public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdClanInfoEventListener failed.", e);
                return;
            }
            if (snapshot != null && snapshot.exists()) {
                parseClanInfo(snapshot);
                if (mOnClanUpdate != null) {
                    mOnClanUpdate.onClanUpdated();
                }
            } else {
                Log.w(TAG, "ClanInfo data: null");
            }
        }
    };

    private EventListener<QuerySnapshot> fdVillagesDataEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdVillagesDataEventListener failed.", e);
                return;
            }
            // With no error, Firestore delivers a non-null snapshot, so it is not null-checked
            // here. The first snapshot reports every existing document as ADDED, which is why
            // added and modified both go through parseVillageData.
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                QueryDocumentSnapshot document = change.getDocument();
                if (change.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New Village: " + document.getData());
                    parseVillageData(document);
                } else if (change.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified Village: " + document.getData());
                    parseVillageData(document);
                } else if (change.getType() == DocumentChange.Type.REMOVED) {
                    // A REMOVED change still carries the document's last known data, and that is
                    // what parseVillageRemoved receives.
                    Log.d(TAG, "Removed Village: " + document.getData());
                    parseVillageRemoved(document);
                }
            }
            // The callback fires once per snapshot, after all its changes are applied, not once
            // per document. A batch of 20 changes gives one onVillageUpdated call.
            if (mOnVillageUpdate != null) {
                mOnVillageUpdate.onVillageUpdated();
            }
        }
    };

    private EventListener<QuerySnapshot> fdUsersDataEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdUsersDataEventListener:error", e);
                return;
            }
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                QueryDocumentSnapshot document = change.getDocument();
                // Users, unlike villages, use a separate parse method for each change type.
                if (change.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New User: " + document.getData());
                    parseUserAdded(document);
                } else if (change.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified User: " + document.getData());
                    parseUserModified(document);
                } else if (change.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed User: " + document.getData());
                    parseUserRemoved(document);
                }
            }
            if (mOnUserUpdate != null) {
                mOnUserUpdate.onUserUpdated();
            }
        }
    };

    private ValueEventListener fdTimeOffsetChangedListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            // Cancellation is only logged. After it, offset stops updating and keeps its last
            // value.
            Log.d(TAG, "fdTimeOffsetChangedListener : onCancelled");
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Log.d(TAG, "fdTimeOffsetChangedListener : onDataChange");
            if (snapshot.getValue() != null) {
                // The null check avoids unboxing a null when the node has no value. In that case
                // offset keeps its last value.
                offset = snapshot.getValue(Double.class).doubleValue();
            }
        }
    };

    private ValueEventListener fdConnectionChangedListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            Log.d(TAG, "fdConnectionChangedListener : onCancelled");
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Log.d(TAG, "fdConnectionChangedListener : onDataChange");
            // Connection state changes are reported through the user callback. There is no
            // connection-specific callback.
            parseConnetion(snapshot);
            if (mOnUserUpdate != null) {
                mOnUserUpdate.onUserUpdated();
            }
        }
    };

    private ChildEventListener fdUserPresenceChangedListener = new ChildEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            Log.d(TAG, "fdUserPresenceChangedListener : onCancelled");
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            Log.d(TAG, "fdUserPresenceChangedListener : onChildAdded");
            // Added and changed presence entries go through the same parse, so parsePresenceData
            // must accept an entry it has already seen.
            parsePresenceData(snapshot);
            if (mOnUserUpdate != null) {
                mOnUserUpdate.onUserUpdated();
            }
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            Log.d(TAG, "fdUserPresenceChangedListener : onChildChanged");
            parsePresenceData(snapshot);
            if (mOnUserUpdate != null) {
                mOnUserUpdate.onUserUpdated();
            }
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            Log.d(TAG, "fdUserPresenceChangedListener : onChildMoved");
        }

        // Removals are only logged. Whatever parsePresenceData stored for that child stays in
        // place, and no callback fires.
        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            Log.d(TAG, "fdUserPresenceChangedListener : onChildRemoved");
        }
    };

    private ChildEventListener fdUserProfileChangedListener = new ChildEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            Log.d(TAG, "fdUserProfileChangedListener : onCancelled");
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            Log.d(TAG, "fdUserProfileChangedListener : onChildAdded : " + snapshot.getValue()
                    + " KEY : " + snapshot.getKey());
            // Added and changed profiles go through the same parse, so parseProfileData must
            // accept a profile it has already seen.
            parseProfileData(snapshot);
            if (mOnUserUpdate != null) {
                mOnUserUpdate.onUserUpdated();
            }
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            Log.d(TAG, "fdUserProfileChangedListener : onChildChanged : " + snapshot.getValue()
                    + " KEY : " + snapshot.getKey());
            parseProfileData(snapshot);
            if (mOnUserUpdate != null) {
                mOnUserUpdate.onUserUpdated();
            }
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            Log.d(TAG, "fdUserProfileChangedListener : onChildMoved");
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            Log.d(TAG, "fdUserProfileChangedListener : onChildRemoved");
        }
    };

    private EventListener<QuerySnapshot> fdPendingRequesteventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdPendingRequesteventListener:error", e);
                return;
            }
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                QueryDocumentSnapshot document = change.getDocument();
                if (change.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New Request: " + document.getData());
                    parseRequestAdded(document);
                } else if (change.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified Request: " + document.getData());
                } else if (change.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed Request: " + document.getData());
                    parseRequestRemoved(document);
                }
            }
            if (mOnPendingRequestUpdate != null) {
                mOnPendingRequestUpdate.onPendingRequestUpdated();
            }
        }
    };

    private EventListener<QuerySnapshot> fdChatroomEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdChatroomEventListener:error", e);
                return;
            }
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                QueryDocumentSnapshot document = change.getDocument();
                if (change.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New Chat: " + document.getData());
                    parseChatroomChatAdded(document);
                } else if (change.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified Chat: " + document.getData());
                    parseChatroomChatModified(document);
                } else if (change.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed Chat: " + document.getData());
                    parseChatroomChatRemoved(document);
                }
            }
            if (mOnChatroomUpdate != null) {
                mOnChatroomUpdate.onChatroomUpdated();
            }
        }
    };

    private EventListener<QuerySnapshot> fdMessageInboxEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdMessageInboxEventListener:error", e);
                return;
            }
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                QueryDocumentSnapshot document = change.getDocument();
                if (change.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New Inbox Message: " + document.getData());
                    parseInboxMessageAdded(document);
                } else if (change.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified Inbox Message: " + document.getData());
                    parseInboxMessageModified(document);
                } else if (change.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed Inbox Message: " + document.getData());
                    parseInboxMessageRemoved(document);
                }
            }
            // Inbox and outbox share one OnMessageBoxUpdate slot. This listener calls only the
            // inbox method.
            if (mOnMessageBoxUpdate != null) {
                mOnMessageBoxUpdate.onMessageInboxUpdated();
            }
        }
    };

    private EventListener<QuerySnapshot> fdMessageOutboxEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdMessageOutboxEventListener:error", e);
                return;
            }
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                QueryDocumentSnapshot document = change.getDocument();
                if (change.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New Outbox Message: " + document.getData());
                    parseOutboxMessageAdded(document);
                } else if (change.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified Outbox Message: " + document.getData());
                    parseOutboxMessageModified(document);
                } else if (change.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed Outbox Message: " + document.getData());
                    parseOutboxMessageRemoved(document);
                }
            }
            // Only the outbox method is called here, even though the slot is shared with the inbox
            // listener.
            if (mOnMessageBoxUpdate != null) {
                mOnMessageBoxUpdate.onMessageOutboxUpdated();
            }
        }
    };

}
