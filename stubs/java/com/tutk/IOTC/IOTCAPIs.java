package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for IOTCAPIs of TUTK's P2P SDK. A session is a loopback TCP connection to the gateway
 * stand-in (com.tutk.IOTC.standin.GatewayStandIn) at the system properties iotc.host (default
 * 127.0.0.1) and iotc.port (default 32108). Every message on the socket is a 4-byte big-endian
 * length and that many bytes, so message boundaries survive. The first message names what the
 * client wants: "CONNECT <uid>" (answered "OK" or "NO", then one message per RDT write either
 * way) or "SEARCH" (answered with the UIDs the stand-in plays, one a line).
 */
public class IOTCAPIs {

	public static final int DEFAULT_PORT = 32108;
	static final int IOTC_ER_INVALID_SID = -14;
	static final int IOTC_ER_REMOTE_CLOSED = -23;
	static final int IOTC_ER_DEVICE_OFFLINE = -90;

	static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
	private static final AtomicInteger nextSid = new AtomicInteger();

	public static int IOTC_Initialize2(int udpPort) {
		return 0;
	}

	public static int IOTC_DeInitialize() {
		return 0;
	}

	public static int IOTC_Get_Version(int[] version) {
		version[0] = 0x01000000;
		return 0;
	}

	public static int IOTC_Get_SessionID() {
		return nextSid.getAndIncrement();
	}

	/** Blocks until the gateway stand-in has said whether it plays uid. */
	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		try {
			Session s = new Session("CONNECT " + uid, 10000);
			if (!"OK".equals(new String(s.readMessage(), StandardCharsets.UTF_8))) {
				s.close();
				return IOTC_ER_DEVICE_OFFLINE;
			}
			s.startReading();
			sessions.put(sid, s);
			return sid;
		} catch (IOException e) {
			return IOTC_ER_DEVICE_OFFLINE;
		}
	}

	public static int IOTC_Connect_Stop_BySID(int sid) {
		return 0;
	}

	public static int IOTC_Connect_Stop() {
		return 0;
	}

	public static int IOTC_Session_Close(int sid) {
		Session s = sessions.remove(sid);
		if (s == null) {
			return IOTC_ER_INVALID_SID;
		}
		s.close();
		return 0;
	}

	/** -23 once the gateway stand-in closed the session. */
	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		Session s = sessions.get(sid);
		if (s == null) {
			return IOTC_ER_INVALID_SID;
		}
		if (s.closed) {
			return IOTC_ER_REMOTE_CLOSED;
		}
		info.RemoteIP = s.socket.getInetAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
		info.RemotePort = s.socket.getPort();
		info.Mode = 2; // LAN
		info.NatType = 0;
		return 0;
	}

	public static int IOTC_Get_Nat_Type() {
		return 0;
	}

	/** The UIDs the gateway stand-in plays, at its address; null when there is none. */
	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] maxNum, int timeoutMs) {
		String[] uids;
		byte[] ip;
		int port;
		Session s = null;
		try {
			s = new Session("SEARCH", timeoutMs);
			uids = new String(s.readMessage(), StandardCharsets.UTF_8).split("\n");
			ip = s.socket.getInetAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
			port = s.socket.getPort();
		} catch (IOException e) {
			return null;
		} finally {
			if (s != null) {
				s.close();
			}
		}
		int n = uids[0].isEmpty() ? 0 : Math.min(uids.length, maxNum[0]);
		if (n == 0) {
			return null;
		}
		st_LanSearchInfo[] result = new st_LanSearchInfo[n];
		for (int i = 0; i < n; i++) {
			result[i] = new st_LanSearchInfo();
			result[i].UID = uids[i].getBytes(StandardCharsets.UTF_8);
			result[i].IP = ip;
			result[i].port = port;
		}
		return result;
	}

	/** One connection to the gateway stand-in; a reader thread queues what arrives. */
	static class Session {
		/** Queued as the session closes or its channel is destroyed, so that a pending RDT_Read ends. */
		static final byte[] END = new byte[0];
		final Socket socket = new Socket();
		final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
		volatile boolean closed;
		private final DataInputStream in;
		private final DataOutputStream out;

		Session(String request, int timeoutMs) throws IOException {
			String host = System.getProperty("iotc.host", "127.0.0.1");
			int port = Integer.getInteger("iotc.port", DEFAULT_PORT);
			socket.connect(new InetSocketAddress(host, port), timeoutMs);
			socket.setSoTimeout(timeoutMs);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			byte[] r = request.getBytes(StandardCharsets.UTF_8);
			write(r, r.length);
		}

		byte[] readMessage() throws IOException {
			byte[] m = new byte[in.readInt()];
			in.readFully(m);
			return m;
		}

		synchronized void write(byte[] buf, int len) throws IOException {
			out.writeInt(len);
			out.write(buf, 0, len);
			out.flush();
		}

		void startReading() throws IOException {
			socket.setSoTimeout(0);
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (true) {
							received.add(readMessage());
						}
					} catch (IOException e) {
						closed = true;
					}
				}
			}, "iotc-session-read");
			reader.setDaemon(true);
			reader.start();
		}

		void close() {
			closed = true;
			received.add(END);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
