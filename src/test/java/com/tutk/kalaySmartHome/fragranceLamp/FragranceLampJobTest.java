/*
 * Works the fragrance lamp, accessory 1 of the gateway, from the device-type grid. It covers the
 * list row, the password dialog shown when the stored password is wrong, the control screen with
 * its countdown and schedule list, a second lamp on the same gateway, and the adjusting screen
 * built from the list's intent extras. openList fills the shared lamp, list and rows fields that
 * waitLamp, waitRow and enterPassword read; the second-lamp test sets these fields itself. Each
 * action is checked by waiting for the value the lamp accessory holds under a numeric code.
 */
package com.tutk.kalaySmartHome.fragranceLamp;

import static com.tutk.TestSupport.follow;
import static com.tutk.kalaySmartHome.DeviceGrid.shown;
import static com.tutk.kalaySmartHome.DeviceGrid.switchShown;
import static com.tutk.kalaySmartHome.DeviceGrid.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.DeviceGrid;
import com.tutk.schedule.ScheduleSettingActivity;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The stored fragrance lamp, from the device-type grid: list, password re-entry, the control screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragranceLampJobTest {

	static final String UID = "FRAGLAMP000000000001";
	Gateway.Accessory lamp;
	/**
	 * Shared with the helpers; set by openList or by a test that opens the list itself.
	 */
	ActivityController<Activity_FragranceLamp_List> list;
	ListView rows;

	@After
	public void tearDown() throws Exception {
		// Ends the grid after every test.
		DeviceGrid.stop();
	}

	void waitLamp(int code, String values) throws InterruptedException {
		// Matched as Arrays.toString text, so {0, 0, 0} must be written "[0, 0, 0]".
		TestSupport.waitFor("lamp " + code + " = " + values, () -> Arrays.toString(lamp.values.get(code)).equals(values));
	}

	void waitRow(int status) throws InterruptedException {
		// status is a string resource id; its text is looked up on the list screen and must appear
		// in the single row.
		String text = list.get().getString(status);
		TestSupport.waitFor(text, () -> rows.getChildCount() == 1 && TestSupport.texts(rows).contains(text));
	}

	void openList(String storedPassword) throws Exception {
		// The stored password is passed in so a test can start with a wrong one.
		lamp = DeviceGrid.start(UID, storedPassword, 1, AccessoryType.Fragrance_Lamp).accessory(1);
		list = DeviceGrid.openTile(Activity_FragranceLamp_List.class);
		rows = (ListView) list.get().findViewById(R.id.lstLightingList);
	}

	/** Taps the row's refresh and answers the password dialog. */
	void enterPassword(String password) {
		// The refresh tap must open a dialog whose text carries the password error string; the
		// check below fails otherwise.
		rows.getChildAt(0).findViewById(R.id.img_refresh).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains(list.get().getString(R.string.add_device_pwd_Error)));
		((EditText) dialog.findViewById(R.id.edit_tv)).setText(password);
		// right_button submits the typed password.
		dialog.findViewById(R.id.right_button).performClick();
	}

	static void check(Activity a, int id) {
		((RadioButton) a.findViewById(id)).performClick();
	}

	@Test
	public void aWrongStoredPasswordIsReplacedAndTheLampIsControlled() throws Exception {
		openList("wrong");
		// With the wrong stored password, the row first shows the password error status.
		waitRow(R.string.connPwdError);
		enterPassword("lamp2024");
		waitRow(R.string.connConnected);
		// The accepted password replaces the stored one.
		assertEquals("lamp2024", new DatabaseManager(RuntimeEnvironment.getApplication()).getDevicePasswordByDeviceUID(UID));
		rows.getChildAt(0).findViewById(R.id.text_power_fan).performClick();
		waitLamp(1, "[0]");

		rows.getChildAt(0).findViewById(R.id.itemInfoBody).performClick();
		ActivityController<Activity_FragranceLamp_Control> control = follow(list, Activity_FragranceLamp_Control.class);
		Activity c = control.get();
		TestSupport.waitFor("the lamp's state", () -> ((RadioButton) c.findViewById(R.id.btn_fragrance_switch)).isChecked()
				&& ((RadioButton) c.findViewById(R.id.btn_auto)).isChecked());
		// Picking level 2 turns the fragrance on (code 1 becomes [1]) and sets code 5 to [1].
		check(c, R.id.btn_fragrance_2);
		waitLamp(1, "[1]");
		waitLamp(5, "[1]");
		check(c, R.id.btn_green);
		waitLamp(17, "[3]");

		c.findViewById(R.id.btn_time_switch).performClick(); // the lamp's paused 0:30 is cancelled first
		waitLamp(7, "[0, 0, 0]");
		// The wheels are set only once they show.
		TestSupport.waitFor("the wheels", () -> c.findViewById(R.id.linearLayout_wheel).isShown());
		((WheelView) c.findViewById(R.id.wheelView_hour)).setCurrentItem(2);
		((WheelView) c.findViewById(R.id.wheelView_min)).setCurrentItem(15);
		c.findViewById(R.id.btn_time_switch).performClick();
		// 2 on the hour wheel and 15 on the minute wheel give [2, 15, 0] under code 7, with code
		// 11 switched to [1].
		waitLamp(7, "[2, 15, 0]");
		waitLamp(11, "[1]");

		c.findViewById(R.id.btn_schedule).performClick();
		Activity schedules = follow(control, ScheduleSettingActivity.class).get();
		TestSupport.waitFor("the lamp's schedule", () -> TestSupport.texts(schedules.findViewById(R.id.activity_schedule_List))
				.equals("8:00AM - 8:00PM\non Mon Tue Wed Thu Fri \n"));
	}

	@Test
	public void aSecondLampOfTheGatewayIsShownAndWorkedOnItsOwn() throws Exception {
		// A second accessory with AID 2 on the same gateway.
		Gateway.Accessory second = new Gateway.Accessory(2, 43, "Hall");
		// off, unlike the first lamp; the screen sends back the level it shows, so no level is set on the lamp meanwhile
		for (int[] v : new int[][] {{1, 0}, {3, 1}, {5, 1}, {7, 0, 0, 0}, {11, 0}, {13, 0, 0, 0}, {17, 1}})
			second.values.put(v[0], Arrays.copyOfRange(v, 1, v.length));
		// The second accessory is passed to DeviceGrid.start so the gateway holds both; lamp still
		// refers to accessory 1.
		lamp = DeviceGrid.start(UID, "lamp2024", 1, AccessoryType.Fragrance_Lamp, second).accessory(1);
		list = DeviceGrid.openTile(Activity_FragranceLamp_List.class);
		rows = (ListView) list.get().findViewById(R.id.lstLightingList);
		// Two rows means both accessories are listed, and the second row is lamp 2.
		TestSupport.waitFor("both lamps", () -> rows.getChildCount() == 2);
		rows.getChildAt(1).findViewById(R.id.itemInfoBody).performClick();
		Activity c = follow(list, Activity_FragranceLamp_Control.class).get();
		TestSupport.until("lamp 2 shown off", () -> ((RadioButton) c.findViewById(R.id.btn_fragrance_switch)).isChecked());
		check(c, R.id.btn_fragrance_1);
		// Level 1 on lamp 2 gives [0] under its code 5 while the first lamp keeps [2], so the
		// command reached lamp 2 only.
		TestSupport.waitFor("lamp 2 at level 1", () -> Arrays.toString(second.values.get(5)).equals("[0]"));
		waitLamp(5, "[2]");
	}

	@Test
	public void aColouredLightIsSwitchedOffFromTheList() throws Exception {
		openList("lamp2024");
		// Set before the row shows connected, so the row reads the light as on from this value.
		lamp.values.put(17, new int[] {4}); // blue, as the control screen sets it
		waitRow(R.string.connConnected);
		TestSupport.until("the light shown on", () -> switchShown(rows.getChildAt(0), R.id.text_power_light) == R.drawable.btn_swich_on);
		rows.getChildAt(0).findViewById(R.id.text_power_light).performClick();
		// Switching the light off from the row writes [0] under code 17 whatever colour it held.
		waitLamp(17, "[0]");
	}

	@Test
	public void theAdjustingScreenWorksTheLamp() throws Exception {
		openList("lamp2024");
		waitRow(R.string.connConnected);
		rows.getChildAt(0).findViewById(R.id.itemInfoBody).performClick();
		// nothing starts this screen: it gets the extras the list gives the control screen
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_FragranceLamp_Adjusting.class)
				.putExtras(Shadows.shadowOf(list.get()).getNextStartedActivity().getExtras());
		// The list is paused and stopped, as it would be behind a started screen, before the
		// adjusting screen is built.
		list.pause().stop();
		Activity a = Robolectric.buildActivity(Activity_FragranceLamp_Adjusting.class, intent).setup().get();
		TestSupport.waitFor("the lamp's state", () -> shown(a, R.id.img_fan_power) == R.drawable.btn_swich_on
				&& shown(a, R.id.img_light_power) == R.drawable.btn_swich_on);

		a.findViewById(R.id.img_fan_power).performClick();
		waitLamp(1, "[0]");
		// The air volume touch turns the fragrance on and sets code 5 to [2].
		touch(a, R.id.view_air_volume);
		waitLamp(1, "[1]");
		waitLamp(5, "[2]");
		touch(a, R.id.view_brightess_volume);
		waitLamp(13, "[0, 0, 1]"); // blue

		a.findViewById(R.id.btn_cancel).performClick(); // the paused 0:30 is cancelled first
		waitLamp(7, "[0, 0, 0]");
		((WheelView) a.findViewById(R.id.wheelView_min)).setCurrentItem(45);
		// With the countdown cleared, 45 on the minute wheel gives [0, 45, 0] under code 7, and
		// code 11 becomes [1].
		a.findViewById(R.id.btn_cancel).performClick();
		waitLamp(7, "[0, 45, 0]");
		waitLamp(11, "[1]");
	}
}
