package com.tutk.kalaySmartHome.lighting;

import static com.tutk.kalaySmartHome.Flow.LAMP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.Flow;
import com.tutk.kalaySmartHome.newAddDevices.DeviceSettingActy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The lamp's Wi-Fi list, opened from its settings, and a move to another router. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity_Device_WifiListTest extends Flow.StandInTest {

	@Test
	public void listsNetworksAndMovesTheLampToAnother() throws Exception {
		ActivityController<DeviceSettingActy> s = Flow.gear(Flow.lampMain("lamp2024", "Online"));
		s.get().findViewById(R.id.layout_wifi).performClick();
		ActivityController<Activity_Device_WifiList> w = TestSupport.follow(s, Activity_Device_WifiList.class);
		ListView list = (ListView) w.get().findViewById(R.id.lstEventList);
		// The rows arrive after the screen opens, so the count is polled under the label
		// "networks" rather than read once.
		TestSupport.until("networks", () -> list.getChildCount() == 4);
		TestSupport.until("current", () -> Flow.shown(w.get()).startsWith("HomeNet"));
		// Expected icons in row order, strongest first: row 0 must show signal_4 and row 3
		// signal_1.
		int[] icons = {R.drawable.ic_wifi_list_signal_4, R.drawable.ic_wifi_list_signal_3, R.drawable.ic_wifi_list_signal_2, R.drawable.ic_wifi_list_signal_1};
		for (int i = 0; i < 4; i++)
			assertEquals(icons[i], shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.img_whichTwo)).getDrawable()).getCreatedFromResId());
		list.performItemClick(list.getChildAt(1), 1, 1);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("office24");
		// The first press sends the passphrase just typed into the latest dialog's EditText; the
		// second press closes the dialog that reports the change.
		Flow.press(DialogInterface.BUTTON_POSITIVE);
		TestSupport.until("answer", () -> Flow.dialog().contains("The device settings were changed."));
		Flow.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Office", standIn.gateway(LAMP).ssid);
		assertEquals("office24", standIn.gateway(LAMP).passphrase);
		// Back on the settings screen, its texts must show the "Wi-Fi" label followed on the next
		// line by the new router.
		TestSupport.back(w, s);
		assertTrue(Flow.shown(s.get()), Flow.shown(s.get()).contains("Wi-Fi\nOffice"));
	}
}
