/*
 * Binds clients to one in-process service object that mirrors a clan's remote data. onCreate loads
 * the saved Account, derives every Firestore and Realtime Database path from its clan tag,
 * Firebase uid and user id, and attaches listener groups chosen by the account's option flags.
 * Incoming snapshots flow through the parse methods into the Account's Clan, and each listener
 * then calls the callback slot for its kind. The role in the account document later decides which
 * groups are attached or torn down, and static flags, one per listener, keep a listener from being
 * attached twice. The write methods push chats, messages, presence, settings and files back out,
 * and the listeners' echoes of those writes refresh the cached model.
 */
package com.drarora.clashfox.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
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
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.pelredex.emoticonskeyboard.bean.StickerBean;
import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.OnMessageSend;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.AppSettings;
import com.drarora.clashfox.model.AppStatus;
import com.drarora.clashfox.model.Base;
import com.drarora.clashfox.model.Booking;
import com.drarora.clashfox.model.Chat;
import com.drarora.clashfox.model.ChatBody;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Hint;
import com.drarora.clashfox.model.ImageChatBody;
import com.drarora.clashfox.model.Message;
import com.drarora.clashfox.model.PendingRequest;
import com.drarora.clashfox.model.Presence;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.StickerChatBody;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.model.War;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.utils.FileUtils;
import com.drarora.clashfox.utils.FirebaseUtils;
import com.drarora.clashfox.utils.LogUtils;
import com.drarora.clashfox.utils.NetworkUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Long-running service that holds the Firestore and Realtime Database listeners, caches what they
 * deliver, and forwards each change to at most one client callback per update kind.
 *
 * A service that turns Firestore and Realtime Database snapshots into the account's Clan, War,
 * Base and Chat model. It changes mAccount in place and creates a missing Clan or War when data
 * for it arrives.
 *
 * Keeps the in-memory Account and its Clan in step with remote snapshots: Firestore documents for
 * inbox, outbox, join requests and settings, and Realtime Database nodes for presence and
 * profiles. Each handler creates the Clan and the current account's User on first use instead of
 * dropping the data. Each handler also catches every exception, so one malformed snapshot ends
 * only its own update.
 *
 * Parses Firestore snapshots for users, villages, war archives, war bookings and war hints,
 * and writes the results into the account's clan model.
 *
 * Holds the Firebase references for one account's clan and a single callback slot per kind of
 * update. Setting a listener replaces the previous one rather than adding to it.
 */
public class ClashService extends Service {

    private static final String TAG = ClashService.class.getSimpleName();

    /**
     * Intent actions handled in onStartCommand. Its switch repeats these values as string
     * literals, so a value changed here must also be changed in the matching case label, or that
     * branch stops matching.
     */
    public final static String ACTION_FCM_TOKEN_REFRESH = "fcm_token_refresh";
    public final static String ACTION_FCM_MESSAGE_RECEIVED = "fcm_message_received";

    private final static String ACTION_BOOT_COMPLETED =
            "android.intent.action.BOOT_COMPLETED";
    private final static String ACTION_ACTION_SHUTDOWN =
            "android.intent.action.ACTION_SHUTDOWN";
    private final static String ACTION_CONNECTIVITY_CHANGE =
            "android.net.conn.CONNECTIVITY_CHANGE";

    private final static String PING = "ping";

    /**
     * The single Account this service works on, loaded from preferences in onCreate. Parse methods
     * mutate it and its Clan in place, and getAccount returns this same reference, so a bound
     * client that holds it sees every change without a copy. Its clan tag, Firebase uid and user
     * id also fix every path built in setupFirebaseDatabaseReferences.
     */
    private Account mAccount;

    // Firestore References
    private DocumentReference mFirestoreSettingsReference;
    /**
     * Set only in setupFirebaseDatabaseReferences. Apart from the service status document, all of
     * these stay null until the account has both a clan tag and a Firebase uid, and the add
     * methods attach nothing while the reference they test is null.
     */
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
    /**
     * Points at the special .info/connected location, whose boolean value flips as this client's
     * Realtime Database connection comes and goes; fdConnectionChangedListener listens here.
     */
    private DatabaseReference mFDConnectedReference;
    /**
     * Children of these nodes are keyed by the decimal user id. sendPresenceToFirebaseDatabase,
     * sendProfileToFirebaseDatabase and updatePresence write under that key, and parsePresenceData
     * and parseProfileData parse the key back into a number.
     */
    private DatabaseReference mFDPresencesReference;
    private DatabaseReference mFDProfilesReference;

    /**
     * Created empty in onCreate, before any listener is attached, because parseSettingsData and
     * parseAppServiceStatus write into them without a null check. getAppSettings and getAppStatus
     * return these same objects, so clients read the live values.
     */
    private AppSettings appSettings;
    private AppStatus appStatus;
    private final List<Chat> chats = new CopyOnWriteArrayList<>();
    private final List<Message> messages = new CopyOnWriteArrayList<>();

    /**
     * Handles returned by Firestore's addSnapshotListener; calling remove() on a handle detaches
     * that one listener. Realtime Database listeners have no handle and are detached by passing
     * the same listener object back to removeEventListener.
     */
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
     * One flag per listener. The flags are static, so every instance of this service in the
     * process shares them. An add method attaches only while its flag is false and then sets it. A
     * remove method clears the flag only when it has a handle or reference to detach through, so a
     * flag left true turns the next add call into a no-op.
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

    private double offset;

    private boolean isAppForeground = false;

    /**
     * Set in setupFirebaseRemoteConfig and kept so that the fetch callback can activate the
     * fetched values on the same instance.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * The wake lock is created once in onCreate and is held only while the body of onStartCommand
     * runs.
     */
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Returned from every onBind call, so all bound clients receive the same binder and therefore
     * the same service object.
     */
    private final IBinder mBinder = new ClashServiceBinder();

    // Binder handing this service instance to bound clients
    public class ClashServiceBinder extends Binder {
        /**
         * Hands back the outer service itself, not a proxy. This binder therefore works only for
         * clients in the same process, and those clients then call the public methods on this
         * object directly.
         */
        public ClashService getService(){
            return ClashService.this;
        }
    }

    /**
     * One slot per kind of update. A set method overwrites its slot, and a remove method clears it
     * once the slot's counter reaches zero. Listener code calls a slot only after checking it for
     * null, so events that arrive while no client is registered are still applied to the model but
     * notify nobody.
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

    /**
     * Registered in onCreate through registerEventReceiver and unregistered in onDestroy.
     */
    private EventReceiver mEventReceiver = new EventReceiver();
    /**
     * Built with this service as its context. It tracks unread chats and messages, which screens
     * are open and whether the app is in the foreground. The parse methods feed it through
     * checkChatReadStatus and checkMessageReadStatus, and the removal parsers clear its unread
     * maps.
     */
    private NotificationService mNotificationService = new NotificationService(this);


    public interface OnClanUpdate {
        void onClanUpdated();
    }

    /**
     * Fired by the users listener after each snapshot, and also by the presence, profile and
     * connection listeners, so it signals any change to member data.
     */
    public interface OnUserUpdate {
        void onUserUpdated();
    }

    /**
     * Fired once per villages snapshot, after every change in that snapshot has been applied.
     */
    public interface OnVillageUpdate {
        void onVillageUpdated();
    }

    /**
     * One slot serves both boxes. The inbox listener calls onMessageInboxUpdated and the outbox
     * listener calls onMessageOutboxUpdated after each of their snapshots.
     */
    public interface OnMessageBoxUpdate {
        void onMessageInboxUpdated();
        void onMessageOutboxUpdated();
    }

    /**
     * Fired once per snapshot of the common room's chats.
     */
    public interface OnChatroomUpdate {
        void onChatroomUpdated();
    }

    /**
     * parseAccount calls onAccountKicked when the account document has no role, and
     * onAccountUpdated after a role has been applied. Settings, service status and the remote
     * config fetch also report through onAccountUpdated.
     */
    public interface OnAccountUpdate {
        void onAccountKicked();
        void onAccountUpdated();
    }

    /**
     * Fired from onStartCommand after an FCM message has been handed to the notification service.
     */
    public interface OnNotificationUpdate {
        void onNotificationUpdates();
    }

    /**
     * Fired once per pending memberships snapshot, including snapshots that only modified a
     * request.
     */
    public interface OnPendingRequestUpdate {
        void onPendingRequestUpdated();
    }

    /**
     * Within this class only onWarInfoUpdated, onWarStopped, onWarHintUpdated and
     * onWarBookingUpdated are invoked. Removed bookings and hints are also reported through the
     * Updated methods.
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

    /**
     * onImageUploaded receives the download URL taken from the finished upload's snapshot. The
     * failure methods carry no exception, so the client cannot tell the cause.
     */
    public interface OnStorageUpdate {
        void onImageUploaded(Uri remoteUri);
        void onImageUploadFailed();
        void onImageDownloaded();
        void onImageDownloadFailed();
    }

    /**
     * Fired once per war archive snapshot. This happens before the archived bookings and hints
     * requested for that snapshot have been read.
     */
    public interface OnWarArchiveUpdate {
        void onWarArchiveUpdated();
    }

