// Stands in for the camera cloud service: camera setup (setup numbers for sound and QR code, bind status, camera info, bind, name and type) and the camera's own registration; a registered camera joins its owner's cameras.
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.Store.Account;

public final class SetupRoutes {

	/** Every camera that registered, by mac (upper case); the same objects as in the owners' camera lists. */
	static final Map<String, JSONObject> devices = new LinkedHashMap<>();
	/** Setup numbers given out (exp_num, also the QR code's install tag) to the user_id that asked. */
	static final Map<String, String> setupNumbers = new HashMap<>();
	/** Setup number to the mac of the camera that registered with it. */
	static final Map<String, String> registeredWith = new HashMap<>();

	public static void register() throws Exception {
		String[] types = { "客厅", "卧室", "儿童房", "门口", "店铺", "其他" };
		JSONArray list = new JSONArray();
		for (int i = 0; i < types.length; i++)
			list.put(new JSONObject().put("cameratype_id", String.valueOf(i + 1)).put("cameratype_name", types[i])
					.put("cameratype_img", "https://media.service.example/cameratype/" + (i + 1) + ".png"));
		store().baseInfo.put("cameraType", list);

		CloudStandIn.route("GET", "/v1/bind/get_exp_num", SetupRoutes::setupNumber);
		CloudStandIn.route("GET", "/v1/bind/qr/get_exp_num", SetupRoutes::setupNumber);
		CloudStandIn.route("GET", "/v1/bind/query_status", SetupRoutes::bindStatus);
		CloudStandIn.route("GET", "/v1/camera/info", SetupRoutes::cameraInfo);
		CloudStandIn.route("GET", "/v1/camera/check_bind", ex -> {
			JSONObject camera = byMac(ex.param("mac", ""));
			return camera == null ? Exchange.fail(4002) : Exchange.ok().put("camera", camera);
		});
		CloudStandIn.route("POST", "/v1/camera/bind", SetupRoutes::bind);
		CloudStandIn.route("POST", "/v1/camera/setting_name", SetupRoutes::name);
		CloudStandIn.route("POST", "/v1/device/register", SetupRoutes::registerCamera);
		CloudStandIn.route("GET", "/cameratype/*", SetupRoutes::typeImage);
		CameraStandIn.start();
	}

