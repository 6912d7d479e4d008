package com.tutk.kalaySmartHome.lighting;

import static com.tutk.kalaySmartHome.Flow.LAMP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.Flow;
import com.tutk.kalaySmartHome.newAddDevices.DeviceSettingActy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device's password changed from the lamp's settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity_Lighting_Change_PasswordTest extends Flow.StandInTest {

	/** Fills the three fields and presses OK. */
	static void change(Activity p, String old, String pwd, String confirm) {
		Flow.type(p, R.id.editText_old_password, old);
		Flow.type(p, R.id.editText_new_password, pwd);
		Flow.type(p, R.id.editText_confirm_password, confirm);
		// The bar's right button is the OK that runs the checks and, when they pass, sends the
		// change.
		p.findViewById(R.id.txt_bar_right).performClick();
	}

	private ActivityController<Activity_Lighting_Change_Password> open(ActivityController<DeviceSettingActy> s) {
		s.get().findViewById(R.id.layout_change_pwd).performClick();
		return TestSupport.follow(s, Activity_Lighting_Change_Password.class);
	}

	@Test
	public void changesThePasswordOnTheLamp() throws Exception {
		ActivityController<DeviceSettingActy> s = Flow.gear(Flow.lampMain("lamp2024", "Online"));
		ActivityController<Activity_Lighting_Change_Password> p = open(s);
		change(p.get(), "lamp2024", "newlamp99", "newlamp99");
		// The screen finishes only after the change succeeds, so isFinishing is the signal to go
		// on.
		TestSupport.until("changed", p.get()::isFinishing);
		assertEquals("newlamp99", standIn.gateway(LAMP).password);
		assertEquals("newlamp99", Flow.db().getDevicePasswordByDeviceUID(LAMP));
		TestSupport.back(p, s);
		// Settings shows the password as its own text line, hence the newlines on both sides.
		assertTrue(Flow.shown(s.get()).contains("\nnewlamp99\n"));
	}

	@Test
	public void localChecksShowTheirMessages() throws Exception {
		// The screen compares the typed old password with the dev_password extra. With "lamp2024"
		// here, the second case's "lamp2023" is rejected without any gateway reply.
		Intent intent = new Intent().putExtra("dev_uid", LAMP).putExtra("dev_password", "lamp2024");
		Activity p = Robolectric.buildActivity(Activity_Lighting_Change_Password.class, intent).setup().get();
		// Each case is {old, new, confirm, expected toast}: an empty new password, a wrong old
		// one, and a confirmation that differs by its last digit.
		String[][] cases = {{"lamp2024", "", "x", "Please fill in all fields."}, {"lamp2023", "newlamp99", "newlamp99", "The old password is wrong."},
				{"lamp2024", "newlamp99", "newlamp98", "The new passwords do not match."}};
		for (String[] c : cases) {
			change(p, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the failed checks closes the screen.
		assertFalse(p.isFinishing());
	}

	@Test
	public void noAnswerShowsTheTimeOut() throws Exception {
		Activity p = open(Flow.gear(Flow.lampMain("lamp2024", "Online"))).get();
		standIn.stop();
		// Sets the private timeout field to 1 s, so the failure toast comes after about a second
		// instead of the screen's usual wait.
		ReflectionHelpers.setField(p, "mTimeoutInSec", 1);
		change(p, "lamp2024", "newlamp99", "newlamp99");
		TestSupport.until("time-out", () -> "The password could not be changed.".equals(ShadowToast.getTextOfLatestToast()));
		// The database keeps the old password when the lamp never confirmed the new one.
		assertEquals("lamp2024", Flow.db().getDevicePasswordByDeviceUID(LAMP));
	}
}
