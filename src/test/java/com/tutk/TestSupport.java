package com.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.Parse;
import com.tutk.IOTC.standin.GatewayStandIn;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the screen tests share: the gateway stand-in, waiting on the main looper, moving between screens, the texts a screen shows. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Empties the device registry, then starts the gateway stand-in on a free port and points the
	 * IOTC stand-in at it, so that no device of an earlier test reconnects to it.
	 */
	public static GatewayStandIn startStandIn() throws Exception {
		releaseDevices();
		GatewayStandIn standIn = GatewayStandIn.start(0, null);
		System.setProperty("iotc.port", String.valueOf(standIn.getPort()));
		AllDeviceList.mAccessoryList = new ArrayList<>();
		return standIn;
	}

	/**
	 * The devices in AllDeviceList let go of their screens and close their sessions, so that none
	 * reaches into a later test: callbacks find that test's devices by UID, a session the stand-in
	 * closed would reconnect, and a closing session holds locks that others share. Best called
	 * before the stand-in stops; takes up to 5 s.
	 */
	public static void releaseDevices() throws InterruptedException {
		List<Thread> closing = new ArrayList<>();
		for (SmartDevBase dev : AllDeviceList.mDeviceList) {
			dev.listener = null;
			if (dev instanceof TUTK_Gateway)
				((TUTK_Gateway) dev).delegate_Gateway_Sensor = null;
			// "connecting" keeps the device's own disconnect() and connect() from acting again
			dev.mConnStatus = DevConnStatus.DevConnecting;
			closing.add(new Thread(() -> dev.mIotcHACtrl.disconnect(dev.mstrUid)));
			closing.get(closing.size() - 1).start();
		}
		for (Thread t : closing)
			t.join();
		AllDeviceList.mDeviceList.clear();
	}

	/** Lets this test's devices go, stops the stand-in (if any) and Parse's set-up. */
	public static void stop(GatewayStandIn standIn) throws Exception {
		releaseDevices();
		if (standIn != null)
			standIn.stop();
		resetParse();
	}

	/** Parse keeps its set-up in statics; the application's onCreate sets it up again for the next test. */
	public static void resetParse() throws Exception {
		java.lang.reflect.Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	/**
	 * Runs the main looper until condition holds, failing after 30 s (a loaded machine is slow).
	 * The app fills AllDeviceList's lists on its own threads, so a check that meets one being
	 * changed is tried again. The looper clock stands still: no poll or delayed post runs meanwhile.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!holds(condition)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Like waitFor, with the looper clock running, so that what the screens poll or post with a delay runs. */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (ConcurrentModificationException e) {
			return false;
		}
	}

	/** Runs the main looper (and what it posts with a delay) for ms of real and looper time. */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Starts the screen that from started last, which must be of class cls; from goes to the background as on a phone. */
	public static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> cls) {
		Intent next = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		from.pause().stop();
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Hands the result of the finished screen back to the screen that started it, which comes to the front. */
	public static void back(ActivityController<?> done, ActivityController<?> to) {
		shadowOf(to.get()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
		to.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible text views under v, one a line. */
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
