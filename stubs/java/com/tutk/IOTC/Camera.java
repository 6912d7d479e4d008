package com.tutk.IOTC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Camera of TUTK's camera SDK. connect opens an IOTCAPIs session to the gateway
 * stand-in, which succeeds when it plays the UID, and reports the session state to the
 * registered listeners through receiveSessionInfo. There is no video.
 */
public class Camera {

	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 4;
	/** States of a failed connect that the SDK tells apart; the stand-in reports each failure as CONNECT_FAILED. */
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 5;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 6;
	public static final int CONNECTION_STATE_TIMEOUT = 7;

	private final List<IRegisterIOTCListener> mIOTCListeners = new CopyOnWriteArrayList<>();
	private volatile int mSID = -1;

	public Camera() {
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return !mIOTCListeners.contains(listener) && mIOTCListeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return mIOTCListeners.remove(listener);
	}

	/** Connects on a worker thread; the listeners hear CONNECTING, then CONNECTED or CONNECT_FAILED. */
	public void connect(final String uid) {
		reportSessionInfo(CONNECTION_STATE_CONNECTING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, IOTCAPIs.IOTC_Get_SessionID());
				if (sid >= 0) {
					mSID = sid;
				}
				reportSessionInfo(sid >= 0 ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_CONNECT_FAILED);
			}
		}, "camera-connect").start();
	}

	public void disconnect() {
		if (mSID >= 0) {
			IOTCAPIs.IOTC_Session_Close(mSID);
			mSID = -1;
			reportSessionInfo(CONNECTION_STATE_DISCONNECTED);
		}
	}

	private void reportSessionInfo(int state) {
		for (IRegisterIOTCListener listener : mIOTCListeners) {
			listener.receiveSessionInfo(this, state);
		}
	}
}
