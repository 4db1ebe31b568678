/*
 * Turns each incoming Firebase data message into a Bundle, stores it in the database as a
 * ClashNotification, and hands the same Bundle to ClashService under action
 * "fcm_message_received". The five data keys are copied into local strings that default to empty,
 * then into the Bundle along with the message id as "uid" and the send time as "sent_time". The
 * database insert and the service start are independent, so a bad type skips only the insert.
 */
package com.drarora.clashfox.service;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.persistence.DatabaseBackend;

import java.util.Map;

public class FirebaseMessagingClashService extends FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingClashService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.d(TAG, "onMessageReceived : called");

        Log.d(TAG, "From: " + message.getFrom());
        Log.d(TAG, "CollapseKey: "+message.getCollapseKey());
        Log.d(TAG, "MessageId: "+message.getMessageId());
        Log.d(TAG, "MessageType: "+message.getMessageType());
        Log.d(TAG, "To: "+message.getTo());
        Log.d(TAG, "SentTime: "+message.getSentTime());

        // Empty-string defaults mean a payload lacking a key still gives the bundle and the
        // constructor a string for it.
        String notificationType = "";
        String actionData = "";
        String title = "";
        String body = "";
        String bigBody = "";

        Bundle notificationBundle = new Bundle();

        Map<String, String> data = message.getData();

        // With no data payload, the bundle carries only "uid" and "sent_time", and
        // notificationType stays empty.
        if (data!= null && data.size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());

            if (data.containsKey("title")) {
                title = data.get("title");
                Log.d(TAG, "Data.Title: " + title);
            }

            if (data.containsKey("body")) {
                body = data.get("body");
                Log.d(TAG, "Data.Body: " + body);
            }

            if (data.containsKey("big_body")) {
                bigBody = data.get("big_body");
                Log.d(TAG, "Data.BigBody: " + bigBody);
            }

            if (data.containsKey("notification_type")) {
                notificationType = data.get("notification_type");
                Log.d(TAG, "Data.NotificationType: " + notificationType);
            }

            if (data.containsKey("action_data")) {
                actionData = data.get("action_data");
                Log.d(TAG, "Data.ActionData: " + actionData);
            }

            // These keys are the same ones NotificationService.notifyNewEvents reads from a
            // bundle.
            notificationBundle.putString("notification_type", notificationType);
            notificationBundle.putString("action_data", actionData);
            notificationBundle.putString("title", title);
            notificationBundle.putString("body", body);
            notificationBundle.putString("big_body", bigBody);
        }

        String uid = message.getMessageId();
        notificationBundle.putString("uid", uid);
        long sentTime = message.getSentTime();
        notificationBundle.putLong("sent_time", sentTime);

        try {
            // valueOf throws IllegalArgumentException for any name not in NotificationType,
            // including the empty default of a message without data. The catch then skips the
            // insert, but the service is still started below.
            ClashNotification notification = new ClashNotification(uid, title, body, bigBody, ClashNotification.NotificationType.valueOf(notificationType), actionData, sentTime);
            DatabaseBackend.getInstance(FirebaseMessagingClashService.this).safeInsertNotification(notification);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Unknown notification type: " + notificationType, e);
        }

        Intent startServiceIntent = new Intent(this, ClashService.class);
        startServiceIntent.setAction("fcm_message_received");
        // replaceExtras swaps in the whole bundle, so the service receives exactly the keys put
        // above.
        startServiceIntent.replaceExtras(notificationBundle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(startServiceIntent);
        } else {
            startService(startServiceIntent);
        }
    }
}
