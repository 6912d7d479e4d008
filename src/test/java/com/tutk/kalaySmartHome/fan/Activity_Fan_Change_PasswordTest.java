/*
 * Opens the fan's password-change screen straight from an intent, after starting the devices
 * screen for the gateway and waiting until its accessory 5 is listed. A helper types the old, new
 * and confirm passwords and taps the right bar button. One test checks that the new password
 * reaches the gateway object, the local database and the result intent. The other checks the toast
 * for each rejected entry and that the gateway keeps its password.
 */
package com.tutk.kalaySmartHome.fan;

import static com.tutk.kalaySmartHome.Flow.GATEWAY;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.ActivityDevicesMain;
import com.tutk.kalaySmartHome.Flow;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The password change on the fan's screen, which nothing starts: from an intent with the extras it reads, for the gateway's fan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity_Fan_Change_PasswordTest extends Flow.StandInTest {

	private Activity p;

	@Before
	public void setUp() throws Exception {
		Flow.start(ActivityDevicesMain.class, GATEWAY, ClassCode.TUTKGateway, "gate2024", "Devices");
		// Waits until accessory 5 is known, because the intent below names it by accessoryAID.
		TestSupport.until("fan", () -> AllDeviceList.getAccByUIDAID(GATEWAY, 5) != null);
		Intent intent = new Intent().putExtra("dev_uid", GATEWAY).putExtra("dev_password", "gate2024").putExtra("accessoryAID", 5);
		p = Robolectric.buildActivity(Activity_Fan_Change_Password.class, intent).setup().get();
	}

	private void change(String old, String pwd, String confirm) {
		Flow.type(p, R.id.editText_old_password, old);
		Flow.type(p, R.id.editText_new_password, pwd);
		Flow.type(p, R.id.editText_confirm_password, confirm);
		p.findViewById(R.id.txt_bar_right).performClick();
	}

	@Test
	public void changesThePasswordThroughTheFan() throws Exception {
		change("gate2024", "newgate99", "newgate99");
		// The screen finishing marks the change as done, so the three checks below read state that
		// has to be settled by then.
		TestSupport.until("changed", p::isFinishing);
		assertEquals("newgate99", standIn.gateway(GATEWAY).password);
		assertEquals("newgate99", Flow.db().getDevicePasswordByDeviceUID(GATEWAY));
		assertEquals("newgate99", shadowOf(p).getResultIntent().getStringExtra("newPwd"));
	}

	@Test
	public void checksShowTheirMessages() throws Exception {
		// Each row holds the old, new and confirm passwords, then the expected toast: an empty
		// field, a wrong old password, then new passwords that differ. After all three, the
		// gateway must still hold gate2024.
		String[][] cases = {{"", "newgate99", "newgate99", "Please fill in all fields."}, {"gate2023", "newgate99", "newgate99", "The old password is wrong."},
				{"gate2024", "newgate99", "newgate98", "The new passwords do not match."}};
		for (String[] c : cases) {
			change(c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("gate2024", standIn.gateway(GATEWAY).password);
	}
}
