package com.drarora.clashfox.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.AppSettings;
import com.drarora.clashfox.model.AppStatus;
import com.drarora.clashfox.model.Chat;
import com.drarora.clashfox.utils.FileUtils;
import com.drarora.clashfox.utils.FirebaseUtils;
import java.io.File;
import java.util.Date;
import java.util.List;

public class ClashService extends Service {

    private static final String TAG;

    //Firestore listeners
    private ListenerRegistration appServiceListenerRegistration;
    private ListenerRegistration accountListenerRegistration;
    private ListenerRegistration clanInfoListenerRegistration;
    private ListenerRegistration villagesListenerRegistration;
    private ListenerRegistration usersListenerRegistration;
    private ListenerRegistration currentWarListenerRegistration;
    private ListenerRegistration currentWarBookingsListenerRegistration;
    private ListenerRegistration currentWarHintsListenerRegistration;
    private ListenerRegistration archivedWarsListenerRegistration;
    private ListenerRegistration inboxListenerRegistration;
    private ListenerRegistration outboxListenerRegistration;
    private ListenerRegistration chatroomListenerRegistration;
    private ListenerRegistration settingsListenerRegistration;
    private ListenerRegistration pendingRequestListenerRegistration;

    // Firestore Booleans
    private static boolean isFDAppServiceStatusListenersSet = false;
    private static boolean isFDMessageOutboxRefListenersSet = false;
    private static boolean isFDMessageInboxRefListenersSet = false;
    private static boolean isFDChatroomRefListenersSet = false;
    private static boolean isFDUsersRefListenersSet = false;
    private static boolean isFDSettingsRefListenersSet = false;
    private static boolean isFDVillagesRefListenersSet = false;
    private static boolean isFDPendingMembershipsRefListenersSet = false;
    private static boolean isFDClanInfoRefListenersSet = false;
    private static boolean isFDCurrentWarRefListenersSet = false;
    private static boolean isFDWarArchiveRefListenersSet = false;
    private static boolean isFDWarHintsRefListenersSet = false;
    private static boolean isFDWarBookingsRefListenersSet = false;
    private static boolean isFDAccountRefListenersSet = false;

    private CollectionReference mFirestoreOutboxReference;
    private CollectionReference mFirestoreInboxReference;
    private CollectionReference mFirestoreChatroomReference;
    private CollectionReference mFirestoreUsersReference;
    private CollectionReference mFirestoreVillagesReference;
    private DocumentReference mFirestoreClanInfoReference;
    private DocumentReference mFirestoreSettingsReference;
    private CollectionReference mFirestorePendingRequestReference;
    private DocumentReference mFirestoreAppServiceReference;
    private DocumentReference mFirestoreClanRootReference;
    private CollectionReference mFirestoreWarArchiveReference;
    private CollectionReference mFirestoreWarBookingReference;
    private DocumentReference mFirestoreAccountReference;

    // Realtime Database References
    private DatabaseReference mRealtimeClanRootReference;
    private DatabaseReference mFDProfilesReference;
    private DatabaseReference mFDPresencesReference;
    private DatabaseReference mFDConnectedReference;

    // Realtime Database Booleans
    private static boolean isFDProfilesRefListenersSet = false;
    private static boolean isFDPresencesRefListenersSet = false;
    private static boolean isFDConnectionRefListenersSet = false;

    // Utility
    private final IBinder mBinder = new ClashServiceBinder();

    private Account mAccount;

    // Notification
    private NotificationService mNotificationService = new NotificationService(this);
    private AppSettings appSettings;
    private AppStatus appStatus;
    private OnStorageUpdate mOnStorageUpdate = null;

    // Wake lock
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    private EventReceiver mEventReceiver = new EventReceiver();

    private boolean isAppForeground = false;

    private void removeCurrentWarListener() {
        // The flag is cleared only when a registration exists. If the registration is null the
        // flag stays true and the listener will not be added again.
        if (isFDCurrentWarRefListenersSet) {
            Log.d(TAG, "removeWarFieldListeners :: isFDCurrentWarRefListenersSet : "+  isFDCurrentWarRefListenersSet);
            if (currentWarListenerRegistration != null) {
                currentWarListenerRegistration.remove();
                isFDCurrentWarRefListenersSet = false;
            }
        }
    }

