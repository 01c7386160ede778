/*
 * Turns each push message into a notification. onMessage passes the "message" extra and the
 * notify_sandbox_enable resource flag through Notify.formatMessage, then builds a notification
 * whose tap opens NotificationActivity with that text under INTENT_MSG. Registration and
 * unregistration are only logged.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradadex.Notify;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * The push service: a received message becomes a notification that opens NotificationActivity
 * with the message text (the "[sandbox]" prefix removed when notify_sandbox_enable is set).
 */
public class GCMIntentService extends GCMBaseIntentService {
	static final String TAG = "GCMIntentService";

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.v(TAG, "registered: " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.v(TAG, "unregistered: " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = Notify.formatMessage(intent.getStringExtra("message"), context.getResources().getBoolean(R.bool.notify_sandbox_enable));
		Log.v(TAG, "message: " + message);
		// NEW_TASK is needed because the activity is started from a service context, which has no
		// task of its own.
		Intent showIntent = new Intent(context, NotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		showIntent.putExtra(NotificationActivity.INTENT_MSG, message);
		// Every message uses notification id 0 and pending-intent request code 0, so a new message
		// replaces the shown notification, and FLAG_UPDATE_CURRENT refreshes the extras.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.getNotification();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
	}
}
