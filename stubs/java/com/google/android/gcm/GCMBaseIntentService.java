/* Stand-in for GCMBaseIntentService of Google's old GCM push client (com.google.android.gcm). */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push service: GCMBroadcastReceiver starts it with the broadcast it got, and
 * it calls onRegistered for a registration and onMessage for a pushed message.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action))
			onRegistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		else if (GCMRegistrar.ACTION_RECEIVE.equals(action))
			onMessage(this, intent);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	/** The intent's extras are the pushed data. */
	protected abstract void onMessage(Context context, Intent intent);

	/** The library's other callbacks; the stand-in's registration neither fails nor ends, so it calls neither. */
	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);
}
