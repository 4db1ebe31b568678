package com.drarora.clashfox.service;

import android.app.Service;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Chat;
import com.drarora.clashfox.model.ChatBody;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Message;
import com.drarora.clashfox.model.Presence;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.persistence.PreferenceBackend;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the Firebase references for one account's clan and a single callback slot per kind of
 * update. Setting a listener replaces the previous one rather than adding to it.
 */
public class ClashService extends Service {

	private static final String TAG;

	// Accounts Data
	private Account mAccount;
	private DocumentReference mFirestoreAppServiceReference, mFirestoreAccountReference;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	
	// Cloud Data
	private DatabaseReference mRealtimeClanRootReference;
	private DocumentReference mFirestoreClanRootReference, mFirestoreClanInfoReference, mFirestoreSettingsReference, mFirestoreCurrentWarReference;
	private CollectionReference mFirestoreVillagesReference, mFirestoreUsersReference, mFirestorePendingRequestReference;
	private CollectionReference mFirestoreWarBookingReference, mFirestoreWarHintsReference, mFirestoreWarArchiveReference;
	private CollectionReference mFirestoreInboxReference, mFirestoreOutboxReference, mFirestoreChatroomReference;
	private DatabaseReference mFDProfilesReference, mFDPresencesReference;
	private DatabaseReference mFDConnectedReference, mFDTimeOffsetReference;


	// interfaces to notify activities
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
	
	// listeners counter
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


	private NotificationService mNotificationService = new NotificationService(this);


	public synchronized void sendTextChat(String chatroomId, String messageStr) {
		
		DocumentReference chatDocRef = mFirestoreChatroomReference.document(chatroomId).collection("chats").document();
		String chatId = chatDocRef.getId();
		
		String senderTag = "#" + mAccount.getUserTag();
    	
    	List<String> receiver = new ArrayList<>();
		// The receiver list holds only the sender's own "#"-prefixed tag.
		receiver.add(senderTag);
    	
    	ChatBody chatBody = new ChatBody(messageStr);
    	
    	Chat chat = new Chat(mAccount.getUserId(), senderTag, chatId, 1, chatBody, receiver);
    	chatDocRef.set(chat.toFDMap());
		
	}
	


