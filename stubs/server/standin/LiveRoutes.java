// Stands in for the camera cloud service: the live view calls (stream address, pan-tilt by call and by websocket, the talk websocket, preset points and cruise with their pictures, the definition list).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.Framedata;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera's pan and tilt (degrees), preset points ("presets") and cruise ("cruise") are fields
 * of its JSONObject in the store; preset pictures are kept here by camera and id.
 */
public final class LiveRoutes {

	static final int PAN_LIMIT = 170;
	static final int TILT_LIMIT = 60;
	/** camera_id + "/" + preset id to the picture uploaded for it. */
	static final Map<String, byte[]> pictures = new HashMap<>();
	/** camera_id to the talk socket that holds its speech channel. */
	static final Map<String, Object> speakers = new HashMap<>();

	public static void register() throws JSONException {
		CloudStandIn.route("POST", "/stream/live/init", LiveRoutes::liveInit);
		CloudStandIn.route("GET", "/v1/devices/ptz/ptz_command", ex -> {
			JSONObject camera = camera(ex, ex.header("x-lenovows-device-id"));
			return camera == null ? Exchange.fail(4021) : turn(camera, ex.param("ptzcmd", ""), ex.param("value", "10"));
		});
		CloudStandIn.route("POST", "/v1/device/get/preset_cruise", LiveRoutes::getPresetCruise);
		CloudStandIn.route("POST", "/v1/device/set/preset_cruise", LiveRoutes::setCruise);
		CloudStandIn.route("POST", "/v1/device/send/preset_cruise", LiveRoutes::goToPreset);
		CloudStandIn.route("POST", "/v1/device/del/preset_cruise", LiveRoutes::deletePresets);
		CloudStandIn.route("POST", "/v1/device/add/preset_cruise", LiveRoutes::addPreset);
		CloudStandIn.route("GET", "/v1/device/preset/*", ex -> {
			byte[] picture = pictures.get(ex.path.substring("/v1/device/preset/".length()).replace(".jpg", ""));
			ex.contentType = "image/jpeg";
			if (picture == null)
				ex.status = 404;
			return picture;
		});
		CloudStandIn.socket("/v1/ptz/connect", (ex, in, out) -> frames(ex, in, out, false));
		CloudStandIn.socket("/v1/voice/connect", (ex, in, out) -> frames(ex, in, out, true));

		JSONArray definitions = new JSONArray();
		String[][] rows = { { "1200", "超清", "1920", "1080" }, { "800", "高清", "1280", "720" }, { "400", "流畅", "640", "360" } };
		for (String family : new String[] { "1", "2", "3", "4", "5", "6", "7", "8" })
			for (String[] row : rows)
				definitions.put(new JSONObject().put("camera_name", family).put("bit_rate", row[0]).put("definition", row[1])
						.put("frame_rate", "15").put("speed", row[0]).put("r_x", row[2]).put("r_y", row[3]));
		store().baseInfo.put("DefinitionConfig", definitions);
	}

	static Store store() {
		return CloudStandIn.store();
	}

	/**
	 * The signed-in account's camera, else a public one (also without a session, as the trial
	 * shows them), else a camera of another account (shared); null if none.
	 */
	static JSONObject camera(Exchange ex, String id) {
		Store.Account a = ex.account();
		if (id == null)
			return null;
		JSONObject own = a == null ? null : store().cameras(a).get(id);
		if (own != null)
			return own;
		if (MainRoutes.publicCameras.containsKey(id))
			return MainRoutes.publicCameras.get(id);
		if (a == null)
			return null;
		for (Map<String, JSONObject> cameras : store().cameras.values())
			if (cameras.containsKey(id))
				return cameras.get(id);
		return null;
	}

	/** An offline camera gives 4050; a camera that was not streaming starts now and asks for a retry (4040). */
	static Object liveInit(Exchange ex) throws JSONException {
		JSONObject camera = camera(ex, ex.param("device_id"));
		if (camera == null)
			return Exchange.fail(ex.account() == null ? 4009 : 4021);
		if (!camera.optString("is_online", "Y").equalsIgnoreCase("Y"))
			return Exchange.fail(4050);
		if (!camera.optBoolean("streaming")) {
			camera.put("streaming", true);
			return Exchange.fail(4040);
		}
		camera.put("bit_rate", ex.param("bit_rate", ""));
		return Exchange.ok().put("stream_url", "rtsp://stream.service.example/live/" + camera.getString("camera_id")
				+ "?bit_rate=" + ex.param("bit_rate", ""));
	}

