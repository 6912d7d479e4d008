package com.tutk.IOTC.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for one gateway on the LAN (a fragrance lamp, a gateway with accessories, a camera):
 * its settings, Wi-Fi and accessories, and its answers to the app's command frames
 * ('IOTC' LEN STAGE OP(2) BODY 'GC', little-endian, LEN = 3 + body length, one byte; a frame with
 * a two-byte LEN is read as well). Values are u16; an accessory holds them by GET code (odd), and
 * an edit with code 2k sets those of code 2k-1. Code 253 holds the name as UTF-16 units.
 */
public class Gateway {

	private static final int MAX_BODY = 252;
	private static final int SSID_LEN = 32, SECURITY_LEN = 16, MAC_LEN = 6, PASSPHRASE_LEN = 64;
	/** Security names as numbered in the cmd 16 reply (both mode and encryption type). */
	private static final List<String> SECURITIES = Arrays.asList("NONE", "WEP", "WPA-PSK", "WPA2-PSK");

	public final String uid;
	public String password = "";
	public String product = "";
	public int classCode;
	public final List<Network> networks = new ArrayList<>();
	public String ssid = "";
	public String passphrase = "";
	public final List<Accessory> accessories = new ArrayList<>();
	/** Accessories that join on the next pairing (cmd 19). */
	public final List<Accessory> pairable = new ArrayList<>();
	/** The gateway itself as AID 0, type 1 (arm and mode 3, alert 5): not listed by 17 and 24, but queried and edited. */
	public final Accessory self = new Accessory(0, 1, "");

	public Gateway(String uid) {
		this.uid = uid;
		self.values.put(3, new int[] {0, 0});
		self.values.put(5, new int[] {0});
	}

	public static class Network {
		public final String ssid;
		public final String security;
		public final int signal;

		public Network(String ssid, String security, int signal) {
			this.ssid = ssid;
			this.security = security;
			this.signal = signal;
		}
	}

	public static class Accessory {
		public final int aid;
		public final int type;
		/** Values by GET code, in the order they are reported. */
		public final Map<Integer, int[]> values = new LinkedHashMap<>();

		public Accessory(int aid, int type, String name) {
			this.aid = aid;
			this.type = type;
			values.put(253, name.chars().toArray());
		}

		public String name() {
			int[] units = values.get(253);
			return new String(units, 0, units.length);
		}
	}

	public synchronized Accessory accessory(int aid) {
		for (Accessory a : accessories) {
			if (a.aid == aid) {
				return a;
			}
		}
		return aid == 0 ? self : null;
	}

	/** The reply frames to one message, which may hold several frames. */
	synchronized List<byte[]> answer(byte[] m) {
		List<byte[]> out = new ArrayList<>();
		for (int p = 0; p + 10 <= m.length; ) {
			int len = m[p + 4] & 0xFF, head = 5;
			int end = p + head + len;
			if (end + 2 > m.length || m[end] != 'G' || m[end + 1] != 'C') {
				len |= (m[p + 5] & 0xFF) << 8;
				head = 6;
			}
			int op = (m[p + head + 1] & 0xFF) | (m[p + head + 2] & 0xFF) << 8;
			answer(op, Arrays.copyOfRange(m, p + head + 3, Math.min(p + head + len, m.length)), out);
			p += head + len + 2;
		}
		return out;
	}

