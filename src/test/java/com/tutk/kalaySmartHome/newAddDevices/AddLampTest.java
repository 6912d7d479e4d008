package com.tutk.kalaySmartHome.newAddDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.standin.GatewayStandIn;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.widget.dialog.Custom_Ok_Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Adding a fragrance lamp through its hotspot, from the LAN-search list and by QR code, and the mistakes they report. */
@RunWith(RobolectricTestRunner.class)
public class AddLampTest {

	/**
	 * OLD is stored in the database as already added in several tests; NEW is the lamp being
	 * added.
	 */
	private static final String NEW = "FRAGLAMP000000000002", OLD = "FRAGLAMP000000000001";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by each screen from start(). back() reads the intent to return a result to the screen
	 * that started the child, and tearDown() finishes every screen it holds.
	 */
	private final Map<Activity, Intent> startedBy = new HashMap<>();
	private GatewayStandIn standIn;
	/**
	 * Wall-clock and looper-uptime readings taken in setUp; await() compares how far each has
	 * moved since.
	 */
	private long realStart, looperStart;

	@Before
	public void setUp() {
		realStart = System.currentTimeMillis();
		looperStart = SystemClock.uptimeMillis();
		// The device list is static, so devices from an earlier test would otherwise still count.
		AllDeviceList.mDeviceList.clear();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		List<ScanResult> seen = new ArrayList<>();
		// Four scan results, all WPA2. j3 expects the router list to show only HomeNet and Office
		// of them.
		for (String s : new String[] {"Fragrance_lamp", "HomeNet", "Office", "Neighbour"}) {
			ScanResult r = new ScanResult();
			r.SSID = s;
			r.capabilities = "[WPA2-PSK-CCMP][ESS]";
			seen.add(r);
		}
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(seen);
		// The phone starts on HomeNet without a broadcast, because no screen exists yet to receive
		// one.
		join("HomeNet", false);
	}

	@After
	public void tearDown() throws Exception {
		// Finishing each started screen stops its pending timers before the next test.
		for (Activity screen : startedBy.keySet())
			screen.finish();
		if (standIn != null)
			standIn.stop();
		TestSupport.resetParse();
	}

