package com.tutk.smarthome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tutk.smarthome.dev.IRegisterGatewayPassWordListener;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterGatewaySettingListener;
import com.tutk.smarthome.dev.IRegisterGatewayWIFIListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Plays every listener and observer the app reports to, records each call, and waits for calls
 * while running the main looper, where the app posts its results.
 */
class Recorder {

	record Call(String name, Object[] args) {
	}

	final List<Call> calls = new CopyOnWriteArrayList<>();

	private final Object proxy = Proxy.newProxyInstance(Recorder.class.getClassLoader(), new Class<?>[] {
			IRegisterSmartDevListener.class, IRegisterGatewaySensorListener.class, IRegisterGatewayWIFIListener.class,
			IRegisterGatewayPassWordListener.class, IRegisterGatewaySettingListener.class,
			QueryDeviceObserver.class, LanSearchResultObserver.class }, (p, m, a) -> {
				if (m.getDeclaringClass() == Object.class)
					return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "Recorder";
				calls.add(new Call(m.getName(), a));
				return null;
			});

	<T> T as(Class<T> listener) {
		return listener.cast(proxy);
	}

	/** Waits up to 30 s for a call of name whose arguments pass test; removes it and returns its arguments. */
	Object[] await(String name, Predicate<Object[]> test) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			for (Call c : calls) {
				if (c.name.equals(name) && test.test(c.args)) {
					calls.remove(c);
					return c.args;
				}
			}
			assertTrue("no call of " + name, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The next call of name for the device uid (its first argument). */
	Object[] await(String name, String uid) throws InterruptedException {
		return await(name, a -> uid.equals(a[0]));
	}
}
