package com.drarora.clashfox.service;

import android.app.Service;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.AppStatus;
import com.drarora.clashfox.model.Base;
import com.drarora.clashfox.model.Booking;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Hint;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.model.War;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.utils.FirebaseUtils;
import com.drarora.clashfox.utils.LogUtils;

public class ClashService extends Service {
    private static final String TAG = ClashService.class.getSimpleName();

    private DocumentReference mFirestoreCurrentWarReference;
    private ListenerRegistration currentWarListenerRegistration;
    /**
     * Static, so the flag is shared by every instance of the service and outlives a single one.
     * Once true, addCurrentWarListener does nothing until the flag is reset, which keeps a second
     * snapshot listener from being stacked on the same document.
     */
    private static boolean isFDCurrentWarRefListenersSet = false;

    private CollectionReference mFirestoreWarHintsReference;
    private ListenerRegistration currentWarHintsListenerRegistration;
    private static boolean isFDWarHintsRefListenersSet = false;

    private CollectionReference mFirestoreWarArchiveReference;

    private Account mAccount;

    public interface OnAccountUpdate {
        void onAccountKicked();

        void onAccountUpdated();
    }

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

    private AppStatus appStatus;

    private EventListener<DocumentSnapshot> fdWarFieldEventListener = new EventListener<DocumentSnapshot>() {
        @Override
        public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
            // On a listener error the snapshot is not used and no callback fires.
            if (e != null) {
                Log.e(TAG, "fdWarFieldEventListener:error", e);
                return;
            }
            // Both null and non-existent snapshots take the "no war" branch below.
            if (documentSnapshot != null && documentSnapshot.exists()) {
                LogUtils.LARGELOG(TAG, "documentSnapshot: " + documentSnapshot.getData());
                parseCurrentWarInfo(documentSnapshot);
            } else {
                // A missing or deleted war document means the war has ended. The war is cleared
                // and listeners told only when a clan is loaded; mAccount must be non-null here.
                Clan clan = mAccount.getClan();
                if (clan != null) {
                    clan.setWar(null);
                    if (mOnWarFieldUpdate != null)
                        mOnWarFieldUpdate.onWarStopped();
                }
            }
        }
    };
    private EventListener<QuerySnapshot> fdWarBookingsEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdWarBookingsEventListener:error", e);
                return;
            }
            // Only ADDED, MODIFIED and REMOVED exist as change types, so every change takes one
            // branch.
            for (DocumentChange document : queryDocumentSnapshots.getDocumentChanges()) {
                if (document.getType() == DocumentChange.Type.ADDED) {
                    Log.d(TAG, "New Booking: " + document.getDocument().getData());
                    QueryDocumentSnapshot documentSnapshot = document.getDocument();
                    parseBookingAdded(documentSnapshot);
                } else if (document.getType() == DocumentChange.Type.MODIFIED) {
                    Log.d(TAG, "Modified Booking: " + document.getDocument().getData());
                    QueryDocumentSnapshot documentSnapshot = document.getDocument();
                    // MODIFIED reuses the add path, so parseBookingAdded must cope with a booking
                    // it already holds for the same document.
                    parseBookingAdded(documentSnapshot);
                } else if (document.getType() == DocumentChange.Type.REMOVED) {
                    Log.d(TAG, "Removed Booking: " + document.getDocument().getData());
                    QueryDocumentSnapshot documentSnapshot = document.getDocument();
                    parseWarBookingRemoved(documentSnapshot);
                }
            }
            // Fired once per snapshot after all changes are applied, not once per change, so the
            // UI sees the batch as a whole.
            if (mOnWarFieldUpdate != null)
                mOnWarFieldUpdate.onWarBookingUpdated();
        }
    };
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
    private EventListener<QuerySnapshot> fdWarArchiveEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdWarArchiveEventListener:error", e);
                return;
            }
            // Only ADDED archives are parsed here; the archive callback still fires once per
            // snapshot.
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
    private EventListener<DocumentSnapshot> fdSettingsEventListener = new EventListener<DocumentSnapshot>() {
        @Override
        public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
            if (e != null) {
                Log.e(TAG, "fdSettingsEventListener failed.", e);
                return;
            }
            // A missing settings document is only logged; parsed settings stay as they were.
            if (documentSnapshot != null && documentSnapshot.exists()) {
                Log.d(TAG, "SettingsData: " + documentSnapshot.getData());
                parseSettingsData(documentSnapshot);
            } else {
                Log.w(TAG, "SettingsData: null");
            }
        }
    };

    private void addCurrentWarListener() {
        if (!isFDCurrentWarRefListenersSet) {
            Log.d(TAG, "addWarFieldListeners :: isFDCurrentWarRefListenersSet : " + isFDCurrentWarRefListenersSet);
            if (mFirestoreCurrentWarReference != null) {
                currentWarListenerRegistration = mFirestoreCurrentWarReference.addSnapshotListener(fdWarFieldEventListener);
                // The flag is set only when a listener was actually attached; with a null
                // reference it stays false, so a later call can still register.
                isFDCurrentWarRefListenersSet = true;
            }
        }
    }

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
     * True only when no callback of any kind is bound, meaning no client is currently listening to
     * this service.
     */
    private boolean checkListeners() {
        return mOnAccountUpdate == null && mOnClanUpdate == null && mOnChatroomUpdate == null && mOnMessageBoxUpdate == null
                && mOnVillageUpdate == null && mOnUserUpdate == null && mOnPendingRequestUpdate == null && mOnWarFieldUpdate == null
                && mOnStorageUpdate == null && mOnWarArchiveUpdate == null && mOnNotificationUpdate == null;
    }

    private Account getAccountFromPreference() {
        return PreferenceBackend.getAccountFromPrefs(this);
    }

    private void getArchivedBookings(final long warId) {
        if (mFirestoreWarArchiveReference != null) {
            // The archive document id is the war id in decimal, e.g. warId 1234 reads
            // "<archive>/1234/bookings".
            mFirestoreWarArchiveReference.document(Long.toString(warId)).collection("bookings").get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                    if (documentSnapshot != null && documentSnapshot.exists()) {
                                        // Defaults stand in for any field absent from the
                                        // document: 0 for numbers, the empty string for text.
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
                                        // The clan and the archived war are looked up when the
                                        // query completes, not when it was started. If the war is
                                        // not in the clan by then, the bookings of this result are
                                        // dropped.
                                        Clan clan = mAccount.getClan();
                                        if (clan != null) {
                                            War war = clan.getArchivedWarById(warId);
                                            if (war != null) {
                                                // A booking without base_number falls back to base
                                                // 0. A missing enemy base is created on demand so
                                                // the booking is not lost.
                                                Base base = war.getEnemyWarBaseByNumber(baseNumber);
                                                if (base != null) {
                                                    base.addToBookingsMap(new Booking(bookingId, bookingStatus, bookedBy, baseNumber, attackType, attackHour,
                                                            targetStars, resultStars, approvalStatus, reviewedByUser, reviewComments, timestampEpoch));
                                                } else {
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

    private void getArchivedHints(final long warId) {
        if (mFirestoreWarArchiveReference != null) {
            mFirestoreWarArchiveReference.document(Long.toString(warId)).collection("hints").get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                    if (documentSnapshot != null && documentSnapshot.exists()) {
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
                                                // As with bookings, a hint without base_number lands
                                                // on base 0, and a base missing from the archived
                                                // war is created for it.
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

    private void logoutAndSave(boolean state) {
        Log.e(TAG, "logoutAndSave called");
        // With no account loaded nothing is saved or torn down, and the service keeps running.
        if (mAccount != null) {
            // The account is written to preferences first so it survives the stopSelf at the end.
            PreferenceBackend.storeAccountInPrefs(this, mAccount);

            removeAppServiceStatusListener();

            FirebaseUtils.scheduleJob(this);

            clearUnreadChats();

            clearUnreadMessages();

            // Listeners are removed before stopSelf so no snapshot callback runs against a
            // stopping service.
            removeFirebaseListeners();

            Log.d(TAG, "good bye");

            this.stopSelf();
        }
    }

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
                    // Every '#' is removed, e.g. "#ABC" becomes "ABC", so tags are stored without
                    // the prefix.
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

            // Every field is read into locals before any setter runs, so a read that throws (for
            // example a present field holding null, which fails on unboxing) drops the whole
            // update through the catch below and leaves mAccount unchanged.
            mAccount.setClanId(clanId);
            mAccount.setClanTag(clanTag);
            mAccount.setUserId(userId);
            mAccount.setUserTag(userTag);
            mAccount.setUserRole(userRole);

            if (!TextUtils.isEmpty(userRole)) {
                // The role decides options 4 and 3: a spectator gets 4 on and 3 off, any other
                // non-empty role the reverse, and an empty role clears both below.
                if (userRole.equalsIgnoreCase("spectator")) {
                    Log.d(TAG, "fdAccountEventListener : onChildChanged : 302");
                    mAccount.setOption(4, true);
                    mAccount.setOption(3, false);
                    if (mOnAccountUpdate != null)
                        mOnAccountUpdate.onAccountUpdated();
                } else {
                    Log.d(TAG, "fdAccountEventListener : onChildChanged : 305");
                    mAccount.setOption(4, false);
                    mAccount.setOption(3, true);
                    // The account is persisted before the secondary listeners are attached, so the
                    // stored role and options already match what those listeners run under.
                    PreferenceBackend.storeAccountInPrefs(this, mAccount);
                    addSecondaryFDReferenceListeners();
                    /* Clan present -> update or add the User and its Village
                     * Clan missing -> build a new Clan with the User and its Village
                     * */
                    Clan clan = mAccount.getClan();
                    if (clan != null) {
                        Log.d(TAG, "fdAccountEventListener : onChildChanged : 306");
                        // The user is looked up by the id stored in mAccount, which was set above
                        // from the same snapshot.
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
                        User user = new User(clanId, clanTag, userId, userTag, userRole);
                        clan.addToUsersMap(user);
                        Village village = new Village(clanTag, userTag);
                        village.setUser(user);
                        clan.addToVillagesMap(village);
                    }
                    if (mOnAccountUpdate != null)
                        mOnAccountUpdate.onAccountUpdated();
                }
            } else {
                //  No role: the user is out of the clan, clear the clan data
                Log.d(TAG, "fdAccountEventListener : onChildChanged : 301");
                // Presence is marked offline before the presence record is deleted further down.
                updatePresence(false);

                mAccount.setOption(3, false);
                mAccount.setOption(4, false);
                PreferenceBackend.storeAccountInPrefs(this, mAccount);

                // Firestore listeners are detached before the local clan data is wiped below, so
                // incoming snapshots stop before the maps are cleared.
                removePrimaryFDReferenceListeners();
                removeSecondaryFDReferenceListeners();

                deleteProfile(mAccount.getUserId());
                deletePresence(mAccount.getUserId());

                clearUnreadMessages();
                clearUnreadChats();

                DatabaseBackend.getInstance(this).deleteAllClanFeeds();
                DatabaseBackend.getInstance(this).deleteAllRecentActivity();

                Clan clan = mAccount.getClan();
                if (clan != null) {
                    clan.clearUsersMap();
                    clan.clearVillagesMap();
                    clan.clearChatsMap();
                    clan.clearPendingRequestsMap();
                    clan.setWar(null);
                }
                // Resetting both timestamps to 0 makes the next membership start from an empty
                // message and chat history.
                PreferenceBackend.storeLongValueTo(this, "last_message_time", 0L);
                PreferenceBackend.storeLongValueTo(this, "last_chat_time", 0L);
                // Called only after storage, local tables and in-memory maps are cleared, so a
                // listener reacting to the kick sees the emptied state.
                if (mOnAccountUpdate != null)
                    mOnAccountUpdate.onAccountKicked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAppServiceStatus(DocumentSnapshot dataSnapshot) {
        try {
            if (dataSnapshot.contains("is_live")) {
                // The cast fails unless is_live is stored as a boolean. The catch then also skips
                // service_returns_at, leaving appStatus partly updated. appStatus must be
                // non-null.
                boolean isLive = (Boolean) dataSnapshot.get("is_live");
                appStatus.setLive(isLive);
            }
            if (dataSnapshot.contains("service_returns_at")) {
                // Firestore returns whole numbers as Long. A value stored with a fraction comes
                // back as Double and fails this cast.
                long returnTimestamp = (Long) dataSnapshot.get("service_returns_at");
                appStatus.setReturnTimestamp(returnTimestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
