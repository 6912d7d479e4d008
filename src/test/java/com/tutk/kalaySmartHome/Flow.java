package com.tutk.kalaySmartHome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.tutk.IOTC.standin.GatewayStandIn;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.newAddDevices.DeviceSettingActy;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the settings tests share: start a launcher, follow a started screen, hand its result back. */
public final class Flow {

	public static final String LAMP = "FRAGLAMP000000000001";
	public static final String GATEWAY = "GATEWAY0000000000001";

	private Flow() {
	}

	/** The devices the launcher of this test made, also those a test deletes. */
	private static final List<SmartDevBase> devices = new ArrayList<>();

	/** Closes every session before the stand-in stops, so that no device of this test reconnects or reports during the next. */
	public static void stop(GatewayStandIn standIn) throws Exception {
		for (SmartDevBase d : devices) {
			if (!AllDeviceList.mDeviceList.contains(d))
				AllDeviceList.mDeviceList.add(d);
		}
		devices.clear();
		TestSupport.stop(standIn);
	}

	public static DatabaseManager db() {
		return new DatabaseManager(RuntimeEnvironment.getApplication());
	}

	/** Stores uid as the add flow would, starts launcher and waits until it shows state. */
	public static <T extends Activity> T start(Class<T> launcher, String uid, ClassCode cc, String password, String state) throws Exception {
		db().addSmartDevBase(uid, cc, "", "Home", password, 0, null);
		T main = Robolectric.buildActivity(launcher, new Intent()).setup().get();
		until(state, () -> shown(main).contains(state));
		devices.addAll(AllDeviceList.mDeviceList);
		return main;
	}

	/** The main screen of this build with the lamp stored under password, once it shows state. */
	public static Activity lampMain(String password, String state) throws Exception {
		return start(ActivityDevicesMain_Gi.class, LAMP, ClassCode.Fragrance_Lamp, password, state);
	}

	/** Opens the lamp's settings from its gear on the main screen, once they show its router. */
	public static DeviceSettingActy gear(Activity main) throws Exception {
		((GridView) main.findViewById(R.id.gridview_main)).getChildAt(0).findViewById(R.id.btn_setting).performClick();
		DeviceSettingActy s = follow(main, DeviceSettingActy.class).get();
		until("router", () -> shown(s).contains("HomeNet"));
		return s;
	}

	/** Builds the screen that from started last, which must be of class cls. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Hands the result of the finished screen from back to the screen that started it. */
	public static void back(Activity to, Activity from) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** Like TestSupport.waitFor, with the looper clock moving on so that delayed posts run. */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		TestSupport.waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String shown(Activity a) {
		return TestSupport.texts(a.getWindow().getDecorView());
	}

	public static String dialog() {
		return TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Presses a button of the latest dialog. */
	public static void press(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(which).performClick();
		idle();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