    private void removeWarHintsListener() {
        // The flag is cleared only when a registration exists. If the registration is null the
        // flag stays true and the listener will not be re-added.
        if (isFDWarHintsRefListenersSet) {
            Log.d(TAG, "removeWarHintsListener :: isFDWarHintsRefListenersSet : "+ isFDWarHintsRefListenersSet);
            if (currentWarHintsListenerRegistration != null) {
                currentWarHintsListenerRegistration.remove();
                isFDWarHintsRefListenersSet = false;
            }
        }
    }

    /**
     * The foreground flag, the presence entry and the notification service are switched together
     * so they agree on the app state.
     */
    private void switchToBackground(){
        isAppForeground = false;
        updatePresence(false);
        mNotificationService.setIsInForeground(false);
        Log.d(TAG, "app switched into background");
    }

    private void switchToForeground(){
        // Presence is marked online before notifications switch to foreground mode.
        isAppForeground = true;
        updatePresence(true);
        mNotificationService.setIsInForeground(true);
        Log.d(TAG, "app switched into foreground");
    }

    /**
     * The lock covers only building the path and starting the upload. The success and failure
     * callbacks run later, outside it.
     */
    private synchronized void uploadImageToFirebase(String id, String chatId, String parentFolder, Uri fileUri, String extension){

        Log.e(TAG, "fileUri : " + fileUri);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference mainStorageReference = storage.getReference();
        // Images live under clanTag/image_message/chatId. downloadImageFromFirebase and
        // deleteImageFromFirebase must resolve paths under the same prefix.
        StorageReference storageReference = mainStorageReference.child(mAccount.getClanTag()).child("image_message").child(chatId);
        // Names are built as date_time_userTag + extension, so extension must include its dot,
        // e.g. ".jpg". "hh" is the 12-hour field. An upload at 14:05:09 and one at 02:05:09 on the
        // same day get the same name for the same user and extension.
        String avatarName = DateFormat.format("yyyy_MM_dd_hhmmss", new Date()).toString() + '_' + mAccount.getUserTag() + extension;
        StorageReference fileRefrence = storageReference.child(avatarName);

        // The metadata repeats the room id, parent folder, clan, user and file name, so the stored
        // object carries them without the path being parsed.
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setCustomMetadata("room_name", id)
                .setCustomMetadata("key", parentFolder)
                .setCustomMetadata("clan_tag", mAccount.getClanTag())
                .setCustomMetadata("user_tag", mAccount.getUserTag())
                .setCustomMetadata("avatar_name", avatarName)
                .build();

        fileRefrence.putFile(fileUri, metadata)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // The callback is read when the upload finishes, so a listener set or
                        // cleared in the meantime decides whether anyone is told.
                        if (mOnStorageUpdate != null)
                            mOnStorageUpdate.onImageUploadFailed();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot firebaseStorageUriStringPair) {
                        // This is the URL reported to the listener. A failed upload reports only
                        // the failure, with no URL.
                        Uri downloadUri = firebaseStorageUriStringPair.getDownloadUrl();
                        Log.i(TAG, "downloadUrl : " + downloadUri);
                        if (mOnStorageUpdate != null)
                            mOnStorageUpdate.onImageUploaded(downloadUri);
                    }
                });
    }

    public void addAccountListener(){
        if (!isFDAccountRefListenersSet) {
            Log.d(TAG, "addAccountListener :: isFDAccountRefListenersSet : "+  isFDAccountRefListenersSet);
            // The flag is set only after a listener is really attached. A call made while the
            // reference is still null can be repeated later.
            if (mFirestoreAccountReference != null){
                accountListenerRegistration = mFirestoreAccountReference.addSnapshotListener(fdAccountEventListener);
                isFDAccountRefListenersSet = true;
            }
        }
    }

    public void addAppServiceStatusListener(){
        if (!isFDAppServiceStatusListenersSet) {
            Log.d(TAG, "addAppServiceStatusListener :: isFDAppServiceStatusListenersSet : "+  isFDAppServiceStatusListenersSet);
            if (mFirestoreAppServiceReference != null){
                appServiceListenerRegistration = mFirestoreAppServiceReference.addSnapshotListener(fdAppServiceStatusEventListener);
                isFDAppServiceStatusListenersSet = true;
            }
        }
    }

    public void addChatroomListener(){
        if (!isFDChatroomRefListenersSet) {
            Log.d(TAG, "addChatroomListener :: isFDChatroomRefListenersSet : "+  isFDChatroomRefListenersSet);
            if (mFirestoreChatroomReference != null){
                // This listens to the "chats" collection inside the "common" document, not to the
                // chatroom collection itself.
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

    public void addConnectionListener(){
        if (!isFDConnectionRefListenersSet) {
            Log.d(TAG, "addConnectionListener :: isFDConnectionRefListenersSet : "+  isFDConnectionRefListenersSet);
            if (mFDConnectedReference != null){
                // Realtime Database listeners return no registration object. Removing one needs
                // this same listener instance and reference.
                mFDConnectedReference.addValueEventListener(fdConnectionChangedListener);
                isFDConnectionRefListenersSet = true;
            }
        }
    }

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
     * These are Firestore listeners on account, clan and membership data. Each is attached at most
     * once while its flag is set.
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
     * These mix Realtime Database listeners (profiles, presences, connection) with Firestore
     * message and chat listeners.
     */
    public void addSecondaryFDReferenceListeners(){
        addUserProfileListener();
        addUserPresenceListener();
        addMessageInboxQueryListener();
        addMessageOutboxQueryListener();
        addChatroomListener();
        addConnectionListener();
    }

    public void addSettingsListener(){
        if (!isFDSettingsRefListenersSet) {
            Log.d(TAG, "addSettingsListener :: isFDSettingsRefListenersSet : "+  isFDSettingsRefListenersSet);
            if (mFirestoreSettingsReference != null){
                settingsListenerRegistration = mFirestoreSettingsReference.addSnapshotListener(fdSettingsEventListener);
                isFDSettingsRefListenersSet = true;
            }
        }
    }

    public void addUserPresenceListener(){
        if(!isFDPresencesRefListenersSet){
            Log.d(TAG, "addUserPresenceListener :: isFDPresencesRefListenersSet : "+  isFDPresencesRefListenersSet);
            if (mFDPresencesReference != null){
                // This is a child listener, so it reports each presence entry added, changed or
                // removed rather than one whole snapshot.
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
     * Each call is guarded by its own flag, so calling this again only attaches what is not yet
     * attached.
     */
    public void addWarFieldListeners() {
        addCurrentWarListener();
        addWarBookingsListener();
        addWarHintsListener();
        addWarArchiveListener();
    }

    public void clearUnreadChats(){
        mNotificationService.clearUnreadChatsFromMap();
    }

    public void clearUnreadMessages(){
        mNotificationService.clearUnreadMessagesFromMap();
    }

    public synchronized void deleteActivity(String key){
        mRealtimeClanRootReference.child("recent_activities").child(key).removeValue();
    }

    public synchronized void deleteChat(String key){
        mRealtimeClanRootReference.child("chatroom").child("chats").child(key).removeValue();
    }

    public void deleteImageFromFirebase(String imagePath){

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference mainStorageReference = storage.getReference();
        // imagePath is relative to clanTag/image_message, so it must include the chat folder, e.g.
        // "chatId/fileName".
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

    public synchronized void deleteInboxMessage(String key){
        // The message box document id is the numeric user id as a string, e.g. 42 becomes "42".
        mFirestoreClanRootReference.collection("message_box").document(Long.toString(mAccount.getUserId()))
                .collection("inbox").document(key).delete();
    }

    public synchronized void deleteOutboxMessage(String key){
        mFirestoreClanRootReference.collection("message_box").document(Long.toString(mAccount.getUserId()))
                .collection("outbox").document(key).delete();
    }

    public synchronized void deletePresence(long key){
        // Presence and profile entries are keyed by the numeric id as a string.
        mFDPresencesReference.child(Long.toString(key)).removeValue();
    }

    public synchronized void deleteProfile(long key){
        mFDProfilesReference.child(Long.toString(key)).removeValue();
    }

    public synchronized void deleteStorageData(){

    }

    public void downloadImageFromFirebase(String localPath, String parentFolder, String imagePath){
        Log.e(TAG, "downloadImageFromFirebase : called");

        // Any empty argument fails at once through the listener, and no Storage request is made.
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(parentFolder) || TextUtils.isEmpty(imagePath)){
            if (mOnStorageUpdate != null)
                mOnStorageUpdate.onImageDownloadFailed();
            return;
        }

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference mainStorageReference = storage.getReference();
        // parentFolder is the chat folder used at upload and imagePath is the file name inside it.
        StorageReference storageReference = mainStorageReference.child(mAccount.getClanTag()).child("image_message").child(parentFolder);
        StorageReference downloadReference = storageReference.child(imagePath);

        // The download writes into this local file. localPath decides where the image ends up on
        // the device.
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

    public void downloadProfilePhotoFromFirebase(String localPath, String imageId, String userTag) {
        Log.e(TAG, "downloadProfilePhotoFromFirebase : called");

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference mainStorageReference = storage.getReference();
        // Profile photos live under clanTag/profile_photo/userTag/imageId. Unlike the image
        // download, the arguments are not checked for empty values here.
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
     * This returns the live account object, not a copy. Changes made by callers affect this
     * service.
     */
    public synchronized Account getAccount(){
        return mAccount;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public NotificationService getNotificationService(){
        return mNotificationService;
    }

    public int getUnreadChatCount(){
        return mNotificationService.getUnreadChatCount();
    }

    public int getUnreadMessageCount() {
        return mNotificationService.getUnreadMessageCount();
    }

    public void makeChatSeenTransaction(final DocumentReference docRef, final Chat chat){
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Firestore can run this function more than once when the document changes concurrently.
        // It therefore only reads and then updates inside the transaction, with no other side
        // effects. It does nothing if the document is missing, has no readers list, or already
        // holds this reader.
        firestore.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                // The tag is read inside the transaction, so a retry uses the account current at
                // that moment.
                String userTag = "#" + mAccount.getUserTag();

                DocumentSnapshot snapshot = transaction.get(docRef);

                if (snapshot != null && snapshot.exists()) {
                    // Readers are stored with a leading '#', so a tag "ABC" is kept as "#ABC".
                    // Comparing against the bare tag would add a duplicate.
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

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder instance.
        Log.e(TAG, "onBind : called");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate : called");
        appSettings = new AppSettings();
        appStatus = new AppStatus();
        mAccount = getAccountFromPreference();
        // getAccountFromPreference must return a non-null account, since its clan tag is read
        // right away and every reference is built from it.
        Log.e(TAG, "onCreate : mAccount CLAN : "+ mAccount.getClanTag());

        // References must be set before any add*Listener call, because each add method silently
        // does nothing while its reference is null.
        setupFirebaseDatabaseReferences(mAccount);
        setupFirebaseRemoteConfig();
        addAppServiceStatusListener();
        // Attach Firestore/Realtime listeners depending on the account's option flags
        if (mAccount.isOptionSet(2) || mAccount.isOptionSet(1)) {
            if (mAccount.isOptionSet(4)) {
                addPrimaryFDReferenceListeners();
            } else if (mAccount.isOptionSet(3)) {
                addPrimaryFDReferenceListeners();
                addSecondaryFDReferenceListeners();
            }
        }

        // PowerManager
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is only created here. Holding it depends on acquire and release calls made
        // elsewhere.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ClashService");

        registerEventReceiver();
        FirebaseUtils.cancelJob(this);

    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy : called");
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. The exception is swallowed so super.onDestroy always runs.
            unregisterReceiver(mEventReceiver);
        } catch (IllegalArgumentException ix) {

        }
        super.onDestroy();
    }
}
