/*
 * Works the gateway's fan, accessory 5, from the device-type grid through its list row and
 * adjusting screen into the schedule list and editor. Each action is checked by waiting for the
 * value the fan accessory holds under a numeric code. fanScreen sets the shared fan field that
 * waitFan reads, so it runs first in every test. scheduleList and edit move between screens with
 * follow and back, so they expect the screen they are handed to be the one in front. The tests
 * cover switches, levels, the countdown, editing, switching off, deleting and adding schedules,
 * how MIDs are reused, and the error toasts.
 */
package com.tutk.kalaySmartHome.fan;

import static com.tutk.TestSupport.back;
import static com.tutk.TestSupport.follow;
import static com.tutk.kalaySmartHome.DeviceGrid.shown;
import static com.tutk.kalaySmartHome.DeviceGrid.switchShown;
import static com.tutk.kalaySmartHome.DeviceGrid.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.DeviceGrid;
import com.tutk.schedule.ScheduleData;
import com.tutk.schedule.ScheduleSettingActivity;
import com.tutk.schedule.ScheduleSettingTimeActivity_New;
import com.tutk.schedule.SelectWeekActy;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The fan and its light on the gateway (AID 5), from the device-type grid; its schedules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FanJobTest {

	static final String UID = "GATEWAY0000000000001";
	/**
	 * Set by fanScreen and read by waitFan, so it is null until fanScreen has run.
	 */
	Gateway.Accessory fan;

	@After
	public void tearDown() throws Exception {
		// Ends the grid that fanScreen started, after every test whether it passed or failed.
		DeviceGrid.stop();
	}

	void waitFan(int code, String values) throws InterruptedException {
		// Compares text: Arrays.toString of {1, 30, 0} gives "[1, 30, 0]", so expected values must
		// use the same brackets and ", " spacing. A code with no value gives "null" and never
		// matches.
		TestSupport.waitFor("fan " + code + " = " + values, () -> Arrays.toString(fan.values.get(code)).equals(values));
	}

	/** Grid, list, fan screen, schedule list: the fan screen opened by tapping the row. */
	ActivityController<Activity_Fan_Adjusting> fanScreen() throws Exception {
		// Starts the grid for this gateway with accessory 5 as a fan, and keeps that accessory so
		// waitFan can watch it.
		fan = DeviceGrid.start(UID, "gate2024", 5, AccessoryType.FAN).accessory(5);
		ActivityController<Activity_Fan_List> list = DeviceGrid.openTile(Activity_Fan_List.class);
		ListView rows = (ListView) list.get().findViewById(R.id.lstLightingList);
		// Exactly one row showing Online must be present before its buttons are tapped.
		TestSupport.waitFor("the fan's row", () -> rows.getChildCount() == 1 && TestSupport.texts(rows).contains("Online"));
		rows.getChildAt(0).findViewById(R.id.text_power_fan).performClick();
		// The row's power tap must leave code 1 at [0]; the first test then expects the adjusting
		// screen to show the fan off.
		waitFan(1, "[0]");
		// its echo, read after any earlier answer, turns the row's switch off
		TestSupport.waitFor("the row's fan off", () -> switchShown(rows.getChildAt(0), R.id.text_power_fan) == R.drawable.btn_swich_off);
		rows.getChildAt(0).findViewById(R.id.itemInfoBody).performClick();
		ActivityController<Activity_Fan_Adjusting> adjusting = follow(list, Activity_Fan_Adjusting.class);
		Activity a = adjusting.get();
		// The adjusting screen counts as ready once it shows the light on and speed icon 2; the
		// tests start from these values.
		TestSupport.waitFor("the fan's state", () -> shown(a, R.id.img_light_power) == R.drawable.btn_swich_on
				&& shown(a, R.id.img_brightess_volume) == R.drawable.icon_speed_2);
		return adjusting;
	}

	ActivityController<ScheduleSettingActivity> scheduleList(ActivityController<Activity_Fan_Adjusting> adjusting) throws Exception {
		adjusting.get().findViewById(R.id.btn_schedule).performClick();
		ActivityController<ScheduleSettingActivity> list = follow(adjusting, ScheduleSettingActivity.class);
		// The list counts as loaded once some entry shows a time range, whose text contains "AM -
		// ".
		TestSupport.waitFor("the schedules", () -> TestSupport.texts(list.get().findViewById(R.id.activity_schedule_List)).contains("AM - "));
		return list;
	}

	/** Opens a time label's picker and sets it. */
	static void time(Activity e, int label, int picker, int hour, int minute) {
		// The label is tapped first so its picker is in place before the hour and minute are set.
		e.findViewById(label).performClick();
		((TimePicker) e.findViewById(picker)).setHour(hour);
		((TimePicker) e.findViewById(picker)).setMinute(minute);
	}

	/** Edits in ScheduleSettingTimeActivity_New: name, start, end (-1: unchanged) and a day toggled in SelectWeekActy. */
	public static void edit(ActivityController<ScheduleSettingActivity> list, String name, int start, int end, int day) {
		// The caller must already have tapped the row or button that opens the editor; follow
		// picks up that started activity.
		ActivityController<ScheduleSettingTimeActivity_New> editor = follow(list, ScheduleSettingTimeActivity_New.class);
		Activity e = editor.get();
		((EditText) e.findViewById(R.id.editName)).setText(name);
		// Times are passed as hhmm: 630 gives hour 6 and minute 30, and 2315 gives hour 23 and
		// minute 15.
		time(e, R.id.stat_time_text, R.id.stat_time, start / 100, start % 100);
		// A negative end leaves the end time as the editor loaded it, for example the existing
		// schedule's 9:00.
		if (end >= 0)
			time(e, R.id.end_time_text, R.id.end_time, end / 100, end % 100);
		e.findViewById(R.id.layout_setDay).performClick();
		ActivityController<SelectWeekActy> week = follow(editor, SelectWeekActy.class);
		// Clicking toggles the day, so passing a day the schedule already has clears it.
		week.get().findViewById(day).performClick();
		// The left bar button closes the week screen before back moves to the editor.
		week.get().findViewById(R.id.imgbtn_bar_left).performClick();
		back(week, editor);
		// The right bar button saves; back then returns to the schedule list.
		e.findViewById(R.id.txt_bar_right).performClick();
		back(editor, list);
	}

	@Test
	public void fanAndLightFollowTheDeviceAndTheScheduleIsEdited() throws Exception {
		ActivityController<Activity_Fan_Adjusting> adjusting = fanScreen();
		Activity a = adjusting.get();
		assertEquals(R.drawable.btn_swich_off, shown(a, R.id.img_fan_power)); // as the fan reports

		// Each tap is confirmed by waiting on the fan's value, not on the screen.
		a.findViewById(R.id.img_fan_power).performClick();
		waitFan(1, "[1]");
		a.findViewById(R.id.img_light_power).performClick();
		waitFan(13, "[0]");
		touch(a, R.id.view_air_volume); // lower left: the high level
		waitFan(5, "[2]");
		touch(a, R.id.view_brightess_volume); // turns the light on first
		waitFan(15, "[2]");
		waitFan(13, "[1]");
		assertEquals(R.drawable.icon_speed_3, shown(a, R.id.img_air_volume));

		((WheelView) a.findViewById(R.id.wheelView_hour)).setCurrentItem(1);
		((WheelView) a.findViewById(R.id.wheelView_min)).setCurrentItem(30);
		// With the wheels at 1 and 30, the start button must leave code 7 at [1, 30, 0] and code
		// 11 at [1], and the screen shows 01:30:00 beside Cancel.
		a.findViewById(R.id.btn_cancel).performClick();
		waitFan(7, "[1, 30, 0]");
		waitFan(11, "[1]");
		assertTrue(TestSupport.texts(a.getWindow().getDecorView()).contains("01:30:00\nCancel"));

		ActivityController<ScheduleSettingActivity> list = scheduleList(adjusting);
		// The gateway starts with one weekday schedule running from 7:00 to 9:00.
		assertEquals("7:00AM - 9:00AM\non Mon Tue Wed Thu Fri \n", TestSupport.texts(list.get().findViewById(R.id.activity_schedule_List)));
		list.get().findViewById(R.id.txt_bar_right).performClick(); // Edit
		ListView rows = (ListView) list.get().findViewById(R.id.activity_schedule_List);
		// In edit mode, tapping the first row opens the editor that edit follows.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Renames the schedule to Morning, moves its start to 6:30, keeps the 9:00 end and toggles
		// Sunday on. The days become Sunday to Friday, as both the stored week and the row text
		// show.
		edit(list, "Morning", 630, -1, R.id.sunday);
		waitFan(151, "[1, 3, 63, 6, 30, 9, 0]");
		// The edited schedule is read back from the database by UID and MID 1.
		ScheduleData stored = new DatabaseManager(RuntimeEnvironment.getApplication()).getScheduleDataByUidAndMid(UID, 1);
		assertEquals("Morning [1,2,4,8,16,32,0] 6", stored.getSchedule_name() + " " + stored.getStringSchedule_Week() + " " + stored.Schedule_Stat_Hour);
		assertEquals("Morning\n6:30AM - 9:00AM\non Sun Mon Tue Wed Thu Fri \n", TestSupport.texts(rows));
	}

	@Test
	public void aScheduleIsSwitchedOffDeletedAndTwoAreAdded() throws Exception {
		ActivityController<ScheduleSettingActivity> list = scheduleList(fanScreen());
		ListView rows = (ListView) list.get().findViewById(R.id.activity_schedule_List);
		// Switching the first schedule off must show under code 17 as [1, 0].
		rows.getChildAt(0).findViewById(R.id.switch_schedule_onoff).performClick();
		waitFan(17, "[1, 0]");

		list.get().findViewById(R.id.txt_bar_right).performClick(); // Edit
		TestSupport.waitFor("the delete icon", () -> rows.getChildAt(0).findViewById(R.id.imageView_schedule_del).isShown());
		rows.getChildAt(0).findViewById(R.id.imageView_schedule_del).performClick();
		// Deleting asks for confirmation in a dialog, whose btn_lanserch button confirms.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_lanserch).performClick(); // OK
		waitFan(151, "[1, 3, 62, 0, 0, 0, 0]"); // the cleared entry tells the fan
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		// Deleting removes MID 1 from the database as well as from the list.
		assertEquals(null, db.getScheduleDataByUidAndMid(UID, 1));

		// With no schedule left, the list's first row is the add row.
		TestSupport.waitFor("the add row", () -> rows.getChildAt(0).findViewById(R.id.schedule_add) != null);
		rows.getChildAt(0).findViewById(R.id.schedule_add).performClick();
		edit(list, "Evening", 1800, 2000, R.id.saturday);
		waitFan(151, "[1, 3, 64, 18, 0, 20, 0]");
		// Once a schedule exists, the next one is added from the add_time button instead of the
		// row.
		list.get().findViewById(R.id.add_time).performClick();
		edit(list, "Night", 2100, 2315, R.id.friday);
		// The expected array is Evening's seven values followed by seven more for Night.
		waitFan(151, "[1, 3, 64, 18, 0, 20, 0, 2, 3, 32, 21, 0, 23, 15]");
		assertEquals("Evening", db.getScheduleDataByUidAndMid(UID, 1).getSchedule_name());
		assertEquals("Night", db.getScheduleDataByUidAndMid(UID, 2).getSchedule_name());

		// Evening's MID 1 is freed and taken by the next new schedule; the one after gets MID 3
		list.get().findViewById(R.id.txt_bar_right).performClick(); // Edit
		TestSupport.waitFor("the delete icon", () -> rows.getChildAt(0).findViewById(R.id.imageView_schedule_del).isShown());
		rows.getChildAt(0).findViewById(R.id.imageView_schedule_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanserch).performClick();
		list.get().findViewById(R.id.txt_bar_right).performClick(); // Done
		list.get().findViewById(R.id.add_time).performClick();
		edit(list, "Morning", 700, 800, R.id.monday);
		list.get().findViewById(R.id.add_time).performClick();
		edit(list, "Noon", 1200, 1300, R.id.sunday);
		// Waits until MID 3 exists before reading the two names.
		TestSupport.waitFor("Noon as MID 3", () -> db.getScheduleDataByUidAndMid(UID, 3) != null);
		assertEquals("Noon", db.getScheduleDataByUidAndMid(UID, 3).getSchedule_name());
		assertEquals("Morning", db.getScheduleDataByUidAndMid(UID, 1).getSchedule_name());
	}

	@Test
	public void mistakesShowTheCodesMessages() throws Exception {
		ActivityController<Activity_Fan_Adjusting> adjusting = fanScreen();
		Activity a = adjusting.get();
		a.findViewById(R.id.img_light_power).performClick();
		a.findViewById(R.id.btn_cancel).performClick(); // Start with fan and light off
		// The fan and the light are both off here, so starting the countdown gives "Invalid".
		// Turning the fan on leaves the wheels at 0:00, which gives the timer tip.
		assertEquals("Invalid", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.img_fan_power).performClick();
		a.findViewById(R.id.btn_cancel).performClick(); // Start at 0:00
		assertEquals(a.getString(R.string.tips_select_timer), ShadowToast.getTextOfLatestToast());

		ActivityController<ScheduleSettingActivity> list = scheduleList(adjusting);
		list.get().findViewById(R.id.txt_bar_right).performClick();
		ListView rows = (ListView) list.get().findViewById(R.id.activity_schedule_List);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ActivityController<ScheduleSettingTimeActivity_New> editor = follow(list, ScheduleSettingTimeActivity_New.class);
		Activity e = editor.get();
		time(e, R.id.stat_time_text, R.id.stat_time, 10, 0); // after the end, 9:00
		e.findViewById(R.id.txt_bar_right).performClick();
		assertEquals("Cannot set schedoule, end time must be greater than start time", ShadowToast.getTextOfLatestToast());
		((TimePicker) e.findViewById(R.id.stat_time)).setHour(8);
		e.findViewById(R.id.layout_setDay).performClick();
		// The loaded schedule already has Monday to Friday, so clicking those five days clears
		// them all and leaves no day selected.
		ActivityController<SelectWeekActy> week = follow(editor, SelectWeekActy.class);
		for (int day : new int[] {R.id.monday, R.id.tuseday, R.id.wednesday, R.id.thursday, R.id.friday})
			week.get().findViewById(day).performClick();
		week.get().findViewById(R.id.imgbtn_bar_left).performClick();
		back(week, editor);
		e.findViewById(R.id.txt_bar_right).performClick();
		// Saving with no day selected is refused with this toast.
		assertEquals("Choose a week day", ShadowToast.getTextOfLatestToast());
	}
}
