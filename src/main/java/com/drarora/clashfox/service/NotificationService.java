/*
 * Builds heads-up notifications for the Service it wraps, and tracks unread chats and messages in
 * two maps keyed by their ids. checkChatReadStatus and checkMessageReadStatus take each incoming
 * item: they update the unread maps, advance a stored last-seen timestamp, and build a bundle.
 * notifyNewEvents turns that bundle into a notification id and a tap target, then calls
 * sendNotification, where the account state and the preferences decide whether anything is shown.
 * Each map is guarded by synchronizing on the map itself, while the open-screen flags are plain
 * fields set by callers. sendCodeNotification is a separate path that shows a verification-code
 * alert with two actions.
 */
package com.drarora.clashfox.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.mingle.headsUp.HeadsUp;
import com.mingle.headsUp.HeadsUpManager;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Chat;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.Message;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.ui.activity.ChatRoomActivity;
import com.drarora.clashfox.ui.activity.ClanVerificationActivity;
import com.drarora.clashfox.ui.activity.HomeActivity;
import com.drarora.clashfox.ui.activity.MessageActivity;
import com.drarora.clashfox.ui.activity.PendingRequestActivity;
import com.drarora.clashfox.ui.activity.WarFieldsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationService {

    private static final String TAG = NotificationService.class.getSimpleName();

	private boolean mIsInForeground = false;
	private long mLastNotification;
	
	private boolean isMessageBoxOpen = false;
	private boolean isChatroomOpen = false;
	private boolean isHomeOpen = false;
	private boolean isRequestOpen = false;
	
	public static final String NOTIFICATION_FOR_REGISTER_CLAN =  "com.clash.clashofrivals.NOTIFICATION_FOR_REGISTER_CLAN";
	public static final String NOTIFICATION_FOR_ACCEPT_REQUEST =  "com.clash.clashofrivals.NOTIFICATION_FOR_ACCEPT_REQUEST";
	
	public static final int ERROR_NOTIFICATION_ID = 22136;
	public static final int FOREGROUND_NOTIFICATION_ID = 34969;
	public static final int NOTIFICATION_ID = 9026;
	
	/**
	 * Keyed by message id and chat id, so adding the same item twice keeps one entry and the
	 * counts below report distinct unread items.
	 */
	private HashMap<String, Message> unreadMessageMap = new HashMap<>();
	private HashMap<String, Chat> unreadChatMap = new HashMap<>();
	
	/**
	 * Supplies the Context for preferences, strings, PendingIntents and the heads-up manager.
	 */
	private final Service mService;
	
	public NotificationService(Service service){
		this.mService = service;
	}

	/**
	 * Storing a chat id already present replaces the earlier Chat object.
	 */
	public void addUnreadChatToMap(Chat chat){
		synchronized (unreadChatMap){
			unreadChatMap.put(chat.getChatId(),chat);
		}
	}
	
	public void addUnreadMessageToMap(Message message){
		synchronized (unreadMessageMap){
			unreadMessageMap.put(message.getMessageId(),message);
		}
	}
	
	/**
	 * This method decides what kind of chats should show the notifications
	 * @param account Constructed account or signed in account
	 * @param chat Instance of Chat which needs to be notified.
	 */
	public void checkChatReadStatus(Account account, Chat chat){
		
		// A chat's read status is checked against the account's user tag with a leading "#".
		String tag = "#"+account.getUserTag();
		
		// Chats the account sent itself are ignored entirely: they are neither added to nor
		// removed from the unread map.
		if(chat.getSenderId()!=account.getUserId()){
			if(!chat.isRead(tag)){
				addUnreadChatToMap(chat);

				// The stored time acts as a watermark. With 1000 stored, a chat stamped 1200 is
				// stored and may notify, while seeing that chat again finds 1200 not greater than
				// 1200 and stays silent.
				long lastChatTime = PreferenceBackend.getLongValueOf(mService,"last_chat_time",0);
				if(chat.getTimestamp()>lastChatTime){
				
					// The watermark advances before the clan, village and chatroom checks, so a
					// chat skipped for an unknown sender or an open chatroom will not notify
					// later.
					PreferenceBackend.storeLongValueTo(mService,"last_chat_time",chat.getTimestamp());
					
					
					Clan myClan = account.getClan();
					if(myClan!=null){
						Village village = myClan.getVillageByTag(chat.getSenderTag());
						if(village!=null){

                            // No notification is built while setChatroomOpen(true) is in effect.
                            if (!isChatroomOpen) {

                                Bundle notificationBundle = new Bundle();
                                notificationBundle.putString("notification_type", ClashNotification.NotificationType.NEW_CHAT.toString());

                                // chat types: 1 text, 2 sticker, 3 image
                                if(chat.getChatType()==1)
                                    notificationBundle.putString("title", mService.getString(R.string.notification_text_in_chatroom_title,village.getVillageName()));
                                else if(chat.getChatType()==2)
                                    notificationBundle.putString("title", mService.getString(R.string.notification_sticker_in_chatroom_title,village.getVillageName()));
                                else if(chat.getChatType()==3)
                                    notificationBundle.putString("title", mService.getString(R.string.notification_image_in_chatroom_title,village.getVillageName()));

                                // Chat types other than 1, 2 and 3 get no title, so
                                // notifyNewEvents reads a null title for them.
                                notificationBundle.putString("body", chat.getChatBody().getText());
                                notifyNewEvents(account,notificationBundle);
                            }
						}
					}
					
				}
			}else {
				removeUnreadChatFromMap(chat.getChatId());
			}
		}
		
	}
	
	/**
	 * This method decides what kind of messages should show the notifications
	 * @param account Constructed account or signed in account
	 * @param message Instance of Message which needs to be notified.
	 */
	public void checkMessageReadStatus(Account account, Message message){
		
		// Same flow as checkChatReadStatus, except that read status needs no tag, the watermark
		// key is "last_message_time" and the suppressing flag is set through setMessageBoxOpen.
		if(message.getSenderId()!=account.getUserId()){
			if(!message.isRead()){
				addUnreadMessageToMap(message);
				
				long lastMessageTime = PreferenceBackend.getLongValueOf(mService,"last_message_time",0);
				if(message.getTimestamp()>lastMessageTime){
				
					PreferenceBackend.storeLongValueTo(mService,"last_message_time",message.getTimestamp());
					
					Clan myClan = account.getClan();
					if(myClan!=null){
						Village village = myClan.getVillageByTag(message.getSenderTag());
						if(village!=null){

                            if (!isMessageBoxOpen) {
                                Bundle notificationBundle = new Bundle();
                                notificationBundle.putString("notification_type", ClashNotification.NotificationType.NEW_MESSAGE.toString());
                                // The title is built by concatenation here rather than from a
                                // string resource.
                                String title = village.getVillageName() + " Sends A Message";
                                notificationBundle.putString("title", title);
                                notificationBundle.putString("body", message.getMessageBody());
                                notifyNewEvents(account,notificationBundle);
                            }
						}
					}
					
				}
			}else {
				// A message that is now read is dropped from the unread map; an id not in the map
				// changes nothing.
				removeUnreadMessageFromMap(message.getMessageId());
			}
		}
		
	}

	public void clearUnreadChatsFromMap(){
		synchronized (unreadChatMap){
			unreadChatMap.clear();
		}
	}
	
	public void clearUnreadMessagesFromMap(){
		synchronized (unreadMessageMap){
			unreadMessageMap.clear();
		}
	}
	
	public int getUnreadChatCount(){
		synchronized (unreadChatMap){
			return unreadChatMap.size();
		}
	}
	
	/**
	 * Returns a copy taken under the lock, so callers can iterate it while other threads change
	 * the map.
	 */
	public List<Chat> getUnreadChatList(){
		synchronized (unreadChatMap){
			return new ArrayList<Chat>(unreadChatMap.values());
		}
	}	
	
	public List<String> getUnreadChatsKeyList(){
		synchronized (unreadChatMap){
			return new ArrayList<String>(unreadChatMap.keySet());
		}
	}
	
	public int getUnreadMessageCount(){
		synchronized (unreadMessageMap){
			return unreadMessageMap.size();
		}
	}
	
	/**
	 * Master switch from the "show_notification" preference, which is on when never set.
	 */
	public boolean notificationsEnabled(){
		boolean show_notification = PreferenceBackend.getBooleanValueOf(mService, "show_notification", true);
		return show_notification;
	}
	
	/**
	 * sendNotification shows nothing unless this is true, so an account that is not ONLINE gets no
	 * notifications even with the switch on.
	 */
	public boolean notify(Account account){
		return account.getStatus() == Account.State.ONLINE && notificationsEnabled();
	}
	
	public void notifyNewEvents(Account account, Bundle bundle){
		if(bundle!=null){
			String notificationType = bundle.getString("notification_type");
			// A null bundle, or a missing or empty type, shows nothing.
			if(!TextUtils.isEmpty(notificationType)){
				
				ClashNotification.NotificationType type;
				// An unknown type name is logged and dropped before any intent is built.
				try {
					type = ClashNotification.NotificationType.valueOf(notificationType);
				} catch (IllegalArgumentException e) {
					Log.w(TAG, "Unknown notification type: " + notificationType);
					return;
				}
				
				// Each case replaces these defaults. A type with no case keeps id 1 and a null
				// PendingIntent, yet still reaches sendNotification.
				int notificationId = 1;
				Intent resultIntent = null;
				PendingIntent resultPendingIntent = null;
				String data = "";
				
				String title = bundle.getString("title");
				String body = bundle.getString("body");
				String actionData = bundle.getString("action_data");
				
				switch(type){
					case APP_VERSION_UPDATE:
					case NEW_APP_RELEASE:
					    // The id is also the PendingIntent request code, so every notification of
					    // one type uses the same id.
					    notificationId = 801;

					    // action_data is taken as the package name of the store page opened on
					    // tap.
					    data = actionData;
						Uri uri = Uri.parse("market://details?id=" + data);
						Intent packageIntent = new Intent(Intent.ACTION_VIEW, uri);
						resultPendingIntent = PendingIntent.getActivity(mService,
						        notificationId, 
						        packageIntent,
						        PendingIntent.FLAG_UPDATE_CURRENT
						);
						
						break;
					case CLAN_VERIFIED:
					    notificationId = 101;
					    
					    resultIntent = new Intent(mService, HomeActivity.class);
						// A clock-based action makes this intent differ from earlier ones, so
						// FLAG_UPDATE_CURRENT creates a new PendingIntent instead of updating an
						// earlier one.
						resultIntent.setAction(Long.toString(System.currentTimeMillis()));
						resultPendingIntent = PendingIntent.getActivity(mService, notificationId,
								resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						
						break;
					case PENDING_REQUEST_ARRIVED:
					    notificationId = 201;
					    
						resultIntent = new Intent(mService,
						PendingRequestActivity.class);
						// addParentStack adds the parent activities declared in the manifest, so
						// Back from the opened screen leads to its parent instead of leaving the
						// app.
						TaskStackBuilder stackBuilder = TaskStackBuilder
						.create(this.mService);
						stackBuilder.addParentStack(PendingRequestActivity.class);
						stackBuilder.addNextIntent(resultIntent);
						resultPendingIntent = stackBuilder.getPendingIntent(notificationId,
						PendingIntent.FLAG_UPDATE_CURRENT);
						break;
					case PENDING_REQUEST_ACCEPTED:
					    notificationId = 301;
					    
						resultIntent = new Intent(mService, HomeActivity.class);
						resultIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The extra's value repeats this case's notification id, 301.
						resultIntent.putExtra(NOTIFICATION_FOR_ACCEPT_REQUEST, 301);
						resultPendingIntent = PendingIntent.getActivity(mService, notificationId,
						resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						
						break;
					case MEMBER_KICKED_OUT:
					    notificationId = 401;

						resultIntent = new Intent(mService, HomeActivity.class);
						resultIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						resultPendingIntent = PendingIntent.getActivity(mService, notificationId,
						resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

						break;
					case NEW_MESSAGE:
                        notificationId = 501;

                        resultIntent = new Intent(mService, MessageActivity.class);
						stackBuilder = TaskStackBuilder
						.create(this.mService);
						stackBuilder.addParentStack(MessageActivity.class);
						stackBuilder.addNextIntent(resultIntent);
						resultPendingIntent = stackBuilder.getPendingIntent(notificationId,
						PendingIntent.FLAG_UPDATE_CURRENT);
						break;
					case NEW_CHAT:
                        notificationId = 601;

                        resultIntent = new Intent(mService, ChatRoomActivity.class);
						stackBuilder = TaskStackBuilder
						.create(this.mService);
						stackBuilder.addParentStack(ChatRoomActivity.class);
						stackBuilder.addNextIntent(resultIntent);
						resultPendingIntent = stackBuilder.getPendingIntent(notificationId,
						PendingIntent.FLAG_UPDATE_CURRENT);
						break;
					case WAR_DECLARE:
                        notificationId = 701;

                        resultIntent = new Intent(mService, WarFieldsActivity.class);
						stackBuilder = TaskStackBuilder
						.create(this.mService);
						stackBuilder.addParentStack(WarFieldsActivity.class);
						stackBuilder.addNextIntent(resultIntent);
						resultPendingIntent = stackBuilder.getPendingIntent(notificationId,
						PendingIntent.FLAG_UPDATE_CURRENT);
						break;
					case WAR_BASE_BOOKING:
                        notificationId = 1001;

                        resultIntent = new Intent(mService, WarFieldsActivity.class);
						stackBuilder = TaskStackBuilder
						.create(this.mService);
						stackBuilder.addParentStack(WarFieldsActivity.class);
						stackBuilder.addNextIntent(resultIntent);
						resultPendingIntent = stackBuilder.getPendingIntent(notificationId,
						PendingIntent.FLAG_UPDATE_CURRENT);
						break;
					case YOUTUBE_VIDEO:
					case WEB_URL:
					case FACEBOOK_PAGE:
					    notificationId = 901;

					    resultIntent = new Intent(mService, HomeActivity.class);
						resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The whole bundle, including title, body and action_data, is copied into
						// the intent so HomeActivity receives it.
						resultIntent.replaceExtras(bundle);
						resultPendingIntent = PendingIntent.getActivity(
								mService,notificationId,
								resultIntent, 
								PendingIntent.FLAG_UPDATE_CURRENT );
						break;

					default:
						break;
				}
				// Title and body come straight from the bundle and may be null when those keys are
				// missing.
				sendNotification(mService,account, resultPendingIntent, notificationId, title, body);
			}
		}
	}

	/**
	 * Returns false when the package has no launch intent or when starting it throws; it returns
	 * true only after startActivity returns.
	 */
	public boolean openApp(Context context, String packageName) {
		PackageManager manager = context.getPackageManager();
		try {
			Intent i = manager.getLaunchIntentForPackage(packageName);
			if (i == null) {
				return false;
			}
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(i);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * This method removes the chat instance as it is read now
	 * @param chatId ID of the chat
	 */
	public void removeUnreadChatFromMap(String chatId){
		// Removing an id not in the map changes nothing.
		synchronized (unreadChatMap){
			if(unreadChatMap.containsKey(chatId)){
				unreadChatMap.remove(chatId);
			}
		}
	}
	
	/**
	 * This method removes the message instance as it is read now
	 * @param messageId ID of the message
	 */
	public void removeUnreadMessageFromMap(String messageId){
		synchronized (unreadMessageMap){
			if(unreadMessageMap.containsKey(messageId)){
				unreadMessageMap.remove(messageId);
			}
		}
	}
	
	/**
	 * This method shows a notification to quickly show the code and open clash
	 * of clans
	 * @param context Application context
	 * @param code A string which contains the code
	 */
	public void sendCodeNotification(Context context, String code){
		
		// "notification_ringtone" gates the sound and "vibrate_on_notification" gates the
		// vibration, as in sendNotification; both are on when never set.
		boolean show_notification = PreferenceBackend.getBooleanValueOf(context, "notification_ringtone", true);
		boolean sound = PreferenceBackend.getBooleanValueOf(context, "vibrate_on_notification", true);

		int ntfId = 1;
		int requestCode = 11;
		
		PendingIntent resultPendingIntent_1 = null;
		PendingIntent resultPendingIntent_2 = null;
		Intent intent_1 = null;
		Intent intent_2 = null;
		
		String packageName = "com.supercell.clashofclans";
		
		try{
            intent_1 = context.getPackageManager().getLaunchIntentForPackage(packageName);
            
            // If that package has no launch intent, the first action falls back to
            // ClanVerificationActivity, so both actions open the same screen.
            if(intent_1 == null){
    			intent_1 = new Intent(context, ClanVerificationActivity.class);
    		}else{
    			intent_1.addCategory(Intent.CATEGORY_LAUNCHER);
    		}
            
            resultPendingIntent_1 = PendingIntent.getActivity(context,
					requestCode,
					intent_1,
                    PendingIntent.FLAG_UPDATE_CURRENT
			);
		}catch(Exception ex){
		    // Any failure leaves the first action with a null PendingIntent.
		    ex.printStackTrace();
		    resultPendingIntent_1 = null;
        }
		
		intent_2 = new Intent(context, ClanVerificationActivity.class);
		// Both PendingIntents share request code 11, so they stay distinct only while their
		// intents differ, as with a found launch intent above.
		resultPendingIntent_2 = PendingIntent.getActivity(context,
				requestCode, 
				intent_2, 
                PendingIntent.FLAG_UPDATE_CURRENT
		);

		HeadsUpManager headsUpManager = HeadsUpManager.getInstant(context);

		HeadsUp.Builder mBuilder = new HeadsUp.Builder(context);
		// Unlike sendNotification, this path is not gated by notify() and is not auto-cancelled.
		mBuilder.setContentTitle(context.getResources().getString(R.string.notification_verification_code_title))
		.setDefaults(0)
		.setSmallIcon(R.drawable.ic_notification)
		.setContentText(context.getResources().getString(R.string.notification_verification_code_body,code))
		.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.notification_verification_code_body_large,code)))
		.setContentIntent(resultPendingIntent_2)
		.setFullScreenIntent(resultPendingIntent_2, false)
		.setUsesChronometer(true)
		.addAction(R.drawable.ic_notification,"CLASHFOX",resultPendingIntent_2)
		.addAction(R.drawable.ic_coc_notification,"OPEN COC",resultPendingIntent_1);
		if(sound){
			mBuilder.setVibrate(new long[] { 0, 210, 70, 70 });
		}
		if(show_notification){
			mBuilder.setSound(Uri.parse("android.resource://com.drarora.clashfox/"+ R.raw.access));
		}
		
		HeadsUp notification = mBuilder.buildHeadUp();
		
		// Every call uses the fixed id 1.
		headsUpManager.notify(ntfId, notification);
	}
	
	/**
	 * Shows a heads-up notification only when notify(account) holds; the sound and vibration
	 * preferences then decide which extras are added.
	 */
	private void sendNotification(Context context,Account account, PendingIntent resultPendingIntent, int ntfId, String title, String message){
		
		Log.i(TAG,"sendNotification : called!");
		
		boolean show_notification;
		boolean sound;
		try{
			show_notification = PreferenceBackend.getBooleanValueOf(context, "notification_ringtone", true);
			sound = PreferenceBackend.getBooleanValueOf(context, "vibrate_on_notification", true);
			
			boolean notify = notify(account);
			if(notify){
				Log.i(TAG,"sendNotification : notify:checked!");
				
				HeadsUpManager headsUpManager = HeadsUpManager.getInstant(context);
				
				HeadsUp.Builder builder = new HeadsUp.Builder(context);
				builder.setContentTitle(title)
				.setDefaults(0)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentText(message)
				.setAutoCancel(true)
				.setColor(0xFFFFBE31);

				// A null PendingIntent from an unmatched type is passed through unchanged.
				builder.setContentIntent(resultPendingIntent);
				
				if(sound){
					builder.setVibrate(new long[] { 0, 210, 70, 70 });
				}
				if(show_notification){
					
					// The sound URI names the raw resource by its numeric id under the app's
					// package.
					builder.setSound(Uri.parse("android.resource://com.drarora.clashfox/"+ R.raw.access));
				}
				
				HeadsUp notification = builder.buildHeadUp();
				notification.setSticky(true);
				headsUpManager.notify(ntfId, notification);
			}
		}catch(Exception ex){
			// Any exception while reading preferences or building the notification is printed and
			// logged to Crashlytics, so no failure reaches the caller.
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
	}
	
	/**
	 * While true, checkChatReadStatus builds no chat notification.
	 */
	public void setChatroomOpen(boolean status){this.isChatroomOpen = status;}

	public void setHomeOpen(boolean status){this.isHomeOpen = status;}
	
	public void setIsInForeground(boolean value){
		this.mIsInForeground = value;
	}
	
	/**
	 * While true, checkMessageReadStatus builds no message notification.
	 */
	public void setMessageBoxOpen(boolean status){this.isMessageBoxOpen = status;}
	
	public void setRequestOpen(boolean status){this.isRequestOpen = status;}

}
