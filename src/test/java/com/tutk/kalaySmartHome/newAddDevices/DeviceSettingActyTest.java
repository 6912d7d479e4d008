/*
 * Tests the lamp's settings screen, opened through the main screen's gear. save() types a name and
 * password, presses the bar's right button, leaves by the back arrow and hands the result to the
 * main screen. The tests check what settings displays, that a saved password decides the main
 * screen's status, the save checks, deletion of the lamp with its accessory rows, and the share
 * screen's QR code.
 */
package com.tutk.kalaySmartHome.newAddDevices;

import static com.tutk.kalaySmartHome.Flow.LAMP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The lamp's settings, opened from the gear on the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSettingActyTest extends Flow.StandInTest {

	/** Types name and password, saves, and leaves by the back arrow. */
	private static void save(ActivityController<?> main, ActivityController<DeviceSettingActy> s, String name, String password) {
		Flow.type(s.get(), R.id.device_name, name);
		Flow.type(s.get(), R.id.editTextPassword, password);
		s.get().findViewById(R.id.txt_bar_right).performClick();
		s.get().findViewById(R.id.imgbtn_bar_left).performClick();
		// Only after the back arrow has finished settings can the main screen receive its result.
		TestSupport.back(s, main);
	}

	@Test
	public void showsTheLampAndStoresItsNameAndPassword() throws Exception {
		// The lamp is stored with the password "wrong", so the main screen starts with "Wrong
		// password".
		ActivityController<?> main = Flow.lampMain("wrong", "Wrong password");
		ActivityController<DeviceSettingActy> s = Flow.gear(main);
		String shown = Flow.shown(s.get());
		// Settings shows the uid, status, name and stored password as consecutive lines.
		assertTrue(shown, shown.contains(LAMP + "\nOnline\nHome\nwrong\n"));
		save(main, s, "Den", "lamp2024");
		// Saving the right password turns the main screen's row into "Den" followed by "Online".
		TestSupport.until("Den online", () -> Flow.shown(main.get()).startsWith("Den\nOnline\n"));
		assertEquals("lamp2024", Flow.db().getDevicePasswordByDeviceUID(LAMP));
	}

	@Test
	public void aWrongStoredPasswordShowsOnTheMainScreen() throws Exception {
		ActivityController<?> main = Flow.lampMain("lamp2024", "Online");
		// Storing a password the lamp refuses turns its main-screen status to "Wrong password".
		save(main, Flow.gear(main), "Home", "otherpass1");
		TestSupport.until("password error", () -> Flow.shown(main.get()).contains("Wrong password"));
	}

	@Test
	public void saveChecksNameAndPassword() throws Exception {
		DeviceSettingActy s = Flow.gear(Flow.lampMain("lamp2024", "Online")).get();
		// Each case is {name, password, expected message}: an empty name, a password of one space,
		// and a 5-character password below the 8 to 20 range.
		String[][] cases = {{"", "lamp2024", "Please enter a name."}, {"Den", " ", "Please enter the password."},
				{"Den", "short", "The password must have 8 to 20 characters."}};
		for (String[] c : cases) {
			Flow.type(s, R.id.device_name, c[0]);
			Flow.type(s, R.id.editTextPassword, c[1]);
			s.findViewById(R.id.txt_bar_right).performClick();
			assertTrue(Flow.dialog(), Flow.dialog().contains(c[2]));
		}
		// None of the refused saves changed the stored password.
		assertEquals("lamp2024", Flow.db().getDevicePasswordByDeviceUID(LAMP));
	}

	@Test
	public void deleteRemovesTheLampAndItsAccessories() throws Exception {
		ActivityController<?> main = Flow.lampMain("lamp2024", "Online");
		DatabaseManager db = Flow.db();
		// Waits for the lamp's one accessory row to be stored, so its removal by the delete is
		// actually tested.
		TestSupport.until("accessory row", () -> db.getAccessoriesByUID(LAMP).size() == 1);
		ActivityController<DeviceSettingActy> s = Flow.gear(main);
		s.get().findViewById(R.id.layout_delete).performClick();
		// Confirming the delete dialog finishes settings at once.
		Flow.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(s.get().isFinishing());
		TestSupport.back(s, main);
		assertFalse(db.haveSmartDevBase(LAMP));
		assertEquals(0, db.getAccessoriesByUID(LAMP).size());
		// The lamp's name "Home" is gone from the main screen.
		assertFalse(Flow.shown(main.get()), Flow.shown(main.get()).contains("Home"));
	}

	@Test
	public void shareShowsAQrCodeOfTheUid() throws Exception {
		ActivityController<DeviceSettingActy> s = Flow.gear(Flow.lampMain("lamp2024", "Online"));
		s.get().findViewById(R.id.device_share).performClick();
		Activity share = TestSupport.follow(s, ShareDeviceQRCode.class).get();
		Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imgView)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// Reads the ARGB pixels that zxing's RGBLuminanceSource expects, one int per pixel in row
		// order.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		// The decoded text must be exactly the lamp's uid.
		assertEquals(LAMP, new QRCodeReader().decode(image).getText());
		assertTrue(Flow.shown(share).contains(LAMP));
	}
}
