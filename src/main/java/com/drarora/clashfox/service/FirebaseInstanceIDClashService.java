/*
 * Passes each refreshed Firebase registration token to ClashService as the "fcm_token" extra of an
 * intent with action "fcm_token_refresh", using startForegroundService on Android O and later.
 */
package com.drarora.clashfox.service;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDClashService extends FirebaseInstanceIdService {

	private static final String TAG = FirebaseInstanceIDClashService.class.getSimpleName();

	@Override
	public void onTokenRefresh() {
		//Get hold of the registration token
		String token = FirebaseInstanceId.getInstance().getToken();
		// Only the fact of the refresh is logged, not the token value.
		Log.d(TAG, "Refreshed token");

		Intent startOnTokenRefreshIntent = new Intent(this, ClashService.class);
		startOnTokenRefreshIntent.setAction("fcm_token_refresh");
		startOnTokenRefreshIntent.putExtra("fcm_token", token);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(startOnTokenRefreshIntent);
		} else {
			startService(startOnTokenRefreshIntent);
		}
	}
}
