/*
 * Tests the settings screen of the gateway's PIR accessory (AID 4) and of the gateway itself
 * against a GatewayStandIn that Flow.StandInTest starts before and stops after each test. setUp
 * stores two grid types, starts the main screen through Flow.start and waits until the accessory
 * is known both in memory and in the database. Each test reaches a settings screen as the app
 * does, changes it, and then checks the change in three places: on the GatewayStandIn, in the
 * database, and in the list that shows it. sensorSettings, pirList and picture are shared steps,
 * and picture plays the part of the host's camera or gallery.
 */
package com.tutk.kalaySmartHome.Gateway;

import static com.tutk.kalaySmartHome.Flow.GATEWAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.ActivityDevicesMain;
import com.tutk.kalaySmartHome.Flow;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;
import com.tutk.kalaySmartHome.lighting.Activity_Device_WifiList;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_Change_Password;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The settings of the gateway's PIR sensor (from its detail screen) and of the gateway (from the gateway list). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity_Gateway_Sensor_SettingTest extends Flow.StandInTest {

	/**
	 * Controller of the main grid, kept so that TestSupport.follow can pick up the screens the
	 * grid starts.
	 */
	private ActivityController<ActivityDevicesMain> main;
	private DatabaseManager db;

	@Before
	public void setUp() throws Exception {
		db = Flow.db();
		// Types 1 and 14 give the grid two tiles: the tests tap position 0 for the gateway list
		// and position 1 for the PIR list.
		db.addDeviceSort(1);
		db.addDeviceSort(14);
		main = Flow.start(ActivityDevicesMain.class, GATEWAY, ClassCode.TUTKGateway, "gate2024", "Devices");
		// Waits for the database row as well as the in-memory accessory; otherwise the assertNull
		// after a delete could pass without the row ever having been stored.
		TestSupport.until("accessories", () -> AllDeviceList.getAccByUIDAID(GATEWAY, 4) != null && db.getAccessoryByUIDAID(GATEWAY, 4) != null);
	}

	/** The PIR sensor's settings, from its detail screen opened as the PIR list opens it. */
	private Activity sensorSettings() throws Exception {
		// The class code goes in as a short, with the gateway UID, accessory type 14 and AID 4,
		// matching the extras the detail screen reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), view_device_all_sensor.class).putExtra("dev_classcode", (short) ClassCode.TUTK_PIR.getValue())
				.putExtra("dev_uid", GATEWAY).putExtra("accessoryType", 14).putExtra("accessoryAID", 4);
		ActivityController<view_device_all_sensor> detail = Robolectric.buildActivity(view_device_all_sensor.class, intent).setup();
		detail.get().findViewById(R.id.btn_first).performClick();
		Activity s = TestSupport.follow(detail, Activity_Gateway_Sensor_Setting.class).get();
		// The name comes from the gateway asynchronously, so the helper waits until the reported
		// name "Corridor" is on screen before returning.
		TestSupport.until("name", () -> Flow.shown(s).contains("Corridor\n"));
		return s;
	}

	/** What the PIR list, opened from the main grid, shows; closed again, so that its polling stops. */
	private String pirList() {
		GridView grid = (GridView) main.get().findViewById(R.id.gridview_main);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ActivityController<Activity_Pir_List> list = TestSupport.follow(main, Activity_Pir_List.class);
		// The text is read before the list is destroyed, while its views still exist.
		String shown = Flow.shown(list.get());
		list.pause().stop().destroy();
		return shown;
	}

	/** Picks the picture through the dialog; the host's camera or gallery answers with a picture. */
	private void picture(Activity s, int item) throws Exception {
		s.findViewById(R.id.picSection).performClick();
		// Item 0 picks the camera and item 1 the gallery; the started intent is checked further
		// down for each case.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent asked = shadowOf(s).getNextStartedActivity();
		// Only the camera request carries an output URI; for the gallery this is null and is never
		// used.
		Uri shot = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File out = new File(s.getCacheDir(), "host.jpg");
		if (item == 0)
			assertEquals("content://com.tutk.SmartHome.fileprovider", shot.getScheme() + "://" + shot.getAuthority());
		// For the camera the JPEG is written straight to the URI the app handed out, through the
		// content resolver; for the gallery it is written to a cache file whose file URI comes
		// back as the result data.
		try (OutputStream o = item == 0 ? s.getContentResolver().openOutputStream(shot) : new FileOutputStream(out)) {
			// A 16 by 16 image, so that the final check on intrinsic width tells the returned
			// picture apart from any default image.
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		// The camera result carries no data intent, because the picture already sits at the output
		// URI.
		shadowOf(s).receiveResult(asked, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(Uri.fromFile(out)));
		assertTrue(((ImageView) s.findViewById(R.id.devicePic)).getDrawable().getIntrinsicWidth() == 16);
	}

	@Test
	public void renamesTheSensorOnTheGatewayWithAPicture() throws Exception {
		Activity s = sensorSettings();
		picture(s, 0);
		Flow.type(s, R.id.editTextName, "Hallway");
		s.findViewById(R.id.bar_right_text_btn).performClick();
		TestSupport.until("saved", s::isFinishing);
		assertEquals("Hallway", standIn.gateway(GATEWAY).accessory(4).name());
		// Renaming the accessory must leave the gateway's own name, "Home", unchanged.
		assertEquals("Home", AllDeviceList.getGatewayByUID(GATEWAY).mstrName);
		assertTrue(new File(db.getAccessoryPicPathByUIDAID(GATEWAY, 4)).length() > 0);
		// The in-memory accessory list picks up the new name only after the gateway reports it, so
		// this waits instead of asserting.
		TestSupport.until("name", () -> AllDeviceList.getAccByUIDAID(GATEWAY, 4) != null && "Hallway".equals(AllDeviceList.getAccByUIDAID(GATEWAY, 4).getName()));
		assertTrue(pirList().contains("Hallway"));
	}

	@Test
	public void deletesTheSensorOnTheGateway() throws Exception {
		// Checked first so that the absence after deletion shows a real change.
		assertTrue(pirList().contains("Corridor"));
		Activity s = sensorSettings();
		s.findViewById(R.id.btnDeleteDevice).performClick();
		Flow.press(DialogInterface.BUTTON_POSITIVE);
		// The result extra "delete" = true tells the detail screen that opened the settings that
		// the sensor is gone.
		assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("delete", false));
		TestSupport.until("dropped", () -> standIn.gateway(GATEWAY).accessory(4) == null);
		assertNull(db.getAccessoryByUIDAID(GATEWAY, 4));
		assertFalse(pirList().contains("Corridor"));
	}

	@Test
	public void gatewaySettingsFromTheGatewayList() throws Exception {
		GridView grid = (GridView) main.get().findViewById(R.id.gridview_main);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ActivityController<Activity_Gateway_List> list = TestSupport.follow(main, Activity_Gateway_List.class);
		((android.widget.ListView) list.get().findViewById(R.id.lstGatewayList)).getChildAt(0).performClick();
		ActivityController<Activity_Gateway_Sensor_Setting> settings = TestSupport.follow(list, Activity_Gateway_Sensor_Setting.class);
		Activity s = settings.get();
		// The screen text is passed as the failure message; expected are UID, name, the password
		// label and the stored password, in that order.
		assertTrue(Flow.shown(s), Flow.shown(s).contains(GATEWAY + "\nHome\nPassword\ngate2024\n"));
		s.findViewById(R.id.changePasswordSection).performClick();
		ActivityController<Activity_Lighting_Change_Password> p = TestSupport.follow(settings, Activity_Lighting_Change_Password.class);
		Flow.type(p.get(), R.id.editText_old_password, "gate2024");
		Flow.type(p.get(), R.id.editText_new_password, "newgate99");
		Flow.type(p.get(), R.id.editText_confirm_password, "newgate99");
		p.get().findViewById(R.id.txt_bar_right).performClick();
		TestSupport.until("changed", p.get()::isFinishing);
		// The new password must reach the GatewayStandIn, not only the form.
		assertEquals("newgate99", standIn.gateway(GATEWAY).password);
		// Back on the settings screen, which has to show the new password after resuming.
		TestSupport.back(p, settings);
		assertTrue(Flow.shown(s).contains("Password\nnewgate99\n"));
		s.findViewById(R.id.wifiNetworkSection).performClick();
		Activity w = TestSupport.follow(settings, Activity_Device_WifiList.class).get();
		TestSupport.until("networks", () -> Flow.shown(w).contains("Office"));
		picture(s, 1);
		Flow.type(s, R.id.editTextName, "House");
		s.findViewById(R.id.bar_right_text_btn).performClick();
		TestSupport.until("saved", s::isFinishing);
		// The gateway's picture is stored under its device UID, whereas the sensor's was stored
		// per UID and AID.
		assertTrue(new File(db.getPicPathByDeviceUID(GATEWAY)).length() > 0);
		TestSupport.back(settings, list);
		assertTrue(Flow.shown(list.get()).contains("House"));
	}
}
