/*
 * Runs the add-device flows against the devices of standIn from Flow.StandInTest. Each screen is
 * built from the intent the previous screen started, and back() hands a finished screen's result
 * to its parent, as Android would. scan() sets qr and toAdd, which a test uses again when it hands
 * the results back up the chain. check() builds the check screen directly from extras.
 */
package com.tutk.kalaySmartHome.addDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.SmartHome.Activity_Search_Device;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.Flow;
import com.tutk.kalaySmartHome.Gateway.Activity_Add_Sensor_Pairing;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_List;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

/** Adding a device by UID from a list's "+" button, wired and wireless, and the mistakes the screens check for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceByUidTest extends Flow.StandInTest {

	/**
	 * Both UIDs are devices that standIn answers for.
	 */
	private static final String GATEWAY = "GATEWAY0000000000001", CAMERA = "IPCAMERA000000000001";
	/**
	 * Every result that ends a gateway flow is expected to carry this class code as its result
	 * code or class code extra.
	 */
	private static final int GATEWAY_CODE = ClassCode.TUTKGateway.getValue();
	private final Context app = RuntimeEnvironment.getApplication();
	private final DatabaseManager db = new DatabaseManager(app);
	/**
	 * These are set by scan() and used when the last result is passed back to the QR screen.
	 */
	private Activity qr;
	private Intent toAdd;

	/** The "+" of the lighting list, a photo of the code, and the add screen it opens. */
	private Activity_AddDevice_Gi scan(String code) throws Exception {
		Activity list = Robolectric.buildActivity(Activity_Lighting_List.class).setup().get();
		list.findViewById(R.id.button_plus).performClick();
		qr = Robolectric.buildActivity(qr_codeActivity.class, next(list)).setup().get();
		// Taking a photo starts a camera activity for a result, which the loop below answers.
		qr.findViewById(R.id.btn_take_photo).performClick();
		// The code is drawn as a 200x200 QR image, one pixel per matrix cell: black where the cell
		// is set and white elsewhere.
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				photo.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		// The bitmap is delivered in the "data" extra, the way a camera thumbnail result arrives,
		// and the QR screen then starts the add screen with the decoded text.
		shadowOf(qr).receiveResult(next(qr), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		toAdd = next(qr);
		assertEquals(code, toAdd.getStringExtra("SCAN_RESULT"));
		return Robolectric.buildActivity(Activity_AddDevice_Gi.class, toAdd).setup().get();
	}

	/** The add screen as its callers open it, with the code filled in; the security code and name typed. */
	private Activity_AddDevice_Gi open(String code, String pwd, String name) {
		// This skips scanning: the code arrives as the add screen's SCAN_RESULT extra, and the
		// right bar button submits the form at once.
		Intent i = new Intent(app, Activity_AddDevice_Gi.class).putExtra("SCAN_RESULT", code);
		Activity_AddDevice_Gi add = Robolectric.buildActivity(Activity_AddDevice_Gi.class, i).setup().get();
		fill(add, R.id.edtSecurityCode, pwd);
		fill(add, R.id.edtNickName, name);
		add.findViewById(R.id.imgbtn_bar_right).performClick();
		return add;
	}

	/** The next screen a started for a result. */
	private static Intent next(Activity a) {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// It returns null when nothing was started, and each call consumes one started intent.
		return r == null ? null : r.intent;
	}

	/** Hands the result of child, which has finished, to parent. */
	private static void back(Activity child, Activity parent, Intent request) {
		// The child must be finishing. Its result code and intent reach the parent through the
		// same request intent, which is how the parent tells its requests apart.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The phone joins the network ssid. */
	private void join(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// The SSID is set before the broadcast, so a receiver that reads the connection info on
		// CONNECTIVITY_ACTION sees the new network.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
	}

	/** Waits, the looper clock running, until an alert shows the text of message. */
	private void alert(int message) throws InterruptedException {
		String text = app.getString(message);
		TestSupport.until(text, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns the CharSequence message into a String, and a missing message
			// into "null", so equals never throws.
			return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	private static void waitStarted(Activity a) throws InterruptedException {
		// peek does not consume the started intent, so a following next() still returns it.
		TestSupport.until("next screen", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
	}

	@Test
	public void wiredGatewayIsStoredAndPairsItsSmokeSensor() throws Exception {
		Activity_AddDevice_Gi add = scan(GATEWAY);
		fill(add, R.id.edtSecurityCode, "gate2024");
		fill(add, R.id.edtNickName, "Home gateway");
		add.findViewById(R.id.imgbtn_bar_right).performClick();
		waitStarted(add);
		Intent toSuccess = next(add);
		assertEquals(GATEWAY_CODE, toSuccess.getShortExtra("DEVICE_CLASS_CODE", (short) 0));
		// The first element of the version array reported by the gateway is 1.
		assertEquals(1, toSuccess.getIntArrayExtra("DEVICEVERSION")[0]);
		// The password is already stored when the success screen is started.
		assertEquals("gate2024", db.getDevicePasswordByDeviceUID(GATEWAY));

		Activity success = Robolectric.buildActivity(Activity_AddDeviceSuccess.class, toSuccess).setup().get();
		success.findViewById(R.id.btn_next).performClick();
		Intent toPairing = next(success);
		// The controller is kept so the pairing screen can be destroyed once its result has been
		// passed on.
		ActivityController<Activity_Add_Sensor_Pairing> pairingScreen = Robolectric.buildActivity(Activity_Add_Sensor_Pairing.class, toPairing).setup();
		Activity pairing = pairingScreen.get();
		pairing.findViewById(R.id.btn_pairing).performClick();
		ListView paired = (ListView) pairing.findViewById(R.id.lst_paired);
		TestSupport.waitFor("the smoke sensor", () -> paired.getCount() == 1);
		assertEquals("Kitchen smoke #6", paired.getAdapter().getItem(0));
		pairing.findViewById(R.id.btn_done).performClick();

		// Results pass back up the chain in reverse order: pairing, success, add, then the QR
		// screen. The QR screen finishes with the gateway's class code and a flag to open the
		// gateway's sensor list.
		back(pairing, success, toPairing);
		pairingScreen.pause().stop().destroy();
		back(success, add, toSuccess);
		back(add, qr, toAdd);
		assertTrue(qr.isFinishing());
		assertEquals(GATEWAY_CODE, shadowOf(qr).getResultCode());
		Intent result = shadowOf(qr).getResultIntent();
		assertEquals(GATEWAY, result.getStringExtra("dev_uid"));
		assertTrue(result.getBooleanExtra("enterGatewaySensorListPage", false));
	}

	@Test
	public void wirelessGatewayGetsTheRouterAndANewPassword() throws Exception {
		// One WPA network is the only scan result, so row 0 of the access point list is "Office".
		ScanResult office = new ScanResult();
		office.SSID = "Office";
		office.capabilities = "[WPA-PSK-CCMP]";
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(office));
		// The scanned code carries the access point name GW_AP and a second field after the UID,
		// and the test taps the SSID field to pick a router.
		Activity_AddDevice_Gi add = scan(GATEWAY + "/GW_AP/ap123456");
		add.findViewById(R.id.tvSSID).performClick();
		Intent toAP = next(add);
		Activity ap = Robolectric.buildActivity(SelectAPActivity.class, toAP).setup().get();
		((ListView) ap.findViewById(R.id.lstEventList)).performItemClick(null, 0, 0);
		back(ap, add, toAP);
		fill(add, R.id.edtSecurityCode, "gate2024");
		fill(add, R.id.edtNickName, "Home gateway");
		fill(add, R.id.edtWifiPWD, "office24");
		add.findViewById(R.id.imgbtn_bar_right).performClick();
		// The phone joins GW_AP only after submitting. The gateway must then hold the router's
		// SSID and passphrase before the success screen starts.
		join("GW_AP");
		waitStarted(add);
		assertEquals("Office", standIn.gateway(GATEWAY).ssid);
		assertEquals("office24", standIn.gateway(GATEWAY).passphrase);

		Intent toSuccess = next(add);
		Activity success = Robolectric.buildActivity(Activity_AddDeviceSuccess.class, toSuccess).setup().get();
		success.findViewById(R.id.btn_password).performClick();
		Intent toChange = next(success);
		ActivityController<Activity_AddDeviceChangePassword> changing = Robolectric.buildActivity(Activity_AddDeviceChangePassword.class, toChange).setup();
		Activity change = changing.get();
		fill(change, R.id.edt_new_pwd, "gate2025new");
		fill(change, R.id.edt_confirm_pwd, "gate2025new");
		change.findViewById(R.id.btn_sure).performClick();
		TestSupport.waitFor("password changed", change::isFinishing);
		// The new password must reach both the device and the local database.
		assertEquals("gate2025new", standIn.gateway(GATEWAY).password);
		assertEquals("gate2025new", db.getDevicePasswordByDeviceUID(GATEWAY));

		back(change, success, toChange);
		// finished, a screen is destroyed and lets its own session to the gateway go, before the stand-in stops
		changing.pause().stop().destroy();
		back(success, add, toSuccess);
		assertEquals(GATEWAY_CODE, shadowOf(add).getResultCode());
		// The add screen returns the changed password in "view_pwd".
		assertEquals("gate2025new", shadowOf(add).getResultIntent().getStringExtra("view_pwd"));
	}

	@Test
	public void formMistakesShowTheirMessages() throws Exception {
		// The "!" in the UID is rejected inline in tvErr, with no dialog, and so is an empty
		// security code.
		Activity_AddDevice_Gi add = open("GATEWAY-00000000000!", "gate2024", "Gateway");
		TextView err = (TextView) add.findViewById(R.id.tvErr);
		assertEquals(app.getString(R.string.adddev_tips_dev_uid_special_characters), err.getText().toString());
		add = open(GATEWAY, "", "Gateway");
		err = (TextView) add.findViewById(R.id.tvErr);
		assertEquals(app.getString(R.string.adddev_tips_dev_security_code), err.getText().toString());
		// A 26-character nickname is rejected with an alert.
		open(GATEWAY, "gate2024", "A gateway with a long name");
		alert(R.string.tips_name_to_long);
	}

	@Test
	public void checkFailuresShowTheirMessages() throws Exception {
		// The unknown UID and the two wrong passwords each give their own alert, and the gateway
		// and the camera use different wrong-password messages.
		open("NOSUCHDEVICE00000001", "secret12", "Gateway");
		alert(R.string.adddev_tips_failed_not_fund);
		open(GATEWAY, "wrong", "Gateway");
		alert(R.string.adddev_tips_failed_pwd_error);
		open(CAMERA, "wrong", "Camera");
		alert(R.string.adddev_tips_pws_not_correct);
		// the gateway does not see the router given to it
		join("GW_AP");
		Activity_AddDevice_Gi add = open(GATEWAY + "/GW_AP", "gate2024", "Gateway");
		((TextView) add.findViewById(R.id.tvSSID)).setText("Elsewhere");
		add.findViewById(R.id.imgbtn_bar_right).performClick();
		alert(R.string.adddev_tips_failed_set_wifi);
		// None of the failed attempts leaves a device stored.
		assertTrue(!db.haveSmartDevBase(GATEWAY) && !db.haveSmartDevBase(CAMERA));
	}

	/**
	 * The check screen is opened the way the add screen opens it, with the camera's UID, password
	 * and router details; wired decides whether the AP is joined.
	 */
	private ActivityController<AddDeviceCheckActivity> check(String pwd, boolean wired) {
		Intent i = new Intent(app, AddDeviceCheckActivity.class).putExtra("name", "Camera").putExtra("uid", CAMERA).putExtra("pwd", pwd)
				.putExtra("ssid", "Office").putExtra("wifi_pwd", "office24").putExtra("ap", "CAM_AP").putExtra("is_wired", wired);
		return Robolectric.buildActivity(AddDeviceCheckActivity.class, i).setup();
	}

	@Test
	public void cameraCheckEndsWith79Or81AfterAForcedPasswordChange() throws Exception {
		// the screen goes to the background and back while the check runs
		Activity c = check("cam12345", true).pause().resume().get();
		// With the camera's real password on a wired check, the screen finishes with result code
		// 79.
		TestSupport.until("79", c::isFinishing);
		assertEquals(79, shadowOf(c).getResultCode());

		// Once standIn's camera has this password and the check uses it, the check starts
		// ForciblePwdChangingActivity rather than finishing.
		standIn.gateway(CAMERA).password = "12345678";
		Activity weak = check("12345678", true).get();
		waitStarted(weak);
		Intent toForce = next(weak);
		assertEquals(ForciblePwdChangingActivity.class.getName(), toForce.getComponent().getClassName());
		// turned while open, the screen is made again
		Activity force = Robolectric.buildActivity(ForciblePwdChangingActivity.class, toForce).setup().recreate().get();
		fill(force, R.id.edt_new_pwd, "cam2024ab");
		fill(force, R.id.edt_confirm_pwd, "cam2024ab");
		force.findViewById(R.id.btn_sure).performClick();
		TestSupport.waitFor("password changed", force::isFinishing);
		assertEquals("cam2024ab", standIn.gateway(CAMERA).password);
		back(force, weak, toForce);
		assertEquals(81, shadowOf(weak).getResultCode());
		// After the forced change the check returns 81, with the new password in "new".
		assertEquals("cam2024ab", shadowOf(weak).getResultIntent().getStringExtra("new"));
	}

	@Test
	public void checkNotJoiningTheApEndsWith80() throws Exception {
		Activity c = check("cam12345", false).get();
		// The phone never joins CAM_AP. Thirty seconds of looper time let the check give up and
		// show its dialog, and its single button ends the screen with 80.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.tips_cant_connect_AP), ((TextView) d.findViewById(R.id.tvText)).getText().toString());
		d.findViewById(R.id.btnSingle).performClick();
		assertEquals(80, shadowOf(c).getResultCode());
	}

	/** The row of the device uid in a LAN search list, -1 while there is none. */
	private static int at(ListView lv, String uid) {
		for (int i = 0; i < lv.getCount(); i++)
			if (((SIOTCDEVINFO) lv.getItemAtPosition(i)).uid.equals(uid))
				return i;
		return -1;
	}

	@Test
	public void lanSearchListsDevicesAndOpensTheAddScreen() throws Exception {
		// The camera is stored beforehand, so tapping its row only shows the duplicate toast and
		// starts nothing. The following next() therefore returns the gateway's intent.
		db.addSmartDevBase(CAMERA, ClassCode.IP_Camera, "IP Camera", "Camera", "cam12345", 0, null);
		Activity search = Robolectric.buildActivity(Activity_Search_Device.class).setup().get();
		ListView lv = (ListView) search.findViewById(R.id.lstSearchResult);
		TestSupport.waitFor("the devices", () -> at(lv, GATEWAY) >= 0 && at(lv, CAMERA) >= 0);
		// refresh: the old rows go at once, and a new search lists the devices again
		search.findViewById(R.id.imgbtn_bar_right).performClick();
		// The list is emptied synchronously on refresh, before any new reply arrives.
		assertEquals(0, lv.getCount());
		TestSupport.waitFor("the devices again", () -> at(lv, GATEWAY) >= 0 && at(lv, CAMERA) >= 0);
		lv.performItemClick(null, at(lv, CAMERA), 0);
		assertEquals(app.getString(R.string.adddev_tips_add_camera_duplicated), ShadowToast.getTextOfLatestToast());
		lv.performItemClick(null, at(lv, GATEWAY), 0);
		Intent toAdd = next(search);
		assertEquals(GATEWAY, toAdd.getStringExtra("SCAN_RESULT"));
		Activity_AddDevice_Gi add = Robolectric.buildActivity(Activity_AddDevice_Gi.class, toAdd).setup().get();
		assertEquals(GATEWAY, ((TextView) add.findViewById(R.id.edtUID)).getText().toString());
		// An OK result from the add screen makes the search screen finish and pass dev_uid on.
		shadowOf(search).receiveResult(toAdd, Activity.RESULT_OK, new Intent().putExtra("dev_uid", GATEWAY));
		assertTrue(search.isFinishing());
		assertEquals(GATEWAY, shadowOf(search).getResultIntent().getStringExtra("dev_uid"));
	}

	@Test
	public void gpsScreenShowsLocationOffAndNotFound() throws Exception {
		// Each variant copies this intent with new Intent(i) and adds its own GPS value, 0 or 1.
		Intent i = new Intent(app, Activity_AddDeviceSuccessGPS.class).putExtra("DEVICE_CLASS_CODE", (short) GATEWAY_CODE).putExtra("UID", GATEWAY);
		Activity off = Robolectric.buildActivity(Activity_AddDeviceSuccessGPS.class, new Intent(i).putExtra("GPS", 0)).setup().get();
		assertTrue(((TextView) off.findViewById(R.id.title_mean)).getText().toString().startsWith("未開啟定位功能"));
		off.findViewById(R.id.btn_open_gps).performClick();
		// With GPS 0 the open button starts the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());
		off.findViewById(R.id.btn_next).performClick();
		assertEquals(GATEWAY_CODE, shadowOf(off).getResultCode());

		Activity lost = Robolectric.buildActivity(Activity_AddDeviceSuccessGPS.class, new Intent(i).putExtra("GPS", 1)).setup().get();
		assertTrue(((TextView) lost.findViewById(R.id.title_mean)).getText().toString().startsWith("GPS"));
		// With GPS 1 the title starts with "GPS" and the settings button is hidden, while Next
		// still returns the gateway's class code.
		assertEquals(View.GONE, lost.findViewById(R.id.btn_open_gps).getVisibility());
		lost.findViewById(R.id.btn_next).performClick();
		assertEquals(GATEWAY_CODE, shadowOf(lost).getResultCode());
	}
}