	/** The picture of a camera type: a camera drawn on a tile with the type's number. */
	static Object typeImage(Exchange ex) throws Exception {
		String n = ex.path.replaceAll("\\D", "");
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF5F5F5));
		g.fillRect(0, 0, 96, 96);
		g.setColor(new Color(0xD9433B));
		g.fillRoundRect(18, 22, 60, 40, 10, 10);
		g.setColor(Color.WHITE);
		g.fillOval(36, 30, 24, 24);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
		g.drawString(n, 48 - g.getFontMetrics().stringWidth(n) / 2, 84);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		ex.contentType = "image/png";
		return png.toByteArray();
	}

	static Store store() {
		return CloudStandIn.store();
	}

	/** A number for the camera to bring back when it registers (two bytes: it travels in the setup sound). */
	static Object setupNumber(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		String number;
		do
			number = String.valueOf(10000 + Integer.parseInt(store().digits(5)) % 55536);
		while (setupNumbers.containsKey(number));
		setupNumbers.put(number, a.userId);
		return Exchange.ok().put("exp_num", number);
	}

	/** 4502 until a camera registered with the number; then 2000 with its camera_id, or 4500 if another account owns it. */
	static Object bindStatus(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		String number = ex.param("exp_num", "");
		if (!a.userId.equals(setupNumbers.get(number)))
			return Exchange.fail(4000);
		JSONObject camera = devices.get(registeredWith.get(number));
		if (camera == null)
			return Exchange.fail(4502);
		if (!a.userId.equals(camera.optString("owner")))
			return Exchange.fail(4500, ownerName(camera)).put("bind_status", "2");
		return Exchange.ok().put("bind_status", "1").put("camera_id", camera.getString("camera_id"));
	}

	/**
	 * By mac (a camera that never came online is known by its mac only, offline and
	 * uninitialized) or by the QR code's install tag (4002 until a camera registered with it); by
	 * camera_id the camera's settings answer (CameraSettingsRoutes).
	 */
	static Object cameraInfo(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		JSONObject camera;
		if (ex.param("camera_id") != null) {
			ex.status = 404;
			return null;
		} else if (ex.param("mac") != null) {
			camera = byMac(ex.param("mac"));
			if (camera == null)
				camera = new JSONObject().put("mac", ex.param("mac").toUpperCase()).put("is_online", "N").put("init_status", 1)
						.put("owner", "");
		} else {
			camera = devices.get(registeredWith.get(ex.param("qrinstall_tag", "")));
			if (camera == null)
				return Exchange.fail(4002);
		}
		return Exchange.ok().put("camera", camera);
	}

	/** mac, camera_name: an online camera that nobody else owns becomes the caller's. */
	static Object bind(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		JSONObject camera = byMac(ex.param("mac", ""));
		if (camera == null)
			return Exchange.fail(4029);
		String owner = camera.optString("owner");
		if (!owner.isEmpty() && !owner.equals(a.userId))
			return Exchange.fail(4020);
		if (ex.param("camera_name") != null && !ex.param("camera_name").trim().isEmpty())
			camera.put("camera_name", ex.param("camera_name").trim());
		own(camera, a);
		return Exchange.ok().put("camera_id", camera.getString("camera_id"));
	}

	/** camera_id, camera_name, cameraType (the type chosen after setup). */
	static Object name(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		JSONObject camera = store().cameras(a).get(ex.param("camera_id", ""));
		if (camera == null)
			return Exchange.fail(4021);
		String name = ex.param("camera_name", "").trim();
		if (name.isEmpty())
			return Exchange.fail(4000);
		camera.put("camera_name", name);
		if (ex.param("cameraType") != null && !ex.param("cameraType").isEmpty())
			camera.put("cameraType", ex.param("cameraType"));
		return Exchange.ok();
	}

	/**
	 * The camera's call once it is on a network: mac, ip and what it was given at setup (user_id,
	 * exp_num or qrinstall_tag). It comes online; if nobody owns it yet, that user does.
	 */
	static Object registerCamera(Exchange ex) throws Exception {
		String mac = ex.param("mac", "").toUpperCase();
		if (mac.isEmpty())
			return Exchange.fail(4000);
		JSONObject camera = devices.get(mac);
		if (camera == null) {
			camera = new JSONObject().put("camera_id", String.valueOf(81000000 + devices.size() + 1)).put("mac", mac)
					.put("camera_name", "摄像机" + mac.substring(12).replace(":", "")).put("owner", "").put("init_status", 1)
					.put("cameraType", "").put("ctime", String.valueOf(System.currentTimeMillis() / 1000))
					.put("bivoicable", "true").put("rotatable", "true");
			devices.put(mac, camera);
		}
		camera.put("is_online", "Y").put("localip", ex.param("ip", "")).put("wifi_name", ex.param("wifi_name", ""));
		String number = ex.param("exp_num", ex.param("qrinstall_tag", ""));
		String user = setupNumbers.getOrDefault(number, ex.param("user_id"));
		if (!number.isEmpty())
			registeredWith.put(number, mac);
		Account a = user == null ? null : store().accounts.get(user);
		if (camera.optString("owner").isEmpty() && a != null)
			own(camera, a);
		return Exchange.ok().put("camera_id", camera.getString("camera_id"));
	}

	static void own(JSONObject camera, Account a) throws Exception {
		camera.put("owner", a.userId).put("owner_mobile", a.mobile.isEmpty() ? a.email : a.mobile).put("init_status", 3);
		store().cameras(a).put(camera.getString("camera_id"), camera);
	}

	/** By the whole mac, or by its last bytes (the part a camera's access point shows). */
	static JSONObject byMac(String mac) {
		String m = mac.toUpperCase();
		for (JSONObject camera : devices.values())
			if (m.length() >= 11 && camera.optString("mac").endsWith(m))
				return camera;
		return null;
	}

	/** How the owner is shown to another account: the mobile with its middle hidden. */
	static String ownerName(JSONObject camera) {
		String m = camera.optString("owner_mobile");
		return m.length() >= 8 ? m.substring(0, 3) + "****" + m.substring(7) : m;
	}
}
