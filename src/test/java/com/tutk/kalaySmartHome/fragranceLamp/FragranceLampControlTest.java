package com.tutk.kalaySmartHome.fragranceLamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tutk.IOTC.standin.Gateway;
import com.tutk.IOTC.standin.GatewayStandIn;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.Flow;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.widget.spinnerwheel.AbstractWheel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The fragrance lamp's control screen, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragranceLampControlTest extends Flow.StandInTest {

	public static final String LAMP = "FRAGLAMP000000000001";
	private Gateway.Accessory lamp;

	@Before
	public void setUp() {
		lamp = standIn.gateway(LAMP).accessory(1);
	}

	/** Stores the lamp and a second one as the add flow would and starts the main screen; waits until the lamp shows online. */
	public static ActivityDevicesMain_Gi startMain(GatewayStandIn standIn) throws Exception {
		Gateway g = standIn.gateway(LAMP);
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.addSmartDevBase(LAMP, ClassCode.map(g.classCode), g.product, g.product, "lamp2024", 0, null);
		db.addSmartDevBase("FRAGLAMP000000000002", ClassCode.map(g.classCode), g.product, g.product, "888888", 0, null);
		ActivityDevicesMain_Gi main = Robolectric.buildActivity(ActivityDevicesMain_Gi.class, new Intent()).setup().get();
		// the screen shows the lamp online once it checked the password; the accessories of both lamps come a little later
		TestSupport.until("the lamp online", () -> online(main) && AllDeviceList.getAccByUID(LAMP) != null && AllDeviceList.getAccByUID("FRAGLAMP000000000002") != null);
		return main;
	}

	private static boolean online(ActivityDevicesMain_Gi main) {
		GridView grid = (GridView) main.findViewById(R.id.gridview_main);
		return grid.getCount() > 0 && TestSupport.texts(grid.getAdapter().getView(0, null, grid)).contains(main.getString(R.string.connConnected));
	}

	/** Taps the lamp's picture on the main screen. */
	public static ActivityController<Activity_FragranceLamp_Control_New> openLamp(ActivityDevicesMain_Gi main) {
		GridView grid = (GridView) main.findViewById(R.id.gridview_main);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_device).performClick();
		return Robolectric.buildActivity(Activity_FragranceLamp_Control_New.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	public static ActivityController<Activity_FragranceLamp_Control_New> openLamp(GatewayStandIn standIn) throws Exception {
		return openLamp(startMain(standIn));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean dialogShows(String message) {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message);
	}

	@Test
	public void controlsReachTheLampAndTheScreenShowsWhatItReports() throws Exception {
		lamp.values.put(7, new int[] {0, 0, 0}); // no count-down left
		Activity_FragranceLamp_Control_New a = openLamp(standIn).get();
		TestSupport.until("the lamp's state", () -> ((RadioButton) a.findViewById(R.id.btn_fragrance_3)).isChecked()
				&& ((RadioButton) a.findViewById(R.id.btn_auto)).isChecked());
		// fragrance button, then the on/off and level the lamp should hold
		int[][] fragrance = {{R.id.btn_fragrance_switch, 0, 2}, {R.id.btn_fragrance_1, 1, 0}, {R.id.btn_fragrance_2, 1, 1}, {R.id.btn_fragrance_3, 1, 2}};
		for (int[] f : fragrance) {
			RadioButton b = (RadioButton) a.findViewById(f[0]);
			b.performClick();
			TestSupport.until("fragrance " + b.getText(), () -> lamp.values.get(1)[0] == f[1] && lamp.values.get(5)[0] == f[2] && b.isChecked() && b.isEnabled());
		}
		int[] light = {R.id.btn_light_switch, R.id.btn_auto, R.id.btn_red, R.id.btn_green, R.id.btn_blue};
		for (int i = 0; i < light.length; i++) {
			RadioButton b = (RadioButton) a.findViewById(light[i]);
			int mode = i;
			b.performClick();
			TestSupport.until("light " + b.getText(), () -> lamp.values.get(17)[0] == mode && b.isChecked() && b.isEnabled());
		}
		// a count-down preset, picked on the wheel as a tap on its row does, starts on the lamp
		((AbstractWheel) a.findViewById(R.id.ampm)).setCurrentItem(2);
		a.findViewById(R.id.btn_time_switch).performClick();
		TestSupport.until("the count-down on", () -> lamp.values.get(11)[0] == 1 && lamp.values.get(7)[0] == 1
				&& a.findViewById(R.id.textView_timer).getVisibility() == View.VISIBLE && a.findViewById(R.id.btn_time_switch).isEnabled());
		assertEquals(a.getString(R.string.btn_cancel), text(a, R.id.btn_time_switch));
		a.findViewById(R.id.btn_time_switch).performClick();
		TestSupport.until("the count-down cancelled", () -> lamp.values.get(7)[0] == 0 && a.findViewById(R.id.ampm).getVisibility() == View.VISIBLE);
		assertArrayEquals(new int[] {0, 0, 0}, lamp.values.get(7));
		assertEquals(a.getString(R.string.control_text_5), text(a, R.id.btn_time_switch));
	}

	@Test
	public void timeOutDialogShowsWhenNothingAnswers() throws Exception {
		lamp.values.put(1, new int[] {0});
		lamp.values.put(17, new int[] {0});
		lamp.values.put(7, new int[] {0, 0, 0});
		Activity_FragranceLamp_Control_New a = openLamp(standIn).get();
		TestSupport.until("the lamp's state", () -> ((RadioButton) a.findViewById(R.id.btn_light_switch)).isChecked());
		// a count-down with fragrance and light off: the code's message, nothing is sent, and no answer comes
		a.findViewById(R.id.btn_time_switch).performClick();
		TestSupport.until("the message", () -> a.getString(R.string.hint_text_4).equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.until("the time-out dialog", () -> dialogShows(a.getString(R.string.hint_text_4)));
		assertArrayEquals(new int[] {0}, lamp.values.get(11));
		ShadowDialog.getLatestDialog().dismiss();
		// a lamp that does not answer: holding the stand-in gateway's lock keeps it from answering
		synchronized (standIn.gateway(LAMP)) {
			a.findViewById(R.id.btn_red).performClick();
			assertEquals(a.getString(R.string.light_red), text(a, R.id.l_state));
			assertFalse(a.findViewById(R.id.btn_blue).isEnabled());
			TestSupport.until("the time-out dialog", () -> dialogShows(a.getString(R.string.hint_text_4)));
			assertTrue(a.findViewById(R.id.btn_blue).isEnabled());
			assertEquals("", text(a, R.id.l_state));
		}
	}

	@Test
	public void droppedLinkShowsTheBannerClosesTheScreenAndTheLampComesBack() throws Exception {
		ActivityDevicesMain_Gi main = startMain(standIn);
		Activity_FragranceLamp_Control_New a = openLamp(main).get();
		TestSupport.until("the lamp's state", () -> ((RadioButton) a.findViewById(R.id.btn_auto)).isChecked());
		standIn.drop(LAMP);
		TestSupport.until("the banner", () -> a.findViewById(R.id.text_divice_disconnection).getVisibility() == View.VISIBLE);
		TestSupport.until("the screen closed", a::isFinishing);
		// the main screen connects the lamp again each time its link drops, four times in a row; the
		// banner showed the first drop, and the lamp may be back before the screen has closed
		for (int drop = 1; drop <= 4; drop++) {
			if (drop > 1) {
				standIn.drop(LAMP);
				TestSupport.until("drop " + drop + " seen", () -> !online(main));
			}
			TestSupport.until("the lamp back after drop " + drop, () -> online(main));
		}
		Activity_FragranceLamp_Control_New b = openLamp(main).get();
		TestSupport.until("the lamp's state", () -> ((RadioButton) b.findViewById(R.id.btn_auto)).isChecked());
		b.findViewById(R.id.btn_red).performClick();
		TestSupport.until("red at the lamp", () -> lamp.values.get(17)[0] == 2);
	}
}
