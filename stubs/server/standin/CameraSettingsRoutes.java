// Stands in for the camera cloud service: a camera's settings (info, features, setting calls, unbind, firmware list and files) and sharing a camera with other accounts (members, invite, kick, accept, decline, quit); and for the camera's own calls on its card and firmware.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.Store.Account;

public final class CameraSettingsRoutes {

	/** The firmware releases the service offers, by camera type ("mini", "snowman"): version, notes. */
	static final String[][] FIRMWARE = { { "mini", "9130", "修复夜视切换问题" }, { "mini", "9140", "提升移动侦测准确度" },
			{ "snowman", "7190", "优化声波配网" }, { "snowman", "7200", "修复存储卡录像中断" } };

	public static void register() {
		CloudStandIn.route("GET", "/v1/camera/info", CameraSettingsRoutes::info);
		CloudStandIn.route("GET", "/v1/camera/feature", ex -> withCamera(ex, cam -> Exchange.ok().put("setting_values", new JSONObject()
				.put("sdcard_status", cam.getJSONObject("local_storage").getString("sdcard_status")).put("localsavable", "true")
				.put("bivoicable", "true").put("rotatable", "true"))));
		CloudStandIn.route("POST", "/v1/camera/setting_record", ex -> withCamera(ex, cam -> settingRecord(ex, cam)));
		CloudStandIn.route("POST", "/v1/camera/setting", ex -> withCamera(ex, cam -> setting(ex, cam)));
		CloudStandIn.route("POST", "/v1/camera/unbind", ex -> withCamera(ex, cam -> unbind(ex.account(), cam)));
		CloudStandIn.route("POST", "/v1/device/reset/preset_cruise", ex -> withCamera(ex, cam -> Exchange.ok()));
		CloudStandIn.route("GET", "/v1/upgrade/info", CameraSettingsRoutes::firmwareList);
		CloudStandIn.route("GET", "/v1/upgrade/file/*", ex -> {
			ex.contentType = "application/octet-stream";
			return firmwareFile(ex.path.substring(ex.path.lastIndexOf('/') + 1));
		});
		CloudStandIn.route("GET", "/v1/camera/*", CameraSettingsRoutes::shareStatus);
		CloudStandIn.route("POST", "/v1/shareops/invite", ex -> withCamera(ex, cam -> invite(ex.account(), cam, ex.param("members", ""))));
		CloudStandIn.route("POST", "/v1/shareops/kick", ex -> withCamera(ex, cam -> kick(ex.account(), cam, ex.param("members", ""))));
		CloudStandIn.route("POST", "/v1/shareops/accept", ex -> answer(ex, 1));
		CloudStandIn.route("POST", "/v1/shareops/decline", ex -> answer(ex, -1));
		CloudStandIn.route("POST", "/v1/shareops/quit", CameraSettingsRoutes::quit);
		CloudStandIn.route("GET", "/v1/shareops/kick/member", CameraSettingsRoutes::quit);
		CameraStandIn.route("POST", "/format/tfcard", CameraSettingsRoutes::formatCard);
		CameraStandIn.route("GET", "/chkupgrade", ex -> "0");
		CameraStandIn.route("POST", "/upgradebin", CameraSettingsRoutes::upgrade);
	}

	interface CameraCall {
		Object answer(JSONObject camera) throws Exception;
	}

	static Store store() {
		return CloudStandIn.store();
	}

	static Object withCamera(Exchange ex, CameraCall call) throws Exception {
		return withCamera(ex, ex.param("camera_id", ""), call);
	}

