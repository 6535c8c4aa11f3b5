// Stands in for the camera cloud service: the alarms of the messages tab, their thumbnails, alarm settings, notices and the pushed message channel.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.Store.Account;

public final class MessagesRoutes {

	/** camera_id to its alarms, oldest first: {event_id, camera_id, time (epoch seconds)}. */
	static final Map<String, List<JSONObject>> alarms = new HashMap<>();
	/** user_id to the open message channels (websocket outputs). */
	static final Map<String, List<OutputStream>> channels = new HashMap<>();

	private MessagesRoutes() {
	}

	public static void register() {
		CloudStandIn.route("GET", "/v1/camera/own", MainRoutes::ownCameras);
		CloudStandIn.route("GET", "/v1/camera/getCameraSetInfo", MessagesRoutes::alarmSettings);
		CloudStandIn.route("POST", "/v1/camera/setCameraSetInfo", MessagesRoutes::saveAlarmSettings);
		CloudStandIn.route("GET", "/v1/alarm/list", MessagesRoutes::alarmDay);
		CloudStandIn.route("GET", "/v1/alarm/msglist", MessagesRoutes::notices);
		CloudStandIn.route("GET", "/v1/events", MessagesRoutes::notices);
		CloudStandIn.route("POST", "/v1/event/delete", MessagesRoutes::deleteEvent);
		CloudStandIn.route("GET", "/v1/storage/getthumb",
				ex -> MainRoutes.picture(ex, 320, 180, ex.param("camera_id", "") + " " + clock(ex.param("img_id", ""))));
		CloudStandIn.socket("/v1/comet/connect", MessagesRoutes::channel);
	}

	/** A camera of the account detects motion at this time: the alarm is kept and pushed to the account's open channels. */
	public static JSONObject alarm(Account a, String cameraId, long seconds) throws Exception {
		JSONObject camera;
		synchronized (CloudStandIn.class) {
			camera = CloudStandIn.store().cameras(a).get(cameraId);
			if (camera == null)
				throw new IllegalArgumentException("no camera " + cameraId);
			// The app reads the event time from the id, in China's local time.
			JSONObject alarm = new JSONObject().put("event_id", cameraId + "T" + (seconds + 8 * 3600)).put("camera_id", cameraId)
					.put("time", seconds);
			alarms.computeIfAbsent(cameraId, k -> new ArrayList<>()).add(alarm);
		}
		String name = camera.optString("camera_name", cameraId);
		push(a, new JSONObject().put("message_type", "event").put("message_trait", "moving").put("camera_id", cameraId)
				.put("camera_name", name).put("content", name + "检测到物体移动").put("create_time", seconds));
		return camera;
	}

	/**
	 * Sends the account a notice, kept in its list and pushed to its open channels: its camera came
	 * "online" or went offline ("drop"), or "marketing", an activity with its page.
	 */
	public static JSONObject notice(Account a, String type, String cameraId) throws Exception {
		JSONObject notice = new JSONObject().put("event_type", type).put("message_trait", type).put("create_time", CameraSettingsRoutes.now());
		synchronized (CloudStandIn.class) {
			notice.put("event_id", "notice" + (++CameraSettingsRoutes.messageCount));
			if (type.equals("marketing")) {
				notice.put("title", "看家宝活动1").put("camera_name", "看家宝活动1").put("image", "https://app-api.example/v1/ad/image/marketing_1.png")
						.put("linkurl", "https://app-api.example/v1/ad/page?id=1&page=0&userid=" + a.userId);
			} else {
				JSONObject camera = CloudStandIn.store().cameras(a).get(cameraId);
				if (camera == null)
					throw new IllegalArgumentException("no camera " + cameraId);
				camera.put("is_online", type.equals("online") ? "Y" : "N");
				notice.put("camera_id", cameraId).put("camera_name", camera.optString("camera_name"));
			}
			CloudStandIn.store().messages(a).add(notice);
		}
		push(a, notice);
		return notice;
	}

	/** Sends a message to each channel the account has open; false when none is open. */
	public static boolean push(Account a, JSONObject message) {
		List<OutputStream> open;
		synchronized (channels) {
			open = new ArrayList<>(channels.getOrDefault(a.userId, new ArrayList<>()));
		}
		for (OutputStream out : open)
			send(out, message.toString());
		return !open.isEmpty();
	}

	static Object alarmSettings(Exchange ex) throws JSONException {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		JSONArray data = new JSONArray();
		for (JSONObject c : CloudStandIn.store().cameras(a).values())
			data.put(new JSONObject().put("camera_id", c.getString("camera_id")).put("camera_name", c.optString("camera_name"))
					.put("alarm_switch", c.optString("alarm_switch", "N")).put("alarm_starttime", c.optString("alarm_starttime", "00:00"))
					.put("alarm_endtime", c.optString("alarm_endtime", "24:00")));
		return Exchange.ok().put("data", data);
	}

	static Object saveAlarmSettings(Exchange ex) throws JSONException {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		JSONArray settings = new JSONArray(ex.param("setInfo", "[]"));
		for (int i = 0; i < settings.length(); i++) {
			JSONObject s = settings.getJSONObject(i);
			JSONObject c = CloudStandIn.store().cameras(a).get(s.optString("camera_id"));
			if (c == null)
				return Exchange.fail(4021);
			for (String key : new String[] { "alarm_switch", "alarm_starttime", "alarm_endtime" })
				if (s.has(key))
					c.put(key, s.getString(key));
		}
		return Exchange.ok();
	}