	/** The stand-in playing only these devices of stubs/gateways.txt, in this order (a search finds the first one first). */
	private void play(String... uids) throws Exception {
		Map<String, StringBuilder> devices = new HashMap<>();
		// Lines before the first "gateway=" line go into this builder, which never enters the map.
		StringBuilder device = new StringBuilder(); // the file's notes, left out
		for (String line : Files.readAllLines(new File(GatewayStandIn.DEFAULT_DATA).toPath())) {
			// substring(8) strips the 8-character "gateway=" prefix, so
			// "gateway=FRAGLAMP000000000002" starts the block keyed FRAGLAMP000000000002. The
			// gateway= line itself becomes that block's first line.
			if (line.startsWith("gateway="))
				devices.put(line.substring(8), device = new StringBuilder());
			device.append(line).append('\n');
		}
		StringBuilder data = new StringBuilder();
		for (String uid : uids)
			data.append(devices.get(uid));
		File f = File.createTempFile("gateways", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), data.toString().getBytes());
		if (standIn != null)
			standIn.stop();
		standIn = GatewayStandIn.start(0, f);
		System.setProperty("iotc.port", String.valueOf(standIn.getPort()));
	}

	/** The phone is on ssid now; with broadcast, a connectivity broadcast reports it. */
	private void join(String ssid, boolean broadcast) {
		// Both WifiManager's connection info and ConnectivityManager's Wi-Fi network info are set,
		// so either way a screen asks, it sees the same SSID.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		if (broadcast) {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, net));
			// Idling runs the receivers on the main looper before join() returns.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts a screen from intent; the test finishes it at its end, so that its timers stay quiet in the next test. */
	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start and resume.
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		startedBy.put(screen, intent);
		return screen;
	}

	/** The screen that starts next, started as Android would. */
	private <T extends Activity> T next(Class<T> cls) throws Exception {
		// Waits for any start, then pops it. An unexpected screen fails the class-name check
		// instead of a timeout.
		await(cls.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Waits up to 90 s (a loaded machine is slow), the looper's clock keeping up with real time as on a phone. */
	private void await(String what, BooleanSupplier condition) throws Exception {
		// waitFor is retried up to three times. The third AssertionError is rethrown, and an
		// earlier one starts another wait.
		for (int i = 1; ; i++) {
			try {
				TestSupport.waitFor(what, () -> {
					// Idles the looper by how far its clock lags wall time, clamped at 0. For
					// example, 5000 ms of wall time against 3000 ms of looper time idles 2000 ms.
					advance(Math.max(0, System.currentTimeMillis() - realStart - (SystemClock.uptimeMillis() - looperStart)));
					return condition.getAsBoolean();
				});
				return;
			} catch (AssertionError e) {
				if (i == 3)
					throw e;
			}
		}
	}

	/** Hands child's result to parent once child has finished. */
	private void back(Activity parent, Activity child) throws Exception {
		await(child.getClass().getSimpleName() + " finishing", child::isFinishing);
		// The result goes to the parent together with the intent that started the child. Idling
		// then lets the parent handle it.
		shadowOf(parent).receiveResult(startedBy.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts the screen shows, laid out on a 480x800 display. */
	private static String shows(Activity screen) {
		View root = screen.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480x800 so the views are placed
		// before TestSupport.texts reads them.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return TestSupport.texts(root);
	}

	/** True while screen waits for a connectivity broadcast. */
	private boolean listening(Activity screen) {
		// A receiver counts when its class is nested in the screen's class, which includes
		// anonymous receivers the screen registers.
		return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver.getClass().getEnclosingClass() == screen.getClass());
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
	}

	/** Waits until the dialog on top shows the message of this string resource. */
	private static void message(Activity screen, int id) throws Exception {
		String text = screen.getString(id);
		// Passes only when the newest dialog is a Custom_Ok_Dialog whose tvText equals the string.
		// An older dialog with the same text does not count.
		TestSupport.waitFor("the message \"" + text + "\"", () -> ShadowDialog.getLatestDialog() instanceof Custom_Ok_Dialog
				&& text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvText)).getText().toString()));
	}

	/** Step 1 after a tap on "search device": it joins the lamp's hotspot, and the phone reports the join. */
	private void searchFromStep1(AddDeviceStep1Activity step1) throws Exception {
		click(step1, R.id.txt_search_device);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Waits until some network has been enabled and step 1 has a receiver registered, so the
		// broadcast from join() has a listener.
		await("joining the hotspot", () -> shadowOf(wm).getLastEnabledNetwork() != null && listening(step1));
		// The configured SSID carries quotes, as WifiConfiguration stores SSIDs.
		assertEquals("\"Fragrance_lamp\"", shadowOf(wm).getWifiConfiguration(shadowOf(wm).getLastEnabledNetwork().first).SSID);
		join("Fragrance_lamp", true);
	}

	/** Step 1's "LAN search" choice, then one of the dialog's buttons. */
	private static void addDialog(AddDeviceStep1Activity step1, int button) {
		click(step1, R.id.txt_lan_search);
		// assertTrue fails if the dialog's button has no click listener.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(button).performClick());
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a dead button fails here;
		// the idle then runs work the click posted.
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void advance(long ms) {
		// idleFor runs every looper task due within ms and moves the looper clock forward by that
		// much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void j3AddsALampThroughItsHotspot() throws Exception {
		// NEW is listed first, so the hotspot search finds it first.
		play(NEW, OLD);
		new DatabaseManager(app).addSmartDevBase(OLD, ClassCode.Fragrance_Lamp, "Fragrance Lamp", "Living room", "lamp0000", 0, null);
		ActivityDevicesMain_Gi main = start(ActivityDevicesMain_Gi.class, new Intent());
		String refused = "Living room\n" + main.getString(R.string.connPwdError) + "\n";
		await("the refused lamp", () -> shows(main).contains(refused));
		click(main, R.id.btn_add);
		AddDeviceStep1Activity step1 = next(AddDeviceStep1Activity.class);
		searchFromStep1(step1);
		// the search ends after the 30 s that step 1 gives the scan, the join and the search
		advance(31_000);
		// After the 31 s jump the looper is ahead of wall time, so await() would idle nothing.
		// Moving realStart back by the same 31 s keeps the two in step.
		realStart -= 31_000;
		AddDeviceStep2Activity step2 = next(AddDeviceStep2Activity.class);
		assertTrue(shows(step2).contains(NEW));
		type(step2, R.id.edt_device_password, "888888");
		click(step2, R.id.btn_next);

		WifiNetworkActivity wifi = next(WifiNetworkActivity.class);
		ListView routers = (ListView) wifi.findViewById(R.id.lv_wifi);
		await("the routers", () -> routers.getAdapter().getCount() > 0);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < routers.getAdapter().getCount(); i++)
			shown.add(((ScanResult) routers.getAdapter().getItem(i)).SSID);
		// The hotspot and "Neighbour" are left out of the router list.
		assertEquals(Arrays.asList("HomeNet", "Office"), shown);
		type(wifi, R.id.edt_device_password, "home2024");
		click(wifi, R.id.btn_connect);
		await("the lamp on HomeNet", () -> "HomeNet".equals(standIn.gateway(NEW).ssid) && listening(wifi));
		assertEquals("home2024", standIn.gateway(NEW).passphrase);
		// The phone is back on the router: the page drops the lamp's session and connects again 1 s later.
		join("HomeNet", true);

		UpdateDevPwdActivity pwd = next(UpdateDevPwdActivity.class);
		// lamp5678 passes the checks that passwordsAndClass shows failing: it matches its
		// confirmation, its length is allowed, and it mixes letters with digits.
		type(pwd, R.id.edt_new_pwd, "lamp5678");
		type(pwd, R.id.edt_confirm_pwd, "lamp5678");
		click(pwd, R.id.btn_sure);
		EnterNameActivity name = next(EnterNameActivity.class);
		assertEquals("lamp5678", standIn.gateway(NEW).password);
		String offline = pwd.getString(R.string.tips_device_offline);
		// Searches every dialog shown during the test, not just the latest, for the offline tip.
		assertFalse("the password step said the lamp is offline", ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d instanceof Custom_Ok_Dialog && offline.equals(((TextView) d.findViewById(R.id.tvText)).getText().toString())));
		type(name, R.id.edt_dev_name, "Bedroom lamp");
		click(name, R.id.btn_to_home);
		assertEquals("lamp5678", new DatabaseManager(app).getDevicePasswordByDeviceUID(NEW));
		// Results are handed back from the innermost screen outwards, each parent only after its
		// child has finished.
		back(pwd, name);
		back(wifi, pwd);
		back(step2, wifi);
		back(step1, step2);
		back(main, step1);
		// The main screen authenticates a gateway 2 s after it connects.
		await("the new lamp connected", () -> shows(main).contains(refused + "Bedroom lamp\n" + main.getString(R.string.connConnected) + "\n"));
	}

	@Test
	public void j4AddsALampFromTheLanSearchList() throws Exception {
		// The list order follows the play order, so position 0 is OLD, 1 is NEW, and the gateway
		// is third.
		play(OLD, NEW, "GATEWAY0000000000001");
		new DatabaseManager(app).addSmartDevBase(OLD, ClassCode.Fragrance_Lamp, "Fragrance Lamp", "Living room", "lamp2024", 0, null);
		ActivityDevicesMain_Gi main = start(ActivityDevicesMain_Gi.class, new Intent());
		click(main, R.id.btn_add);
		AddDeviceStep1Activity step1 = next(AddDeviceStep1Activity.class);
		addDialog(step1, R.id.btn_lanserch);
		AddSearch_Device search = next(AddSearch_Device.class);
		ListView list = (ListView) search.findViewById(R.id.lstSearchResult);
		TestSupport.waitFor("the search results", () -> list.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			TextView uid = list.getAdapter().getView(i, null, list).findViewById(R.id.uid);
			// Only the stored lamp, OLD, is drawn in gray.
			assertEquals(uid.getText().equals(OLD), uid.getCurrentTextColor() == Color.GRAY);
		}
		// Tapping the stored lamp only shows the duplicate toast and opens no screen.
		list.performItemClick(null, 0, 0);
		assertEquals(search.getString(R.string.adddev_tips_add_camera_duplicated), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 1, 1);
		AddDeviceStep2Activity step2 = next(AddDeviceStep2Activity.class);
		assertTrue(shows(step2).contains(NEW));
	}

	@Test
	public void j5AddsALampFromAPictureOfItsQrCode() throws Exception {
		play(NEW);
		Intent share = new Intent().putExtra("dev_uid", NEW);
		ShareDeviceQRCode code = start(ShareDeviceQRCode.class, share);
		// The QR image that ShareDeviceQRCode draws for NEW serves as the camera's photo.
		Bitmap picture = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.imgView)).getDrawable()).getBitmap();
		AddDeviceStep1Activity step1 = start(AddDeviceStep1Activity.class, new Intent());
		addDialog(step1, R.id.btn_QRCode);
		Add_qr_codeActivity qr = next(Add_qr_codeActivity.class);
		click(qr, R.id.btn_take_photo);
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The bitmap returns in the "data" extra, like a camera's thumbnail result.
		shadowOf(qr).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		AddDeviceStep2Activity step2 = next(AddDeviceStep2Activity.class);
		assertTrue(shows(step2).contains(NEW));
	}

	/** Nothing found on the hotspot: the retry screen searches again. A lamp already stored is refused. */
	@Test
	public void step1ReportsNoDeviceAndAStoredOne() throws Exception {
		play();
		AddDeviceStep1Activity step1 = start(AddDeviceStep1Activity.class, new Intent());
		searchFromStep1(step1);
		AddDeviceStepFailActivity fail = next(AddDeviceStepFailActivity.class);
		// A LAN search started on its own also reports control_text_12 while nothing is played.
		AddSearch_Device search = start(AddSearch_Device.class, new Intent());
		message(search, R.string.control_text_12);
		// NEW is played before "try again", so the retry finds it and moves on to step 2.
		play(NEW);
		click(fail, R.id.btn_try_again);
		AddDeviceStep2Activity step2 = next(AddDeviceStep2Activity.class);
		assertTrue(shows(step2).contains(NEW));

		play(OLD);
		// A lamp found on the hotspot that is already stored is refused with has_been_added.
		new DatabaseManager(app).addSmartDevBase(OLD, ClassCode.Fragrance_Lamp, "Fragrance Lamp", "Living room", "lamp2024", 0, null);
		step1 = start(AddDeviceStep1Activity.class, new Intent());
		click(step1, R.id.txt_search_device);
		message(step1, R.string.has_been_added);
	}

	/** Step 2 takes only a lamp and its right password; a weak one must be replaced by a strong one. */
	@Test
	public void passwordsAndClass() throws Exception {
		play(NEW, "GATEWAY0000000000001");
		AddDeviceStep2Activity gateway = start(AddDeviceStep2Activity.class, new Intent().putExtra("device_uid", "GATEWAY0000000000001"));
		type(gateway, R.id.edt_device_password, "gate2024");
		click(gateway, R.id.btn_next);
		// The class is read from the log line; after idling, no connect line may follow for a
		// gateway.
		TestSupport.waitFor("the class read", () -> logged("UID:GATEWAY0000000000001 ClassCode: TUTKGateway"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("connects to a gateway", logged("UID:GATEWAY0000000000001connect with TimeOut"));
		// Sixty seconds later the gateway attempt ends with hint_timeout.
		advance(60000);
		message(gateway, R.string.hint_timeout);

		AddDeviceStep2Activity step2 = start(AddDeviceStep2Activity.class, new Intent().putExtra("device_uid", NEW));
		type(step2, R.id.edt_device_password, "123456");
		click(step2, R.id.btn_next);
		message(step2, R.string.connstus_wrong_password);
		// A fresh step 2 is started, because the first one is left behind its wrong-password
		// dialog.
		step2 = start(AddDeviceStep2Activity.class, new Intent().putExtra("device_uid", NEW));
		type(step2, R.id.edt_device_password, "888888");
		click(step2, R.id.btn_next);
		UpdateDevPwdActivity pwd = next(UpdateDevPwdActivity.class);
		// Each try is {new, confirm, expected message}: a mismatch, 6 characters, digits only and
		// letters only. The last two share one message.
		Object[][] tries = {{"lamp5678", "lamp5679", R.string.tips_new_passwords_do_not_match}, {"lamp56", "lamp56", R.string.tips_passwords_length_do_not_match},
				{"12345678", "12345678", R.string.tips_passwords_only_number_and_letter}, {"lampwick", "lampwick", R.string.tips_passwords_only_number_and_letter}};
		for (Object[] t : tries) {
			// Clearing the dialogs stops the previous try's dialog from satisfying message(),
			// which matters when two tries expect the same text.
			ShadowDialog.reset();
			type(pwd, R.id.edt_new_pwd, (String) t[0]);
			type(pwd, R.id.edt_confirm_pwd, (String) t[1]);
			click(pwd, R.id.btn_sure);
			message(pwd, (Integer) t[2]);
		}
		// No refused try reached the lamp, so its password is still 888888.
		assertEquals("888888", standIn.gateway(NEW).password);
	}

	@Test
	public void anEmptyNameIsRefused() throws Exception {
		Intent intent = new Intent().putExtra("device_uid", NEW).putExtra("uid_pwd", "lamp5678");
		EnterNameActivity name = start(EnterNameActivity.class, intent);
		// A name of only spaces is refused like an empty one.
		type(name, R.id.edt_dev_name, "  ");
		click(name, R.id.btn_to_home);
		message(name, R.string.tips_camera_name);
		// The screen stays open and nothing is stored.
		assertTrue(!name.isFinishing() && !new DatabaseManager(app).haveSmartDevBase(NEW));
	}
}
