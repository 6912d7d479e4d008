/*
 * Drives the launcher screens ActivityDevicesMain_Gi and ActivityDevicesMain against the devices
 * served by standIn. store() writes database rows the way an add flow does, and each test then
 * reads the grid texts, taps cells and checks which screens are started. A fresh standIn is
 * started before each test, and tearDown stops it and resets Parse. One test stops standIn and
 * starts another on the same port, so the field holds whichever one is live.
 */
package com.tutk.kalaySmartHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.tutk.IOTC.standin.Gateway;
import com.tutk.IOTC.standin.GatewayStandIn;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_List;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;
import com.tutk.kalaySmartHome.SmartPlug.Activity_SmartPlug_List;
import com.tutk.kalaySmartHome.fan.Activity_Fan_List;
import com.tutk.kalaySmartHome.fragranceLamp.Activity_FragranceLamp_List;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_List;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** The start list, the about screen and the type grid with its slide menu, run from the launchers. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	/**
	 * One test reassigns this field, so tearDown always stops the instance that is current at the
	 * end.
	 */
	private GatewayStandIn standIn;
	/**
	 * A new instance is built for each test, on the Robolectric application of that test.
	 */
	private final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		standIn = TestSupport.startStandIn();
	}

	@After
	public void tearDown() throws Exception {
		standIn.stop();
		TestSupport.resetParse();
	}

	/** Stores a device of the stand-in and its grid type as an add flow does. */
	private void store(String uid, String pwd, int sort) {
		// The class code and product name come from what standIn holds for this UID. The product
		// name is stored as both the type name and the nickname, so the grid shows names such as
		// "Gateway".
		Gateway g = standIn.gateway(uid);
		db.addSmartDevBase(uid, ClassCode.map(g.classCode), g.product, g.product, pwd, 0, null);
		// A sort is added only once, so two devices that share a sort, such as the two lamps, give
		// a single grid cell.
		if (!db.haveDeviceSort(sort))
			db.addDeviceSort(sort);
	}

	@Test
	public void startListsGatewaysReconnectsAndQuits() throws Exception {
		store("FRAGLAMP000000000001", "lamp2024", 43);
		store("GATEWAY0000000000001", "wrong", 1);
		// the devices are off when the app starts, then come on; a tap on each picture reconnects it
		int port = standIn.getPort();
		standIn.stop();
		ActivityController<ActivityDevicesMain_Gi> c = Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup();
		ActivityDevicesMain_Gi a = c.get();
		GridView grid = (GridView) a.findViewById(R.id.gridview_main);
		// With standIn stopped, both stored devices start as Offline.
		TestSupport.until("both offline", () -> TestSupport.texts(grid).equals("Fragrance Lamp\nOffline\nGateway\nOffline\n"));
		standIn = GatewayStandIn.start(port, null);
		// Tapping each device picture makes the app connect again. The lamp was stored with its
		// real password, and the gateway with "wrong".
		grid.getChildAt(0).findViewById(R.id.image_device).performClick();
		grid.getChildAt(1).findViewById(R.id.image_device).performClick();
		TestSupport.until("both states", () -> TestSupport.texts(grid).equals("Fragrance Lamp\nOnline\nGateway\nWrong password\n"));

		// The back key finishes the activity, and once it is destroyed the process is expected to
		// be killed.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void infoButtonShowsAbout() throws Exception {
		Activity main = Robolectric.buildActivity(ActivityDevicesMain_Gi.class).setup().get();
		main.findViewById(R.id.imgbtn_bar_left).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		String texts = TestSupport.texts(about.getWindow().getDecorView());
		// The failure message is the full text of the screen, so a failed assertion shows what the
		// screen actually displayed.
		assertTrue(texts, texts.contains("About\n") && texts.contains("Smart Home\nVersion 1.0.2.5\n"));
	}

	@Test
	public void typeGridCountsStoredDevicesAndOpensLists() throws Exception {
		store("FRAGLAMP000000000001", "lamp2024", 43);
		store("FRAGLAMP000000000002", "888888", 43);
		store("GATEWAY0000000000001", "gate2024", 1);
		// no accessory is stored yet: each of the three devices' replies brings its own
		for (int type : new int[] { 2, 3, 11, 14, 40 })
			db.addDeviceSort(type);
		ActivityDevicesMain a = Robolectric.buildActivity(ActivityDevicesMain.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview_main);
		TestSupport.waitFor("the grid", () -> TestSupport.texts(grid).equals("2\nDiffuser\n1\nGateway\n1\nLighting\n1\nPlug\n1\nDoor\n1\nPir\n1\nFan & Light\n"));
		assertEquals(7, db.getAccessories().size());
		// Cells are expected in grid order. Two cells open Activity_Pir_List and are told apart
		// only by the class code they pass.
		Class<?>[] lists = { Activity_FragranceLamp_List.class, Activity_Gateway_List.class, Activity_Lighting_List.class, Activity_SmartPlug_List.class,
				Activity_Pir_List.class, Activity_Pir_List.class, Activity_Fan_List.class };
		// A 0 entry stands for a cell whose intent has no "dev_classcode" extra, because
		// getShortExtra then returns the default of 0.
		short[] classCodes = { (short) ClassCode.Fragrance_Lamp.getValue(), 0, 0, 0, (short) ClassCode.TUTK_Door.getValue(), (short) ClassCode.TUTK_PIR.getValue(),
				(short) ClassCode.FAN.getValue() };
		for (int i = 0; i < lists.length; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(lists[i].getName(), intent.getComponent().getClassName());
			assertEquals(classCodes[i], intent.getShortExtra("dev_classcode", (short) 0));
			// resolveActivity returns null for an activity that the manifest does not declare.
			assertNotNull("registered", a.getPackageManager().resolveActivity(intent, 0));
		}

		// the slide menu: the title button opens it, "All devices" closes it, "About" opens the about screen
		View menu = a.findViewById(R.id.btnInfo);
		a.findViewById(R.id.bar_left_btn).performClick();
		TestSupport.waitFor("menu open", () -> menu.isShown());
		a.findViewById(R.id.btnAllDevices).performClick();
		TestSupport.waitFor("menu closed", () -> !menu.isShown());
		a.findViewById(R.id.bar_left_btn).performClick();
		TestSupport.waitFor("menu open", () -> menu.isShown());
		menu.performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Choosing About also closes the menu.
		assertFalse(menu.isShown());
	}
}
