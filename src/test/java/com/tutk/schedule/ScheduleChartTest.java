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

/** J20: nothing starts Schedule_Activity; it is started for the gateway's light (AID 1) with the extras it reads. */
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
		Gateway.Accessory light = DeviceGrid.start(uid, "gate2024", 1, AccessoryType.LIGHT).accessory(1);
		DeviceGrid.main.pause().stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Schedule_Activity.class)
				.putExtra("dev_uid", uid).putExtra("dev_classcode", (short) ClassCode.TUTK_Light.getValue()).putExtra("AID", 1);
		ActivityController<Schedule_Activity> chart = Robolectric.buildActivity(Schedule_Activity.class, intent).setup();
		ViewGroup days = (ViewGroup) chart.get().findViewById(R.id.schedule_relative);
		TestSupport.waitFor("the day bars", () -> days.getChildCount() == 6);

		// the light's schedules: 1 on Monday to Friday 18:00-23:00, 2 on Saturday 9:00-12:00
		float dp = chart.get().getResources().getDisplayMetrics().density;
		int column = chart.get().getResources().getDisplayMetrics().widthPixels / 8;
		StringBuilder bars = new StringBuilder();
		for (int i = 0; i < days.getChildCount(); i++) {
			RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) days.getChildAt(i).getLayoutParams();
			View bar = days.getChildAt(i).findViewById(R.id.img_schedule);
			bars.append(bar.getTag()).append(": day ").append(place.leftMargin / column).append(" from ")
					.append(Math.round(place.topMargin / dp)).append(" for ").append(Math.round(bar.getLayoutParams().height / dp)).append('\n');
		}
		assertEquals("1: day 2 from 1080 for 300\n1: day 3 from 1080 for 300\n1: day 4 from 1080 for 300\n1: day 5 from 1080 for 300\n"
				+ "1: day 6 from 1080 for 300\n2: day 7 from 540 for 180\n", bars.toString());

		days.getChildAt(5).findViewById(R.id.img_schedule).performClick();
		ActivityController<ScheduleSettingTimeActivity> editor = TestSupport.follow(chart, ScheduleSettingTimeActivity.class);
		Activity e = editor.get();
		e.findViewById(R.id.end_time_text).performClick();
		((TimePicker) e.findViewById(R.id.end_time)).setHour(13);
		((TimePicker) e.findViewById(R.id.end_time)).setMinute(45);
		e.findViewById(R.id.sunday).performClick();
		e.findViewById(R.id.txt_bar_right).performClick();
		TestSupport.back(editor, chart);
		TestSupport.waitFor("the edit at the light", () -> Arrays.toString(light.values.get(151))
				.equals("[1, 62, 18, 0, 23, 0, 2, 65, 9, 0, 13, 45]"));
		TestSupport.waitFor("the new bars", () -> days.getChildCount() == 7);

		// Edit opens the schedule list of the same light
		chart.get().findViewById(R.id.txt_bar_right).performClick();
		ActivityController<ScheduleSettingActivity> edit = TestSupport.follow(chart, ScheduleSettingActivity.class);
		ListView list = (ListView) edit.get().findViewById(R.id.activity_schedule_List);
		TestSupport.waitFor("the light's schedules", () -> TestSupport.texts(list).equals("6:00PM - 11:00PM\non Mon Tue Wed Thu Fri \n9:00AM - 1:45PM\non Sun Sat \n"));
		// and a row edited there is sent
		edit.get().findViewById(R.id.txt_bar_right).performClick();
		list.performItemClick(list.getChildAt(0), 0, 0);
		FanJobTest.edit(edit, "Evening", 1900, 2200, R.id.sunday);
		TestSupport.waitFor("the row at the light", () -> Arrays.toString(light.values.get(151))
				.equals("[1, 63, 19, 0, 22, 0, 2, 65, 9, 0, 13, 45]"));
		assertEquals("Evening\n7:00PM - 10:00PM\non Sun Mon Tue Wed Thu Fri \n9:00AM - 1:45PM\non Sun Sat \n", TestSupport.texts(list));
	}
}
