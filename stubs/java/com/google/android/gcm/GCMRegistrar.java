/* Stand-in for GCMRegistrar of Google's old GCM push client (com.google.android.gcm); no network. */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Registration makes an id here on the phone, stores it, and announces it to the app's
 * GCMBaseIntentService (through GCMBroadcastReceiver) as the push servers would.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/** Throws UnsupportedOperationException below API level 8 (no push there). */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8");
	}

	/** Throws IllegalStateException when the app declares no receiver for pushed messages. */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty())
			throw new IllegalStateException("No receiver for " + ACTION_RECEIVE);
	}

	/** The stored registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = senderIds[0] + ":" + UUID.randomUUID();
		prefs(context).edit().putString("regId", regId).apply();
		context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName()).putExtra(EXTRA_REGISTRATION_ID, regId));
	}
}