	private void answer(int op, byte[] body, List<byte[]> out) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		switch (op) {
		case 2:
			u16(b, classCode);
			out.add(frame(3, op, b));
			break;
		case 3:
			b.writeBytes(product.getBytes(StandardCharsets.UTF_8));
			out.add(frame(5, op, b));
			break;
		case 7:
			b.write(text(body, 0, 32).equals(password) ? 1 : 0);
			out.add(frame(5, op, b));
			break;
		case 8:
			boolean ok = text(body, 0, 32).equals(password);
			if (ok) {
				password = text(body, 32, 32);
			}
			b.write(ok ? 1 : 0);
			out.add(frame(5, op, b));
			break;
		case 11:
			wifiList(body, out);
			break;
		case 15:
			int ssidLen = body.length - 32;
			String newSsid = text(body, 0, ssidLen);
			boolean known = network(newSsid) != null;
			if (known) {
				ssid = newSsid;
				passphrase = text(body, ssidLen, 32);
			}
			b.write(known ? 1 : 0);
			out.add(frame(5, op, b));
			break;
		case 16:
			Network current = network(ssid);
			int security = current == null ? 0 : Math.max(0, SECURITIES.indexOf(current.security));
			int h = ssid.hashCode();
			fixed(b, ssid, SSID_LEN);
			b.writeBytes(new byte[] {2, 0, (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h});
			b.write(security);
			b.write(security);
			fixed(b, passphrase, PASSPHRASE_LEN);
			out.add(frame(5, op, b));
			break;
		case 17:
			List<Integer> types = new ArrayList<>();
			for (Accessory a : accessories) {
				if (!types.contains(a.type)) {
					types.add(a.type);
				}
			}
			b.write(types.size());
			for (int t : types) {
				u32(b, t);
			}
			out.add(frame(5, op, b));
			break;
		case 19:
			b.write(pairable.isEmpty() ? 0 : 1);
			b.writeBytes(new byte[] {1, 0, (byte) pairable.size()});
			for (Accessory a : pairable) {
				recordA(b, a);
			}
			accessories.addAll(pairable);
			pairable.clear();
			out.add(frame(5, op, b));
			break;
		case 20:
			List<byte[]> removed = new ArrayList<>();
			for (int i = 3; i < body.length; i++) {
				Accessory a = accessory(body[i] & 0xFF);
				if (a != null) {
					accessories.remove(a);
					removed.add(new byte[] {(byte) a.aid});
				}
			}
			parts(op, removed, out);
			break;
		case 24:
			int type = u32(body, 0);
			List<Accessory> ofType = new ArrayList<>();
			for (Accessory a : accessories) {
				if (a.type == type) {
					ofType.add(a);
				}
			}
			b.writeBytes(new byte[] {1, 0, (byte) ofType.size()});
			for (Accessory a : ofType) {
				recordA(b, a);
			}
			out.add(frame(5, op, b));
			break;
		case 27:
			List<byte[]> found = new ArrayList<>();
			for (int p = 3; p + 6 <= body.length; p += 6) {
				Accessory a = accessory(body[p] & 0xFF);
				int code = body[p + 5] & 0xFF;
				if (a != null && a.type == u32(body, p + 1) && a.values.containsKey(code)) {
					found.add(recordB(a.aid, a.type, code, a.values.get(code)));
				}
			}
			parts(op, found, out);
			break;
		case 28:
			List<byte[]> edited = new ArrayList<>();
			for (int p = 3; p + 7 <= body.length; ) {
				int aid = body[p] & 0xFF, t = u32(body, p + 1), code = body[p + 5] & 0xFF;
				int[] v = new int[body[p + 6] & 0xFF];
				p += 7;
				for (int i = 0; i < v.length && p + 2 <= body.length; i++, p += 2) {
					v[i] = (body[p] & 0xFF) | (body[p + 1] & 0xFF) << 8;
				}
				Accessory a = accessory(aid);
				// an edit of an accessory it does not hold, or of another type, is refused: left out of the reply
				if (a != null && a.type == t) {
					a.values.put(code - 1 + code % 2, v);
					edited.add(recordB(aid, t, code, v));
				}
			}
			parts(op, edited, out);
			break;
		case 29:
			u16(b, 1);
			u16(b, 0);
			u16(b, 0);
			out.add(frame(5, op, b));
			break;
		default:
			// 30 is the app's ack of a report; nothing else is answered
			break;
		}
	}

	/** Sets values of a GET code and returns the op 30 report of them: sid, total, index, amount, a Record B. */
	synchronized byte[] report(int aid, int code, int[] values) {
		Accessory a = accessory(aid);
		a.values.put(code, values);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(new byte[] {1, 1, 0, 1});
		b.writeBytes(recordB(aid, a.type, code, values));
		return frame(5, 30, b);
	}

