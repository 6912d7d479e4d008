package com.tutk.kalaySmartHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.IOTC.standin.Gateway;
import com.tutk.IOTC.standin.GatewayStandIn;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.KalayCamera.DeviceSortInfo;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;
import com.tutk.kalaySmartHome.SmartPlug.Activity_DeviceElectricityStatistics;
import com.tutk.kalaySmartHome.SmartPlug.Activity_EveryDeviceElectricityStatistics;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The gateway, light, plug and sensor lists, opened from the type grid, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListsTest {

	private static final String GW = "GATEWAY0000000000001";
	private final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
	private GatewayStandIn standIn;
	private Activity main;
	private ActivityController<? extends Activity> front;

	@Before
	public void setUp() throws Exception {
		standIn = TestSupport.startStandIn();
		// the gateway, its accessories and their grid types, stored as the add flow stores them
		db.addSmartDevBase(GW, ClassCode.TUTKGateway, "Gateway", "Gateway", "gate2024", 0, null);
		db.addDeviceSort(1);
		int[][] accessories = { { 1, 2 }, { 2, 3 }, { 3, 11 }, { 4, 14 }, { 5, 40 } };
		for (int[] acc : accessories) {
			db.addAccessory(GW, acc[0], AccessoryType.map(acc[1]), null);
			db.addDeviceSort(acc[1]);
		}
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(standIn);
	}

	/** Starts the type grid and waits until the gateway has reported its accessories. */
	private void startMain() throws Exception {
		main = (front = Robolectric.buildActivity(ActivityDevicesMain.class).setup()).get();
		TestSupport.waitFor("the accessories", () -> AllDeviceList.getAccByUIDAID(GW, 0) != null);
	}

	/** Taps the grid tile of a device type and starts the list it opens. */
	private Activity open(int type) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gridview_main);
		for (int i = 0; i < grid.getCount(); i++)
			if (((DeviceSortInfo) grid.getItemAtPosition(i)).deviceType == type)
				grid.performItemClick(null, i, i);
		return next(main);
	}

	/** Starts the screen that "from" started last; "from" stops if it was in front, as on a phone. */
	private Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (front.get() == from)
			front.pause().stop();
		front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		return front.get();
	}

	/** The values the stand-in holds for a GET code of an accessory. */
	private int[] values(int aid, int code) {
		return standIn.gateway(GW).accessory(aid).values.get(code);
	}

	private static String texts(Activity a) {
		return TestSupport.texts(a.getWindow().getDecorView());
	}

	/** A finger moved on v from one point to another (view coordinates). */
	private static void drag(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2, y2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Slides a bar's pointer from one fraction of its width to another. */
	private static void slide(View bar, float from, float to) {
		drag(bar, bar.getWidth() * from, bar.getHeight() / 2f, bar.getWidth() * to, bar.getHeight() / 2f);
	}

	@Test
	public void gatewayListShowsStatesAndPullingDownReconnects() throws Exception {
		// the gateway is off when the app starts, then comes on
		int port = standIn.getPort();
		standIn.stop();
		main = (front = Robolectric.buildActivity(ActivityDevicesMain.class).setup()).get();
		Activity list = open(1);
		ListView lv = (ListView) list.findViewById(R.id.lstGatewayList);
		View hint = list.findViewById(R.id.pullDownWidget);
		TestSupport.until("offline", () -> TestSupport.texts(lv).equals("Gateway\nOffline\n"));
		assertEquals("Pull down to refresh\n", TestSupport.texts(hint));
		standIn = GatewayStandIn.start(port, null);
		// a slow pull: the opening hint's time runs out meanwhile, the pull's own hint stays
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			if (y == 130)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		}
		assertEquals("Release to refresh\n", TestSupport.texts(hint));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		TestSupport.until("online", () -> TestSupport.texts(lv).equals("Gateway\nOnline\n"));
	}

	@Test
	public void lightsFromTheListAndTheColourScreen() throws Exception {
		// a second light of the gateway (AID 6), stored too: on, at 30
		Gateway.Accessory second = new Gateway.Accessory(6, 2, "Desk light");
		for (Map.Entry<Integer, int[]> e : standIn.gateway(GW).accessory(1).values.entrySet())
			second.values.put(e.getKey(), e.getValue().clone());
		second.values.put(3, new int[] { 30 });
		standIn.gateway(GW).accessories.add(second);
		db.addAccessory(GW, 6, AccessoryType.LIGHT, null);
		startMain();
		ListView first = (ListView) open(2).findViewById(R.id.lstLightingList);
		TestSupport.until("the lights", () -> first.getChildCount() == 2);
		// left and opened again, the list keeps each light in its own row
		front.pause().stop().destroy();
		Activity list = open(2);
		ListView lv = (ListView) list.findViewById(R.id.lstLightingList);
		TestSupport.until("the lights", () -> lv.getChildCount() == 2);
		// row 2 shows and switches its own light, also after the list's polls
		ViewGroup row = (ViewGroup) lv.getChildAt(1);
		SeekBar rowBrightness = (SeekBar) row.getChildAt(row.getChildCount() - 1);
		second.values.put(3, new int[] { 45 });
		TestSupport.until("row 2 dimmed elsewhere", () -> rowBrightness.getProgress() == 45);
		row.findViewById(R.id.text_power_light).performClick();
		TestSupport.until("light 2 off", () -> values(6, 1)[0] == 0);
		slide(rowBrightness, 0.2f, 0.3f);
		TestSupport.until("brightness from the list", () -> values(6, 3)[0] == rowBrightness.getProgress() && values(6, 3)[0] != 45);
		assertEquals("light 1 untouched", "[1, 80]", Arrays.toString(new int[] { values(1, 1)[0], values(1, 3)[0] }));
		lv.getChildAt(0).findViewById(R.id.text_power_light).performClick();
		TestSupport.until("light 1 off from row 1", () -> values(1, 1)[0] == 0);

		row.findViewById(R.id.itemInfoBody).performClick();
		Activity colour = next(list);
		View mask = colour.findViewById(R.id.pickerMask);
		ImageView power = (ImageView) colour.findViewById(R.id.power_button);
		TestSupport.until("the light's state", () -> shadowOf(power.getDrawable()).getCreatedFromResId() == R.drawable.btn_powerswitch_off);
		power.performClick();
		TestSupport.until("light on", () -> values(6, 1)[0] == 1 && mask.getVisibility() == View.GONE);
		View wheel = colour.findViewById(R.id.picker);
		float c = wheel.getWidth() / 2f, r = wheel.getWidth() * 0.4f;
		drag(wheel, c + r, c, c, c + r);
		TestSupport.until("hue 90", () -> values(6, 5)[0] == 128 && values(6, 5)[1] == 255 && values(6, 5)[2] == 0);
		slide(colour.findViewById(R.id.saturationbar), 0.9f, 0.5f);
		TestSupport.until("saturation", () -> values(6, 11)[0] == 50);
		SeekBar brightness = (SeekBar) colour.findViewById(R.id.seekBarBrightness);
		slide(brightness, 0.5f, 0.6f);
		TestSupport.until("brightness", () -> values(6, 3)[0] == brightness.getProgress() && values(6, 3)[0] != rowBrightness.getProgress());
		SeekBar temperature = (SeekBar) colour.findViewById(R.id.seekBarTemperature);
		slide(temperature, 0.5f, 0.8f);
		TestSupport.until("temperature", () -> values(6, 13)[0] == temperature.getProgress() && values(6, 13)[0] != 50);

		// switched off and dimmed elsewhere: the screen follows the light
		second.values.put(3, new int[] { 40 });
		second.values.put(1, new int[] { 0 });
		TestSupport.until("the reported state", () -> brightness.getProgress() == 40 && mask.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aLightWhoseDeviceIsGoneKeepsItsRow() throws Exception {
		// as left when the other light of a light device was deleted: the device's record went with it
		db.addAccessory("LIGHTDEV000000000001", 2, AccessoryType.LIGHT, null);
		startMain();
		ListView lv = (ListView) open(2).findViewById(R.id.lstLightingList);
		TestSupport.until("both lights", () -> lv.getChildCount() == 2);
	}

	@Test
	public void plugsFromTheListAndTheDetail() throws Exception {
		startMain();
		Activity list = open(3);
		ListView lv = (ListView) list.findViewById(R.id.lstSmartplugList);
		TestSupport.until("the plug", () -> lv.getChildCount() == 1);
		lv.getChildAt(0).findViewById(R.id.power_button_list).performClick();
		TestSupport.until("plug off", () -> values(2, 1)[0] == 0);
		lv.getChildAt(0).findViewById(R.id.itemRoot).performClick();
		Activity detail = next(list);
		TestSupport.until("the readings", () -> texts(detail).contains("60.2500 W\n110.1500 V\n0.2700 A\n"));
		detail.findViewById(R.id.view_device_abocom_outlet_0_imageView).performClick();
		TestSupport.until("plug on", () -> values(2, 1)[0] == 1);

		// back twice: the grid keeps its plug tile
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing() && db.getDeivceSorts().contains(3));

		// the consumption screens, from an intent
		Activity day = Robolectric.buildActivity(Activity_DeviceElectricityStatistics.class).setup().get();
		day.findViewById(R.id.bar_right_btn).performClick();
		assertTrue(next(day) instanceof Activity_EveryDeviceElectricityStatistics);
	}

	@Test
	public void sensorsShowATriggerAndTheDetail() throws Exception {
		startMain();
		Activity list = open(11);
		ListView lv = (ListView) list.findViewById(R.id.lstGatewayList);
		AtomicBoolean banner = new AtomicBoolean();
		lv.getViewTreeObserver().addOnGlobalLayoutListener(() -> banner.compareAndSet(false, lv.getChildCount() == 1 && lv.getChildAt(0).findViewById(R.id.triggeredBanner).isShown()));
		TestSupport.until("the door sensor", () -> TestSupport.texts(lv).equals("Front door\nOnline\n"));
		standIn.report(GW, 3, 5, 1);
		TestSupport.until("the banner", banner::get);

		lv.getChildAt(0).findViewById(R.id.itemRoot).performClick();
		Activity detail = next(list);
		TestSupport.until("the trigger", () -> texts(detail).contains("2024-05-01 08:30:00\n"));
		View battery = detail.findViewById(R.id.img_battery);
		assertEquals(R.drawable.icon_lowbattery_d, shadowOf(battery.getBackground()).getCreatedFromResId());
		// later reports still reach the detail: the list behind it has stopped polling
		TestSupport.run(6000);
		standIn.report(GW, 3, 11, 15);
		TestSupport.until("low battery", () -> shadowOf(battery.getBackground()).getCreatedFromResId() == R.drawable.icon_lowbattery_n);
	}

	@Test
	public void editModeDeletesOnTheGatewayAndInTheDatabase() throws Exception {
		startMain();
		int[][] lists = { { 2, R.id.lstLightingList, 1 }, { 3, R.id.lstSmartplugList, 2 }, { 11, R.id.lstGatewayList, 3 } };
		for (int[] l : lists) {
			Activity list = open(l[0]);
			ListView lv = (ListView) list.findViewById(l[1]);
			list.findViewById(R.id.txt_bar_right).performClick();
			TestSupport.until("edit mode", () -> lv.getChildCount() == 1 && lv.getChildAt(0).findViewById(R.id.cbx).isShown());
			lv.getChildAt(0).findViewById(R.id.cbx).performClick();
			list.findViewById(R.id.btnDeleteAccessory).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.until("deleted on the gateway", () -> standIn.gateway(GW).accessory(l[2]) == null);
			assertNull(db.getAccessoryByUIDAID(GW, l[2]));
			// the last of its type: the list closes and the grid loses the type
			assertTrue(list.isFinishing());
			assertFalse(db.getDeivceSorts().contains(l[0]));
		}
	}

	@Test
	public void dayangSensorListsOpenWithoutATitle() throws Exception {
		for (ClassCode added : new ClassCode[] { ClassCode.Door_1_Dayang, ClassCode.PIR_1_Dayang }) {
			// what the grid starts after an add flow returned such a sensor's class code
			Intent intent = new Intent().putExtra("dev_classcode", (short) added.getValue());
			Activity list = Robolectric.buildActivity(Activity_Pir_List.class, intent).setup().get();
			assertEquals("", ((TextView) list.findViewById(R.id.txt_bar_title)).getText().toString());
			assertEquals(0, ((ListView) list.findViewById(R.id.lstGatewayList)).getCount());
		}
	}
}
