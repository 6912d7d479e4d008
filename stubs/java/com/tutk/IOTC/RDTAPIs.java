package com.tutk.IOTC;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for RDTAPIs of TUTK's P2P SDK: a channel on an IOTCAPIs session. Each write is one
 * message to the gateway stand-in and each read returns one whole message from it.
 */
public class RDTAPIs {

	static final int RDT_ER_TIMEOUT = -10007;
	static final int RDT_ER_INVALID_RDT_ID = -10008;
	static final int RDT_ER_REMOTE_CLOSED = -10010;

	private static final Map<Integer, IOTCAPIs.Session> channels = new ConcurrentHashMap<>();

	public static int RDT_Initialize() {
		return 0;
	}

	public static int RDT_DeInitialize() {
		return 0;
	}

	public static int RDT_GetRDTApiVer() {
		return 0x01000000;
	}

	/** The channel id is the session id. */
	public static int RDT_Create(int sid, int timeoutMs, int channelIdx) {
		IOTCAPIs.Session s = IOTCAPIs.sessions.get(sid);
		if (s == null || s.closed) {
			return RDT_ER_INVALID_RDT_ID;
		}
		channels.put(sid, s);
		return sid;
	}

	/** Ends a read pending on the channel at once, as the SDK does. */
	public static int RDT_Destroy(int ch) {
		IOTCAPIs.Session s = channels.remove(ch);
		if (s == null) {
			return RDT_ER_INVALID_RDT_ID;
		}
		s.received.add(IOTCAPIs.Session.END);
		return 0;
	}

	public static int RDT_Write(int ch, byte[] buf, int len) {
		IOTCAPIs.Session s = channels.get(ch);
		if (s == null) {
			return RDT_ER_INVALID_RDT_ID;
		}
		try {
			s.write(buf, len);
			return len;
		} catch (IOException e) {
			return RDT_ER_REMOTE_CLOSED;
		}
	}

	/**
	 * Waits up to timeoutMs for one message; -10007 when none came while the session is open. A destroyed
	 * channel or a closed session ends the wait at once.
	 */
	public static int RDT_Read(int ch, byte[] buf, int max, int timeoutMs) {
		IOTCAPIs.Session s = channels.get(ch);
		if (s == null) {
			// The app reads again at once after an error: answering only after the timeout keeps a
			// reader of a destroyed channel from spinning until it sees that it should stop.
			try {
				Thread.sleep(timeoutMs);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return RDT_ER_INVALID_RDT_ID;
		}
		byte[] m;
		try {
			m = s.received.poll(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			m = null;
		}
		if (m == null || m == IOTCAPIs.Session.END) {
			return !channels.containsKey(ch) ? RDT_ER_INVALID_RDT_ID : s.closed ? RDT_ER_REMOTE_CLOSED : RDT_ER_TIMEOUT;
		}
		int n = Math.min(m.length, max);
		System.arraycopy(m, 0, buf, 0, n);
		return n;
	}

	public static int RDT_Status_Check(int ch, St_RDT_Status status) {
		IOTCAPIs.Session s = channels.get(ch);
		if (s == null) {
			return RDT_ER_INVALID_RDT_ID;
		}
		return s.closed ? RDT_ER_REMOTE_CLOSED : 0;
	}
}