    /**
     * Registration counters, one per slot. A set method raises its counter to at most 2, and a
     * remove method lowers it and clamps it at 0; only reaching 0 clears the slot. For example,
     * three set calls leave 2, one remove leaves 1 and the callback stays, and a second remove
     * clears it.
     */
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
        // Watches the server_status/service_status document, which onCreate attaches for every
        // account before any role check. An existing document is copied into appStatus and then
        // reported as an account update. A missing document is only logged, so appStatus keeps its
        // last values.
        @Override
        public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdAppServiceStatusEventListener failed.", e);
                return;
            }
            if (snapshot != null && snapshot.exists()) {
                parseAppServiceStatus(snapshot);
                if (mOnAccountUpdate != null) {
                    mOnAccountUpdate.onAccountUpdated();
                }
            } else {
                Log.w(TAG, "AppStatus data: null");
            }
        }
    };

    /**
     * Watches the auth_users document for this account's Firebase uid. parseAccount can attach or
     * tear down whole listener groups and delete remote presence, so it runs only for snapshots
     * that came from the server. A stale copy from the local cache therefore cannot kick or
     * promote the account.
     */
    private EventListener<DocumentSnapshot> fdAccountEventListener = new EventListener<DocumentSnapshot>() {
        @Override
        public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdAccountEventListener failed.", e);
                return;
            }
            if (snapshot != null && snapshot.exists()) {
                Log.d(TAG, "Account data: " + snapshot.getData());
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

    /**
     * Watches the clan_info document. A present document goes through parseClanInfo before
     * onClanUpdated fires. A missing one is only logged and leaves the cached clan fields as they
     * were.
     */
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

    /**
     * Each snapshot carries only the changes since the previous one, and the first snapshot lists
     * every existing document as ADDED. ADDED and MODIFIED therefore share parseVillageData, which
     * updates or creates by user tag. The village callback fires once per snapshot, after all of
     * its changes have been applied.
     */
    private EventListener<QuerySnapshot> fdVillagesDataEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdVillagesDataEventListener failed.", e);
                return;
            }
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                QueryDocumentSnapshot document = change.getDocument();
                if (change.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New Village: " + document.getData());
                    parseVillageData(document);
                } else if (change.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified Village: " + document.getData());
                    parseVillageData(document);
                } else if (change.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed Village: " + document.getData());
                    // Removal needs only the user tag, so parseVillageRemoved reads nothing else
                    // from the document.
                    parseVillageRemoved(document);
                }
            }
            if (mOnVillageUpdate != null) {
                mOnVillageUpdate.onVillageUpdated();
            }
        }
    };

    /**
     * Same change loop as the villages listener, but additions and modifications use separate
     * parsers. parseUserModified also drops a promoted user from the village's claimants, while
     * parseUserAdded does not.
     */
    private EventListener<QuerySnapshot> fdUsersDataEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdUsersDataEventListener:error", e);
                return;
            }
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                QueryDocumentSnapshot document = change.getDocument();
                if (change.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New User: " + document.getData());
                    parseUserAdded(document);
                } else if (change.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified User: " + document.getData());
                    parseUserModified(document);
                } else if (change.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed User: " + document.getData());
                    // A removed document still carries its last field values, and parseUserRemoved
                    // uses them to find the user and the village.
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
            Log.d(TAG, "fdTimeOffsetChangedListener : onCancelled");
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Log.d(TAG, "fdTimeOffsetChangedListener : onDataChange");
            if (snapshot.getValue() != null) {
                offset = snapshot.getValue(Double.class).doubleValue();
            }
        }
    };

    /**
     * The Realtime Database reports true and false here as the connection changes. Each true value
     * makes parseConnetion register fresh on-disconnect writes. This is needed because a
     * registered on-disconnect operation fires once and has to be set again after every reconnect.
     */
    private ValueEventListener fdConnectionChangedListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            Log.d(TAG, "fdConnectionChangedListener : onCancelled");
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Log.d(TAG, "fdConnectionChangedListener : onDataChange");
            parseConnetion(snapshot);
            if (mOnUserUpdate != null) {
                mOnUserUpdate.onUserUpdated();
            }
        }
    };

    /**
     * Child listener on the presences node. Added and changed children both go through
     * parsePresenceData. Moved and removed children are only logged, so a deleted presence node
     * leaves the cached Presence on its user.
     */
    private ChildEventListener fdUserPresenceChangedListener = new ChildEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            Log.d(TAG, "fdUserPresenceChangedListener : onCancelled");
        }

        // Fires once for every existing child when the listener is attached, and then for each new
        // child, so the first pass fills in the presence of every cached user.
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            Log.d(TAG, "fdUserPresenceChangedListener : onChildAdded");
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

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            Log.d(TAG, "fdUserPresenceChangedListener : onChildRemoved");
        }
    };

    /**
     * Profile counterpart of the presence listener. It follows the same rule: a removed child is
     * only logged and the cached Profile is kept.
     */
    private ChildEventListener fdUserProfileChangedListener = new ChildEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            Log.d(TAG, "fdUserProfileChangedListener : onCancelled");
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            Log.d(TAG, "fdUserProfileChangedListener : onChildAdded : " + snapshot.getValue()
                    + " KEY : " + snapshot.getKey());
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

    /**
     * Watches the pending_memberships collection. Only additions and removals reach the clan's
     * pending map. A modified request is only logged, so the cached request keeps the values
     * parsed when it was added.
     */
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

    /**
     * addChatroomListener attaches this only to chatroom/common/chats, so chats written to any
     * other room name by the send methods never reach this listener.
     */
    private EventListener<QuerySnapshot> fdChatroomEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdChatroomEventListener:error", e);
                return;
            }
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                QueryDocumentSnapshot document = change.getDocument();
                // The first snapshot lists every existing chat as ADDED, so the whole chat history
                // passes through parseChatroomChatAdded and the notification service's read check
                // once per attach.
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

    /**
     * Watches this user's own inbox collection, whose path uses the account's user id. Every
     * change is applied to the current account's User before onMessageInboxUpdated fires.
     */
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
            if (mOnMessageBoxUpdate != null) {
                mOnMessageBoxUpdate.onMessageInboxUpdated();
            }
        }
    };

    /**
     * Outbox twin of the inbox listener. It reports through onMessageOutboxUpdated in the same
     * message box slot.
     */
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
            if (mOnMessageBoxUpdate != null) {
                mOnMessageBoxUpdate.onMessageOutboxUpdated();
            }
        }
    };

    /**
     * Watches war/current. A document with data goes through parseCurrentWarInfo, which itself
     * sends onWarInfoUpdated, or onWarStopped for a document that holds no fields.
     */
    private EventListener<DocumentSnapshot> fdWarFieldEventListener = new EventListener<DocumentSnapshot>() {
        @Override
        public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdWarFieldEventListener:error", e);
                return;
            }
            if (documentSnapshot != null && documentSnapshot.exists()) {
                LogUtils.LARGELOG(TAG, "documentSnapshot: " + documentSnapshot.getData());
                parseCurrentWarInfo(documentSnapshot);
            } else {
                // A deleted or never-created war document drops the clan's War, together with its
                // bases, bookings and hints, and reports onWarStopped. With no cached clan nothing
                // happens and no callback fires.
                Clan clan = mAccount.getClan();
                if (clan != null) {
                    clan.setWar(null);
                    if (mOnWarFieldUpdate != null)
                        mOnWarFieldUpdate.onWarStopped();
                }
            }
        }
    };
    /**
     * Added and modified bookings both go through parseBookingAdded, which hands the rebuilt
     * Booking to addToBookingsMap again. After the loop, onWarBookingUpdated fires even when the
     * snapshot only removed bookings.
     */
    private EventListener<QuerySnapshot> fdWarBookingsEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdWarBookingsEventListener:error", e);
                return;
            }
            for (DocumentChange document : queryDocumentSnapshots.getDocumentChanges()) {
                if (document.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New Booking: " + document.getDocument().getData());
                    QueryDocumentSnapshot documentSnapshot = document.getDocument();
                    parseBookingAdded(documentSnapshot);
                } else if (document.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified Booking: " + document.getDocument().getData());
                    QueryDocumentSnapshot documentSnapshot = document.getDocument();
                    parseBookingAdded(documentSnapshot);
                } else if (document.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed Booking: " + document.getDocument().getData());
                    QueryDocumentSnapshot documentSnapshot = document.getDocument();
                    parseWarBookingRemoved(documentSnapshot);
                }
            }
            if (mOnWarFieldUpdate != null)
                mOnWarFieldUpdate.onWarBookingUpdated();
        }
    };
    /**
     * Mirrors the bookings listener. Added and modified hints share parseWarHintAdded, and
     * removals also end in onWarHintUpdated.
     */
    private EventListener<QuerySnapshot> fdWarHintsEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdWarHintsEventListener:error", e);
                return;
            }
            for (DocumentChange document : queryDocumentSnapshots.getDocumentChanges()) {
                if (document.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New Hint: " + document.getDocument().getData());
                    QueryDocumentSnapshot documentSnapshot = document.getDocument();
                    parseWarHintAdded(documentSnapshot);
                } else if (document.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified Hint: " + document.getDocument().getData());
                    QueryDocumentSnapshot documentSnapshot = document.getDocument();
                    parseWarHintAdded(documentSnapshot);
                } else if (document.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed Hint: " + document.getDocument().getData());
                    QueryDocumentSnapshot documentSnapshot = document.getDocument();
                    parseWarHintRemoved(documentSnapshot);
                }
            }
            if (mOnWarFieldUpdate != null)
                mOnWarFieldUpdate.onWarHintUpdated();
        }
    };
    /**
     * Watches war/archive/all. Only added documents are parsed into the clan's archive; changes to
     * an archived war, or its removal, are only logged. onWarArchiveUpdated fires before the
     * bookings and hints that parseWarArchive requests have arrived.
     */
    private EventListener<QuerySnapshot> fdWarArchiveEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdWarArchiveEventListener:error", e);
                return;
            }
            for (DocumentChange document : queryDocumentSnapshots.getDocumentChanges()) {
                if (document.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New Archive: " + document.getDocument().getData());
                    QueryDocumentSnapshot documentSnapshot = document.getDocument();
                    parseWarArchive(documentSnapshot);
                } else if (document.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified Archive: " + document.getDocument().getData());
                } else if (document.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed Archive: " + document.getDocument().getData());
                }
            }
            if (mOnWarArchiveUpdate != null)
                mOnWarArchiveUpdate.onWarArchiveUpdated();
        }
    };
    /**
     * Watches the clan's settings document. parseSettingsData copies the two visibility levels
     * into appSettings and reports through the account slot.
     */
    private EventListener<DocumentSnapshot> fdSettingsEventListener = new EventListener<DocumentSnapshot>() {
        @Override
        public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdSettingsEventListener failed.", e);
                return;
            }
            if (documentSnapshot != null && documentSnapshot.exists()) {
                Log.d(TAG, "SettingsData: " + documentSnapshot.getData());
                parseSettingsData(documentSnapshot);
            } else {
                Log.w(TAG, "SettingsData: null");
            }
        }
    };

    /**
     * Guard pattern shared by every add method. It attaches only while the static flag is false
     * and the reference exists, keeps the handle for later removal, and then sets the flag so that
     * a repeated call does nothing.
     */
    private void addCurrentWarListener() {
        if (!isFDCurrentWarRefListenersSet) {
            Log.d(TAG, "addWarFieldListeners :: isFDCurrentWarRefListenersSet : " + isFDCurrentWarRefListenersSet);
            if (mFirestoreCurrentWarReference != null) {
                // Keeps the registration handle so that removeCurrentWarListener can detach
                // exactly this listener.
                currentWarListenerRegistration = mFirestoreCurrentWarReference.addSnapshotListener(fdWarFieldEventListener);
                isFDCurrentWarRefListenersSet = true;
            }
        }
    }

    /**
     * The guard tests the current-war reference. setupFirebaseDatabaseReferences assigns that
     * reference in the same block as the hints reference this method attaches to.
     */
    private void addWarHintsListener() {
        if (!isFDWarHintsRefListenersSet) {
            Log.d(TAG, "addWarHintsListener :: isFDWarHintsRefListenersSet : " + isFDWarHintsRefListenersSet);
            if (mFirestoreCurrentWarReference != null) {
                currentWarHintsListenerRegistration = mFirestoreWarHintsReference.addSnapshotListener(fdWarHintsEventListener);
                isFDWarHintsRefListenersSet = true;
            }
        }
    }

    /**
     * True only when all eleven callback slots are empty. The set methods call it before storing,
     * so only the first registration after an empty state switches to foreground. The remove
     * methods call it after clearing, so only the removal that empties the last slot switches
     * back.
     */
    private boolean checkListeners() {
        return mOnAccountUpdate == null && mOnClanUpdate == null && mOnChatroomUpdate == null && mOnMessageBoxUpdate == null
                && mOnVillageUpdate == null && mOnUserUpdate == null && mOnPendingRequestUpdate == null && mOnWarFieldUpdate == null
                && mOnStorageUpdate == null && mOnWarArchiveUpdate == null && mOnNotificationUpdate == null;
    }

    /**
     * Restores the Account saved by PreferenceBackend.storeAccountInPrefs, which logoutAndSave and
     * parseAccount write.
     */
    private Account getAccountFromPreference() {
        return PreferenceBackend.getAccountFromPrefs(this);
    }

    /**
     * One-shot read, not a listener, of the bookings subcollection of the archived war with this
     * id. Each document becomes a Booking on the enemy base with the same number. The archived war
     * is looked up when the read completes, and if it is not in the clan's archive by then, the
     * booking is dropped. No callback reports that the read has finished.
     */
    private void getArchivedBookings(final long warId) {
        if (mFirestoreWarArchiveReference != null) {
            mFirestoreWarArchiveReference.document(Long.toString(warId)).collection("bookings").get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // A failed read is only logged, and the archived war keeps whatever
                            // bases and bookings it already had.
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                    if (documentSnapshot != null && documentSnapshot.exists()) {
                                        // Defaults for fields the document lacks, so a booking
                                        // without base_number lands on base 0. contains is also
                                        // true for a field stored as null; getLong then returns
                                        // null, and unboxing it throws inside this callback.
                                        long bookingId = 0;
                                        String bookingStatus = "";
                                        long bookedBy = 0;
                                        int baseNumber = 0;
                                        String attackType = "";
                                        int attackHour = 0;
                                        int targetStars = 0;
                                        int resultStars = 0;
                                        int approvalStatus = 0;
                                        long reviewedByUser = 0;
                                        String reviewComments = "";
                                        long timestampEpoch = 0;
                                        if (documentSnapshot.contains("booking_id")) {
                                            bookingId = documentSnapshot.getLong("booking_id");
                                        }
                                        if (documentSnapshot.contains("booking_status")) {
                                            bookingStatus = documentSnapshot.getString("booking_status");
                                        }
                                        if (documentSnapshot.contains("booked_by")) {
                                            bookedBy = documentSnapshot.getLong("booked_by");
                                        }
                                        if (documentSnapshot.contains("base_number")) {
                                            baseNumber = documentSnapshot.getLong("base_number").intValue();
                                        }
                                        if (documentSnapshot.contains("attack_type")) {
                                            attackType = documentSnapshot.getString("attack_type");
                                        }
                                        if (documentSnapshot.contains("attack_hour")) {
                                            attackHour = documentSnapshot.getLong("attack_hour").intValue();
                                        }
                                        if (documentSnapshot.contains("target_stars")) {
                                            targetStars = documentSnapshot.getLong("target_stars").intValue();
                                        }
                                        if (documentSnapshot.contains("result_stars")) {
                                            resultStars = documentSnapshot.getLong("result_stars").intValue();
                                        }
                                        if (documentSnapshot.contains("approval_status")) {
                                            approvalStatus = documentSnapshot.getLong("approval_status").intValue();
                                        }
                                        if (documentSnapshot.contains("reviewed_by_user")) {
                                            reviewedByUser = documentSnapshot.getLong("reviewed_by_user");
                                        }
                                        if (documentSnapshot.contains("review_comments")) {
                                            reviewComments = documentSnapshot.getString("review_comments");
                                        }
                                        if (documentSnapshot.contains("timestamp_epoch")) {
                                            timestampEpoch = documentSnapshot.getLong("timestamp_epoch");
                                        }
                                        // parseWarArchive adds the archived war before it starts
                                        // this read, so the lookup normally finds it.
                                        Clan clan = mAccount.getClan();
                                        if (clan != null) {
                                            War war = clan.getArchivedWarById(warId);
                                            if (war != null) {
                                                Base base = war.getEnemyWarBaseByNumber(baseNumber);
                                                if (base != null) {
                                                    base.addToBookingsMap(new Booking(bookingId, bookingStatus, bookedBy, baseNumber, attackType, attackHour,
                                                            targetStars, resultStars, approvalStatus, reviewedByUser, reviewComments, timestampEpoch));
                                                } else {
                                                    // A base known only through its bookings is created
                                                    // with just its number. parseWarArchive fills in the
                                                    // rest if the war info lists that base.
                                                    base = new Base(baseNumber);
                                                    base.addToBookingsMap(new Booking(bookingId, bookingStatus, bookedBy, baseNumber, attackType, attackHour,
                                                            targetStars, resultStars, approvalStatus, reviewedByUser, reviewComments, timestampEpoch));
                                                    war.addToEnemyWarBasesMap(base);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                Log.d(TAG, "Error getting documents: ", task.getException());
                            }
                        }
                    });
        }
    }

    /**
     * Hint counterpart of getArchivedBookings. It is a one-shot read whose documents become Hints
     * on the enemy base of the archived war, and it creates the base when that is absent.
     */
    private void getArchivedHints(final long warId) {
        if (mFirestoreWarArchiveReference != null) {
            mFirestoreWarArchiveReference.document(Long.toString(warId)).collection("hints").get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                    if (documentSnapshot != null && documentSnapshot.exists()) {
                                        // Missing fields keep these defaults, so a hint without
                                        // base_number is filed under base 0 and one without
                                        // timestamp_epoch carries 0.
                                        int baseNumber = 0;
                                        long hintId = 0;
                                        String hintMessage = "";
                                        long hintBy = 0;
                                        long timestampEpoch = 0;
                                        if (documentSnapshot.contains("base_number")) {
                                            baseNumber = documentSnapshot.getLong("base_number").intValue();
                                        }
                                        if (documentSnapshot.contains("hint_id")) {
                                            hintId = documentSnapshot.getLong("hint_id");
                                        }
                                        if (documentSnapshot.contains("hint_message")) {
                                            hintMessage = documentSnapshot.getString("hint_message");
                                        }
                                        if (documentSnapshot.contains("hint_by")) {
                                            hintBy = documentSnapshot.getLong("hint_by");
                                        }
                                        if (documentSnapshot.contains("timestamp_epoch")) {
                                            timestampEpoch = documentSnapshot.getLong("timestamp_epoch");
                                        }
                                        Clan clan = mAccount.getClan();
                                        if (clan != null) {
                                            War war = clan.getArchivedWarById(warId);
                                            if (war != null) {
                                                Base base = war.getEnemyWarBaseByNumber(baseNumber);
                                                if (base != null) {
                                                    base.addToHintsMap(new Hint(baseNumber, hintId, hintBy, hintMessage, timestampEpoch));
                                                } else {
                                                    base = new Base(baseNumber);
                                                    base.addToHintsMap(new Hint(baseNumber, hintId, hintBy, hintMessage, timestampEpoch));
                                                    war.addToEnemyWarBasesMap(base);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                Log.d(TAG, "Error getting documents: ", task.getException());
                            }
                        }
                    });
        }
    }

    /**
     * Shutdown path used for ACTION_SHUTDOWN and onTaskRemoved. The account is saved first so that
     * the stored copy holds the last server state. It then detaches the status listener, schedules
     * the job, clears both unread maps, detaches the role's listener groups and stops the service.
     * A null account skips every step, including stopSelf.
     */
    private void logoutAndSave(boolean state) {
        Log.e(TAG, "logoutAndSave called");
        if (mAccount != null) {
            PreferenceBackend.storeAccountInPrefs(this, mAccount);

            removeAppServiceStatusListener();

            // onCreate cancels this same job through FirebaseUtils.cancelJob, so the scheduled
            // work is in place while the service is stopped and is removed when it starts again.
            FirebaseUtils.scheduleJob(this);

            clearUnreadChats();

            clearUnreadMessages();

            removeFirebaseListeners();

            Log.d(TAG, "good bye");

            // Once the service is stopped and no client is bound, the system destroys it, and
            // onDestroy then detaches the war listeners, which removeFirebaseListeners leaves
            // attached.
            this.stopSelf();
        }
    }

    /**
     * Copies the ids, tags and role from the account document into mAccount, and lets the role
     * decide the listener set. The role 'spectator', in any case, only flips the option flags. Any
     * other non-empty role authorizes the account, saves it, attaches the secondary group and
     * makes sure the clan holds this user bound to its village. An empty or missing role tears
     * down listeners, remote presence and profile, unread state and cached clan data, then reports
     * onAccountKicked.
     */
    private void parseAccount(DocumentSnapshot dataSnapshot) {
        try {
            long clanId = 0;
            String clanTag = "";
            long userId = 0;
            String userTag = "";
            String userRole = "";

            if (dataSnapshot.contains("clan_id")) {
                clanId = dataSnapshot.getLong("clan_id");
            }
            if (dataSnapshot.contains("clan_tag")) {
                clanTag = dataSnapshot.getString("clan_tag");
                if (!TextUtils.isEmpty(clanTag)) {
                    // replace removes every '#', not just a leading one, so '#QV2P' becomes
                    // 'QV2P'. Every parser here strips tags the same way, so lookups by tag match.
                    clanTag = clanTag.replace("#", "");
                }
            }
            if (dataSnapshot.contains("user_id")) {
                userId = dataSnapshot.getLong("user_id");
            }
            if (dataSnapshot.contains("user_tag")) {
                userTag = dataSnapshot.getString("user_tag");
                if (!TextUtils.isEmpty(userTag)) {
                    userTag = userTag.replace("#", "");
                }
            }
            if (dataSnapshot.contains("user_role")) {
                userRole = dataSnapshot.getString("user_role");
            }

            // These are written before the role branch, so even the removal path leaves the
            // document's ids and tags on the account. The deletes below therefore use the user id
            // just copied, which is 0 when the document has no user_id.
            mAccount.setClanId(clanId);
            mAccount.setClanTag(clanTag);
            mAccount.setUserId(userId);
            mAccount.setUserTag(userTag);
            mAccount.setUserRole(userRole);

            if (!TextUtils.isEmpty(userRole)) {
                // The spectator branch neither saves the account nor touches listeners. The
                // primary group attached in onCreate stays as it is, and the new option flags
                // reach preferences only when a later path stores the account.
                if (userRole.equalsIgnoreCase("spectator")) {
                    Log.d(TAG, "fdAccountEventListener : onChildChanged : 302");
                    mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, true);
                    mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, false);
                    if (mOnAccountUpdate != null)
                        mOnAccountUpdate.onAccountUpdated();
                } else {
                    Log.d(TAG, "fdAccountEventListener : onChildChanged : 305");
                    mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, false);
                    mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, true);
                    // Saved before listeners attach, so if the service is recreated, its onCreate
                    // sees OPTION_CLASH_AUTHORIZED and attaches both groups itself.
                    PreferenceBackend.storeAccountInPrefs(this, mAccount);
                    // Reached on every authorized account snapshot; the static flags make repeated
                    // calls attach nothing new.
                    addSecondaryFDReferenceListeners();
                    /* Clan present -> update or add the User and its Village
                     * Clan missing -> build a new Clan with the User and its Village
                     * */
                    Clan clan = mAccount.getClan();
                    if (clan != null) {
                        Log.d(TAG, "fdAccountEventListener : onChildChanged : 306");
                        // mAccount.getUserId() already holds the userId copied above, so this
                        // finds the entry that parseUserAdded, or a presence or profile parser,
                        // may have created for the same id.
                        User user = clan.getUserById(mAccount.getUserId());
                        if (user != null) {
                            Log.d(TAG, "fdAccountEventListener : onChildChanged : 307");
                            user.setClanId(clanId);
                            user.setClanTag(clanTag);
                            user.setUserId(userId);
                            user.setUserTag(userTag);
                            user.setUserRole(userRole);
                        } else {
                            user = new User(clanId, clanTag, userId, userTag, userRole);
                            clan.addToUsersMap(user);
                        }

                        // Villages are keyed by user tag, so the village found here is the one
                        // parseVillageData built for this account's tag. Binding the user makes
                        // the account the owner of that village.
                        Village village = clan.getVillageByTag(userTag);
                        if (village != null)
                            village.setUser(user);
                        else {
                            village = new Village(clanTag, userTag);
                            village.setUser(user);
                            clan.addToVillagesMap(village);
                        }
                    } else {
                        /* New Clan with the clan id and tag + new User + new Village */
                        clan = new Clan(clanId, clanTag);
                        // No clan is cached yet. The new Clan carries only an id and a tag until
                        // clan info arrives, and its single user and village are the account's
                        // own.
                        User user = new User(clanId, clanTag, userId, userTag, userRole);
                        clan.addToUsersMap(user);
                        Village village = new Village(clanTag, userTag);
                        village.setUser(user);
                        clan.addToVillagesMap(village);
                        mAccount.setClan(clan);
                    }
                    if (mOnAccountUpdate != null)
                        mOnAccountUpdate.onAccountUpdated();
                }
            } else {
                //  No role: the user is out of the clan, clear the clan data
                Log.d(TAG, "fdAccountEventListener : onChildChanged : 301");
                // Must run before the options are cleared below. updatePresence publishes only
                // while OPTION_GOOGLE_AUTHORIZED and OPTION_CLASH_AUTHORIZED are both set, so with
                // this order an account that was authorized still sends its offline presence.
                updatePresence(false);

                mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, false);
                mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, false);
                PreferenceBackend.storeAccountInPrefs(this, mAccount);

                // The primary group includes the account listener itself. After this, no further
                // account snapshot reaches parseAccount until addAccountListener runs again.
                removePrimaryFDReferenceListeners();
                removeSecondaryFDReferenceListeners();

                deleteProfile(mAccount.getUserId());
                deletePresence(mAccount.getUserId());

                clearUnreadMessages();
                clearUnreadChats();

                // Clears the clan feed and recent activity tables held in the local database.
                DatabaseBackend.getInstance(this).deleteAllClanFeeds();
                DatabaseBackend.getInstance(this).deleteAllRecentActivity();

                // The clan object itself is kept, with its id, tag, clan info fields and archived
                // wars. Only members, villages, chats, pending requests and the current war are
                // emptied.
                Clan clan = mAccount.getClan();
                if (clan != null) {
                    clan.clearUsersMap();
                    clan.clearVillagesMap();
                    clan.clearChatsMap();
                    clan.clearPendingRequestsMap();
                    clan.setWar(null);
                }
                // Resets the stored last message time and last chat time in preferences to 0.
                PreferenceBackend.storeLongValueTo(this, "last_message_time", 0L);
                PreferenceBackend.storeLongValueTo(this, "last_chat_time", 0L);
                if (mOnAccountUpdate != null)
                    mOnAccountUpdate.onAccountKicked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses casts rather than typed getters, so is_live must be stored as a boolean and
     * service_returns_at as an integer; a double there fails the Long cast. The catch then skips
     * that field, but is_live may already have been set.
     */
    private void parseAppServiceStatus(DocumentSnapshot dataSnapshot) {
        try {
            if (dataSnapshot.contains("is_live")) {
                boolean isLive = (Boolean) dataSnapshot.get("is_live");
                appStatus.setLive(isLive);
            }
            if (dataSnapshot.contains("service_returns_at")) {
                long returnTimestamp = (Long) dataSnapshot.get("service_returns_at");
                appStatus.setReturnTimestamp(returnTimestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds one booking from its document and files it on the enemy base with that number in
     * the current war. It creates the Base, the War and even the Clan when they are missing. For
     * example, a booking for base 7 that arrives before the war document yields a new War holding
     * Base(7) with that booking, and parseCurrentWarInfo later fills in that War in place.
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
                // Stored as a 64-bit integer and narrowed with intValue; the same narrowing
                // applies to the other int fields below.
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

            Clan clan = mAccount.getClan();
            if (clan != null) {
                // Only the current war receives bookings from this listener; archived bookings go
                // through getArchivedBookings.
                War war = clan.getWar();
                if (war != null) {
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
                // A clan created here has no id or tag. parseClanInfo later sets them on this same
                // object, because it updates an existing clan in place.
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
     * Builds a Chat from a new chat document. chat_type picks the body: 1 is text, 2 is a sticker
     * with a name and set id, and 3 is an image with folder, name, URLs and a done flag. Any other
     * type, or a missing chat_body, leaves the body null. The chat joins the clan's chats map,
     * creating a clan if needed, and the notification service then decides whether it counts as
     * unread.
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
                    // Sender tags lose their '#' here, while the readers list below keeps the tags
                    // exactly as they are stored.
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
                        // Image bodies must carry is_done. The cast unboxes it, so a missing value
                        // throws, and the catch drops the whole chat.
                        boolean isDone = (boolean) body_map.get("is_done");
                        chat_body = new ImageChatBody(imageText, folderName, imageName, imageUrl, imageThumbUrl, isDone);
                        break;
                }
            }

            long timestamp = 0;
            if (dataSnapshot.contains("timestamp")) {
                // getDate returns null for a timestamp field stored as null, which leaves the
                // chat's time at 0.
                Date date = dataSnapshot.getDate("timestamp");
                if (date != null) {
                    timestamp = date.getTime();
                }
            }

            ArrayList<String> readers = new ArrayList<>();
            if (dataSnapshot.contains("readers")) {
                // Firestore decodes a string array as a List of String. If the field is present
                // but null, readers becomes null rather than an empty list.
                readers = (ArrayList<String>) dataSnapshot.get("readers");
            }

            // The chat id comes from the chat_id field, not from the document id.
            Chat newChat = new Chat(senderId, senderTag, chatId, chatType, chat_body, timestamp, readers);
            Clan clan = mAccount.getClan();
            if (clan != null) {
                clan.addToChatsMap(newChat);
            } else {
                Clan newClan = new Clan();
                newClan.addToChatsMap(newChat);
                mAccount.setClan(newClan);
            }

            // Runs after the chat is cached, so the notification service sees it together with its
            // readers list.
            mNotificationService.checkChatReadStatus(mAccount, newChat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the readers, body and timestamp of a chat already cached under this chat_id; sender
     * and type keep their first parsed values. A chat missing from the cache is not added here.
     * The notification service rechecks the read status with the new readers.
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

            ArrayList<String> readers = new ArrayList<>();
            if (dataSnapshot.contains("readers")) {
                readers = (ArrayList<String>) dataSnapshot.get("readers");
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
                // Looked up by the chat_id field. Removal, by contrast, uses the document id.
                Chat chat = clan.getChatById(chatId);
                if (chat != null) {
                    chat.setReaders(readers);
                    // The body is replaced even when it is null, so a modified document without
                    // chat_body, or with an unknown type, clears the cached body.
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
     * Removes a chat from the cache, and from the notification service's unread map, by the
     * document id.
     */
    private void parseChatroomChatRemoved(DocumentSnapshot dataSnapshot) {
        try {
            if (dataSnapshot == null || !dataSnapshot.exists()) {
                return;
            }
            // A removed document still exposes its id, and that id is the key used to clear both
            // the cache and the unread map.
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
            Clan clan = mAccount.getClan();
            if (clan != null) {
                // Deletion uses the document id, so the cached entry is found only when its
                // chat_id equals that id. The send methods here store the generated document id as
                // chat_id, which keeps the two equal.
                clan.deleteChatById(key);
            }
            mNotificationService.removeUnreadChatFromMap(key);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every clan_info field, with a default for absent ones, and updates the cached clan in
     * place, keeping its users, villages, chats and wars. Without a cached clan, a new one is
     * built from the same values.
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
                // getBoolean is unboxed, so a field that is present but stored as null throws, and
                // the catch skips the whole update.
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
     * Runs on every .info/connected change. While the client is connected, it arranges for the
     * user's presence node to be marked offline, with the server's time, when the connection next
     * drops. For a leader it first pushes the two stored visibility preferences into the settings
     * document. A disconnected value does nothing.
     */
    private void parseConnetion(DataSnapshot dataSnapshot) {
        try {
            if (dataSnapshot.getValue() != null) {
                boolean connected = dataSnapshot.getValue(Boolean.class);
                Log.d(TAG, "fdConnectionChangedListener : connected : " + connected);
                if (connected) {
                    Log.d(TAG, "fdConnectionChangedListener : opt:0");
                    // The presence node is keyed by the account's decimal user id, matching
                    // updatePresence.
                    DatabaseReference presenceRef = mFDPresencesReference.child(Long.toString(mAccount.getUserId()));

                    // The role compared here is the one parseAccount stored, so a leader is
                    // recognised only after the account document has been parsed or restored from
                    // preferences.
                    if (mAccount.getUserRole().equalsIgnoreCase("leader")) {
                        // Getting clan stats and recent activity sharing setting and set to firebase database.
                        String clanStatSettings = PreferenceBackend.getStringValueOf(this, "clan_statistics", "1");
                        String recentActivitySettings = PreferenceBackend.getStringValueOf(this, "recent_activity", "1");
                        // The preference values are strings that default to "1". A non-numeric
                        // value makes parseInt throw, and the catch then also skips the
                        // on-disconnect registration below.
                        updateClanStatSettingsToFirebaseDatabase(Integer.parseInt(clanStatSettings));
                        updateRecentActivitySettingsToFirebaseDatabase(Integer.parseInt(recentActivitySettings));
                    }

                    // ServerValue.TIMESTAMP is filled in by the server at the moment it detects
                    // the disconnect, not taken from the device clock.
                    presenceRef.child("is_online").onDisconnect().setValue(false);
                    presenceRef.child("timestamp").onDisconnect().setValue(ServerValue.TIMESTAMP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the war/current document into the clan's War. The scalar fields of war_info update or
     * create the War, own_bases and enemy_bases are merged base by base on base_number, and
     * war_rules replaces the rule list; then onWarInfoUpdated fires. A document with no data
     * reports onWarStopped but, unlike the missing-document path in the listener, leaves the
     * cached War in place.
     */
    private void parseCurrentWarInfo(DocumentSnapshot dataSnapshot) {
        Map<String, Object> warInfoMap = dataSnapshot.getData();
        // An existing document with no fields gives an empty map and goes to the onWarStopped
        // branch.
        if (warInfoMap != null && !warInfoMap.isEmpty()) {
            // A document with data but no war_id or declared_by_user uses 0 for that value.
            Long warIdValue = dataSnapshot.getLong("war_id");
            Long declaredByValue = dataSnapshot.getLong("declared_by_user");
            long warId = warIdValue != null ? warIdValue : 0;
            long declaredBy = declaredByValue != null ? declaredByValue : 0;
            Log.e(TAG, "warId: " + warId);

            // Without war_info the War is neither created nor updated, and the rules below apply
            // only to a War that already exists.
            if (dataSnapshot.contains("war_info")) {
                HashMap<String, Object> warInfo = (HashMap<String, Object>) dataSnapshot.get("war_info");

                // war_info values are read with casts, so the whole-number fields must be stored
                // as integers, and a missing key makes the unboxing throw.
                long preparationStartTime = (long) warInfo.get("preparation_start_time");
                Log.e(TAG, "preparationStartTime: " + preparationStartTime);

                String warState = (String) warInfo.get("war_state");
                int warSize = (int) (long) warInfo.get("war_size");

                long warStartTime = (long) warInfo.get("war_start_time");
                long warEndTime = (long) warInfo.get("war_end_time");

                int ownStars = (int) (long) warInfo.get("own_total_stars");
                int ownTotalAttacks = (int) (long) warInfo.get("own_total_attacks");
                // Destruction accepts any Number and truncates it, so 99.5 becomes 99 while 100
                // stays 100.
                int ownTotalDestruction = ((Number) warInfo.get("own_total_destruction")).intValue();

                int enemyStars = (int) (long) warInfo.get("enemy_total_stars");
                int enemyTotalAttacks = (int) (long) warInfo.get("enemy_total_attacks");
                int enemyTotalDestruction = ((Number) warInfo.get("enemy_total_destruction")).intValue();

                String enemyClanBadgeUrl = (String) warInfo.get("enemy_clan_badgeurl");
                String enemyClanName = (String) warInfo.get("enemy_clan_name");
                // The enemy clan tag loses its '#' like every other tag, so it compares equal with
                // tags parsed elsewhere.
                String enemyClanTag = (String) warInfo.get("enemy_clan_tag");
                if (!TextUtils.isEmpty(enemyClanTag)) {
                    enemyClanTag = enemyClanTag.replace("#", "");
                }
                int enemyClanLevel = (int) (long) warInfo.get("enemy_clan_level");

                // The enemy location is not part of the document, so every War built here gets
                // this fixed value.
                String location = "Unknown";

                Clan clan = mAccount.getClan();
                // Updating in place keeps the bases, bookings and hints already attached to the
                // War, including those that arrived before the war document.
                if (clan != null) {
                    War war = clan.getWar();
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
                    // With no cached clan, a bare Clan is created just to hold the War.
                    clan = new Clan();
                    War war = new War(warId, warSize, declaredBy, warState, preparationStartTime, warStartTime, warEndTime, ownStars, ownTotalAttacks, ownTotalDestruction, enemyStars, enemyTotalAttacks, enemyTotalDestruction, enemyClanBadgeUrl, enemyClanName, enemyClanTag, location, enemyClanLevel);
                    clan.setWar(war);
                    mAccount.setClan(clan);
                }

                // Bases are matched by base_number: an existing Base is updated, and a new number
                // creates one. Bases missing from the list are left in place.
                if (warInfo.containsKey("own_bases")) {
                    ArrayList<HashMap<String, Object>> wonBasesList = (ArrayList<HashMap<String, Object>>) warInfo.get("own_bases");
                    Log.e(TAG, "wonBasesList: " + wonBasesList.size());

                    for (HashMap<String, Object> baseMap : wonBasesList) {
                        // Each base map must carry all seven keys. Every value except destruction
                        // must be an integer, and a missing key throws and stops the remaining
                        // bases.
                        int baseNumber = (int) (long) baseMap.get("base_number");
                        long baseId = (long) baseMap.get("base_id");
                        String baseName = (String) baseMap.get("base_name");
                        String baseTag = (String) baseMap.get("base_user_tag");
                        if (!TextUtils.isEmpty(baseTag)) {
                            baseTag = baseTag.replace("#", "");
                        }

                        int baseAchievedStar = (int) (long) baseMap.get("base_achieved_star");
                        int baseAchievedDestruction = ((Number) baseMap.get("base_achieved_destruction")).intValue();
                        int thLevel = (int) (long) baseMap.get("town_hall_level");


                        // The War is fetched again for each base; the branches above guarantee
                        // that both the clan and the war exist by this point.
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

                // Enemy bases live in the same map that bookings and hints use. A base created
                // earlier by parseBookingAdded or parseWarHintAdded therefore keeps its bookings
                // and hints and only gains these details.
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
                        int baseAchievedDestruction = ((Number) baseMap.get("base_achieved_destruction")).intValue();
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

            // The list replaces the War's rules as a whole. A null list, or no cached War, leaves
            // the old rules in place.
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

            if (mOnWarFieldUpdate != null) {
                mOnWarFieldUpdate.onWarInfoUpdated();
            }
        } else {
            if (mOnWarFieldUpdate != null) {
                mOnWarFieldUpdate.onWarStopped();
            }
        }
    }

  /**
   * Builds a Message keyed by the inbox document id and files it in the inbox of the current
   * account's User. When that User or the Clan is missing, it creates them with just the account's
   * id and tag. The notification service then decides whether the message counts as unread.
   */
  private void parseInboxMessageAdded(DocumentSnapshot documentSnapshot) {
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
          // Firestore returns a string array as a List; a field that is present but null makes
          // recipients null here.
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
          // Unboxed, so an is_read field stored as null throws and the catch drops the message.
          messageRead = documentSnapshot.getBoolean("is_read");
        }
        // Add the data to the Clan
        Message message = new Message(senderId, senderTag, messageKey, messageBody, messageTimestamp, recipients, messageRead);
        Clan clan = mAccount.getClan();
        if (clan != null) {
          User user = clan.getUserById(mAccount.getUserId());
          if (user != null) {
            user.addMessageToInboxMap(messageKey, message);
          } else {
            // The two-argument User carries only an id and a tag. parseUserAdded or parseAccount
            // fill in the rest later, when they find it by id.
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
        mNotificationService.checkMessageReadStatus(mAccount, message);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Updates the cached inbox message with this key, or adds it when the key is unknown. On an
   * existing message the sender tag is not updated; only its sender id, body, time, recipients and
   * read flag are.
   */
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
            // Messages are keyed by the document id, the same key that the add and remove paths
            // use.
            message = user.getInboxMessageByKey(messageKey);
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
        // Called on every branch, so a message marked read through updateInboxMessage is rechecked
        // by the notification service when its change arrives.
        mNotificationService.checkMessageReadStatus(mAccount, message);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Deletes by document id from the cached inbox, and always from the unread map, even when no
   * clan or user is cached.
   */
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
        mNotificationService.removeUnreadMessageFromMap(messageKey);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Outbox twin of parseInboxMessageAdded. Sent messages go into the user's outbox map and get no
   * read-status check.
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

  /**
   * Same update-or-add rule as the inbox version, again leaving the sender tag of an existing
   * message as it was.
   */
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

  /**
   * Removes the message by document id from the cached outbox. The unread map is not touched,
   * since this class never puts outbox messages into it.
   */
  private void parseOutboxMessageRemoved(DocumentSnapshot documentSnapshot) {
    try {
      if (documentSnapshot != null && documentSnapshot.exists()) {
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

  /**
   * Turns one presences child into a Presence. The node key is parsed as the user id, and a
   * user_id child then overrides it; the timestamp defaults to the current device time. With a
   * cached clan, it updates the user in the users map and then the village owner with the same id;
   * entries without a positive id and a tag are ignored. Without a clan, one is created with the
   * account's tag even when the entry itself is ignored.
   */
  private void parsePresenceData(DataSnapshot dataSnapshot) {
    try {
      if (dataSnapshot.getValue() != null) {
        Log.d(TAG, "parsePresenceData : dataSnapshot KEY: " + dataSnapshot.getKey() + " VALUE: " + dataSnapshot.getValue());
        // Default values
        long userId = Long.parseLong(dataSnapshot.getKey());
        String userTag = null;
        boolean isOnline = false;
        boolean isPublic = false;
        long timestamp = System.currentTimeMillis();
        // Check for values in child nodes
        if (dataSnapshot.hasChild("user_id")) {
          // A user_id child takes priority over the key, so a node whose key and child disagree is
          // filed under the child's id.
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
          // timestamp is read as a Long, so it must be stored as an integer, such as the server
          // timestamp that the on-disconnect write stores.
          timestamp = dataSnapshot.child("timestamp").getValue(Long.class);
        }
        if (dataSnapshot.hasChild("is_public")) {
          isPublic = dataSnapshot.child("is_public").getValue(Boolean.class);
        }
        // Update the Clan and Presence objects in memory
        Clan clan = mAccount.getClan();
        if (clan != null) {
          Log.d(TAG, "parsePresenceData : opt1 userId: " + userId);
          // A node that lacks user_tag, or has id 0, changes nothing in an existing clan.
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
              // An unknown id creates a User holding only the id, the tag and this presence; the
              // users listener fills in the rest later.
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
          // The clan is created with the account's tag even when the entry is skipped, so later
          // parsers find a clan to update.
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

  /**
   * Profile counterpart of parsePresenceData, with the same key, guard and village rules.
   * avatar_type is read as an Integer and defaults to 0.
   */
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

  /**
   * Builds a PendingRequest from a pending_memberships document and adds it to the clan's pending
   * map. When no clan is cached, it creates one holding only the request's clan id. The
   * village_name field supplies the request's village tag.
   */
  private void parseRequestAdded(DocumentSnapshot documentSnapshot) {
    try {
      if (documentSnapshot != null && documentSnapshot.exists()) {
        // Fetch the field values
        String villageTag = "";
        String message = "";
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
          // Built with only the clan id, unlike the tag-based clans that the other parsers create.
          clan = new Clan(clanId);
          clan.addToPendingRequestsMap(pendingRequest);
          mAccount.setClan(clan);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes by the document's request_id field, not by its document id, so a document without
   * request_id removes request 0.
   */
  private void parseRequestRemoved(DocumentSnapshot documentSnapshot) {
    try {
      if (documentSnapshot != null && documentSnapshot.exists()) {
        // Fetch the field values
        long requestId = 0;
        if (documentSnapshot.contains("request_id")) {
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

  /**
   * Only fields present in the document change appSettings, and the account callback fires even
   * when neither field is present.
   */
  private void parseSettingsData(DocumentSnapshot documentSnapshot) {
    try {

      if (documentSnapshot.contains("clan_statistics_visibility")) {
        // Stored as an integer and narrowed to int before it is copied into appSettings.
        int statisticsVisibility = documentSnapshot.getLong("clan_statistics_visibility").intValue();
        appSettings.setStatisticsVisibility(statisticsVisibility);
      }

      if (documentSnapshot.contains("recent_activity_visibility")) {
        int activityVisibility = documentSnapshot.getLong("recent_activity_visibility").intValue();
        appSettings.setActivityVisibility(activityVisibility);
      }

      if (mOnAccountUpdate != null) {
        mOnAccountUpdate.onAccountUpdated();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

    /**
     * Places a newly listed user. Every user enters the users map. The village with the user's tag
     * either gets the user as its owner or, for the role 'spectator' in any case, lists the user
     * among its claimants. For example, a spectator with tag 'QV2P' and no cached village produces
     * a new village 'QV2P' that lists the user as a claimant instead of setting it as owner.
     */
    private void parseUserAdded(DocumentSnapshot dataSnapshot){
        try {
            if (dataSnapshot != null && dataSnapshot.exists() ) {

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
                if(clan == null){

                    Log.w(TAG, "parseUserData : opt100 userId: "+userId);

                    // A new clan built only from the user's clan tag; clan info fills in the other
                    // fields later.
                    clan =  new Clan(clanTag);
                    Village village = new Village(clanTag, userTag, villageName);
                    User user = new User(clanId, clanTag, userId, userTag, villageName, roleInCoc);
                    // The role comparison ignores case, so 'Spectator' and 'SPECTATOR' also become
                    // claimants.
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

                        // The user is fetched back from the users map by id, so the village gets
                        // the entry held there.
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
     * Same placement as parseUserAdded, with one difference for an existing village: a
     * non-spectator becomes owner and is also removed from the claimants, so a claimant promoted
     * to a real role moves across. A user who turns spectator is added to the claimants, and the
     * village's current owner is left as it is.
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
                        User _user = clan.getUserById(userId);
                        if(roleInCoc.equalsIgnoreCase("spectator")){
                            village.addToClaimedUsersMap(_user);
                        }else{
                            Log.d(TAG, "fdUsersDataChangedListener : onChildChanged : 110");
                            village.setUser(_user);
                            // removeFromClaimedUsersMap uses the user's id, so a promoted claimant
                            // stops being listed as a claimant of this village.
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
                    // The same no-clan construction as in parseUserAdded, building a clan from the
                    // user's clan tag.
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

    /**
     * Removes the user by id, then clears both the owner of the village with the user's tag and
     * that id's claim on it. The owner is cleared whether or not it was this user.
     */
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
                    clan.removeFromUsersMap(userId);

                    Village village = clan.getVillageByTag(userTag);
                    if(village != null){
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
     * Copies a villages document into the Village with the same user tag. When that Village is
     * missing it is created, and when the clan is missing a clan is created from the document's
     * clan tag. Every village parsed here is marked verified. The role field here is role_in_coc,
     * which is separate from the user_role field of the users collection.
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
                if(dataSnapshot.contains("role_in_coc")){
                    role_in_coc_ = dataSnapshot.getString("role_in_coc");
                }

                if(dataSnapshot.contains("exp_level")){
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
                if(clan == null){

                    Log.w(TAG, "parseVillageData : opt100 userTag: "+user_tag_);

                    clan =  new Clan(clan_tag_);
                    Village village = new Village(clan_tag_, user_tag_, village_name_, role_in_coc_, exp_level_, trophies_, versus_trophies_, donations_, donations_received_);
                    // The verified flag is set on every path through this method, whether the
                    // village is new or updated.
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

    /**
     * Removes the clan's village that is keyed by this document's user tag.
     */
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
                    clan.removeVillageFromMap(user_tag_);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds or refreshes one archived war. war_id and declared_by_user are unboxed directly, so
     * both must be present or the entry is skipped. war_info is parsed like the current war, into
     * the clan's archive map keyed by war id, with bases merged by number and rules replaced. Its
     * bookings and hints are then requested through separate one-shot reads that finish later.
     */
    private void parseWarArchive(DocumentSnapshot dataSnapshot){
        try {
            if (dataSnapshot != null && dataSnapshot.exists() ) {

                long warId = dataSnapshot.getLong("war_id");
                long declaredBy = dataSnapshot.getLong("declared_by_user");

                Log.e(TAG, "warId: "+warId);

                if(dataSnapshot.contains("war_info")) {
                    HashMap warInfoMap = (HashMap) dataSnapshot.get("war_info");

                    long preparationStartTime = (long) warInfoMap.get("preparation_start_time");
                    Log.e(TAG, "preparationStartTime: "+preparationStartTime);

                    String warState = (String) warInfoMap.get("war_state");
                    int warSize = (int) (long) warInfoMap.get("war_size");
                    long warStartTime = (long) warInfoMap.get("war_start_time");
                    long warEndTime = (long) warInfoMap.get("war_end_time");
                    int ownTotalStars = (int) (long) warInfoMap.get("own_total_stars");
                    int ownTotalAttacks = (int) (long) warInfoMap.get("own_total_attacks");
                    // Destruction is read as any number and truncated toward zero, so 87.9 becomes
                    // 87. Whole and fractional stored values are both accepted.
                    int ownTotalDestruction = ((Number) warInfoMap.get("own_total_destruction")).intValue();
                    int enemyTotalStars = (int) (long) warInfoMap.get("enemy_total_stars");
                    int enemyTotalAttacks = (int) (long) warInfoMap.get("enemy_total_attacks");
                    int enemyTotalDestruction = ((Number) warInfoMap.get("enemy_total_destruction")).intValue();
                    String enemyClanBadgeUrl = (String) warInfoMap.get("enemy_clan_badgeurl");
                    String enemyClanName = (String) warInfoMap.get("enemy_clan_name");
                    String enemyClanTag = (String) warInfoMap.get("enemy_clan_tag");
                    if(!TextUtils.isEmpty(enemyClanTag)){
                        enemyClanTag = enemyClanTag.replace("#", "");
                    }
                    int enemyClanLevel = (int) (long) warInfoMap.get("enemy_clan_level");

                    Clan clan = mAccount.getClan();
                    if(clan != null){
                        // Archived wars are keyed by war id, so adding the same war id again
                        // refreshes the existing entry.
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
                            _war.setEnemyClanLevel(enemyClanLevel);
                            _war.setEnemyClanLocation("Unknown");
                        }else{
                            _war = new War(warId, warSize, declaredBy, warState, preparationStartTime, warStartTime, warEndTime,
                                    ownTotalStars, ownTotalAttacks, ownTotalDestruction, enemyTotalStars, enemyTotalAttacks, enemyTotalDestruction,
                                    enemyClanBadgeUrl, enemyClanName, enemyClanTag, "Unknown", enemyClanLevel);

                            clan.addToArchivedWarMap(_war);
                        }
                    }else{
                        // A clan created here holds only this archived war.
                        clan = new Clan();
                        War war = new War(warId, warSize, declaredBy, warState, preparationStartTime, warStartTime, warEndTime,
                                ownTotalStars, ownTotalAttacks, ownTotalDestruction, enemyTotalStars, enemyTotalAttacks, enemyTotalDestruction,
                                enemyClanBadgeUrl, enemyClanName, enemyClanTag, "Unknown", enemyClanLevel);

                        clan.addToArchivedWarMap(war);

                        mAccount.setClan(clan);
                    }

                    // Same base merge as in parseCurrentWarInfo, applied to the archived war found
                    // by id.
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
                            int baseDest = ((Number) bases.get("base_achieved_destruction")).intValue();
                            int basethlevel = (int) (long) bases.get("town_hall_level");

                            // The archived war was added just above, so this lookup finds it.
                            War _archivedWar = mAccount.getClan().getArchivedWarById(warId);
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
                            int baseDest = ((Number) _bases.get("base_achieved_destruction")).intValue();
                            int basethlevel = (int) (long) _bases.get("town_hall_level");

                            War _archivedWar = mAccount.getClan().getArchivedWarById(warId);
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

                // Rules are read even when war_info is absent, but they apply only to an archived
                // war that already exists.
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

                // Both reads complete asynchronously, and neither calls a client callback when it
                // is done.
                getArchivedBookings(warId);
                getArchivedHints(warId);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes a booking by booking_id from the enemy base with that number in the current war. An
     * absent clan, war or base leaves nothing to delete.
     */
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
                    War _war = clan.getWar();
                    if(_war != null){
                        Base base = _war.getEnemyWarBaseByNumber(base_no);
                        if(base != null){
                            base.deleteBookingById(bookingId);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Files a Hint on the enemy base with that number in the current war, creating the Base, the
     * War or the Clan when missing, in the same way as parseBookingAdded.
     */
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
                    War _war = clan.getWar();
                    if(_war != null){
                        Base base = _war.getEnemyWarBaseByNumber(base_no);
                        if(base != null){
                            base.addToHintsMap(new Hint(base_no, hint_id, hint_by, hint_msg, timestamp));
                        }else{
                            base = new Base(base_no);
                            base.addToHintsMap(new Hint(base_no, hint_id, hint_by, hint_msg, timestamp));
                            _war.addToEnemyWarBasesMap(base);
                        }
                    }else{
                        _war = new War();
                        Base base = new Base(base_no);
                        base.addToHintsMap(new Hint(base_no, hint_id, hint_by, hint_msg, timestamp));
                        _war.addToEnemyWarBasesMap(base);
                        clan.setWar(_war);
                    }
                }else{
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

    /**
     * Deletes by hint_id from the enemy base with that number; both values default to 0 when
     * absent.
     */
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

    /**
     * Same guard as the public remove methods: the flag is cleared only when a handle exists to
     * remove.
     */
    private void removeCurrentWarListener() {
        if (isFDCurrentWarRefListenersSet) {
            Log.d(TAG, "removeWarFieldListeners :: isFDCurrentWarRefListenersSet : "+  isFDCurrentWarRefListenersSet);
            if (currentWarListenerRegistration != null) {
                currentWarListenerRegistration.remove();
                isFDCurrentWarRefListenersSet = false;
            }
        }
    }

    private void removeWarHintsListener() {
        if (isFDWarHintsRefListenersSet) {
            Log.d(TAG, "removeWarHintsListener :: isFDWarHintsRefListenersSet : "+ isFDWarHintsRefListenersSet);
            if (currentWarHintsListenerRegistration != null) {
                currentWarHintsListenerRegistration.remove();
                isFDWarHintsRefListenersSet = false;
            }
        }
    }

    /**
     * Called when the last callback slot has been cleared. It marks the app as in the background,
     * publishes an offline presence if the account passes updatePresence's checks, and tells the
     * notification service.
     */
    private void switchToBackground(){
        isAppForeground = false;
        updatePresence(false);
        mNotificationService.setIsInForeground(false);
        Log.d(TAG, "app switched into background");
    }

    /**
     * Called when a callback is registered while all slots were empty. It publishes an online
     * presence and tells the notification service that the app is visible.
     */
    private void switchToForeground(){
        isAppForeground = true;
        updatePresence(true);
        mNotificationService.setIsInForeground(true);
        Log.d(TAG, "app switched into foreground");
    }

    /**
     * Uploads an image with custom metadata under
     * clanTag/image_message/<chatId>/<stamp>_<userTag><extension> and reports the result through
     * the storage slot. sendImageChat passes its yyyy-MM date as chatId and the chat document id
     * as parentFolder, so files land in a monthly folder and the key metadata holds the chat id.
     */
    private synchronized void uploadImageToFirebase(String id, String chatId, String parentFolder, Uri fileUri, String extension){

        Log.e(TAG, "fileUri : " + fileUri);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference mainStorageReference = storage.getReference();
        // The storage path starts with the account's clan tag, so uploads made for different clan
        // tags go to different folders.
        StorageReference storageReference = mainStorageReference.child(mAccount.getClanTag()).child("image_message").child(chatId);
        // hh is the 12-hour clock with no AM or PM marker, so 2:07:09 in the afternoon and 2:07:09
        // in the morning both give hhmmss 020709.
        String avatarName = DateFormat.format("yyyy_MM_dd_hhmmss", new Date()).toString() + '_' + mAccount.getUserTag() + extension;
        StorageReference fileRefrence = storageReference.child(avatarName);

        // The custom metadata records the room, the chat key, the clan and user tags, and the
        // generated file name alongside the file.
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setCustomMetadata("room_name", id)
                .setCustomMetadata("key", parentFolder)
                .setCustomMetadata("clan_tag", mAccount.getClanTag())
                .setCustomMetadata("user_tag", mAccount.getUserTag())
                .setCustomMetadata("avatar_name", avatarName)
                .build();

        // For a finished upload, exactly one of the two listeners fires, depending on whether the
        // task failed or succeeded.
        fileRefrence.putFile(fileUri, metadata)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        if (mOnStorageUpdate != null)
                            mOnStorageUpdate.onImageUploadFailed();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot firebaseStorageUriStringPair) {
                        // The download URL comes from the finished upload's snapshot and is passed
                        // straight to the storage slot.
                        Uri downloadUri = firebaseStorageUriStringPair.getDownloadUrl();
                        Log.i(TAG, "downloadUrl : " + downloadUri);
                        if (mOnStorageUpdate != null)
                            mOnStorageUpdate.onImageUploaded(downloadUri);
                    }
                });
    }

    /**
     * Public so that clients can reattach the account listener; the removal path in parseAccount
     * detaches it as part of the primary group.
     */
    public void addAccountListener(){
        if (!isFDAccountRefListenersSet) {
            Log.d(TAG, "addAccountListener :: isFDAccountRefListenersSet : "+  isFDAccountRefListenersSet);
            if (mFirestoreAccountReference != null){
                accountListenerRegistration = mFirestoreAccountReference.addSnapshotListener(fdAccountEventListener);
                isFDAccountRefListenersSet = true;
            }
        }
    }

    /**
     * Attached in onCreate for every account, independent of role, and detached only by
     * logoutAndSave and onDestroy.
     */
    public void addAppServiceStatusListener(){
        if (!isFDAppServiceStatusListenersSet) {
            Log.d(TAG, "addAppServiceStatusListener :: isFDAppServiceStatusListenersSet : "+  isFDAppServiceStatusListenersSet);
            if (mFirestoreAppServiceReference != null){
                appServiceListenerRegistration = mFirestoreAppServiceReference.addSnapshotListener(fdAppServiceStatusEventListener);
                isFDAppServiceStatusListenersSet = true;
            }
        }
    }

    /**
     * Listens to the common room only; updateChatStatus marks chats as read in that same room.
     */
    public void addChatroomListener(){
        if (!isFDChatroomRefListenersSet) {
            Log.d(TAG, "addChatroomListener :: isFDChatroomRefListenersSet : "+  isFDChatroomRefListenersSet);
            if (mFirestoreChatroomReference != null){
                chatroomListenerRegistration = mFirestoreChatroomReference.document("common").collection("chats")
                        .addSnapshotListener(fdChatroomEventListener);
                isFDChatroomRefListenersSet = true;
            }
        }
    }

    public void addClanInfoListener(){
        if (!isFDClanInfoRefListenersSet) {
            Log.d(TAG, "getDataFromFirebase :: isFDClanInfoRefListenersSet : "+  isFDClanInfoRefListenersSet);
            if (mFirestoreClanInfoReference != null){
                clanInfoListenerRegistration = mFirestoreClanInfoReference
                        .addSnapshotListener(fdClanInfoEventListener);
                isFDClanInfoRefListenersSet = true;
            }
        }
    }

    /**
     * A Realtime Database value listener. It stays registered until removeConnectionListener
     * passes the same listener object back.
     */
    public void addConnectionListener(){
        if (!isFDConnectionRefListenersSet) {
            Log.d(TAG, "addConnectionListener :: isFDConnectionRefListenersSet : "+  isFDConnectionRefListenersSet);
            if (mFDConnectedReference != null){
                mFDConnectedReference.addValueEventListener(fdConnectionChangedListener);
                isFDConnectionRefListenersSet = true;
            }
        }
    }

    /**
     * Attaches to the inbox path built from the account's user id at setup time, so a user id
     * changed later by parseAccount does not move this listener.
     */
    public void addMessageInboxQueryListener(){
        if (!isFDMessageInboxRefListenersSet) {
            Log.d(TAG, "addMessageInboxQueryListener :: isFDMessageInboxRefListenersSet : "+  isFDMessageInboxRefListenersSet);
            if (mFirestoreInboxReference != null){
                inboxListenerRegistration = mFirestoreInboxReference.addSnapshotListener(fdMessageInboxEventListener);
                isFDMessageInboxRefListenersSet = true;
            }
        }
    }

    public void addMessageOutboxQueryListener(){
        if (!isFDMessageOutboxRefListenersSet) {
            Log.d(TAG, "addMessageOutboxQueryListener :: isFDMessageOutboxRefListenersSet : "+  isFDMessageOutboxRefListenersSet);
            if (mFirestoreOutboxReference != null){
                outboxListenerRegistration = mFirestoreOutboxReference.addSnapshotListener(fdMessageOutboxEventListener);
                isFDMessageOutboxRefListenersSet = true;
            }
        }
    }

    public void addPendingMembershipsListener(){
        Log.d(TAG,  "addPendingMembershipsListener :: isFDPendingMembershipsRefListenersSet : "+  isFDPendingMembershipsRefListenersSet);
        if (!isFDPendingMembershipsRefListenersSet) {
            if (mFirestorePendingRequestReference != null){
                pendingRequestListenerRegistration = mFirestorePendingRequestReference
                        .addSnapshotListener(fdPendingRequesteventListener);
                isFDPendingMembershipsRefListenersSet = true;
            }
        }
    }

    /**
     * Primary group: the account, clan info, villages, users, settings and pending memberships
     * listeners. onCreate attaches it for spectators and authorized members alike.
     */
    public void addPrimaryFDReferenceListeners(){
        addAccountListener();
        addClanInfoListener();
        addVillagersListener();
        addUsersListener();
        addSettingsListener();
        addPendingMembershipsListener();
    }

    /**
     * Secondary group: profiles, presences, this user's inbox and outbox, the common chatroom and
     * the connection state. Only authorized members get it, either from onCreate or from
     * parseAccount once the role is something other than spectator.
     */
    public void addSecondaryFDReferenceListeners(){
        addUserProfileListener();
        addUserPresenceListener();
        addMessageInboxQueryListener();
        addMessageOutboxQueryListener();
        addChatroomListener();
        addConnectionListener();
    }

    /**
     * The settings document is shared by the whole clan. Leaders also write to it, through
     * updateClanStatSettingsToFirebaseDatabase and updateRecentActivitySettingsToFirebaseDatabase.
     */
    public void addSettingsListener(){
        if (!isFDSettingsRefListenersSet) {
            Log.d(TAG, "addSettingsListener :: isFDSettingsRefListenersSet : "+  isFDSettingsRefListenersSet);
            if (mFirestoreSettingsReference != null){
                settingsListenerRegistration = mFirestoreSettingsReference.addSnapshotListener(fdSettingsEventListener);
                isFDSettingsRefListenersSet = true;
            }
        }
    }

    /**
     * Child listener; its onChildAdded runs once per existing presence node right after it is
     * attached.
     */
    public void addUserPresenceListener(){
        if(!isFDPresencesRefListenersSet){
            Log.d(TAG, "addUserPresenceListener :: isFDPresencesRefListenersSet : "+  isFDPresencesRefListenersSet);
            if (mFDPresencesReference != null){
                mFDPresencesReference.addChildEventListener(fdUserPresenceChangedListener);
                isFDPresencesRefListenersSet = true;
            }
        }
    }

    public void addUserProfileListener(){
        if(!isFDProfilesRefListenersSet){
            Log.d(TAG, "addUserProfileListener :: isFDProfilesRefListenersSet : "+  isFDProfilesRefListenersSet);
            if (mFDProfilesReference != null){
                mFDProfilesReference.addChildEventListener(fdUserProfileChangedListener);
                isFDProfilesRefListenersSet = true;
            }
        }
    }

    public void addUsersListener(){
        if (!isFDUsersRefListenersSet) {
            Log.d(TAG, "getDataFromFirebase :: isFDUsersRefListenersSet : "+  isFDUsersRefListenersSet);
            if (mFirestoreUsersReference != null){
                usersListenerRegistration = mFirestoreUsersReference
                        .addSnapshotListener(fdUsersDataEventListener);
                isFDUsersRefListenersSet = true;
            }
        }
    }

    public void addVillagersListener(){
        if (!isFDVillagesRefListenersSet) {
            Log.d(TAG, "getDataFromFirebase :: isFDVillagesRefListenersSet : "+  isFDVillagesRefListenersSet);
            if (mFirestoreVillagesReference != null){
                villagesListenerRegistration = mFirestoreVillagesReference
                        .addSnapshotListener(fdVillagesDataEventListener);
                isFDVillagesRefListenersSet = true;
            }
        }
    }

    /**
     * Archive listener. Each added archived war also triggers two one-shot reads, one for its
     * bookings and one for its hints.
     */
    public void addWarArchiveListener(){
        if (!isFDWarArchiveRefListenersSet) {
            Log.d(TAG, "addWarArchiveListener :: isFDWarArchiveRefListenersSet : "+  isFDWarArchiveRefListenersSet);
            if (mFirestoreWarArchiveReference != null){
                archivedWarsListenerRegistration = mFirestoreWarArchiveReference
                        .addSnapshotListener(fdWarArchiveEventListener);
                isFDWarArchiveRefListenersSet = true;
            }
        }
    }

    /**
     * Listens to war/current/bookings; bookings for archived wars come only from
     * getArchivedBookings.
     */
    public void addWarBookingsListener(){
        if (!isFDWarBookingsRefListenersSet) {
            Log.d(TAG, "addWarBookingsListener :: isFDWarBookingsRefListenersSet : "+  isFDWarBookingsRefListenersSet);
            if (mFirestoreWarBookingReference != null){
                currentWarBookingsListenerRegistration = mFirestoreWarBookingReference
                        .addSnapshotListener(fdWarBookingsEventListener);
                isFDWarBookingsRefListenersSet = true;
            }
        }
    }

    /**
     * The war listeners belong to neither group. They attach only when a client calls this method,
     * and they detach in onDestroy or through removeWarFieldListeners.
     */
    public void addWarFieldListeners() {
        addCurrentWarListener();
        addWarBookingsListener();
        addWarHintsListener();
        addWarArchiveListener();
    }

    /**
     * Empties the notification service's map of unread chats; logoutAndSave and the removal path
     * in parseAccount call it.
     */
    public void clearUnreadChats(){
        mNotificationService.clearUnreadChatsFromMap();
    }

    public void clearUnreadMessages(){
        mNotificationService.clearUnreadMessagesFromMap();
    }

    /**
     * Deletes a child of the Realtime Database recent_activities node under the clan root.
     * mRealtimeClanRootReference must have been set up, which needs a clan tag and a Firebase uid.
     */
    public synchronized void deleteActivity(String key){
        mRealtimeClanRootReference.child("recent_activities").child(key).removeValue();
    }

    /**
     * Removes a node under the Realtime Database path chatroom/chats, which is separate from the
     * Firestore chat collections the listeners read.
     */
    public synchronized void deleteChat(String key){
        mRealtimeClanRootReference.child("chatroom").child("chats").child(key).removeValue();
    }

    /**
     * Deletes clanTag/image_message/<imagePath> from Storage. The outcome is only logged, and no
     * client callback fires.
     */
    public void deleteImageFromFirebase(String imagePath){

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference mainStorageReference = storage.getReference();
        StorageReference storageReference = mainStorageReference.child(mAccount.getClanTag()).child("image_message").child(imagePath);

        storageReference.delete()
                .addOnSuccessListener(new OnSuccessListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        Log.i(TAG, "deleteImageFromFirebase : onSuccess");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "deleteImageFromFirebase : onFailure");
                    }
                });
    }

    /**
     * Deletes the document from this user's Firestore inbox. The inbox listener then receives the
     * removal and drops the cached message and its unread entry.
     */
    public synchronized void deleteInboxMessage(String key){
        mFirestoreClanRootReference.collection("message_box").document(Long.toString(mAccount.getUserId()))
                .collection("inbox").document(key).delete();
    }

    /**
     * Outbox counterpart of deleteInboxMessage. Only the sender's outbox document is deleted, not
     * the copies in the recipients' inboxes.
     */
    public synchronized void deleteOutboxMessage(String key){
        mFirestoreClanRootReference.collection("message_box").document(Long.toString(mAccount.getUserId()))
                .collection("outbox").document(key).delete();
    }

    /**
     * Removes the user's presence node. The presence listener's onChildRemoved only logs, so
     * cached Presence objects keep their last values.
     */
    public synchronized void deletePresence(long key){
        mFDPresencesReference.child(Long.toString(key)).removeValue();
    }

    /**
     * Profile counterpart of deletePresence; parseAccount calls both when the account leaves the
     * clan.
     */
    public synchronized void deleteProfile(long key){
        mFDProfilesReference.child(Long.toString(key)).removeValue();
    }

    public synchronized void deleteStorageData(){

    }

    /**
     * Downloads clanTag/image_message/<parentFolder>/<imagePath> into the file that FileUtils
     * prepares at localPath. If any argument is empty, it fails at once through
     * onImageDownloadFailed without touching Storage.
     */
    public void downloadImageFromFirebase(String localPath, String parentFolder, String imagePath){
        Log.e(TAG, "downloadImageFromFirebase : called");

        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(parentFolder) || TextUtils.isEmpty(imagePath)){
            if (mOnStorageUpdate != null)
                mOnStorageUpdate.onImageDownloadFailed();
            return;
        }

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference mainStorageReference = storage.getReference();
        StorageReference storageReference = mainStorageReference.child(mAccount.getClanTag()).child("image_message").child(parentFolder);
        StorageReference downloadReference = storageReference.child(imagePath);

        // FileUtils.getCreatedFile supplies the target file, and Storage writes the download into
        // it.
        File createdFile = FileUtils.getCreatedFile(localPath);

        downloadReference.getFile(createdFile)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        Log.i(TAG, "downloadImageFromFirebase : onSuccess");
                        if (mOnStorageUpdate != null)
                            mOnStorageUpdate.onImageDownloaded();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "downloadImageFromFirebase : onFailure");
                        if (mOnStorageUpdate != null)
                            mOnStorageUpdate.onImageDownloadFailed();
                    }
                });
    }

    /**
     * Downloads clanTag/profile_photo/<userTag>/<imageId>, the layout that
     * uploadProfilePhotoToFirebase writes. Unlike downloadImageFromFirebase, it does not check its
     * arguments for empty values.
     */
    public void downloadProfilePhotoFromFirebase(String localPath, String imageId, String userTag) {
        Log.e(TAG, "downloadProfilePhotoFromFirebase : called");

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference mainStorageReference = storage.getReference();
        StorageReference storageReference = mainStorageReference.child(mAccount.getClanTag()).child("profile_photo").child(userTag);
        StorageReference downloadReference = storageReference.child(imageId);
        File createdFile = FileUtils.getCreatedFile(localPath);
        downloadReference.getFile(createdFile)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        Log.i(TAG, "downloadProfilePhotoFromFirebase : onSuccess");
                        if (mOnStorageUpdate != null)
                            mOnStorageUpdate.onImageDownloaded();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "downloadProfilePhotoFromFirebase : onFailure");
                        if (mOnStorageUpdate != null)
                            mOnStorageUpdate.onImageDownloadFailed();
                    }
                });
    }

    /**
     * Returns the live Account, not a copy, and the listeners keep mutating it while a client
     * holds it.
     */
    public synchronized Account getAccount(){
        return mAccount;
    }

    /**
     * The same object that parseSettingsData fills; clients read the two visibility levels from
     * it.
     */
    public AppSettings getAppSettings() {
        return appSettings;
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    /**
     * Exposes the notification service so that clients can query unread state directly.
     */
    public NotificationService getNotificationService(){
        return mNotificationService;
    }

    public int getUnreadChatCount(){
        return mNotificationService.getUnreadChatCount();
    }

    public int getUnreadMessageCount() {
        return mNotificationService.getUnreadMessageCount();
    }

    /**
     * Adds the user's '#'-prefixed tag to the readers array of the chat document inside a
     * Firestore transaction. The transaction function may run more than once under contention, so
     * it only reads and writes through the transaction. A missing document, a missing readers
     * field, or a tag that is already present writes nothing.
     */
    public void makeChatSeenTransaction(final DocumentReference docRef, final Chat chat){
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                // The '#' prefix matches the sender tag that the send methods put in a new chat's
                // list, so list.contains compares like with like.
                String userTag = "#" + mAccount.getUserTag();

                DocumentSnapshot snapshot = transaction.get(docRef);

                if (snapshot != null && snapshot.exists()) {
                    // The updated list is written back as a whole, replacing the readers field.
                    List<String> list = (List<String>) snapshot.get("readers");
                    if (list != null && !list.contains(userTag)) {
                        list.add(userTag);
                        transaction.update(docRef, "readers", list);
                    }
                }
                return null;
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "Transaction success!");
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Transaction failure.", e);
                    }
                });
    }

    /**
     * Every bind returns the same local binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind : called");
        return mBinder;
    }

    /**
     * The set-up order matters. appSettings and appStatus exist before any listener can write into
     * them, the account is loaded before its tags build the references, and the references exist
     * before any listener is attached. Accounts without guest or Google authorization get only the
     * service status listener; spectators add the primary group, and authorized members get both
     * groups. The wake lock, the receiver and the job cancellation follow.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate : called");
        appSettings = new AppSettings();
        appStatus = new AppStatus();
        mAccount = getAccountFromPreference();
        Log.e(TAG, "onCreate : mAccount CLAN : "+ mAccount.getClanTag());

        setupFirebaseDatabaseReferences(mAccount);
        setupFirebaseRemoteConfig();
        // Attached for every account before the authorization check, so service status reaches
        // clients even without a clan.
        addAppServiceStatusListener();
        // Attach Firestore/Realtime listeners depending on the account's option flags
        if (mAccount.isOptionSet(Account.OPTION_GUEST_AUTHORIZED) || mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED)) {
            if (mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
                addPrimaryFDReferenceListeners();
            } else if (mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
                addPrimaryFDReferenceListeners();
                addSecondaryFDReferenceListeners();
            }
        }

        // PowerManager
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; it is taken and
        // released inside onStartCommand.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ClashService");

        registerEventReceiver();
        // Cancels the job that logoutAndSave schedules when the service shuts down.
        FirebaseUtils.cancelJob(this);

    }

    /**
     * Detaches the status listener, both groups and the war listeners regardless of role, then
     * unregisters the receiver. Because of the flag checks, removing a listener that was never
     * attached does nothing.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy : called");
        removeAppServiceStatusListener();
        removePrimaryFDReferenceListeners();
        removeSecondaryFDReferenceListeners();
        removeWarFieldListeners();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That case is ignored so that super.onDestroy still runs.
        try {
            unregisterReceiver(mEventReceiver);
        } catch (IllegalArgumentException ix) {

        }
        super.onDestroy();
    }

    /**
     * A null intent carries no action and goes straight to the status check. ACTION_SHUTDOWN saves
     * and stops before the wake lock is taken. The FCM token is stored only on the in-memory
     * account, and an FCM message is handed to the notification service and then to the
     * notification slot. START_NOT_STICKY means the system does not recreate the service after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand called");
        // A restart after the process is killed can deliver a null intent, which is read as no
        // action.
        String intentAction = intent == null ? null : intent.getAction();
        if (intentAction != null) {
            switch (intentAction) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    Log.i(TAG, "CONNECTIVITY_ACTION");
                    // Connectivity broadcasts only query the network state here, and the result is
                    // discarded.
                    NetworkUtils.hasConnectivity(this);
                    break;

                case Intent.ACTION_SHUTDOWN:
                    Log.i(TAG, "ACTION_SHUTDOWN");
                    logoutAndSave(true);
                    return START_NOT_STICKY;
                case "ping":
                    Log.i(TAG, "PING");
                    break;
                case "fcm_token_refresh":
                    // The refreshed token is set on the in-memory account only; it reaches
                    // preferences when the account is next stored.
                    String token = intent.getStringExtra("fcm_token");
                    mAccount.setFcmToken(token);
                    break;
                case "fcm_message_received":
                    Log.d(TAG, "fcm push message arrived in service. extras=" + intent.getExtras());
                    // The extras of the push are handed to the notification service along with the
                    // account.
                    Bundle extras = intent.getExtras();
                    mNotificationService.notifyNewEvents(mAccount, extras);
                    if (mOnNotificationUpdate != null) {
                        mOnNotificationUpdate.onNotificationUpdates();
                    }
                    break;
            }
        }
        // Acquired without a timeout and released at the end of this same call, so it covers only
        // the status update.
        mWakeLock.acquire();
        if (mAccount != null) {
            Log.i(TAG, "ACCOUNT : NOT NULL");
            // Option bits: 0 intro visited, 1 google authorized, 3 clash authorized, 4 clash spectator
            if (mAccount.isOptionSet(Account.OPTION_INTRO_VISITED))
                Log.d(TAG, "OPTION_INTRO_VISITED" +
                        " : " + mAccount.getOption());
            if (mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED))
                Log.d(TAG, "OPTION_GOOGLE_AUTHORIZED" +
                        " : " + mAccount.getOption());
            if (mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR))
                Log.d(TAG, "OPTION_CLASH_SPECTATOR" +
                        " : " + mAccount.getOption());
            if (mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED))
                Log.d(TAG, "OPTION_CLASH_AUTHORIZED" +
                        " : " + mAccount.getOption());
            // The online or offline status is set only for a Google-authorized account that is a
            // spectator or an authorized member, based on the device's current connectivity.
            if (mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED)) {
                if (mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)
                        || mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
                    Log.e(TAG, "ACCOUNT : HOW");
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
        // release throws a RuntimeException if the lock is no longer held; that exception is
        // ignored so the method still returns.
        if (mWakeLock.isHeld()) {
            try {
                mWakeLock.release();
            } catch (RuntimeException e) {
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Runs when the app's task is removed from recents; logoutAndSave then saves the account and
     * stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e(TAG, "onTaskRemoved : called");
        super.onTaskRemoved(rootIntent);
        logoutAndSave(false);
    }

    /**
     * The base implementation returns false, so onRebind is not called when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "onUnbind : called");
        return super.onUnbind(intent);
    }

    /**
     * Boot, shutdown and connectivity broadcasts go to EventReceiver. It is registered at runtime,
     * so it receives them only while this service is registered.
     */
    public void registerEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mEventReceiver, filter);
    }

    /**
     * Every listener uses the same remove pattern: act only while the flag is set, and clear the
     * flag only when there is a handle to remove. A set flag with a null handle therefore stays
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

    /**
     * Detaches the common chatroom listener that addChatroomListener attached.
     */
    public void removeChatroomListener() {
        if (isFDChatroomRefListenersSet) {
            Log.d(TAG, "removeChatroomListener :: isFDChatroomRefListenersSet : " + isFDChatroomRefListenersSet);
            if (chatroomListenerRegistration != null) {
                chatroomListenerRegistration.remove();
                isFDChatroomRefListenersSet = false;
            }
        }
    }

    /**
     * Detaches the clan_info listener; clan fields already cached stay on the clan.
     */
    public void removeClanInfoListener() {
        if (isFDClanInfoRefListenersSet) {
            Log.d(TAG, "removeAllFDReferenceListeners :: isFDClanInfoRefListenersSet : " + isFDClanInfoRefListenersSet);
            if (clanInfoListenerRegistration != null) {
                clanInfoListenerRegistration.remove();
                isFDClanInfoRefListenersSet = false;
            }
        }
    }

    /**
     * Removing a Realtime Database listener needs the exact object that was added, which is why
     * the listeners are kept as fields instead of being created on each call.
     */
    public void removeConnectionListener() {
        if (isFDConnectionRefListenersSet) {
            Log.d(TAG, "removeConnectionListener :: isFDConnectionRefListenersSet : " + isFDConnectionRefListenersSet);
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
        // Chooses groups from the role flags. An account with neither flag detaches nothing here,
        // and the war listeners are never part of this.
        if (mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
            removePrimaryFDReferenceListeners();
        } else if (mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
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
     * Pairs with setOnAccountUpdateListener. The counter drops, and only at zero is the slot
     * cleared. If that leaves every slot empty, the service treats the app as backgrounded. The
     * other remove methods follow the same steps for their own slot.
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

    /**
     * Clan slot counterpart of removeOnAccountUpdateListener.
     */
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
     * Clears the village slot that setOnMemberUpdateListener stores, using
     * memberListUpdateListenerCount as its counter.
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

    /**
     * One counter covers both message box callbacks, since they share one slot.
     */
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

    /**
     * Clears the slot set by setOnUserUpdateListener, using userListUpdateListenerCount as its
     * counter.
     */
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

    /**
     * Clearing this slot does not detach the war listeners; they keep updating the War with no
     * client being notified.
     */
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

    /**
     * Same as the other remove methods, except that the flag and handle checks are merged into one
     * condition and the log is written on every call.
     */
    public void removePendingMembershipsListener() {
        Log.d(TAG, "removePendingMembershipsListener :: isFDPendingMembershipsRefListenersSet : " + isFDPendingMembershipsRefListenersSet);
        if (isFDPendingMembershipsRefListenersSet && pendingRequestListenerRegistration != null) {
            pendingRequestListenerRegistration.remove();
            isFDPendingMembershipsRefListenersSet = false;
        }
    }

    /**
     * Exact inverse of addPrimaryFDReferenceListeners, listener for listener.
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
     * Exact inverse of addSecondaryFDReferenceListeners.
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
     * Inverse of addWarFieldListeners; onDestroy calls it whether or not a client ever attached
     * them.
     */
    public void removeWarFieldListeners() {
        removeCurrentWarListener();
        removeWarBookingsListener();
        removeWarHintsListener();
        removeWarArchiveListener();
    }

    /**
     * Writes a type 3 image chat in the named room, with is_done false in its body. The document
     * id is generated on the client before the write, so the same id serves as chat_id and,
     * through uploadImageToFirebase, as the upload's key metadata. A failed write is only logged,
     * no upload starts, and the client is not notified.
     */
    public synchronized void sendImageChat(final String chatroomName, final Uri uri, int message_type,
                                           final String extension) {
        // document() creates a random id locally, without a network call.
        DocumentReference thisref = mFirestoreChatroomReference.document(chatroomName).collection("chats")
                .document();

        final String pushKey = thisref.getId();
        String originator = "#" + mAccount.getUserTag();
        List<String> status = new ArrayList<>();
        status.add(originator);

        // The yyyy-MM value is stored as the body's folder name and also becomes the storage
        // subfolder in uploadImageToFirebase.
        final String SendDate = DateFormat.format("yyyy-MM", new Date()).toString();
        final String progressicon = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_image.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        final String fileurl = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_image.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        final String filename = "default_image.jpg";
        final boolean isThumblier = false;

        // Placeholder image chat; the real image is uploaded once this entry is written
        ImageChatBody chatBody = new ImageChatBody("Image", SendDate, filename, progressicon,
                fileurl, isThumblier);

        // Type 3 matches the image branch in the chat parsers. The list passed here starts with
        // the sender's '#'-prefixed tag.
        final Chat mChat = new Chat(mAccount.getUserId(), originator, pushKey, 3, chatBody, status);
        mFirestoreChatroomReference.document(chatroomName).collection("chats").document(pushKey)
                .set(mChat.toFDMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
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
     * Writes one message, under a single generated id, to the sender's outbox and to the inbox of
     * each recipient village that has a bound user. With one receiver, both writes need that user.
     * With several, the outbox is written first and unbound villages are skipped; for example,
     * three villages with one unbound give one outbox document and two inbox documents. An empty
     * list writes nothing.
     */
    public synchronized void sendMessage(final List<Village> recievers, final String message, List<String> status,
                                         OnMessageSend mOnMessageSend) {
        // Used only for its generated id; the writes go through thisref.document(pushKey), which
        // is the same path.
        DocumentReference mDocRef = mFirestoreClanRootReference.collection("message_box")
                .document(Long.toString(mAccount.getUserId())).collection("outbox")
                .document();

        final String pushKey = mDocRef.getId();
        final CollectionReference thisref = mFirestoreClanRootReference.collection("message_box")
                .document(Long.toString(mAccount.getUserId())).collection("outbox");
        String originator = "#" + mAccount.getUserTag();

        final Message mMessage = new Message(mAccount.getUserId(), originator, pushKey, message,
                status, false);
        // With exactly one receiver, nothing at all is written when that receiver's village has no
        // bound user.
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
        // The callback fires at once in every case. set returns a pending Task, so the writes may
        // still fail after it has fired.
        if (mOnMessageSend != null)
            mOnMessageSend.onMessageSend();
    }

    /**
     * updateChildren merges into the node, so children absent from the map keep their values.
     */
    public void sendPresenceToFirebaseDatabase(Presence presence) {
        if (mFDPresencesReference != null) {
            mFDPresencesReference.child(Long.toString(presence.getUserId()))
                    .updateChildren(presence.toFDMap());
        }
    }

    /**
     * Writes nothing for a null user or for a user without a profile.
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
     * Writes a type 2 chat whose body text is "Sticker", plus the sticker's name and set id. The
     * write is not awaited, and a failure is not reported.
     */
    public synchronized void sendStickerChat(final String chatroomName, StickerBean sticker) {
        DocumentReference thisRef = mFirestoreChatroomReference.document(chatroomName)
                .collection("chats").document();

        final String pushKey = thisRef.getId();
        String originator = "#" + mAccount.getUserTag();
        List<String> status = new ArrayList<>();
        status.add(originator);

        int message_type = 2;
        StickerChatBody stickerBody = new StickerChatBody("Sticker",
                sticker.getBeanName(), sticker.getBeanSetId());
        final Chat mChat = new Chat(mAccount.getUserId(), originator, pushKey, message_type, stickerBody, status);

        mFirestoreChatroomReference.document(chatroomName)
                .collection("chats")
                .document(pushKey).set(mChat.toFDMap());
    }


	/**
	 * Writes a type 1 text chat whose list already holds the sender's '#'-prefixed tag. The
	 * generated document id doubles as chat_id, which parseChatroomChatRemoved relies on.
	 */
	public synchronized void sendTextChat(String chatroomId, String messageStr) {
		
		DocumentReference chatDocRef = mFirestoreChatroomReference.document(chatroomId).collection("chats").document();
		String chatId = chatDocRef.getId();
		
		String senderTag = "#" + mAccount.getUserTag();
    	
    	List<String> receiver = new ArrayList<>();
		receiver.add(senderTag);
    	
    	ChatBody chatBody = new ChatBody(messageStr);
    	
    	Chat chat = new Chat(mAccount.getUserId(), senderTag, chatId, 1, chatBody, receiver);
    	chatDocRef.set(chat.toFDMap());
		
	}
	


	/**
	 * checkListeners runs before the slot is stored, so it is true only when this is the first
	 * registration after every slot was empty. The counter then rises to at most 2. Every other
	 * set method follows the same three steps for its own slot.
	 */
	public void setOnAccountUpdateListener(OnAccountUpdate onAccountUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnAccountUpdate = onAccountUpdate;
			if (accountUpdateListenerCount<2) accountUpdateListenerCount++;
		}
	}
	public void setOnChatroomUpdateListener(OnChatroomUpdate onChatroomUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnChatroomUpdate = onChatroomUpdate;
			if (chatroomUpdateListenerCount<2) chatroomUpdateListenerCount++;
		}
	}

	/**
	 * Clan slot; same steps as setOnAccountUpdateListener.
	 */
	public void setOnClanUpdateListener(OnClanUpdate onClanUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnClanUpdate = onClanUpdate;
			if (clanUpdateListenerCount<2) clanUpdateListenerCount++;
		}
	}
	/**
	 * Stores the village slot. Its counter is memberListUpdateListenerCount, which
	 * removeOnMemberListUpdateListener lowers.
	 */
	public void setOnMemberUpdateListener(OnVillageUpdate onVillageUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnVillageUpdate = onVillageUpdate;
			if (memberListUpdateListenerCount<2) memberListUpdateListenerCount++;
		}
	}
	public void setOnMessageBoxUpdateListener(OnMessageBoxUpdate onMessageBoxUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnMessageBoxUpdate = onMessageBoxUpdate;
			if (messageBoxUpdateListenerCount<2) messageBoxUpdateListenerCount++;
		}
	}
	/**
	 * Notification slot; only onStartCommand's FCM branch calls it.
	 */
	public void setOnNotificationUpdateListener(OnNotificationUpdate onNotificationUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnNotificationUpdate = onNotificationUpdate;
			if (notificationUpdateListenerCount<2) notificationUpdateListenerCount++;
		}
	}

	public void setOnPendingRequestUpdateListener(OnPendingRequestUpdate onPendingRequestUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnPendingRequestUpdate = onPendingRequestUpdate;
			if (pendingRequestUpdateListenerCount<2) pendingRequestUpdateListenerCount++;
		}
	}
	/**
	 * Storage slot. Uploads and downloads report here, so only the most recently registered client
	 * hears the result of any transfer.
	 */
	public void setOnStorageUpdateListener(OnStorageUpdate onStorageUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnStorageUpdate = onStorageUpdate;
			if (storageUpdateListenerCount<2) storageUpdateListenerCount++;
		}
	}

	public void setOnUserUpdateListener(OnUserUpdate onUserUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnUserUpdate = onUserUpdate;
			if (userListUpdateListenerCount<2) userListUpdateListenerCount++;
		}
	}
	public void setOnWarArchiveUpdateListener(OnWarArchiveUpdate onWarArchiveUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnWarArchiveUpdate = onWarArchiveUpdate;
			if (warArchiveUpdateListenerCount<2) warArchiveUpdateListenerCount++;
		}
	}
	/**
	 * War slot, shared by the current war, booking and hint listeners.
	 */
	public void setOnWarFieldUpdateListener(OnWarFieldUpdate onWarFieldUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnWarFieldUpdate = onWarFieldUpdate;
			if (warFieldUpdateListenerCount<2) warFieldUpdateListenerCount++;
		}
	}


    /**
     * The service status document is always set. Every clan reference needs both a non-empty clan
     * tag and a non-empty Firebase uid; otherwise these fields keep their previous values, which
     * are null on first use. Clan data lives under all_clans/<tag> in both Firestore and the
     * Realtime Database, and the message boxes sit under the decimal user id, so an id of 0 gives
     * the path message_box/0.
     */
    public void setupFirebaseDatabaseReferences(Account account) {

		// account related references
		mFirestoreAppServiceReference = FirebaseFirestore.getInstance().collection("server_status").document("service_status");

    	if (!TextUtils.isEmpty(account.getClanTag()) && !TextUtils.isEmpty(account.getFbUID())) {

			// connection
			mFirestoreAccountReference = FirebaseFirestore.getInstance().collection("auth_users").document(account.getFbUID());

			// clan main nodes
    		mRealtimeClanRootReference = FirebaseDatabase.getInstance().getReference().child("all_clans").child(account.getClanTag());
    		mFirestoreClanRootReference = FirebaseFirestore.getInstance().collection("all_clans").document(account.getClanTag());

    		mFirestoreClanInfoReference = mFirestoreClanRootReference.collection("clan").document("clan_info");
    		mFirestoreSettingsReference = mFirestoreClanRootReference.collection("clan").document("settings");
    		mFirestoreVillagesReference = mFirestoreClanRootReference.collection("villages");
    		mFirestoreUsersReference = mFirestoreClanRootReference.collection("users");
    		mFirestorePendingRequestReference = mFirestoreClanRootReference.collection("pending_memberships");

        	// actual account database reference update
        	mFDProfilesReference = mRealtimeClanRootReference.child("profiles");
            mFDPresencesReference  = mRealtimeClanRootReference.child("presences");
            mFirestoreCurrentWarReference = mFirestoreClanRootReference.collection("war").document("current");
            mFirestoreWarBookingReference = mFirestoreClanRootReference.collection("war").document("current").collection("bookings");
            mFirestoreWarHintsReference = mFirestoreClanRootReference.collection("war").document("current").collection("hints");
            mFirestoreWarArchiveReference = mFirestoreClanRootReference.collection("war").document("archive").collection("all");
            // Both box paths use the user id known at setup; they are rebuilt only when this
            // method runs again.
            mFirestoreInboxReference = mFirestoreClanRootReference.collection("message_box").document(Long.toString(account.getUserId())).collection("inbox");
            mFirestoreOutboxReference = mFirestoreClanRootReference.collection("message_box").document(Long.toString(account.getUserId())).collection("outbox");

			mFirestoreChatroomReference = mFirestoreClanRootReference.collection("chatroom");

			// connected status
			mFDConnectedReference = FirebaseDatabase.getInstance().getReference(".info/connected");
			mFDTimeOffsetReference = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");

    	}
    }
    
	/**
	 * Applies settings with developer mode off, registers the bundled defaults and fetches with a
	 * one-hour cache. Fetched values are activated on success, and the account slot is notified on
	 * both success and failure, so clients can reread config values.
	 */
	public void setupFirebaseRemoteConfig() {
		
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(false)
				.build();
		mFirebaseRemoteConfig.setConfigSettings(configSettings);
		
		// Set default Remote Config parameter values.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

		// When developer mode is enabled, cacheExpiration should be set to 0.
        long cacheExpiration = 3600;
        // Developer mode was just turned off, so this reads false and the expiration stays at 3600
        // seconds.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        
        // fetch config
        mFirebaseRemoteConfig.fetch(cacheExpiration)
			.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (task.isSuccessful()) {
						Log.i(TAG, "FirebaseRemoteConfig: FETCHED");
						// activateFetched makes the fetched values the ones that the config
						// getters return.
						mFirebaseRemoteConfig.activateFetched();
					} else {
						Log.e(TAG, "FirebaseRemoteConfig: FETCH FAILED");
					}
					if(mOnAccountUpdate != null) mOnAccountUpdate.onAccountUpdated();
				}
			});
        
	}

	/**
	 * For each chat the notification service lists as unread, runs one transaction in the common
	 * room that adds the user to its readers; null entries are skipped.
	 */
	public synchronized void updateChatStatus() {
        List<Chat> chatList = mNotificationService.getUnreadChatList();
        Log.i(TAG, "updateChatStatus:chatList: "+chatList.size());
        for(Chat chat: chatList) {
        	if (chat != null) 
				makeChatSeenTransaction(mFirestoreChatroomReference.document("common").collection("chats").document(chat.getChatId()), chat);
        }
    }
	
	/**
	 * Forwards the state of the chatroom screen to the notification service; the methods for the
	 * home, message box and request screens do the same for their own screens.
	 */
	public void updateChatroomScreenStatus(boolean open) {
        mNotificationService.setChatroomOpen(open);
    }
	
	/**
	 * Called from parseConnetion for leaders. The write triggers the settings listener, which
	 * copies the value into appSettings and reports an account update.
	 */
	public void updateClanStatSettingsToFirebaseDatabase(int statLevel) {
		if(mFirestoreSettingsReference != null){
			Map<String, Object> settings = new HashMap<>();
			settings.put("clan_statistics_visibility", statLevel);
			// Merged, so the document's other setting is kept. If the clan references were never
			// set up, nothing is written.
			mFirestoreSettingsReference.set(settings, SetOptions.merge());
		}
	}
    

    public void updateHomeScreenStatus(boolean open) {
        mNotificationService.setHomeOpen(open);
    }
    
    
    
    /**
     * Sets is_read on this user's inbox document; a Firestore update fails if the document is
     * missing. The inbox listener then sees the change, and parseInboxMessageModified refreshes
     * the cached message.
     */
    public synchronized void updateInboxMessage(Message msg) {
    	DocumentReference msgDocRef = mFirestoreClanRootReference.collection("message_box").document(Long.toString(mAccount.getUserId()))
				.collection("inbox").document(msg.getMessageId());
    	msgDocRef.update("is_read", true);
    	
    }

    
    public void updateMessageScreenStatus(boolean open) {
        mNotificationService.setMessageBoxOpen(open);
    }
    
    
	// user's own presence update
	public void updatePresence(boolean to) {
		// Publishes only for accounts with both Google and member authorization, and only when the
		// user is cached in the clan. An existing Presence is changed in place, so the model
		// updates before the server echoes it. A newly built one is sent but reaches the user only
		// through the presence listener. is_public follows the share_online_status preference,
		// which defaults to true.
		if (mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED) && mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {	
			if (mFDPresencesReference!= null) {
				DatabaseReference mePUpdateReference = mFDPresencesReference.child(Long.toString(mAccount.getUserId()));
				Clan clan = mAccount.getClan();
				if (clan != null) {

					Log.d(TAG, "updatePresence : opt:1");
		    		User user = clan.getUserById(mAccount.getUserId());
		    		if (user != null) {
						Log.d(TAG, "updatePresence : opt:2");
		    			boolean shouldShare = PreferenceBackend.getBooleanValueOf(this, "share_online_status", true);
						Presence presence = user.getPresence();
						if (presence == null) {
							Log.d(TAG, "updatePresence : opt:3");
							presence = new Presence(user.getUserId(), user.getUserTag(), to, shouldShare);
						} else {
							presence.setPublic(shouldShare);
							presence.setOnline(to);
						}
		    			// updateChildren merges only the keys of the presence map into the user's
		    			// node.
		    			mePUpdateReference.updateChildren(presence.toFDMap());
		    		}		
				}
			}
		}
		
	}
	

	/**
	 * Writes recent_activity_visibility; parseConnetion calls it for leaders, just as it calls the
	 * statistics setting.
	 */
	public void updateRecentActivitySettingsToFirebaseDatabase(int actLevel) {
		if(mFirestoreSettingsReference != null){
			Map<String, Object> settings = new HashMap<>();
			settings.put("recent_activity_visibility", actLevel);
			// Same as above: only this field of the settings document changes.
			mFirestoreSettingsReference.set(settings, SetOptions.merge());
		}
	}

    public void updateRequestScreenStatus(boolean open) {
        mNotificationService.setRequestOpen(open);
    }
    
    
    
    /**
     * Compresses the bitmap to JPEG in memory and uploads it as clanTag/<stamp>_photo. The stamp
     * uses the same 12-hour format as the chat uploads, and the result goes to the storage slot.
     */
    public synchronized void uploadImageToFirebase(Bitmap bm) {
    	StorageReference storageRef = FirebaseStorage.getInstance().getReference();
    	StorageReference imageRef = storageRef.child(mAccount.getClanTag());
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality setting.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] data = byteArrayOutputStream.toByteArray();
        
        String date = DateFormat.format("yyyy_MM_dd_hhmmss", new Date()).toString();
        String fileName = date + "_" + "photo";
        
        // putBytes uploads from memory; unlike the other uploads, this one sets no metadata.
        UploadTask uploadTask = imageRef.child(fileName).putBytes(data);
		uploadTask.addOnFailureListener(new OnFailureListener() {
		    @Override
		    public void onFailure(@NonNull Exception exception) {
		    	if (mOnStorageUpdate != null) mOnStorageUpdate.onImageUploadFailed();
		    }
		}).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
		    @Override
		    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
				Uri downloadUrl = taskSnapshot.getDownloadUrl();
				if (mOnStorageUpdate != null) mOnStorageUpdate.onImageUploaded(downloadUrl);
		    }
		});
        
    }


    
    /**
     * Uploads to clanTag/profile_photo/<userTag>/<fileName> with clan tag, user id and user tag
     * metadata. That is the path downloadProfilePhotoFromFirebase reads when its imageId equals
     * this fileName. Results go to the storage slot.
     */
    public synchronized void uploadProfilePhotoToFirebase(Uri fileUri, String fileName) {
    	StorageReference storageRef = FirebaseStorage.getInstance().getReference();
    	StorageReference profileRef = storageRef.child(mAccount.getClanTag()).child("profile_photo").child(mAccount.getUserTag());
		Log.e(TAG, "uploadProfilePhotoToFirebase : fileUri : " + fileUri);
    	
    	StorageMetadata metadata = new StorageMetadata.Builder()
				.setCustomMetadata("clan_tag", mAccount.getClanTag())
				.setCustomMetadata("user_id", Long.toString(mAccount.getUserId()))
				.setCustomMetadata("user_tag", mAccount.getUserTag())
        		.build();
        
        UploadTask uploadTask = profileRef.child(fileName).putFile(fileUri, metadata);
		uploadTask.addOnFailureListener(new OnFailureListener() {
		    @Override
		    public void onFailure(@NonNull Exception exception) {
		    	if (mOnStorageUpdate != null) mOnStorageUpdate.onImageUploadFailed();
		    }
		}).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
		    @Override
		    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
				Uri downloadUrl = taskSnapshot.getDownloadUrl();
				Log.i(TAG, "downloadUrl : " + downloadUrl);

				if (mOnStorageUpdate != null) mOnStorageUpdate.onImageUploaded(downloadUrl);
		    }
		});
        
    }

}
