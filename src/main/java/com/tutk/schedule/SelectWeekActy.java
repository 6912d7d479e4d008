/*
 * Lets the user choose the days of the week for the schedule held in ScheduleSettingActy.mSchendu
 * and hands the choice back to the caller. It edits that schedule's seven-slot week array in
 * place: slot i holds 1<<i when day i is chosen (Sunday first) and 0 otherwise, the encoding
 * Schedule_Activity decodes and sums. findView shows a check image for each chosen day. onClick
 * flips a day's image and its slot together, and the bar's back button returns the array under
 * "WeekDay" with RESULT_OK.
 */
package com.tutk.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;

import java.util.ArrayList;
import java.util.List;

public class SelectWeekActy extends GiSherlockActivity implements OnClickListener {
	
	/**
	 * Refers to the same array object as mSchendu.Schedule_Week, so each toggle changes the shared
	 * schedule even before the result is returned.
	 */
	public int[] Schedule_Week = null;
	public List<ScheduleData> mSchedule = new ArrayList<ScheduleData>();
	public ScheduleData mSchendu;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showLeftImageButton(true, this, R.drawable.btn_back_n);
		title.setText(getString(R.string.control_text_7));
		this.setContentView(R.layout.activity_schedule_sting_week);
		Bundle bundle = this.getIntent().getExtras();
		// The static schedule must already be set when this screen starts; if it is null, the next
		// line fails.
		mSchendu = ScheduleSettingActy.mSchendu;
		Schedule_Week = mSchendu.Schedule_Week;
		findView();
	}

	private LinearLayout toggleBtn_weekly_Sun;
	private LinearLayout toggleBtn_weekly_Mon;
	private LinearLayout toggleBtn_weekly_Tue;
	private LinearLayout toggleBtn_weekly_Wed;
	private LinearLayout toggleBtn_weekly_Thu;
	private LinearLayout toggleBtn_weekly_Fri;
	private LinearLayout toggleBtn_weekly_Sat;
	private ImageView sundey_img;
	private ImageView mondey_img;
	private ImageView tuesdey_img;
	private ImageView wednesdey_img;
	private ImageView thursdey_img;
	private ImageView fridey_img;
	private ImageView saturdey_img;

	/**
	 * Binds the seven day rows to this click handler and shows the check image of each day whose
	 * slot is already set.
	 */
	private void findView()
	{

		// 星期
		toggleBtn_weekly_Sun = (LinearLayout) findViewById(R.id.sunday);
		toggleBtn_weekly_Mon = (LinearLayout) findViewById(R.id.monday);
		toggleBtn_weekly_Tue = (LinearLayout) findViewById(R.id.tuseday);
		toggleBtn_weekly_Wed = (LinearLayout) findViewById(R.id.wednesday);
		toggleBtn_weekly_Thu = (LinearLayout) findViewById(R.id.thursday);
		toggleBtn_weekly_Fri = (LinearLayout) findViewById(R.id.friday);
		toggleBtn_weekly_Sat = (LinearLayout) findViewById(R.id.saturday);

		toggleBtn_weekly_Sun.setOnClickListener(this);
		toggleBtn_weekly_Mon.setOnClickListener(this);
		toggleBtn_weekly_Tue.setOnClickListener(this);
		toggleBtn_weekly_Wed.setOnClickListener(this);
		toggleBtn_weekly_Thu.setOnClickListener(this);
		toggleBtn_weekly_Fri.setOnClickListener(this);
		toggleBtn_weekly_Sat.setOnClickListener(this);

		sundey_img = (ImageView) findViewById(R.id.sundey_img);
		mondey_img = (ImageView) findViewById(R.id.mondey_img);
		tuesdey_img = (ImageView) findViewById(R.id.tusedey_img);
		wednesdey_img = (ImageView) findViewById(R.id.wednesdey_img);
		thursdey_img = (ImageView) findViewById(R.id.thursdey_img);
		fridey_img = (ImageView) findViewById(R.id.fridey_img);
		saturdey_img = (ImageView) findViewById(R.id.saturdey_img);

		for (int i = 0; i < Schedule_Week.length; i++)
		{

			// Reads the slot's binary digits as a decimal number to find its day. Example: 8 is
			// "1000", read as 1000, so Wednesday is shown. A 0 slot reads as 0 and shows nothing.
			switch (Integer.parseInt(Integer.toBinaryString(Schedule_Week[i]), 10))
			{
			case 1:

				sundey_img.setVisibility(View.VISIBLE);
				break;
			case 10:

				mondey_img.setVisibility(View.VISIBLE);
				break;
			case 100:

				tuesdey_img.setVisibility(View.VISIBLE);
				break;
			case 1000:

				wednesdey_img.setVisibility(View.VISIBLE);
				break;
			case 10000:

				thursdey_img.setVisibility(View.VISIBLE);
				break;
			case 100000:

				fridey_img.setVisibility(View.VISIBLE);

				break;
			case 1000000:

				saturdey_img.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Each check image's visibility is the day's on/off state, and the matching array slot is kept
	 * in step with it.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent;
		Bundle bundle;
		
		switch (v.getId())
		{
		// Returns the current array with RESULT_OK on every tap of this button, whether or not any
		// day changed.
		case R.id.imgbtn_bar_left:
			intent = new Intent();
			bundle = new Bundle();
			bundle.putIntArray("WeekDay", Schedule_Week);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		// Monday is slot 1 with bit value 2; the other days follow the same pattern, up to
		// Saturday as slot 6 with value 64.
		case R.id.monday:
			if (mondey_img.getVisibility() != View.VISIBLE)
			{
				mondey_img.setVisibility(View.VISIBLE);
				Schedule_Week[1] = 2;
			} else
			{
				mondey_img.setVisibility(View.GONE);
				Schedule_Week[1] = 0;
			}
			break;
		case R.id.tuseday:
			if (tuesdey_img.getVisibility() != View.VISIBLE)
			{

				tuesdey_img.setVisibility(View.VISIBLE);
				Schedule_Week[2] = 4;
			} else
			{

				tuesdey_img.setVisibility(View.GONE);
				Schedule_Week[2] = 0;
			}
			break;
		case R.id.wednesday:
			if (wednesdey_img.getVisibility() != View.VISIBLE)
			{
				wednesdey_img.setVisibility(View.VISIBLE);
				Schedule_Week[3] = 8;
			} else
			{
				wednesdey_img.setVisibility(View.GONE);
				Schedule_Week[3] = 0;
			}
			break;
		case R.id.thursday:
			if (thursdey_img.getVisibility() != View.VISIBLE)
			{
				thursdey_img.setVisibility(View.VISIBLE);
				Schedule_Week[4] = 16;
			} else
			{
				thursdey_img.setVisibility(View.GONE);
				Schedule_Week[4] = 0;
			}

			break;
		case R.id.friday:
			if (fridey_img.getVisibility() != View.VISIBLE)
			{
				fridey_img.setVisibility(View.VISIBLE);
				Schedule_Week[5] = 32;
			} else
			{
				fridey_img.setVisibility(View.GONE);
				Schedule_Week[5] = 0;
			}
			break;
		case R.id.saturday:
			if (saturdey_img.getVisibility() != View.VISIBLE)
			{
				saturdey_img.setVisibility(View.VISIBLE);
				Schedule_Week[6] = 64;
			} else
			{
				saturdey_img.setVisibility(View.GONE);
				Schedule_Week[6] = 0;
			}
			break;
		// Sunday is slot 0 with bit value 1, the lowest bit of the mask.
		case R.id.sunday:

			if (sundey_img.getVisibility() != View.VISIBLE)
			{

				sundey_img.setVisibility(View.VISIBLE);
				Schedule_Week[0] = 1;
			} else
			{

				sundey_img.setVisibility(View.GONE);
				Schedule_Week[0] = 0;
			}

			break;
		}
	}
}
