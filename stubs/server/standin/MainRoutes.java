// Stands in for the camera cloud service: the main screen's calls (own cameras, their snapshots, public cameras by category and their likes, banners, the app's release).
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.Store.Account;

public final class MainRoutes {

	/** The release of the app that phones run (its version notes). */
	static final JSONObject release = new JSONObject();
	/** Public camera categories, in the order shown. */
	static final JSONArray categories = new JSONArray();
	/** Cameras their owners show to everyone, by camera_id; "category_id" files each under a category. */
	static final Map<String, JSONObject> publicCameras = new LinkedHashMap<>();
	/** user_ids that liked each camera, by camera_id. */
	static final Map<String, Set<String>> likes = new LinkedHashMap<>();
	/** The banners of the cameras tab, as the app reads them. */
	static final JSONArray banners = new JSONArray();
	/** Banner clicks and shares reported: {ad_id, types, user_id}. */
	static final List<JSONObject> adClicks = new ArrayList<>();

	public static void register() {
		try {
			release.put("versionCode", 1).put("versionName", "1.0.0").put("content", "首个版本");
			String[][] cats = { { "1", "风景", "13" }, { "2", "动物", "6" }, { "3", "街景", "4" } };
			int n = 0;
			for (String[] c : cats) {
				categories.put(new JSONObject().put("category_id", c[0]).put("category_name", c[1])
						.put("images", "/v1/camera/category/" + c[0] + ".png"));
				for (int i = 1; i <= Integer.parseInt(c[2]); i++) {
					String id = "pub" + (++n);
					publicCameras.put(id, new JSONObject().put("camera_id", id).put("camera_name", c[1] + i)
							.put("category_id", c[0]).put("app_version", "7010").put("is_online", i % 5 == 0 ? "N" : "Y")
							.put("cameraType", "").put("owner", "public"));
				}
			}
			for (int i = 1; i <= 2; i++)
				banners.put(new JSONObject().put("banner", "https://app-api.example/v1/ad/image/advertisement_banner_" + i + ".png")
						.put("android_link_url", "https://app-api.example/v1/ad/page?id=" + i + "&page=0&userid=")
						.put("alert_img", "").put("share_title", "看家宝活动" + i).put("share_content", "和家人一起看家")
						.put("share_img", "https://app-api.example/v1/ad/image/share_" + i + ".png")
						.put("share_url", "https://app-api.example/v1/ad/page?id=" + i + "&page=7&userid="));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		CloudStandIn.route("GET", "/v1/camera/self", MainRoutes::ownCameras);
		CloudStandIn.route("GET", "/v1/camera/newSnapshot", MainRoutes::snapshot);
		CloudStandIn.route("GET", "/v1/camera/new/categories", ex -> Exchange.ok().put("data", categories));
		CloudStandIn.route("GET", "/v1/camera/category/*", ex -> {
			String id = ex.path.replaceAll(".*/|\\.png$", "");
			for (int i = 0; i < categories.length(); i++)
				if (categories.getJSONObject(i).getString("category_id").equals(id))
					return picture(ex, 48, 48, categories.getJSONObject(i).getString("category_name").substring(0, 1));
			ex.status = 404;
			return null;
		});
		CloudStandIn.route("GET", "/v1/camera/new/public", MainRoutes::publicList);
		CloudStandIn.route("GET", "/v1/camera/*", MainRoutes::like);
		CloudStandIn.route("GET", "/v1/android/ad/banner", ex -> ex.account() == null ? Exchange.fail(4009) : Exchange.ok().put("data", banners));
		CloudStandIn.route("GET", "/v1/ad/image/*", ex -> picture(ex, 720, 233, ex.path.replaceAll(".*/|\\.png$", "")));
		CloudStandIn.route("GET", "/v1/ad/page", MainRoutes::bannerPage);
		CloudStandIn.route("POST", "/v1/ad/link/click", ex -> {
			adClicks.add(new JSONObject().put("ad_id", ex.param("ad_id", "")).put("types", ex.param("types", ""))
					.put("user_id", ex.account() == null ? "" : ex.account().userId));
			return Exchange.ok();
		});
	}

	/**
	 * The account's cameras as the list reads them: what the store holds of each, with the
	 * fields it lacks at their plain values (offline, no cloud days left, owned by the account).
	 */
	static Object ownCameras(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		JSONArray list = new JSONArray();
		for (JSONObject stored : CloudStandIn.store().cameras(a).values()) {
			JSONObject c = new JSONObject(CameraSettingsRoutes.settings(stored, a).toString());
			String[][] plain = { { "camera_name", c.optString("camera_id") }, { "app_version", "7010" }, { "is_online", "N" },
					{ "owner", a.userId }, { "owner_mobile", "" }, { "role_type", "1" }, { "motion_record", "N" },
					{ "alarm_switch", "N" }, { "cameraType", "" }, { "storage", "Y" }, { "supportStorage", "0" },
					{ "infoStatus", "0" }, { "sdcard_status", "0" }, { "like", "0" } };
			for (String[] p : plain)
				if (!c.has(p[0]))
					c.put(p[0], p[1]);
			if (!c.has("left_time"))
				c.put("left_time", new JSONObject().put("left_day", "0"));
			if (!c.has("member_count"))
				c.put("member_count", 1);
			list.put(c);
		}
		return Exchange.ok().put("cameras", list);
	}

	/** The latest picture of a camera the account sees: the stored "snapshot" (Base64), else one drawn with its name and the time. */
	static Object snapshot(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		String id = ex.param("camera_id", "");
		JSONObject camera = CloudStandIn.store().cameras(a).get(id);
		if (camera == null)
			camera = publicCameras.get(id);
		if (camera == null)
			return Exchange.fail(4021);
		if (camera.has("snapshot"))
			return Exchange.ok().put("content", camera.getString("snapshot"));
		picture(ex, 320, 180, camera.optString("camera_name", id) + " " + new SimpleDateFormat("HH:mm").format(new Date()));
		return Exchange.ok().put("content", Base64.getEncoder().encodeToString(lastPicture));
	}

	/** Ten (limit) cameras of a category from offset; category "0" is all of them. */
	static Object publicList(Exchange ex) throws Exception {
		Account a = ex.account();
		String category = ex.param("category_id", "0");
		int offset = Integer.parseInt(ex.param("offset", "0"));
		int limit = Integer.parseInt(ex.param("limit", "10"));
		JSONArray list = new JSONArray();
		int index = 0;
		for (JSONObject c : publicCameras.values()) {
			if (!category.equals("0") && !category.equals(c.getString("category_id")))
				continue;
			if (index++ < offset || list.length() >= limit)
				continue;
			Set<String> liked = likes.getOrDefault(c.getString("camera_id"), new HashSet<>());
			list.put(new JSONObject(c.toString()).put("like", String.valueOf(liked.size()))
					.put("isliked", a != null && liked.contains(a.userId)));
		}
		return Exchange.ok().put("cameras", list);
	}

	/** GET /v1/camera/{id}/like (other areas answer the other calls under /v1/camera/): one like a camera per account. */
	static Object like(Exchange ex) {
		String[] parts = ex.path.split("/");
		if (parts.length != 5 || !ex.path.endsWith("/like")) {
			ex.status = 404;
			return null;
		}
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		if (!publicCameras.containsKey(parts[3]) && !CloudStandIn.store().cameras(a).containsKey(parts[3]))
			return Exchange.fail(4021);
		likes.computeIfAbsent(parts[3], k -> new HashSet<>()).add(a.userId);
		return Exchange.ok();
	}

	/** The page a banner opens: its activity, a link that shares it and one to each of the account's camera settings. */
	static Object bannerPage(Exchange ex) {
		String id = ex.param("id", "");
		StringBuilder page = new StringBuilder("<html><body><h3>看家宝活动" + id + "</h3>");
		page.append("<p><a href=\"http://app-api.example:443/v1/__app_share__/?id=").append(id).append("\">分享活动</a></p>");
		Account a = CloudStandIn.store().accounts.get(ex.param("userid", ""));
		if (a != null)
			for (JSONObject c : CloudStandIn.store().cameras(a).values())
				page.append("<p><a href=\"http://app-api.example:443/v1/__app_setting__/?camera_id=").append(c.optString("camera_id"))
						.append("\">设置 ").append(c.optString("camera_name")).append("</a></p>");
		return page.append("</body></html>").toString();
	}

	private static byte[] lastPicture;

	/** A PNG of the given size with a line of text, as the pictures the stand-in has no camera or artwork for. */
	static byte[] picture(Exchange ex, int width, int height, String text) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x5A6B7C));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, height / 6)));
		g.drawString(text, 8, height / 2);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		ex.contentType = "image/png";
		return lastPicture = png.toByteArray();
	}
}