	/**
	 * Turns the camera by value degrees (left/right pan, up/down tilt). Past a limit: 5201 left,
	 * 5202 right, 5203 up, 5204 down; while it cruises: 5024.
	 */
	static JSONObject turn(JSONObject camera, String command, String value) throws JSONException {
		JSONObject cruise = camera.optJSONObject("cruise");
		if (cruise != null && "1".equals(cruise.optString("curise_switch")))
			return Exchange.fail(5024, "正在巡航中");
		int step = value.matches("\\d+") ? Integer.parseInt(value) : 10;
		int pan = camera.optInt("pan"), tilt = camera.optInt("tilt");
		switch (command) {
			case "left": pan -= step; break;
			case "right": pan += step; break;
			case "up": tilt += step; break;
			case "down": tilt -= step; break;
			default: return Exchange.fail(4000);
		}
		if (pan < -PAN_LIMIT)
			return Exchange.fail(5201, "我不能再转了");
		if (pan > PAN_LIMIT)
			return Exchange.fail(5202, "我不能再转了");
		if (tilt > TILT_LIMIT)
			return Exchange.fail(5203, "我不能再转了");
		if (tilt < -TILT_LIMIT)
			return Exchange.fail(5204, "我不能再转了");
		camera.put("pan", pan).put("tilt", tilt);
		return Exchange.ok();
	}

	/** types 1: the preset points with their pictures; types 2: the cruise (none set: an empty list). */
	static Object getPresetCruise(Exchange ex) throws JSONException {
		JSONObject camera = camera(ex, ex.param("camera_id"));
		if (camera == null)
			return Exchange.fail(4021);
		JSONArray data = new JSONArray();
		if ("1".equals(ex.param("types"))) {
			JSONArray presets = camera.optJSONArray("presets");
			for (int i = 0; presets != null && i < presets.length(); i++) {
				JSONObject p = presets.getJSONObject(i);
				data.put(new JSONObject().put("id", p.getString("id")).put("file_path", p.getString("file_path")));
			}
		} else if (camera.has("cruise")) {
			data.put(camera.getJSONObject("cruise"));
		}
		return Exchange.ok().put("data", data);
	}

	static Object setCruise(Exchange ex) throws JSONException {
		JSONObject camera = camera(ex, ex.param("camera_id"));
		if (camera == null)
			return Exchange.fail(4021);
		if (!ex.param("start_time", "").matches("\\d\\d:\\d\\d") || !ex.param("end_time", "").matches("\\d\\d:\\d\\d"))
			return Exchange.fail(4000);
		camera.put("cruise", new JSONObject().put("id", "1").put("curise_type", ex.param("cruise_type", "0"))
				.put("cruise_inyerval_time", ex.param("times", "")).put("curise_switch", ex.param("cruise_switch", "0"))
				.put("curise_begin_time", ex.param("start_time")).put("curise_end_time", ex.param("end_time")));
		return Exchange.ok();
	}

	static JSONObject preset(JSONObject camera, String id) throws JSONException {
		JSONArray presets = camera.optJSONArray("presets");
		for (int i = 0; presets != null && i < presets.length(); i++)
			if (presets.getJSONObject(i).getString("id").equals(id))
				return presets.getJSONObject(i);
		return null;
	}

	/** Turns the camera to a preset point. */
	static Object goToPreset(Exchange ex) throws JSONException {
		JSONObject camera = camera(ex, ex.param("camera_id"));
		if (camera == null)
			return Exchange.fail(4021);
		JSONObject preset = preset(camera, ex.param("id", ""));
		if (preset == null)
			return Exchange.fail(4000, "预置点不存在");
		JSONObject cruise = camera.optJSONObject("cruise");
		if (cruise != null && "1".equals(cruise.optString("curise_switch")))
			return Exchange.fail(5021);
		camera.put("pan", preset.getInt("pan")).put("tilt", preset.getInt("tilt"));
		return Exchange.ok();
	}

	static Object deletePresets(Exchange ex) throws JSONException {
		JSONObject camera = camera(ex, ex.param("camera_id"));
		if (camera == null)
			return Exchange.fail(4021);
		java.util.List<String> ids = java.util.Arrays.asList(formValues(ex, "id[]"));
		JSONArray kept = new JSONArray(), presets = camera.optJSONArray("presets");
		for (int i = 0; presets != null && i < presets.length(); i++) {
			JSONObject p = presets.getJSONObject(i);
			if (ids.contains(p.getString("id")))
				pictures.remove(camera.getString("camera_id") + "/" + p.getString("id"));
			else
				kept.put(p);
		}
		camera.put("presets", kept);
		return Exchange.ok();
	}

	/** Every value of a repeated form field (id[]=1&id[]=2); Exchange keeps only the last. */
	static String[] formValues(Exchange ex, String name) {
		java.util.List<String> values = new java.util.ArrayList<>();
		for (String pair : new String(ex.body, StandardCharsets.UTF_8).split("&")) {
			Map<String, String> one = new LinkedHashMap<>();
			Exchange.parseForm(pair, one);
			if (one.containsKey(name))
				values.add(one.get(name));
		}
		return values.toArray(new String[0]);
	}

