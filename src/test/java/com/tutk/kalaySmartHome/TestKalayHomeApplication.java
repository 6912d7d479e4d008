package com.tutk.kalaySmartHome;

import com.tutk.TestSupport;

/** Robolectric runs the app under this: Parse keeps its set-up in statics, so each test's onCreate starts it afresh. */
public class TestKalayHomeApplication extends KalayHomeApplication {

	@Override
	public void onCreate() {
		try {
			TestSupport.resetParse();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