	/**
	 * The alarms of one day (start_date, yyyyMMdd in China's time), one body per camera with its events newest
	 * first, and next_day: the latest earlier day that has alarms.
	 */
	static Object alarmDay(Exchange ex) throws JSONException {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		String day = ex.param("start_date", "");
		JSONArray bodys = new JSONArray();
		TreeSet<String> earlier = new TreeSet<>();
		for (JSONObject c : CloudStandIn.store().cameras(a).values()) {
			List<JSONObject> events = new ArrayList<>();
			long first = 0, last = 0;
			for (JSONObject alarm : alarms.getOrDefault(c.getString("camera_id"), new ArrayList<>())) {
				long t = alarm.getLong("time");
				String d = format("yyyyMMdd", t);
				if (d.compareTo(day) < 0)
					earlier.add(d);
				if (!d.equals(day))
					continue;
				events.add(0, new JSONObject().put("event_id", alarm.getString("event_id")).put("ctime", format("yyyy-MM-dd HH:mm:ss", t)));
				first = first == 0 ? t : first;
				last = t;
			}
			if (!events.isEmpty())
				bodys.put(new JSONObject().put("date", day).put("camera_id", c.getString("camera_id"))
						.put("camera_name", c.optString("camera_name")).put("is_online", c.optString("is_online", "Y"))
						.put("stattime", format("yyyyMMddHHmmss", first)).put("endtime", format("yyyyMMddHHmmss", last)).put("events", new JSONArray(events)));
		}
		JSONObject answer = Exchange.ok().put("bodys", bodys);
		if (!earlier.isEmpty())
			answer.put("next_day", earlier.last());
		return answer;
	}

	/** The account's notices (share invitations and answers, camera and marketing notices), newest first, limit from offset. */
	static Object notices(Exchange ex) throws JSONException {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		List<JSONObject> all = CloudStandIn.store().messages(a);
		int offset = Integer.parseInt(ex.param("offset", "0"));
		int limit = Integer.parseInt(ex.param("limit", "10"));
		JSONArray events = new JSONArray();
		for (int i = all.size() - 1 - offset; i >= 0 && events.length() < limit; i--)
			events.put(all.get(i));
		return Exchange.ok().put("events", events).put("total", all.size());
	}

	static Object deleteEvent(Exchange ex) throws JSONException {
		Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		String id = ex.param("event_ids", "");
		for (JSONObject c : CloudStandIn.store().cameras(a).values())
			for (Iterator<JSONObject> it = alarms.getOrDefault(c.getString("camera_id"), new ArrayList<>()).iterator(); it.hasNext(); )
				if (it.next().getString("event_id").equals(id)) {
					it.remove();
					return Exchange.ok();
				}
		for (Iterator<JSONObject> it = CloudStandIn.store().messages(a).iterator(); it.hasNext(); )
			if (it.next().optString("event_id").equals(id)) {
				it.remove();
				return Exchange.ok();
			}
		return Exchange.fail(4020);
	}

	/** The message channel of the account whose token the app sends: answers keep-alives until the app closes it. */
	static void channel(Exchange ex, InputStream in, OutputStream out) throws IOException {
		Account a = CloudStandIn.store().session(ex.param("token"));
		if (a == null)
			return;
		synchronized (channels) {
			channels.computeIfAbsent(a.userId, k -> new ArrayList<>()).add(out);
		}
		try {
			for (String text; (text = read(in)) != null; )
				if (text.contains("keepalive"))
					send(out, "{\"message_trait\":\"keepalive_ack\"}");
		} finally {
			synchronized (channels) {
				channels.get(a.userId).remove(out);
			}
		}
	}

	/** One text frame from the app (masked, as clients send), or null when it closes. */
	static String read(InputStream in) throws IOException {
		int op = in.read(), len = in.read();
		if (op < 0 || len < 0 || (op & 0x0F) == 8)
			return null;
		long n = len & 0x7F;
		if (n == 126)
			n = (in.read() << 8) | in.read();
		else if (n == 127)
			n = new java.math.BigInteger(1, in.readNBytes(8)).longValue();
		byte[] mask = (len & 0x80) != 0 ? in.readNBytes(4) : new byte[4];
		byte[] data = in.readNBytes((int) n);
		for (int i = 0; i < data.length; i++)
			data[i] ^= mask[i % 4];
		return new String(data, StandardCharsets.UTF_8);
	}

	static void send(OutputStream out, String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x81);
		if (data.length < 126) {
			frame.write(data.length);
		} else {
			frame.write(126);
			frame.write(data.length >> 8);
			frame.write(data.length & 0xFF);
		}
		frame.write(data, 0, data.length);
		synchronized (out) {
			try {
				out.write(frame.toByteArray());
				out.flush();
			} catch (IOException e) {
				System.out.println("camera cloud stand-in: message channel closed: " + e);
			}
		}
	}

	public static String format(String pattern, long seconds) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return f.format(new Date(seconds * 1000));
	}

	/** The time of an event id (camera T China-local seconds) as HH:mm:ss. */
	static String clock(String eventId) {
		try {
			return format("HH:mm:ss", Long.parseLong(eventId.substring(eventId.lastIndexOf('T') + 1)) - 8 * 3600);
		} catch (RuntimeException e) {
			return "";
		}
	}
}