	/** A multipart post (camera_id, and the picture as "imagefile") makes a preset at the camera's position; 9 at most. */
	static Object addPreset(Exchange ex) throws Exception {
		Map<String, byte[]> parts = multipart(ex);
		String cameraId = parts.containsKey("camera_id") ? new String(parts.get("camera_id"), StandardCharsets.UTF_8) : null;
		JSONObject camera = camera(ex, cameraId);
		if (camera == null)
			return Exchange.fail(4021, "对不起,您无权操作该摄像机");
		if (!parts.containsKey("imagefile"))
			return Exchange.fail(4000, "缺少预置点图片");
		JSONArray presets = camera.optJSONArray("presets");
		if (presets == null)
			camera.put("presets", presets = new JSONArray());
		if (presets.length() >= 9)
			return Exchange.fail(4000, "最多只能添加9个预置点");
		int id = camera.optInt("preset_seq") + 1;
		camera.put("preset_seq", id);
		pictures.put(cameraId + "/" + id, parts.get("imagefile"));
		presets.put(new JSONObject().put("id", String.valueOf(id)).put("pan", camera.optInt("pan")).put("tilt", camera.optInt("tilt"))
				.put("file_path", "https://snapshot.service.example/v1/device/preset/" + cameraId + "/" + id + ".jpg"));
		return Exchange.ok();
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(Exchange ex) {
		Map<String, byte[]> parts = new HashMap<>();
		String type = ex.header("content-type");
		if (type == null || !type.contains("boundary="))
			return parts;
		String mark = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
		String body = new String(ex.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(mark))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headEnd < 0 || name < 0 || name > headEnd)
				continue;
			String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	/**
	 * Reads the socket's frames until it closes: keepalive gets keepalive_ack; on the pan-tilt
	 * socket a ptz_control message turns the camera; on the talk socket occupied/release take and
	 * give back the camera's speech channel (5008 while another phone holds it) and binary frames
	 * are the voice, counted in the camera's "voice_bytes".
	 */
	static void frames(Exchange ex, InputStream in, OutputStream out, boolean talk) throws IOException {
		Draft_17 draft = new Draft_17();
		Object self = new Object();
		String cameraId = ex.param("camera_id", "");
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) > 0; ) {
				for (Framedata frame : draft.translateFrame(ByteBuffer.wrap(buf, 0, n))) {
					if (frame.getOpcode() == Framedata.Opcode.CLOSING)
						return;
					synchronized (CloudStandIn.class) {
						JSONObject camera = camera(ex, cameraId);
						if (frame.getOpcode() == Framedata.Opcode.BINARY) {
							if (camera != null && speakers.get(cameraId) == self)
								camera.put("voice_bytes", camera.optInt("voice_bytes") + frame.getPayloadData().remaining());
							continue;
						}
						JSONObject msg = new JSONObject(new String(frame.getPayloadData().array(), StandardCharsets.UTF_8));
						JSONObject reply;
						if ("keepalive".equals(msg.optString("message_trait")))
							reply = new JSONObject().put("message_type", "keepalive_ack");
						else if (camera == null)
							reply = new JSONObject().put("message_type", talk ? "speech_channel" : "ptz_control").put("result_code", "4021");
						else if (!talk)
							reply = new JSONObject().put("message_type", "ptz_control").put("result_code",
									String.valueOf(turn(camera, msg.optString("ptzcmd"), msg.optString("value", "10")).getInt("result_code")));
						else if ("occupied".equals(msg.optString("ctrl_command"))) {
							boolean free = speakers.get(cameraId) == null || speakers.get(cameraId) == self;
							if (free)
								speakers.put(cameraId, self);
							reply = new JSONObject().put("message_type", "speech_channel").put("result_code", free ? 2000 : 5008);
						} else {
							if (speakers.get(cameraId) == self)
								speakers.remove(cameraId);
							reply = new JSONObject().put("message_type", "release_speech_channel").put("result_code", 2000);
						}
						for (Framedata f : draft.createFrames(reply.toString(), false)) {
							ByteBuffer b = draft.createBinaryFrame(f);
							out.write(b.array(), 0, b.limit());
						}
						out.flush();
					}
				}
			}
		} catch (InvalidDataException | JSONException e) {
			System.out.println("camera cloud stand-in: socket " + ex.path + ": " + e);
		} finally {
			synchronized (CloudStandIn.class) {
				if (speakers.get(cameraId) == self)
					speakers.remove(cameraId);
			}
		}
	}
}
