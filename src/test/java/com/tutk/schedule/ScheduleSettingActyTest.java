package com.tutk.schedule;

import static com.tutk.kalaySmartHome.fragranceLamp.FragranceLampControlTest.LAMP;
import static com.tutk.kalaySmartHome.fragranceLamp.FragranceLampControlTest.openLamp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.Flow;
import com.tutk.kalaySmartHome.fragranceLamp.Activity_FragranceLamp_Control_New;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A lamp's schedule, from the lamp's control screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleSettingActyTest extends Flow.StandInTest {

	private Gateway.Accessory lamp;

	@Before
	public void setUp() {
		lamp = standIn.gateway(LAMP).accessory(1);
	}

	/**
	 * Taps the control screen's schedule row, which the new screen then covers (its polling stops
	 * and a last reply lands), and waits until the schedule read from the lamp shows.
	 */
	private ScheduleSettingActy openSchedule(ActivityController<Activity_FragranceLamp_Control_New> control) throws Exception {
		control.get().findViewById(R.id.layout_schedule).performClick();
		Intent next = shadowOf(control.get()).getNextStartedActivity();
		// Pausing and stopping the control screen, then running a second, lets its polling stop
		// and its last reply land before the schedule screen is built.
		control.pause().stop();
		TestSupport.run(1000);
		ScheduleSettingActy s = Robolectric.buildActivity(ScheduleSettingActy.class, next).setup().get();
		// The schedule arrives from the lamp asynchronously, and the day label stays empty until
		// it does.
		TestSupport.until("the schedule", () -> text(s, R.id.textDay).length() > 0);
		return s;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the day row, lets clicks toggle the given days on SelectWeekActy and goes back with its result. */
	private static void toggleDays(ScheduleSettingActy s, int... days) {
		s.findViewById(R.id.layout_setDay).performClick();
		// The same intent is handed back in receiveResult, so the schedule screen matches the
		// result to its own request.
		Intent intent = shadowOf(s).getNextStartedActivity();
		SelectWeekActy week = Robolectric.buildActivity(SelectWeekActy.class, intent).setup().get();
		for (int day : days) {
			week.findViewById(day).performClick();
		}
		// The left bar button closes SelectWeekActy with its result code and result intent, which
		// are then delivered back.
		week.findViewById(R.id.imgbtn_bar_left).performClick();
		shadowOf(s).receiveResult(intent, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
	}

	private static void setTime(ScheduleSettingActy s, int label, int picker, int hour, int minute) {
		// The label is tapped before the picker is changed, as a user would do.
		s.findViewById(label).performClick();
		((TimePicker) s.findViewById(picker)).setHour(hour);
		((TimePicker) s.findViewById(picker)).setMinute(minute);
	}

	private static String shown(ScheduleSettingActy s) {
		return text(s, R.id.stat_time_text) + " " + text(s, R.id.end_time_text) + " " + text(s, R.id.textDay);
	}

	@Test
	public void scheduleIsSentStoredAndReadBack() throws Exception {
		ActivityController<Activity_FragranceLamp_Control_New> control = openLamp(standIn);
		ScheduleSettingActy s = openSchedule(control);
		// The lamp's initial schedule is shown in 12-hour form, with the days from Monday to
		// Friday.
		assertEquals("AM8:00 PM8:00 Mon Tue Wed Thu Fri ", shown(s));
		setTime(s, R.id.stat_time_text, R.id.stat_time, 9, 15);
		setTime(s, R.id.end_time_text, R.id.end_time, 21, 30);
		// Each click flips a day, so Sunday turns on and Monday turns off, leaving Sunday and
		// Tuesday to Friday.
		toggleDays(s, R.id.sunday, R.id.monday);
		lamp.values.remove(19); // so that the on/off found after the save is the one sent
		s.findViewById(R.id.txt_bar_right).performClick();
		TestSupport.until("the schedule on the lamp", () -> lamp.values.containsKey(19));
		// The day mask is the sum of each chosen day's bit: Sunday 1, Tuesday 4, Wednesday 8,
		// Thursday 16 and Friday 32 give 61, and Monday's 2 is left out.
		assertArrayEquals(new int[] {1, 3, 1 + 4 + 8 + 16 + 32, 9, 15, 21, 30}, lamp.values.get(151));
		assertEquals(3, lamp.values.get(9).length); // the clock sync
		assertArrayEquals(new int[] {1, 1}, lamp.values.get(19));
		ScheduleData stored = new DatabaseManager(s).getScheduleDataByUidAndMid(LAMP, 1);
		// The stored week keeps one bit value per day from Sunday to Saturday, with 0 for an
		// unchosen day, so its sum is the same 61.
		assertEquals("9:15-21:30 [1,0,4,8,16,32,0] 1", stored.Schedule_Stat_Hour + ":" + stored.Schedule_Stat_Minute + "-"
				+ stored.Schedule_end_Hour + ":" + stored.Schedule_end_Minute + " " + stored.getStringSchedule_Week() + " " + stored.Schedule_onoff);
		s.findViewById(R.id.imgbtn_bar_left).performClick();
		control.restart().resume();
		// After reopening, the schedule comes back from the lamp, so 21:30 shows as PM9:30 and the
		// days match the toggles.
		assertEquals("AM9:15 PM9:30 Sun Tue Wed Thu Fri ", shown(openSchedule(control)));
	}

	@Test
	public void badTimesOrNoDayShowTheCodesMessage() throws Exception {
		ScheduleSettingActy s = openSchedule(openLamp(standIn));
		// The array reference is kept so that assertSame can later prove no new code-151 write
		// replaced it.
		int[] before = lamp.values.get(151);
		// An end of 7:30 falls before the 8:00 start, so the save is refused with hint_text_6.
		setTime(s, R.id.end_time_text, R.id.end_time, 7, 30);
		s.findViewById(R.id.txt_bar_right).performClick();
		assertEquals(s.getString(R.string.hint_text_6), ShadowToast.getTextOfLatestToast());
		setTime(s, R.id.end_time_text, R.id.end_time, 8, 0); // equal to the start
		s.findViewById(R.id.txt_bar_right).performClick();
		// A count of two shows that the second refused save raised its own toast.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(s.getString(R.string.hint_text_6), ShadowToast.getTextOfLatestToast());
		setTime(s, R.id.end_time_text, R.id.end_time, 20, 0);
		// Clicking all five weekdays turns off the whole default selection, so no day remains and
		// the save gives hint_text_7.
		toggleDays(s, R.id.monday, R.id.tuseday, R.id.wednesday, R.id.thursday, R.id.friday);
		s.findViewById(R.id.txt_bar_right).performClick();
		assertEquals(s.getString(R.string.hint_text_7), ShadowToast.getTextOfLatestToast());
		// This leaves time for any send to land before checking that none did.
		TestSupport.run(1000);
		assertSame(before, lamp.values.get(151));
	}
}
