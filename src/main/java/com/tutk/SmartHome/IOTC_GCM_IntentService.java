package com.tutk.SmartHome;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.widget.CommonUtilities;

/**
 * Push service: each pushed message is shown as notification 0 (the one the main screens cancel
 * when they quit); tapping it opens the main screen.
 */
public class IOTC_GCM_IntentService extends GCMBaseIntentService {

	/** Push through Baidu instead of GCM; the main screens turn it off, and only GCM is here. */
	public static boolean mSupportBaidu = false;

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCM", "registered: " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCM", "unregistered: " + registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e("GCM", "error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("push", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		} else {
			builder = new Notification.Builder(context);
		}
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, ActivityDevicesMain_Gi.class), PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name)).setContentText(message).setContentIntent(pi).setAutoCancel(true);
		manager.notify(0, builder.build());
	}
}
