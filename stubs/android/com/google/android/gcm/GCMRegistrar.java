/*
 * Stand-in for the push-messaging client library (com.google.android.gcm), which can't be had
 * here. It keeps one registration id per app in the app's preferences: register() makes one,
 * unregister() drops it. Like the push-messaging service, it hands the registration and the
 * messages to the app's push service (<package>.GCMIntentService, a GCMBaseIntentService).
 * Only the members the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device here can take push messages. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in needs no manifest entries. */
	public static void checkManifest(Context context) {
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		if (!isRegistered(context)) {
			preferences(context).edit().putString(PROPERTY_REG_ID, UUID.randomUUID().toString()).commit();
		}
		hand(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, getRegistrationId(context)));
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		preferences(context).edit().remove(PROPERTY_REG_ID).commit();
		hand(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, regId));
	}

	/** What the push-messaging service does with a message sent to this app: its data come as extras. */
	public static void deliverMessage(Context context, Bundle data) {
		hand(context, new Intent(ACTION_MESSAGE).putExtras(data));
	}

	private static void hand(Context context, Intent intent) {
		context.startService(intent.setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}

	private static SharedPreferences preferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