	public void setOnAccountUpdateListener(OnAccountUpdate onAccountUpdate) {
		synchronized (this) {
			// This check runs before the new listener is stored and its counter bumped, so it sees
			// the state from before this registration.
			if (checkListeners())
				switchToForeground();
			mOnAccountUpdate = onAccountUpdate;
			// Each counter only climbs and is capped at 2, so it stays in 0..2 however often an
			// activity re-registers. The same rule holds in every setter below.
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

	public void setOnClanUpdateListener(OnClanUpdate onClanUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnClanUpdate = onClanUpdate;
			if (clanUpdateListenerCount<2) clanUpdateListenerCount++;
		}
	}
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
	public void setOnWarFieldUpdateListener(OnWarFieldUpdate onWarFieldUpdate) {
		synchronized (this) {
			if (checkListeners())
				switchToForeground();
			mOnWarFieldUpdate = onWarFieldUpdate;
			if (warFieldUpdateListenerCount<2) warFieldUpdateListenerCount++;
		}
	}


    public void setupFirebaseDatabaseReferences(Account account) {

		// account related references
		mFirestoreAppServiceReference = FirebaseFirestore.getInstance().collection("server_status").document("service_status");

    	// Clan-scoped references are built only when both the clan tag and the Firebase UID are
    	// non-empty. Otherwise only the service-status reference is set. Methods that dereference
    	// the clan references require this to have run with both present.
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
            // Bookings and hints sit under war/current, while finished wars go to war/archive/all.
            mFirestoreWarBookingReference = mFirestoreClanRootReference.collection("war").document("current").collection("bookings");
            mFirestoreWarHintsReference = mFirestoreClanRootReference.collection("war").document("current").collection("hints");
            mFirestoreWarArchiveReference = mFirestoreClanRootReference.collection("war").document("archive").collection("all");
            // The message box document is keyed by the user id as a decimal string.
            // updateInboxMessage rebuilds this same path, so both must change together.
            mFirestoreInboxReference = mFirestoreClanRootReference.collection("message_box").document(Long.toString(account.getUserId())).collection("inbox");
            mFirestoreOutboxReference = mFirestoreClanRootReference.collection("message_box").document(Long.toString(account.getUserId())).collection("outbox");

			mFirestoreChatroomReference = mFirestoreClanRootReference.collection("chatroom");

			// connected status
			mFDConnectedReference = FirebaseDatabase.getInstance().getReference(".info/connected");
			mFDTimeOffsetReference = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");

    	}
    }
    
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
        // Developer mode is switched off just above, so with these settings the fetch uses 3600
        // seconds. Values cached less than an hour ago are reused instead of fetched again.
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
						// Fetched values are not visible to getters until they are activated.
						mFirebaseRemoteConfig.activateFetched();
					} else {
						Log.e(TAG, "FirebaseRemoteConfig: FETCH FAILED");
					}
					// The account listener is notified on failure as well as success, so the UI
					// continues with defaults or the last activated values.
					if(mOnAccountUpdate != null) mOnAccountUpdate.onAccountUpdated();
				}
			});
        
	}

	public synchronized void updateChatStatus() {
        List<Chat> chatList = mNotificationService.getUnreadChatList();
        Log.i(TAG, "updateChatStatus:chatList: "+chatList.size());
        for(Chat chat: chatList) {
        	if (chat != null) 
				makeChatSeenTransaction(mFirestoreChatroomReference.document("common").collection("chats").document(chat.getChatId()), chat);
        }
    }
	
	/**
	 * The screen-open flags are handed to NotificationService, which keeps them.
	 */
	public void updateChatroomScreenStatus(boolean open) {
        mNotificationService.setChatroomOpen(open);
    }
	
	public void updateClanStatSettingsToFirebaseDatabase(int statLevel) {
		if(mFirestoreSettingsReference != null){
			Map<String, Object> settings = new HashMap<>();
			settings.put("recent_activity_visibility", statLevel);
			// set() without merge replaces the whole settings document, so any other fields in it
			// are dropped. If the clan references were never set up, nothing is written.
			mFirestoreSettingsReference.set(settings);
		}
	}
    

    public void updateHomeScreenStatus(boolean open) {
        mNotificationService.setHomeOpen(open);
    }
    
    
    
    public synchronized void updateInboxMessage(Message msg) {
    	DocumentReference msgDocRef = mFirestoreClanRootReference.collection("message_box").document(Long.toString(mAccount.getUserId()))
				.collection("inbox").document(msg.getMessageId());
    	// Firestore update() changes only is_read, and fails if the message document does not
    	// exist.
    	msgDocRef.update("is_read", true);
    	
    }

    
    public void updateMessageScreenStatus(boolean open) {
        mNotificationService.setMessageBoxOpen(open);
    }
    
    
	// user's own presence update
	public void updatePresence(boolean to) {
		// Presence is written only when account options 1 and 3 are both set, the account has a
		// clan, and the user is found in it. Otherwise the call does nothing.
		if (mAccount.isOptionSet(1) && mAccount.isOptionSet(3)) {	
			if (mFDPresencesReference!= null) {
				DatabaseReference mePUpdateReference = mFDPresencesReference.child(Long.toString(mAccount.getUserId()));
				Clan clan = mAccount.getClan();
				if (clan != null) {

					Log.d(TAG, "updatePresence : opt:1");
		    		User user = clan.getUserById(mAccount.getUserId());
		    		if (user != null) {
						Log.d(TAG, "updatePresence : opt:2");
		    			// If the preference was never stored, online status is shared by default.
		    			boolean shouldShare = PreferenceBackend.getBooleanValueOf(this, "share_online_status", true);
						Presence presence = user.getPresence();
						if (presence == null) {
							Log.d(TAG, "updatePresence : opt:3");
							presence = new Presence(user.getUserId(), user.getUserTag(), to, shouldShare);
						} else {
							presence.setPublic(shouldShare);
							presence.setOnline(to);
						}
		    			// updateChildren writes only the keys in the presence map, leaving other
		    			// children under this user's node untouched.
		    			mePUpdateReference.updateChildren(presence.toFDMap());
		    		}		
				}
			}
		}
		
	}
	

	public void updateRecentActivitySettingsToFirebaseDatabase(int actLevel) {
		if(mFirestoreSettingsReference != null){
			Map<String, Object> settings = new HashMap<>();
			settings.put("recent_activity_visibility", actLevel);
			// Same as above: this overwrites the entire settings document with this single field.
			mFirestoreSettingsReference.set(settings);
		}
	}

    public void updateRequestScreenStatus(boolean open) {
        mNotificationService.setRequestOpen(open);
    }
    
    
    
    public synchronized void uploadImageToFirebase(Bitmap bm) {
    	StorageReference storageRef = FirebaseStorage.getInstance().getReference();
    	StorageReference imageRef = storageRef.child(mAccount.getClanTag());
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 is the maximum JPEG quality, which also gives the largest upload.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] data = byteArrayOutputStream.toByteArray();
        
        String date = DateFormat.format("yyyy_MM_dd_hhmmss", new Date()).toString();
        // Names are resolved only to the second, so two uploads within the same second target the
        // same path under the clan tag.
        String fileName = date + "_" + "photo";
        
        UploadTask uploadTask = imageRef.child(fileName).putBytes(data);
		// The storage listener is read when the upload finishes, not when it starts. A listener
		// set in between receives the result, and no callback is made if none is set.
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


    
    public synchronized void uploadProfilePhotoToFirebase(Uri fileUri, String fileName) {
    	StorageReference storageRef = FirebaseStorage.getInstance().getReference();
    	// Profile photos are stored at clanTag/profile_photo/userTag/fileName.
    	StorageReference profileRef = storageRef.child(mAccount.getClanTag()).child("profile_photo").child(mAccount.getUserTag());
		Log.e(TAG, "uploadProfilePhotoToFirebase : fileUri : " + fileUri);
    	
    	// Custom metadata records the owner's clan tag, user id and tag alongside the file.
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
    

	/**
	 * Returns the service instance itself, so clients bound in the same process call its methods
	 * directly.
	 */
	public class ClashServiceBinder extends Binder {
		public ClashService getService() {
			return ClashService.this;
		}
	}
	
	
	// define listener interfaces
	public interface OnAccountUpdate {
		void onAccountUpdated();
		void onAccountKicked();
	}
	
	public interface OnChatroomUpdate {
		void onChatroomUpdated();
	}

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
	public interface OnPendingRequestUpdate {
		void onPendingRequestUpdated();
	}
	public interface OnWarArchiveUpdate {
		void onWarArchiveUpdated();
	}
	public interface OnWarFieldUpdate {
		void onWarInfoUpdated();
		void onWarRulesUpdated();
		void onWarBookingUpdated();
		void onWarBookingDeleted();
		void onWarHintUpdated();
		void onWarHintDeleted();
		void onWarBaseUpdated();
		void onWarLogsUpdated();
		void onWarStarted();
		void onWarStopped();
	}
	public interface OnNotificationUpdate {
		void onNotificationUpdates();
	}

	public interface OnStorageUpdate {
		void onImageUploaded(Uri imageStorageRef);
		void onImageUploadFailed();
		void onImageDownloaded();
		void onImageDownloadFailed();
	}

}
