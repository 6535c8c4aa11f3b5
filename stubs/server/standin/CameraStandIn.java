// Stands in for the camera device: one camera at the stand-in address with its LAN HTTP interface on port 8080 and UDP discovery on port 5000; it keeps its own access point until it is given a network (over that access point, by sound or by QR code), then joins it and registers with the camera cloud.
package standin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Other areas add the camera's HTTP calls with route() (answered like the cloud's routes; a path
 * like "/rec/*" takes everything below it). The world around the camera is kept here too: the
 * Wi-Fi networks in the air (SSID to password).
 */
public final class CameraStandIn {

	public static final int HTTP_PORT = 8080;
	public static final int UDP_PORT = 5000;
	/** The port the app listens on for answers to its discovery broadcast. */
	public static final int DISCOVER_ANSWER_PORT = 5001;

	/** Wi-Fi networks around: SSID to password ("" for an open one). */
	public static final Map<String, String> networks = new LinkedHashMap<>();

	private static final Map<String, CloudStandIn.Route> routes = new HashMap<>();
	private static InetAddress address;
	private static int unit;
	private static String mac;
	/** The network it joined; null while it has its own access point. */
	private static String network;
	/** Given by the cloud when it registered. */
	private static String cameraId = "";

	public static synchronized void route(String method, String path, CloudStandIn.Route route) {
		routes.put(method + " " + path, route);
	}

	/** Listens once (called as the cloud stand-in starts); the camera is new, with its access point. */
	public static synchronized void start() throws IOException {
		if (address != null)
			return;
		address = CloudStandIn.address();
		ServerSocket http = new ServerSocket(HTTP_PORT, 50, address);
		DatagramSocket udp = new DatagramSocket(UDP_PORT, address);
		daemon(() -> {
			while (true)
				try {
					Socket s = http.accept();
					daemon(() -> serve(s));
				} catch (IOException e) {
					return;
				}
		});
		daemon(() -> discovery(udp));
		unbox();
		route("GET", "/wifi/access_points", ex -> accessPoints());
		route("POST", "/wifi/access_points", CameraStandIn::setWifi);
	}

	/** Another camera out of its box: a new mac, its own access point, not yet registered. */
	public static synchronized void unbox() {
		byte[] ip = address.getAddress();
		mac = String.format("02:%02X:%02X:%02X:%02X:%02X", ip[0], ip[1], ip[2], ip[3], ++unit);
		cameraId = "";
		reset();
	}

	/** The reset button: it forgets its network and opens its access point again. */
	public static synchronized void reset() {
		network = null;
	}

	public static synchronized String address() {
		return address.getHostAddress();
	}

	public static synchronized String mac() {
		return mac;
	}

	/** The name of its access point, null once it joined a network. */
	public static synchronized String accessPoint() {
		return network != null ? null : "Lenovo-" + mac.substring(6).replace(":", "") + "BB";
	}

