package com.tutk.kalaySmartHome;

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

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps the settings tests share: start a launcher, open the lamp's settings, read and fill screens. */
public final class Flow {

	public static final String LAMP = "FRAGLAMP000000000001";
	public static final String GATEWAY = "GATEWAY0000000000001";

	private Flow() {
	}

	/** A test against the stand-in: it starts before each test and stops, with the test's devices, after it. */
	public abstract static class StandInTest {

		protected GatewayStandIn standIn;

		@Before
		public void startStandIn() throws Exception {
			standIn = TestSupport.startStandIn();
		}

		@After
		public void stopStandIn() throws Exception {
			stop(standIn);
		}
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
	public static <T extends Activity> ActivityController<T> start(Class<T> launcher, String uid, ClassCode cc, String password, String state) throws Exception {
		db().addSmartDevBase(uid, cc, "", "Home", password, 0, null);
		ActivityController<T> main = Robolectric.buildActivity(launcher, new Intent()).setup();
		TestSupport.until(state, () -> shown(main.get()).contains(state));
		devices.addAll(AllDeviceList.mDeviceList);
		return main;
	}

	/** The main screen of this build with the lamp stored under password, once it shows state. */
	public static ActivityController<ActivityDevicesMain_Gi> lampMain(String password, String state) throws Exception {
		return start(ActivityDevicesMain_Gi.class, LAMP, ClassCode.Fragrance_Lamp, password, state);
	}

	/** Opens the lamp's settings from its gear on the main screen, once they show its router. */
	public static ActivityController<DeviceSettingActy> gear(ActivityController<?> main) throws Exception {
		((GridView) main.get().findViewById(R.id.gridview_main)).getChildAt(0).findViewById(R.id.btn_setting).performClick();
		ActivityController<DeviceSettingActy> s = TestSupport.follow(main, DeviceSettingActy.class);
		TestSupport.until("router", () -> shown(s.get()).contains("HomeNet"));
		return s;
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
