package com.tutk.IOTC.standin;

import com.tutk.IOTC.IOTCAPIs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the devices on the LAN that the app reaches through TUTK's P2P SDK (fragrance
 * lamps, gateways and their accessories, cameras). It plays every gateway of a data file
 * (stubs/gateways.txt, format described there) on one loopback TCP port, for the transport of the
 * com.tutk.IOTC stand-in: each message is a 4-byte big-endian length and that many bytes; a
 * client's first message is "CONNECT <uid>" (answered "OK", then command frames both ways, or
 * "NO") or "SEARCH" (answered with the UIDs played, one a line).
 * Run: GatewayStandIn [data file [port]], default stubs/gateways.txt and port 32108.
 */
public class GatewayStandIn {

	public static final String DEFAULT_DATA = "stubs/gateways.txt";

	private final Map<String, Gateway> gateways;
	private final ServerSocket server;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	/** The open sessions and their gateways, for the reports a gateway pushes. */
	private final Map<DataOutputStream, Gateway> sessions = new ConcurrentHashMap<>();
	/** The sockets of the open sessions and their gateways' UIDs, for drop. */
	private final Map<Socket, String> links = new ConcurrentHashMap<>();
	private final Thread acceptor;

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 0 ? args[0] : DEFAULT_DATA);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : IOTCAPIs.DEFAULT_PORT;
		GatewayStandIn standIn = start(port, data);
		System.out.println("gateway stand-in on port " + standIn.getPort() + ": " + standIn.gateways.keySet());
		standIn.acceptor.join();
	}

	/** Plays the gateways of data (null: stubs/gateways.txt) on port (0: any free port). */
	public static GatewayStandIn start(int port, File data) throws IOException {
		return new GatewayStandIn(port, load(data != null ? data : new File(DEFAULT_DATA)));
	}

	private GatewayStandIn(int port, Map<String, Gateway> gateways) throws IOException {
		this.gateways = gateways;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket client = server.accept();
						clients.add(client);
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(client);
							}
						}, "gateway-stand-in-client");
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException e) {
					// stopped
				}
			}
		}, "gateway-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public Gateway gateway(String uid) {
		return gateways.get(uid);
	}

	/**
	 * Sets values of a GET code of an accessory, as a device does when a sensor is triggered, and
	 * reports them (op 30) to every session of its gateway.
	 */
	public void report(String uid, int aid, int code, int... values) throws IOException {
		Gateway g = gateways.get(uid);
		byte[] frame = g.report(aid, code, values);
		for (Map.Entry<DataOutputStream, Gateway> e : sessions.entrySet()) {
			if (e.getValue() == g) {
				write(e.getKey(), frame);
			}
		}
	}

	/** Stops listening and closes every session, which the app then sees as closed by the peer. */
	public void stop() throws IOException {
		server.close();
		for (Socket s : clients) {
			s.close();
		}
	}

	/** Closes the sessions with gateway uid, which the app then sees as closed by the peer. */
	public void drop(String uid) throws IOException {
		for (Map.Entry<Socket, String> e : links.entrySet()) {
			if (e.getValue().equals(uid)) {
				e.getKey().close();
			}
		}
	}

	private void serve(Socket client) {
		DataOutputStream out = null;
		try (Socket s = client) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());
			String request = new String(read(in), StandardCharsets.UTF_8);
			if (request.equals("SEARCH")) {
				write(out, String.join("\n", gateways.keySet()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Gateway g = gateways.get(request.substring(request.indexOf(' ') + 1));
			write(out, (g != null ? "OK" : "NO").getBytes(StandardCharsets.UTF_8));
			if (g != null) {
				sessions.put(out, g);
				links.put(s, g.uid);
			}
			while (g != null) {
				for (byte[] reply : g.answer(read(in))) {
					write(out, reply);
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(client);
			links.remove(client);
			if (out != null) {
				sessions.remove(out);
			}
		}
	}

	private static byte[] read(DataInputStream in) throws IOException {
		byte[] m = new byte[in.readInt()];
		in.readFully(m);
		return m;
	}

	private static void write(DataOutputStream out, byte[] m) throws IOException {
		synchronized (out) {
			out.writeInt(m.length);
			out.write(m);
			out.flush();
		}
	}

	/** Reads the data file: key=value lines, see stubs/gateways.txt. */
	static Map<String, Gateway> load(File data) throws IOException {
		Map<String, Gateway> result = new LinkedHashMap<>();
		Gateway g = null;
		Gateway.Accessory a = null;
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (line.trim().startsWith("#") || eq < 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			String[] f = value.split(",", -1);
			switch (key) {
			case "gateway":
				g = new Gateway(value);
				result.put(value, g);
				break;
			case "password":
				g.password = value;
				break;
			case "product":
				g.product = value;
				break;
			case "class":
				g.classCode = Integer.decode(value);
				break;
			case "wifi":
				g.networks.add(new Gateway.Network(f[0], f[1], Integer.parseInt(f[2].trim())));
				break;
			case "current":
				g.ssid = f[0];
				g.passphrase = f.length > 1 ? f[1] : "";
				break;
			case "accessory":
			case "pairable":
				a = new Gateway.Accessory(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), f[2]);
				(key.equals("accessory") ? g.accessories : g.pairable).add(a);
				break;
			case "value":
				int colon = value.indexOf(':');
				String v = value.substring(colon + 1).trim();
				a.values.put(Integer.parseInt(value.substring(0, colon).trim()), v.startsWith("\"")
						? v.substring(1, v.length() - 1).chars().toArray()
						: v.isEmpty() ? new int[0] : Arrays.stream(v.split("\\s+")).mapToInt(Integer::parseInt).toArray());
				break;
			default:
				throw new IOException(data + ": unknown key " + key);
			}
		}
		return result;
	}
}
