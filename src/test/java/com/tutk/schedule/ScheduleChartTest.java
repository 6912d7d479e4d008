package com.tutk.schedule;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.tutk.IOTC.standin.Gateway;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.DeviceGrid;
import com.tutk.kalaySmartHome.fan.FanJobTest;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Nothing starts Schedule_Activity; it is started with the extras it reads for the gateway's second light
 * (AID 7, beside the first light, AID 1), so that each screen has to pick its own light from the gateway's replies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleChartTest {

	@After
	public void tearDown() throws Exception {
		DeviceGrid.stop();
	}

	@Test
	public void aLightsSchedulesAreDayBarsAndAnEditedOneIsSent() throws Exception {
		String uid = "GATEWAY0000000000001";
		// the second light's schedules: 1 on Friday 22:00-23:30, 2 on Saturday 9:00-12:00
		Gateway.Accessory attic = new Gateway.Accessory(7, 2, "Attic light");
		attic.values.put(1, new int[] { 1 });
		attic.values.put(151, new int[] { 1, 32, 22, 0, 23, 30, 2, 64, 9, 0, 12, 0 });
		Gateway g = DeviceGrid.start(uid, "gate2024", 7, AccessoryType.LIGHT, attic);
		String first = Arrays.toString(g.accessory(1).values.get(151));
		DeviceGrid.main.pause().stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Schedule_Activity.class)
				.putExtra("dev_uid", uid).putExtra("dev_classcode", (short) ClassCode.TUTK_Light.getValue()).putExtra("AID", 7);
		ActivityController<Schedule_Activity> chart = Robolectric.buildActivity(Schedule_Activity.class, intent).setup();
		ViewGroup days = (ViewGroup) chart.get().findViewById(R.id.schedule_relative);
		TestSupport.waitFor("the day bars", () -> days.getChildCount() == 2);
		assertEquals("1: day 6 from 1320 for 90\n2: day 7 from 540 for 180\n", bars(chart.get()));

		days.getChildAt(1).findViewById(R.id.img_schedule).performClick();
		edit(chart, 13, 45, R.id.sunday);
		TestSupport.waitFor("the edit at the light", () -> Arrays.toString(attic.values.get(151))
				.equals("[1, 32, 22, 0, 23, 30, 2, 65, 9, 0, 13, 45]"));
		TestSupport.waitFor("the new bars", () -> days.getChildCount() == 3);

		// Edit opens the schedule list of the same light
		chart.get().findViewById(R.id.txt_bar_right).performClick();
		ActivityController<ScheduleSettingActivity> edit = TestSupport.follow(chart, ScheduleSettingActivity.class);
		ListView list = (ListView) edit.get().findViewById(R.id.activity_schedule_List);
		TestSupport.waitFor("the light's schedules", () -> TestSupport.texts(list).equals("10:00PM - 11:30PM\non Fri \n9:00AM - 1:45PM\non Sun Sat \n"));
		// and a row edited there is sent to that light alone
		edit.get().findViewById(R.id.txt_bar_right).performClick();
		list.performItemClick(list.getChildAt(0), 0, 0);
		FanJobTest.edit(edit, "Evening", 1900, 2200, R.id.sunday);
		TestSupport.waitFor("the row at the light", () -> Arrays.toString(attic.values.get(151))
				.equals("[1, 33, 19, 0, 22, 0, 2, 65, 9, 0, 13, 45]"));
		assertEquals("Evening\n7:00PM - 10:00PM\non Sun Fri \n9:00AM - 1:45PM\non Sun Sat \n", TestSupport.texts(list));

		// back on the chart, the bars are the list's, and a bar edit keeps the list's change
		edit.get().findViewById(R.id.imgbtn_bar_left).performClick();
		TestSupport.back(edit, chart);
		TestSupport.waitFor("the list's bars", () -> bars(chart.get())
				.equals("1: day 1 from 1140 for 180\n1: day 6 from 1140 for 180\n2: day 1 from 540 for 285\n2: day 7 from 540 for 285\n"));
		days.getChildAt(3).findViewById(R.id.img_schedule).performClick();
		edit(chart, 14, 0, R.id.monday);
		TestSupport.waitFor("the bar edit at the light", () -> Arrays.toString(attic.values.get(151))
				.equals("[1, 33, 19, 0, 22, 0, 2, 67, 9, 0, 14, 0]"));
		assertEquals("the first light's schedules", first, Arrays.toString(g.accessory(1).values.get(151)));
	}

	/** Each bar of the chart: its schedule's MID, its day column, its top and height in dp. */
	private static String bars(Activity a) {
		ViewGroup days = (ViewGroup) a.findViewById(R.id.schedule_relative);
		float dp = a.getResources().getDisplayMetrics().density;
		int column = a.getResources().getDisplayMetrics().widthPixels / 8;
		StringBuilder bars = new StringBuilder();
		for (int i = 0; i < days.getChildCount(); i++) {
			RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) days.getChildAt(i).getLayoutParams();
			View bar = days.getChildAt(i).findViewById(R.id.img_schedule);
			bars.append(bar.getTag()).append(": day ").append(place.leftMargin / column).append(" from ")
					.append(Math.round(place.topMargin / dp)).append(" for ").append(Math.round(bar.getLayoutParams().height / dp)).append('\n');
		}
		return bars.toString();
	}

	/** In the bar editor that the chart opened: a new end time and one more day, saved. */
	private static void edit(ActivityController<Schedule_Activity> chart, int hour, int minute, int day) {
		ActivityController<ScheduleSettingTimeActivity> editor = TestSupport.follow(chart, ScheduleSettingTimeActivity.class);
		Activity e = editor.get();
		e.findViewById(R.id.end_time_text).performClick();
		((TimePicker) e.findViewById(R.id.end_time)).setHour(hour);
		((TimePicker) e.findViewById(R.id.end_time)).setMinute(minute);
		e.findViewById(day).performClick();
		e.findViewById(R.id.txt_bar_right).performClick();
		TestSupport.back(editor, chart);
	}
}
