/*
 * Starts the main screen under Robolectric and reads the services it starts to observe push
 * registration. The first test fakes installed Play services and expects a registration intent for
 * IOTC_GCM_IntentService. It then names a device until its UID lands in the ThreadTPNS
 * preferences, broadcasts a push, and runs the service by hand to read the notification. The
 * second test starts the main screen three times to show that registration needs Play services and
 * happens once.
 */
package com.tutk.SmartHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.newAddDevices.EnterNameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Push registration (reaching the app's push service; TPNS for an added device) and a pushed message shown as a notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IOTC_GCM_IntentServiceTest {

	/**
	 * Used throughout, so installed packages, started services and notifications are all read from
	 * the same application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		TestSupport.resetParse();
	}

	/**
	 * Robolectric has no shadow for Play services: the phone gets Play services and the Play Store, signed with
	 * the certificate the library itself checks for (from its own table of Google's certificates).
	 */
	private void installPlayServices() throws Exception {
		Field certs = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
		certs.setAccessible(true);
		Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
		bytes.setAccessible(true);
		// Wraps the bytes of the first certificate in that table as the signature both packages
		// carry.
		Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
		for (String name : new String[] { "com.google.android.gms", "com.android.vending" }) {
			PackageInfo p = new PackageInfo();
			p.packageName = name;
			// Matches the version the client library expects, so Play services are not seen as too
			// old.
			p.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
			p.signatures = new Signature[] { google };
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = name;
			p.applicationInfo.enabled = true;
			// Makes the package visible to the application's PackageManager queries.
			shadowOf(app.getPackageManager()).installPackage(p);
		}
	}

	private void startMain() throws Exception {
		// setup() runs create, start and resume; run(100) then lets posted and shortly delayed
		// work execute.
		Robolectric.buildActivity(ActivityDevicesMain_Gi.class, new Intent()).setup();
		TestSupport.run(100);
	}

	@Test
	public void registrationReachesThePushServiceAndAPushIsNotified() throws Exception {
		installPlayServices();
		startMain();
		// getNextStartedService takes the intent off the shadow's queue, so later reads see only
		// newer starts.
		Intent registered = shadowOf(app).getNextStartedService();
		assertEquals(IOTC_GCM_IntentService.class.getName(), registered.getComponent().getClassName());
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registered.getAction());

		// The extras carry the new device's UID and password into the naming screen.
		Intent named = new Intent().putExtra("device_uid", "FRAGLAMP000000000002").putExtra("uid_pwd", "888888");
		EnterNameActivity enterName = Robolectric.buildActivity(EnterNameActivity.class, named).setup().get();
		((EditText) enterName.findViewById(R.id.edt_dev_name)).setText("Bedroom");
		enterName.findViewById(R.id.btn_to_home).performClick();
		// Registration for the UID counts as done once its key appears in the ThreadTPNS
		// preferences.
		TestSupport.waitFor("the TPNS registration", () -> app.getSharedPreferences("ThreadTPNS", Context.MODE_PRIVATE).contains("FRAGLAMP000000000002"));

		// setPackage limits the broadcast to this app, whose receiver must then start the push
		// service read below.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("message", "The door opened"));
		TestSupport.run(100);
		Intent push = shadowOf(app).getNextStartedService();
		// The service is only created here, so onHandleIntent is called on the test thread with
		// the pushed intent.
		Robolectric.buildService(IOTC_GCM_IntentService.class, push).create().get().onHandleIntent(push);
		// Reads the notification posted with id 0; its content text must carry the pushed message.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("The door opened", shadowOf(shown).getContentText());
	}

	/** No registration while Play services are missing; once registered, a later start registers no more. */
	@Test
	public void registersOnlyWithPlayServicesAndOnlyOnce() throws Exception {
		startMain();
		// An empty registration id means GCMRegistrar holds none yet.
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertNull(shadowOf(app).getNextStartedService());

		installPlayServices();
		startMain();
		assertNotNull(shadowOf(app).getNextStartedService());
		startMain();
		// With a registration already held, a further start launches no service.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
