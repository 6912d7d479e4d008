/* Stand-in for GCMBroadcastReceiver of Google's old GCM push client (com.google.android.gcm). */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * Receives registrations and pushed messages (declared in the manifest) and hands each to the
 * app's GCMBaseIntentService, the service of the app's package that extends it.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String service = getGCMIntentServiceClassName(context);
		if (service != null)
			context.startService(new Intent(intent).setClassName(context, service));
	}

	protected String getGCMIntentServiceClassName(Context context) {
		try {
			ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			for (ServiceInfo s : services) {
				if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(s.name)))
					return s.name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
