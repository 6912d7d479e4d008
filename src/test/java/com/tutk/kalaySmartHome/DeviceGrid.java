package com.tutk.kalaySmartHome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.standin.Gateway;
import com.tutk.IOTC.standin.GatewayStandIn;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.schedule.ScheduleSettingActivity;
import com.tutk.schedule.Schedule_Activity;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The device screens' way in: a stored device with one accessory, shown on ActivityDevicesMain's type grid. */
public final class DeviceGrid {

	public static GatewayStandIn standIn;
	public static ActivityController<ActivityDevicesMain> main;

	private DeviceGrid() {
	}

	/**
	 * Stores the device (with password pwd), its accessory and its type's tile as the add flows do, then starts the grid.
	 * The stand-in's gateway holds the accessories more beside its own.
	 */
	public static Gateway start(String uid, String pwd, int aid, AccessoryType type, Gateway.Accessory... more) throws Exception {
		standIn = TestSupport.startStandIn();
		standIn.gateway(uid).accessories.addAll(Arrays.asList(more));
		// as in a new process: the schedule screens' shared lists start empty
		ScheduleSettingActivity.mSchedule.clear();
		Schedule_Activity.mSchedule.clear();
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		Gateway g = standIn.gateway(uid);
		db.addSmartDevBase(uid, ClassCode.map((short) g.classCode), g.product, g.product, pwd, 0, null);
		db.addAccessory(uid, aid, type, null);
		db.addDeviceSort(type.getTypeID());
		main = Robolectric.buildActivity(ActivityDevicesMain.class, new Intent()).setup();
		// the grid is ready once the accessories the gateway reports (with their values) replace the stored ones
		TestSupport.waitFor("the accessories", () -> {
			Accessory a = AllDeviceList.getAccByUIDAID(uid, aid);
			return a != null && a.getFunctionStatus().size() > 0 && AllDeviceList.getGatewayByUID(uid).mConnStatus == DevConnStatus.DevConnected;
		});
		return g;
	}

	/** Taps the grid's tile and follows to the screen it opens. */
	public static <T extends Activity> ActivityController<T> openTile(Class<T> cls) {
		GridView grid = (GridView) main.get().findViewById(R.id.gridview_main);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return TestSupport.follow(main, cls);
	}

	/** The drawable resource an image view shows. */
	public static int shown(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Touches a level view low at its left (its high level). */
	public static void touch(Activity a, int id) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
	}

	/** The drawable resource a list row's switch shows above its text (0: none yet). */
	public static int switchShown(View row, int id) {
		Drawable d = ((TextView) row.findViewById(id)).getCompoundDrawables()[1];
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** Closes the sessions and stops the stand-in. */
	public static void stop() throws Exception {
		TestSupport.stop(standIn);
	}
}
