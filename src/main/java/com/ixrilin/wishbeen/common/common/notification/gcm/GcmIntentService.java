package com.ixrilin.wishbeen.common.common.notification.gcm;

import androidx.legacy.content.WakefulBroadcastReceiver;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.notification.NotificationHandler;

/**
 * This {@code IntentService} handles incoming GCM messages and posts them as
 * notifications. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super(GcmIntentService.class.getSimpleName());
	}

	/**
	 * Runs on the IntentService worker thread, so the blocking image download in sendNotification
	 * stays off the main thread.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// Empty extras, send errors and deleted-message notices post nothing but still reach
		// completeWakefulIntent below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type and ignore any message
			 * types that are not regular GCM messages.
			 */

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				/*
				 * Post notification of received message.
				 */
				String message = extras
						.getString("message");

				String packageName = BaseWishBeenApplication.packageName;

				// Only the "message" extra is used. It must hold the JSON that NotiMessage parses.
				if (message != null) {
					NotificationHandler.sendNotification(this, message);
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver
				.completeWakefulIntent(intent);
	}
}