	/** Cmd 11: sid u16, index, total, amount, then SSID[32] security[16] signal per network. */
	private void wifiList(byte[] body, List<byte[]> out) {
		int perFrame = (MAX_BODY - 5) / (SSID_LEN + SECURITY_LEN + 1);
		int total = Math.max(1, (networks.size() + perFrame - 1) / perFrame);
		for (int index = 0; index < total; index++) {
			List<Network> part = networks.subList(Math.min(index * perFrame, networks.size()), Math.min((index + 1) * perFrame, networks.size()));
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.writeBytes(Arrays.copyOf(body, 2));
			b.writeBytes(new byte[] {(byte) index, (byte) total, (byte) part.size()});
			for (Network n : part) {
				fixed(b, n.ssid, SSID_LEN);
				fixed(b, n.security, SECURITY_LEN);
				b.write(n.signal);
			}
			out.add(frame(5, 11, b));
		}
	}

	/** Replies "total index amount items" in as many frames as the items need. */
	private static void parts(int op, List<byte[]> items, List<byte[]> out) {
		List<List<byte[]>> frames = new ArrayList<>();
		List<byte[]> part = new ArrayList<>();
		int size = 3;
		for (byte[] item : items) {
			if (size + item.length > MAX_BODY) {
				frames.add(part);
				part = new ArrayList<>();
				size = 3;
			}
			part.add(item);
			size += item.length;
		}
		frames.add(part);
		for (int index = 0; index < frames.size(); index++) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.writeBytes(new byte[] {(byte) frames.size(), (byte) index, (byte) frames.get(index).size()});
			for (byte[] item : frames.get(index)) {
				b.writeBytes(item);
			}
			out.add(frame(5, op, b));
		}
	}

	/** AID u8, type u32, function amount u8, then per function code u8, count u8, values u16. */
	private static void recordA(ByteArrayOutputStream b, Accessory a) {
		b.write(a.aid);
		u32(b, a.type);
		b.write(a.values.size());
		for (Map.Entry<Integer, int[]> e : a.values.entrySet()) {
			b.write(e.getKey());
			b.write(e.getValue().length);
			for (int v : e.getValue()) {
				u16(b, v);
			}
		}
	}

	/** AID u8, type u32, code u8, count u8, values u16. */
	private static byte[] recordB(int aid, int type, int code, int[] values) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(aid);
		u32(b, type);
		b.write(code);
		b.write(values.length);
		for (int v : values) {
			u16(b, v);
		}
		return b.toByteArray();
	}

	private Network network(String name) {
		for (Network n : networks) {
			if (n.ssid.equals(name)) {
				return n;
			}
		}
		return null;
	}

	private static byte[] frame(int stage, int op, ByteArrayOutputStream body) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.writeBytes(new byte[] {'I', 'O', 'T', 'C', (byte) (body.size() + 3), (byte) stage});
		u16(f, op);
		f.writeBytes(body.toByteArray());
		f.writeBytes(new byte[] {'G', 'C'});
		return f.toByteArray();
	}

	/** UTF-8 text of a zero-padded field. */
	private static String text(byte[] body, int offset, int len) {
		int end = Math.max(offset, Math.min(offset + len, body.length));
		int n = offset;
		while (n < end && body[n] != 0) {
			n++;
		}
		return new String(body, offset, n - offset, StandardCharsets.UTF_8);
	}

	private static void fixed(ByteArrayOutputStream b, String s, int len) {
		b.writeBytes(Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), len));
	}

	private static void u16(ByteArrayOutputStream b, int v) {
		b.write(v);
		b.write(v >> 8);
	}

	private static void u32(ByteArrayOutputStream b, int v) {
		u16(b, v);
		u16(b, v >> 16);
	}

	private static int u32(byte[] b, int p) {
		return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16 | (b[p + 3] & 0xFF) << 24;
	}
}