	/** The call runs on a camera of the signed-in account that it owns: 4009 without a session, 4021 for another's camera. */
	static Object withCamera(Exchange ex, String cameraId, CameraCall call) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		JSONObject cam = store().cameras(a).get(cameraId);
		if (cam == null || !owner(cam).equals(a.userId))
			return Exchange.fail(4021);
		return call.answer(settings(cam, a));
	}

	static String owner(JSONObject cam) {
		return cam.optString("owner");
	}

	/** Fills in what a camera reports until it is set otherwise: its factory settings, no cloud plan. */
	static JSONObject settings(JSONObject cam, Account owner) throws JSONException {
		cam.putOpt("owner", cam.has("owner") ? null : owner.userId);
		cam.putOpt("owner_mobile", cam.has("owner_mobile") ? null : owner.mobile);
		for (String[] kv : new String[][] { { "camera_name", "看家宝" }, { "cameraType", "1" }, { "app_version", "9120" },
				{ "storage", "N" }, { "supportStorage", "2" }, { "motion_record", "Y" }, { "alarm_switch", "Y" },
				{ "alarm_starttime", "00:00" }, { "alarm_endtime", "24:00" }, { "wifi_name", "" }, { "reboot_time", "" } })
			if (!cam.has(kv[0]))
				cam.put(kv[0], kv[1]);
		if (!cam.has("left_time"))
			cam.put("left_time", new JSONObject().put("left_day", "0"));
		if (!cam.has("local_storage"))
			cam.put("local_storage", new JSONObject().put("sdcard_status", cam.optString("sdcard_status", "0")).put("local_storage_type", "md"));
		if (!cam.has("dvr_info"))
			cam.put("dvr_info", new JSONObject().put("start_time", "00:00").put("end_time", "23:59").put("frequency_send", "3")
					.put("frequency_info", new JSONArray().put(60).put(180).put(300).put(600).put(1800)).put("status_led", "Y")
					.put("micsw", "Y").put("speakervol", 80).put("rotinf", "0").put("cameravoice_online", "Y")
					.put("cameravoice_offline", "Y").put("cameravoice_romupdate", "Y").put("cameravoice_tfcarderror", "Y"));
		if (!cam.has("shared_members"))
			cam.put("shared_members", new JSONArray());
		cam.put("member_count", 1 + accepted(cam));
		return cam;
	}

	/** A camera of the account by camera_id, its own or one shared with it (other ways to ask are the setup's). */
	static Object info(Exchange ex) throws Exception {
		if (ex.param("camera_id") == null) {
			ex.status = 404;
			return null;
		}
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		JSONObject cam = store().cameras(a).get(ex.param("camera_id"));
		if (cam == null)
			return Exchange.fail(4021);
		Account owner = store().accounts.get(owner(cam));
		settings(cam, owner == null ? a : owner);
		JSONObject answer = new JSONObject(cam.toString()).put("camera_type_id", cam.getString("cameraType"));
		answer.remove("shared_members");
		answer.put("wifi", new JSONArray().put(item("设备ID", cam.getString("camera_id"))).put(item("MAC地址", cam.optString("mac")))
				.put(item("固件版本", cam.getString("app_version"))).put(item("Wi-Fi网络", cam.getString("wifi_name"))));
		return Exchange.ok().put("camera", answer);
	}

	static JSONObject item(String title, String content) throws JSONException {
		return new JSONObject().put("title", title).put("content", content);
	}

	/** Each field sent changes that setting; a value the camera can't take is 4000. */
	static Object settingRecord(Exchange ex, JSONObject cam) throws Exception {
		JSONObject dvr = cam.getJSONObject("dvr_info");
		String name = ex.param("camera_name");
		if (name != null && (name.trim().isEmpty() || name.length() > 10))
			return Exchange.fail(4000, "摄像机名称最多为10个汉字或者10个字母，数字");
		String vol = ex.param("speakervol");
		if (vol != null && !vol.matches("\\d{1,2}|100"))
			return Exchange.fail(4000);
		if (ex.param("rotinf") != null && !ex.param("rotinf").matches("[03]"))
			return Exchange.fail(4000);
		for (String yn : new String[] { "status", "motion_record", "status_led", "micsw", "cameravoice_romupdate", "cameravoice_tfcarderror" })
			if (ex.param(yn) != null && !ex.param(yn).matches("[YN]"))
				return Exchange.fail(4000);
		if (ex.param("reboot") != null) {
			if ("N".equals(cam.optString("is_online", "Y")))
				return Exchange.fail(4050);
			cam.put("reboot_time", now());
		}
		cam.putOpt("camera_name", name);
		cam.putOpt("cameraType", ex.param("cameraType"));
		cam.putOpt("storage", ex.param("status"));
		cam.getJSONObject("local_storage").putOpt("local_storage_type", ex.param("local_storage_type"));
		if (ex.param("motion_record") != null) {
			cam.put("motion_record", ex.param("motion_record"));
			dvr.put("start_time", ex.param("start_time")).put("end_time", ex.param("end_time"));
		}
		if (ex.param("setInfo") != null) {
			JSONObject alarm = new JSONObject(ex.param("setInfo"));
			for (String k : new String[] { "alarm_switch", "alarm_starttime", "alarm_endtime" })
				cam.putOpt(k, alarm.optString(k, null));
			dvr.put("frequency_send", ex.param("frequency_level"));
		}
		for (String k : new String[] { "rotinf", "status_led", "micsw", "cameravoice_romupdate", "cameravoice_tfcarderror" })
			dvr.putOpt(k, ex.param(k));
		if (vol != null)
			dvr.put("speakervol", Integer.parseInt(vol));
		return Exchange.ok();
	}

	/** The older settings screen sends all of them at once. */
	static Object setting(Exchange ex, JSONObject cam) throws Exception {
		String name = ex.param("camera_name", "").trim();
		if (name.isEmpty())
			return Exchange.fail(4000);
		cam.put("camera_name", name).put("motion_record", ex.param("motion_record", "Y")).put("alarm_switch", ex.param("alarm_switch", "Y"))
				.put("storage", ex.param("status", "Y"));
		cam.getJSONObject("dvr_info").put("start_time", ex.param("start_time")).put("end_time", ex.param("end_time"))
				.put("frequency_send", ex.param("frequency_level")).putOpt("rotinf", ex.param("rotinf"));
		cam.put("weekly", ex.param("weekly", "127"));
		return Exchange.ok();
	}

	/** The camera leaves the owner and everyone it was shared with; they are told. */
	static Object unbind(Account owner, JSONObject cam) throws Exception {
		String id = cam.getString("camera_id");
		for (Map<String, JSONObject> cams : store().cameras.values())
			cams.remove(id);
		JSONArray members = cam.getJSONArray("shared_members");
		for (int i = 0; i < members.length(); i++) {
			Account m = member(members.getJSONObject(i));
			if (m != null && members.getJSONObject(i).getInt("status") == 1)
				tell(m, "unbind", cam, owner, 0);
		}
		return Exchange.ok();
	}

	/** Releases newer than the version asked about, for that camera type, with a link to the file and its MD5. */
	static Object firmwareList(Exchange ex) throws Exception {
		String version = ex.param("version", "");
		if (!version.matches("\\d+"))
			return Exchange.fail(4000);
		JSONArray data = new JSONArray();
		for (String[] f : FIRMWARE)
			if (f[0].equals(ex.param("type", "")) && Integer.parseInt(f[1]) > Integer.parseInt(version)) {
				String file = f[0] + "-" + f[1] + ".bin";
				data.put(new JSONObject().put("version", f[1]).put("content", f[2]).put("md5", md5(firmwareFile(file)))
						.put("url", "https://api.camera-cloud.example/v1/upgrade/file/" + file).put("romvendor", "lelink2")
						.put("romtype", f[0]).put("rompath", "/tmp/" + file));
			}
		return Exchange.ok().put("data", data);
	}

	static byte[] firmwareFile(String name) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 256; i++)
			b.append("firmware ").append(name).append(' ').append(i).append('\n');
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(data))
			hex.append(String.format("%02x", x));
		return hex.toString();
	}

	// The camera's own calls (on its LAN address): its storage card and its firmware, which it reports to the cloud.

	/** The cloud's record of the camera stand-in, once an account owns it. */
	static JSONObject device() {
		for (Map<String, JSONObject> cams : store().cameras.values())
			for (JSONObject c : cams.values())
				if (c.optString("mac").equalsIgnoreCase(CameraStandIn.mac()))
					return c;
		return null;
	}

	/** {"formatblock":"true","operate":"format"}: the card is made ready. */
	static Object formatCard(Exchange ex) throws Exception {
		synchronized (CloudStandIn.class) {
			JSONObject cam = device();
			if (cam == null || !"format".equals(new JSONObject(new String(ex.body, StandardCharsets.UTF_8)).optString("operate")))
				return new JSONObject().put("result_code", "4000");
			cam.getJSONObject("local_storage").put("sdcard_status", "0");
			return new JSONObject().put("result_code", "2000");
		}
	}

	/** A firmware file (multipart: file, md5, path, type, vendor, reboot): installed when its MD5 fits; the camera restarts with it. */
	static Object upgrade(Exchange ex) throws Exception {
		String type = ex.header("content-type");
		Map<String, String> parts = new HashMap<>();
		for (String part : new String(ex.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head > 0 && name.find() && name.start() < head)
				parts.put(name.group(1), part.substring(head + 4, part.length() - 2));
		}
		Matcher version = Pattern.compile("(\\d+)\\.bin$").matcher(parts.getOrDefault("path", ""));
		synchronized (CloudStandIn.class) {
			JSONObject cam = device();
			if (cam == null || !version.find() || !md5(parts.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1)).equals(parts.get("md5")))
				return new JSONObject().put("result_code", "4000");
			cam.put("app_version", version.group(1)).put("reboot_time", now());
			return new JSONObject().put("result_code", "2000");
		}
	}

	// Sharing. A member is {mobile, user_id, status}: 0 invited, 1 accepted, -1 declined.

	/** /v1/camera/{id}/share/status: the camera's members; any other path below /v1/camera is another route's. */
	static Object shareStatus(Exchange ex) throws Exception {
		String[] parts = ex.path.split("/");
		if (parts.length == 5 && parts[4].equals("like"))
			return MainRoutes.like(ex);
		if (parts.length != 6 || !ex.path.endsWith("/share/status")) {
			ex.status = 404;
			return null;
		}
		return withCamera(ex, parts[3], cam -> Exchange.ok().put("shared_members", members(cam)));
	}

	static JSONArray members(JSONObject cam) throws JSONException {
		return cam.getJSONArray("shared_members");
	}

	static int accepted(JSONObject cam) throws JSONException {
		int n = 0;
		JSONArray members = cam.optJSONArray("shared_members");
		for (int i = 0; members != null && i < members.length(); i++)
			n += members.getJSONObject(i).getInt("status") == 1 ? 1 : 0;
		return n;
	}

	static Account member(JSONObject m) {
		return store().byMobile("86", m.optString("mobile"));
	}

	static int find(JSONObject cam, String mobileOrId) throws JSONException {
		JSONArray members = members(cam);
		for (int i = 0; i < members.length(); i++)
			if (members.getJSONObject(i).getString("mobile").equals(mobileOrId) || members.getJSONObject(i).optString("user_id").equals(mobileOrId))
				return i;
		return -1;
	}

	/** members: one or more mobiles, comma separated. One with an account gets an invitation message, any other an SMS. */
	static Object invite(Account owner, JSONObject cam, String mobiles) throws Exception {
		List<String> list = new ArrayList<>();
		for (String m : mobiles.split(","))
			if (!m.trim().isEmpty())
				list.add(m.trim());
		if (list.isEmpty())
			return Exchange.fail(4000);
		for (String m : list) {
			if (m.equals(owner.mobile))
				return Exchange.fail(4015, "不能共享给自己");
			int at = find(cam, m);
			if (at >= 0 && members(cam).getJSONObject(at).getInt("status") >= 0)
				return Exchange.fail(4015, m + "已在共享成员中");
		}
		for (String m : list) {
			int at = find(cam, m);
			Account to = store().byMobile("86", m);
			JSONObject member = new JSONObject().put("mobile", m).put("user_id", to == null ? "" : to.userId).put("status", "0");
			if (at >= 0)
				members(cam).put(at, member);
			else
				members(cam).put(member);
			if (to != null)
				tell(to, "invite", cam, owner, 0);
			else
				store().send("+86 " + m, "【示例】" + owner.mobile + "向您共享了摄像机“" + cam.getString("camera_name") + "”，注册登录后在消息中接受。");
		}
		return Exchange.ok();
	}

	static Object kick(Account owner, JSONObject cam, String mobileOrId) throws Exception {
		int at = find(cam, mobileOrId);
		if (at < 0)
			return Exchange.fail(4000);
		JSONObject m = (JSONObject) members(cam).remove(at);
		Account a = member(m);
		if (a != null) {
			store().cameras(a).remove(cam.getString("camera_id"));
			if (m.getInt("status") == 1)
				tell(a, "kick", cam, owner, 0);
			else
				settle(a, cam, null);
		}
		cam.put("member_count", 1 + accepted(cam));
		return Exchange.ok();
	}

	/** The camera shared with the signed-in account, or null. */
	static JSONObject sharedWith(Account a, String cameraId) {
		for (Map<String, JSONObject> cams : store().cameras.values()) {
			JSONObject cam = cams.get(cameraId);
			if (cam != null && !owner(cam).equals(a.userId))
				return cam;
		}
		return null;
	}

	/** Accepts (1) or declines (-1) an invitation still open: 4022 if there is none. */
	static Object answer(Exchange ex, int status) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		JSONObject cam = sharedWith(a, ex.param("camera_id", ""));
		int at = cam == null ? -1 : find(cam, a.mobile);
		if (at < 0 || members(cam).getJSONObject(at).getInt("status") != 0)
			return Exchange.fail(4022);
		members(cam).getJSONObject(at).put("status", String.valueOf(status)).put("user_id", a.userId);
		if (status == 1)
			store().cameras(a).put(cam.getString("camera_id"), cam);
		cam.put("member_count", 1 + accepted(cam));
		settle(a, cam, status);
		tell(store().accounts.get(owner(cam)), status == 1 ? "accept" : "decline", cam, a, 0);
		return Exchange.ok();
	}

	static Object quit(Exchange ex) throws Exception {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		JSONObject cam = sharedWith(a, ex.param("camera_id", ""));
		int at = cam == null ? -1 : find(cam, a.mobile);
		if (at < 0 || members(cam).getJSONObject(at).getInt("status") != 1)
			return Exchange.fail(4022);
		members(cam).remove(at);
		store().cameras(a).remove(cam.getString("camera_id"));
		cam.put("member_count", 1 + accepted(cam));
		tell(store().accounts.get(owner(cam)), "quit", cam, a, 0);
		return Exchange.ok();
	}

	static int messageCount;

	/** Puts a message in the account's list, as the message list shows it. */
	static void tell(Account to, String type, JSONObject cam, Account from, int status) throws JSONException {
		if (to == null)
			return;
		store().messages(to).add(new JSONObject().put("event_id", "share" + (++messageCount)).put("event_type", type).put("camera_id", cam.getString("camera_id"))
				.put("camera_name", cam.getString("camera_name")).put("from_mobile", from.mobile).put("status", String.valueOf(status))
				.put("create_time", now()));
	}

	/** The open invitation message of this camera shows the answer (1, -1), or goes when the invitation is withdrawn (null). */
	static void settle(Account a, JSONObject cam, Integer status) throws JSONException {
		for (Iterator<JSONObject> it = store().messages(a).iterator(); it.hasNext(); ) {
			JSONObject m = it.next();
			if (m.getString("event_type").equals("invite") && m.getString("camera_id").equals(cam.getString("camera_id")) && m.getString("status").equals("0")) {
				if (status == null)
					it.remove();
				else
					m.put("status", String.valueOf(status));
			}
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