	public static synchronized String network() {
		return network;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "camera-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			Exchange ex = Exchange.read(in, false);
			if (ex == null)
				return;
			CloudStandIn.Route r;
			synchronized (CameraStandIn.class) {
				r = routes.get(ex.method + " " + ex.path);
				if (r == null)
					r = routes.get(ex.method + " " + ex.path.replaceFirst("^(/[^/]*/).*", "$1*"));
			}
			Object answer = null;
			if (r == null)
				ex.status = 404;
			else
				try {
					answer = r.answer(ex);
				} catch (Exception e) {
					e.printStackTrace();
					ex.status = 500;
				}
			OutputStream out = s.getOutputStream();
			ex.write(out, answer);
		} catch (IOException e) {
			System.out.println("camera stand-in: " + e);
		}
	}

	/** What it sees around it, in the fields the app reads (auth 4 and encryp 3: WPA2 with AES). */
	private static synchronized JSONObject accessPoints() throws Exception {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> n : networks.entrySet()) {
			boolean open = n.getValue().isEmpty();
			list.put(new JSONObject().put("ssid", n.getKey()).put("chn", 6).put("auth", open ? 0 : 4).put("encryp", open ? 0 : 3));
		}
		return new JSONObject().put("access_points", list);
	}

	/** Over its access point: {"ssid","password","user_id"} as JSON; answers its mac, then joins. */
	private static Object setWifi(Exchange ex) throws Exception {
		if (accessPoint() == null) {
			ex.status = 403;
			return null;
		}
		JSONObject wifi = new JSONObject(new String(ex.body, StandardCharsets.UTF_8));
		join(wifi.optString("ssid"), wifi.optString("password"), "user_id=" + URLEncoder.encode(wifi.optString("user_id"), "UTF-8"));
		ex.contentType = "text/plain";
		return mac.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * {"type":"discover"} while it has its access point: answers to port 5001 with its mac and
	 * address; {"type":"scan"} once on a network: answers to the sender with its camera_id too.
	 */
	private static void discovery(DatagramSocket udp) {
		byte[] buf = new byte[1024];
		while (true)
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				String type = new JSONObject(new String(buf, 0, p.getLength(), StandardCharsets.UTF_8)).optString("type");
				JSONObject answer = new JSONObject().put("node_id", mac());
				int port;
				if (type.equals("discover") && accessPoint() != null) {
					answer.put("wlap1", new JSONObject().put("address", address.getHostAddress()));
					port = DISCOVER_ANSWER_PORT;
				} else if (type.equals("scan") && network() != null) {
					synchronized (CameraStandIn.class) {
						answer.put("camera_id", cameraId);
					}
					port = p.getPort();
				} else
					continue;
				byte[] data = answer.toString().getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(data, data.length, p.getAddress(), port));
			} catch (IOException e) {
				return;
			} catch (Exception e) {
				System.out.println("camera stand-in: " + e);
			}
	}

	/**
	 * What its microphone picks up (16-bit mono PCM): the tones soundsetup makes, each half byte a
	 * 40 ms tone of 500 + 200 * value Hz. The bytes are base64(SSID, zero-padded) \1 password \1 and
	 * the two bytes of exp_num.
	 */
	public static void hear(byte[] pcm, int rate) {
		int block = rate / 25, start = 0, n = pcm.length / 2;
		while (start < n && sample(pcm, start) == 0)
			start++;
		StringBuilder nibbles = new StringBuilder();
		for (int at = Math.max(start - 1, 0); at + block <= n; at += block) {
			int best = -1;
			double bestPower = 1e9;
			for (int v = 0; v < 16; v++) {
				double c = 2 * Math.cos(2 * Math.PI * (500 + 200 * v) / rate), s1 = 0, s2 = 0;
				for (int i = at; i < at + block; i++) {
					double s0 = sample(pcm, i) + c * s1 - s2;
					s2 = s1;
					s1 = s0;
				}
				double power = s1 * s1 + s2 * s2 - c * s1 * s2;
				if (power > bestPower) {
					bestPower = power;
					best = v;
				}
			}
			if (best < 0)
				break;
			nibbles.append((char) best);
		}
		byte[] data = new byte[nibbles.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (nibbles.charAt(2 * i) << 4 | nibbles.charAt(2 * i + 1));
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int one = text.indexOf('\1'), two = text.indexOf('\1', one + 1);
		if (one < 0 || two < 0 || two + 2 >= data.length)
			return;
		String ssid;
		try {
			ssid = new String(Base64.getDecoder().decode(text.substring(0, one)), StandardCharsets.UTF_8).replace("\0", "");
		} catch (IllegalArgumentException e) {
			return;
		}
		String password = text.substring(one + 1, two).replace('\2', '.').replace('\3', '#');
		int expNum = (data[two + 1] & 0xff) | (data[two + 2] & 0xff) << 8;
		join(ssid, password, "exp_num=" + expNum);
	}

	private static int sample(byte[] pcm, int i) {
		return (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8);
	}

	/** What its lens reads from a QR code held before it: SSID, password, user_id and exp_num, a line each. */
	public static void see(String text) throws IOException {
		String[] lines = text.split("\n", -1);
		if (lines.length >= 4)
			join(lines[0], lines[1], "user_id=" + URLEncoder.encode(lines[2], "UTF-8") + "&qrinstall_tag=" + URLEncoder.encode(lines[3], "UTF-8"));
	}

	/** Joins the network a second later if it is there and the password fits, then registers; else keeps its access point. */
	private static void join(String ssid, String password, String given) {
		if (accessPoint() == null)
			return;
		daemon(() -> {
			try {
				Thread.sleep(1000);
				synchronized (CameraStandIn.class) {
					if (!password.equals(networks.get(ssid)))
						return;
					network = ssid;
				}
				register(given);
			} catch (Exception e) {
				System.out.println("camera stand-in cannot register: " + e);
			}
		});
	}

	/** The camera's own call to the cloud: its mac, its address, its network and what it was given (user_id, exp_num, QR tag). */
	private static void register(String given) throws Exception {
		String form = "mac=" + URLEncoder.encode(mac(), "UTF-8") + "&ip=" + address.getHostAddress()
				+ "&wifi_name=" + URLEncoder.encode(network(), "UTF-8") + "&" + given;
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.camera-cloud.example:443/v1/device/register").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			synchronized (CameraStandIn.class) {
				cameraId = answer.optString("camera_id");
			}
		}
	}
}
