// Stands in for the camera cloud service: the clips a camera recorded (cloud and SD-card lists by day, deletes, share links) and their media files; and for the camera's LAN listing of its SD card and the files on it.
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A camera keeps its clips in its store object: "clips" (uploaded to the cloud: clip_id, file,
 * start_time, duration, readable) and "sd_clips" (on its SD card: file, named
 * yyyyMMddHHmmss + 4-digit seconds + ".mp4", and poster). Media files are made from those fields.
 */
public final class ClipsRoutes {

	static final String MEDIA = "https://media.service.example/clips/";
	/** Share links each account made, by user_id: {link_id, clip: {clip_id, camera_id, camera_name, file_path, commit_time, size, download_server}}. */
	static final Map<String, JSONArray> links = new java.util.HashMap<>();
	/** Bytes of video a second of recording takes here. */
	static final int BYTES_PER_SECOND = 2048;

	public static void register() {
		CloudStandIn.route("GET", "/v1/clips/getClipsDateList", ex -> days(ex, "clips"));
		CloudStandIn.route("GET", "/v1/clips/getClipsByDay", ClipsRoutes::cloudDay);
		CloudStandIn.route("GET", "/v1/clip/delete", ClipsRoutes::deleteClip);
		CloudStandIn.route("POST", "/v1/clip/link/create", ClipsRoutes::link);
		CloudStandIn.route("POST", "/v1/clip/link/adcreate", ClipsRoutes::link);
		CloudStandIn.route("GET", "/v1/clip/link/addelete", ClipsRoutes::unlink);
		CloudStandIn.route("GET", "/v1/link/delete", ClipsRoutes::unlink);
		CloudStandIn.route("GET", "/v1/link/list", ex -> ex.account() == null ? Exchange.fail(4009)
				: Exchange.ok().put("links", links.getOrDefault(ex.account().userId, new JSONArray())));
		CloudStandIn.route("GET", "/v1/localstorage/getRecordedDateList", ex -> days(ex, "sd_clips"));
		CloudStandIn.route("GET", "/v1/localstorage/getOneDayList", ClipsRoutes::sdDay);
		CloudStandIn.route("GET", "/v1/localstorage/getRecordImg", ex -> poster(ex, ex.param("img_id", "")));
		CloudStandIn.route("GET", "/v1/localstorage/deleteRecord", ClipsRoutes::sdDelete);
		CloudStandIn.route("GET", "/v1/ipclocalstorage/getRecordedDateList", ex -> days(ex, "sd_clips"));
		CloudStandIn.route("GET", "/v1/ipclocalstorage/getOneDayRecords", ClipsRoutes::sdDayZip);
		CloudStandIn.route("GET", "/v1/ipclocalstorage/getRecordImg", ex -> poster(ex, ex.param("img_id", "")));
		CameraStandIn.route("GET", "/", ClipsRoutes::cardListing);
		CameraStandIn.route("GET", "/rec/*", ClipsRoutes::cardFile);
		CloudStandIn.route("GET", "/devices/localmedia/ready", ex -> sdFile(ex) == null ? Exchange.fail(5004) : Exchange.ok());
		CloudStandIn.route("GET", "/devices/localmedia/play", ex -> {
			JSONObject clip = sdFile(ex);
			return clip == null ? notFound(ex) : video(ex, clip.getString("file"), seconds(clip.getString("file")));
		});
		CloudStandIn.route("GET", "/v1/camera/clips", ClipsRoutes::cameraClips);
		CloudStandIn.route("GET", "/clips/*", ClipsRoutes::media);
		CloudStandIn.route("GET", "/v1/clips/*", ClipsRoutes::media);
	}

	/** The camera records a clip from start for seconds: onto its SD card, and to the cloud when it has cloud storage. */
	public static void record(JSONObject camera, Date start, int seconds) throws Exception {
		record(camera, start, seconds, !"N".equals(camera.optString("storage", "Y")));
	}

	/** The same onto its SD card only, or to the cloud too. */
	public static void record(JSONObject camera, Date start, int seconds, boolean cloud) throws Exception {
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(start);
		String file = stamp + String.format("%04d", seconds) + ".mp4";
		add(camera, "sd_clips", new JSONObject().put("file", file).put("poster", stamp + ".jpg"));
		if (cloud)
			add(camera, "clips", new JSONObject().put("clip_id", camera.getString("camera_id") + "_" + stamp).put("file", file)
					.put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start)).put("duration", seconds).put("readable", 1));
	}

	private static void add(JSONObject camera, String list, JSONObject clip) throws Exception {
		if (!camera.has(list))
			camera.put(list, new JSONArray());
		camera.getJSONArray(list).put(clip);
	}

	/** The signed-in account's camera named by camera_id, else null; a link's own token names the account first. */
	static JSONObject camera(Exchange ex, String id) {
		Store.Account a = CloudStandIn.store().session(ex.param("token"));
		if (a == null)
			a = ex.account();
		return a == null || id == null ? null : CloudStandIn.store().cameras(a).get(id);
	}

	/** yyyyMMdd of a clip's start. */
	static String day(JSONObject clip) {
		return clip.has("file") ? clip.optString("file").substring(0, 8) : clip.optString("start_time").replace("-", "").substring(0, 8);
	}

	/** {"data":[{"date":"yyyyMMdd","count":n}]}, the latest day first. */
	static Object days(Exchange ex, String list) throws Exception {
		if (ex.account() == null)
			return Exchange.fail(4009);
		JSONObject camera = camera(ex, ex.param("camera_id"));
		if (camera == null)
			return Exchange.fail(4000);
		Map<String, Integer> counts = new TreeMap<>((a, b) -> b.compareTo(a));
		JSONArray clips = camera.optJSONArray(list);
		for (int i = 0; clips != null && i < clips.length(); i++)
			counts.merge(day(clips.getJSONObject(i)), 1, Integer::sum);
		JSONArray data = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet())
			data.put(new JSONObject().put("date", e.getKey()).put("count", e.getValue()));
		return Exchange.ok().put("data", data);
	}

	static Object cloudDay(Exchange ex) throws Exception {
		if (ex.account() == null)
			return Exchange.fail(4009);
		JSONObject camera = camera(ex, ex.param("camera_id"));
		if (camera == null)
			return Exchange.fail(4000);
		String id = camera.getString("camera_id");
		JSONArray data = new JSONArray();
		JSONArray clips = camera.optJSONArray("clips");
		for (int i = 0; clips != null && i < clips.length(); i++) {
			JSONObject c = clips.getJSONObject(i);
			if (day(c).equals(ex.param("date")))
				data.put(new JSONObject(c.toString()).put("camera_id", id).put("file_path", c.getString("file"))
						.put("download_url", MEDIA + id + "/" + c.getString("clip_id") + ".mp4"));
		}
		return Exchange.ok().put("data", data);
	}

	/** A page (offset, limit) of a camera's cloud clips between start_time and end_time (yyyyMMddHHmmss), the latest first. */
	static Object cameraClips(Exchange ex) throws Exception {
		if (ex.account() == null)
			return Exchange.fail(4009);
		JSONObject camera = camera(ex, ex.param("camera_id"));
		if (camera == null)
			return Exchange.fail(4000);
		String from = ex.param("start_time", "0"), to = ex.param("end_time", "99999999999999");
		int offset = Integer.parseInt(ex.param("offset", "0")), limit = Integer.parseInt(ex.param("limit", "20"));
		Map<String, JSONObject> found = new TreeMap<>((a, b) -> b.compareTo(a));
		JSONArray clips = camera.optJSONArray("clips");
		for (int i = 0; clips != null && i < clips.length(); i++) {
			String stamp = clips.getJSONObject(i).getString("file").substring(0, 14);
			if (stamp.compareTo(from) >= 0 && stamp.compareTo(to) <= 0)
				found.put(stamp, clips.getJSONObject(i));
		}
		JSONArray page = new JSONArray();
		String id = camera.getString("camera_id");
		for (JSONObject c : found.values())
			if (offset-- <= 0 && page.length() < limit)
				page.put(new JSONObject().put("clip_id", c.getString("clip_id")).put("file_path", c.getString("file"))
						.put("download_url", "https://media.service.example/v1/clips/" + id + "/" + c.getString("file"))
						.put("length", 28 + c.getInt("duration") * BYTES_PER_SECOND).put("start_time", c.getString("start_time"))
						.put("commit_time", c.getString("start_time")));
		return Exchange.ok().put("clips", page).put("count", page.length());
	}

	/** The clip leaves the cloud list; its SD-card copy stays. */
	static Object deleteClip(Exchange ex) throws Exception {
		Store.Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		String clipId = ex.param("clip_id", "");
		for (JSONObject camera : CloudStandIn.store().cameras(a).values())
			if (remove(camera.optJSONArray("clips"), "clip_id", clipId))
				return Exchange.ok();
		return Exchange.fail(4000);
	}

	static boolean remove(JSONArray list, String field, String value) {
		for (int i = 0; list != null && i < list.length(); i++)
			if (list.optJSONObject(i).optString(field).equals(value)) {
				list.remove(i);
				return true;
			}
		return false;
	}

	/** A link to a cloud clip's video (url, video_path) and snapshot (image_path). */
	static Object link(Exchange ex) throws Exception {
		Store.Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		String clipId = ex.param("clip_id", "");
		for (JSONObject camera : CloudStandIn.store().cameras(a).values()) {
			JSONArray clips = camera.optJSONArray("clips");
			for (int i = 0; clips != null && i < clips.length(); i++)
				if (clips.getJSONObject(i).getString("clip_id").equals(clipId)) {
					JSONObject c = clips.getJSONObject(i);
					String video = MEDIA + camera.getString("camera_id") + "/" + clipId + ".mp4";
					String linkId = clipId + "_" + ex.path.substring(ex.path.lastIndexOf('/') + 1);
					JSONArray mine = links.computeIfAbsent(a.userId, k -> new JSONArray());
					remove(mine, "link_id", linkId);
					mine.put(new JSONObject().put("link_id", linkId).put("clip", new JSONObject().put("clip_id", clipId)
							.put("camera_id", camera.getString("camera_id")).put("camera_name", camera.optString("camera_name"))
							.put("file_path", "clips/" + camera.getString("camera_id") + "/" + clipId + ".mp4").put("commit_time", c.getString("start_time"))
							.put("size", 28 + c.getInt("duration") * BYTES_PER_SECOND).put("download_server", "media.service.example")));
					return Exchange.ok().put("link", new JSONObject().put("link_id", linkId).put("url", video)
							.put("video_path", video).put("image_path", video.replace(".mp4", ".jpg")));
				}
		}
		return Exchange.fail(4000);
	}

	static Object unlink(Exchange ex) {
		Store.Account a = ex.account();
		if (a == null)
			return Exchange.fail(4009);
		return remove(links.get(a.userId), "link_id", ex.param("link_id", "")) ? Exchange.ok() : Exchange.fail(4000);
	}

	/** The SD card's clips of a day: {"record_date":"yyyy-MM-dd","data":[{"file_name","image"}]}. */
	static Object sdDay(Exchange ex) throws Exception {
		if (ex.account() == null)
			return Exchange.fail(4009);
		JSONObject camera = camera(ex, ex.param("camera_id"));
		if (camera == null)
			return Exchange.fail(4000);
		String date = ex.param("date", "");
		JSONArray data = new JSONArray();
		JSONArray clips = camera.optJSONArray("sd_clips");
		for (int i = 0; clips != null && i < clips.length(); i++)
			if (day(clips.getJSONObject(i)).equals(date))
				data.put(new JSONObject().put("file_name", clips.getJSONObject(i).getString("file")).put("image", clips.getJSONObject(i).getString("poster")));
		String dashed = date.length() == 8 ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6) : date;
		return Exchange.ok().put("record_date", dashed).put("data", data);
	}

	/** The SD card's clips of a day as the camera's record index (cardXml), zipped. */
	static Object sdDayZip(Exchange ex) throws Exception {
		if (ex.account() == null)
			return Exchange.fail(4009);
		JSONObject camera = camera(ex, ex.param("camera_id"));
		if (camera == null)
			return Exchange.fail(4000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(ex.param("date", "") + ".xml"));
			zip.write(cardXml(camera, ex.param("date", "")).getBytes(StandardCharsets.UTF_8));
		}
		ex.contentType = "application/zip";
		return out.toByteArray();
	}

	/** The record index of the SD card: without a day its days (RECORD PREFIX), the latest first; with one, that day and its files (FILE, with POSTER). */
	static String cardXml(JSONObject camera, String date) throws Exception {
		StringBuilder xml = new StringBuilder("<RECORDS>");
		TreeSet<String> days = new TreeSet<>((a, b) -> b.compareTo(a));
		JSONArray clips = camera.optJSONArray("sd_clips");
		for (int i = 0; clips != null && i < clips.length(); i++)
			days.add(day(clips.getJSONObject(i)));
		for (String d : days)
			if (date.isEmpty() || d.equals(date))
				xml.append("<RECORD PREFIX=\"").append(d).append("\"/>");
		for (int i = 0; !date.isEmpty() && clips != null && i < clips.length(); i++)
			if (day(clips.getJSONObject(i)).equals(date))
				xml.append("<FILE POSTER=\"").append(clips.getJSONObject(i).getString("poster")).append("\">")
						.append(clips.getJSONObject(i).getString("file")).append("</FILE>");
		return xml.append("</RECORDS>").toString();
	}

	/** On the camera's LAN address: ?dir= lists the days on its card, ?dir=yyyyMMdd the files of that day (cardXml). */
	static Object cardListing(Exchange ex) throws Exception {
		synchronized (CloudStandIn.class) {
			JSONObject camera = CameraSettingsRoutes.device();
			return camera == null ? notFound(ex) : cardXml(camera, ex.param("dir", ""));
		}
	}

	/** On the camera's LAN address: /rec/yyyyMMdd/<file> is a recording on its card, or the poster of one. */
	static Object cardFile(Exchange ex) throws Exception {
		String name = ex.path.substring(ex.path.lastIndexOf('/') + 1);
		synchronized (CloudStandIn.class) {
			JSONObject camera = CameraSettingsRoutes.device();
			JSONArray clips = camera == null ? null : camera.optJSONArray("sd_clips");
			for (int i = 0; clips != null && i < clips.length(); i++) {
				if (clips.getJSONObject(i).getString("file").equals(name))
					return video(ex, name, seconds(name));
				if (clips.getJSONObject(i).getString("poster").equals(name))
					return jpeg(ex, camera.optString("camera_name"), name.substring(0, 14));
			}
		}
		return notFound(ex);
	}

	static Object sdDelete(Exchange ex) throws Exception {
		JSONObject camera = camera(ex, ex.param("camera_id"));
		if (camera == null)
			return Exchange.fail(ex.account() == null ? 4009 : 4000);
		return remove(camera.optJSONArray("sd_clips"), "file", ex.param("file_name", "")) ? Exchange.ok() : Exchange.fail(4000);
	}

	/** The SD-card clip that device_id and media_name name, or null. */
	static JSONObject sdFile(Exchange ex) throws Exception {
		JSONObject camera = camera(ex, ex.param("device_id"));
		JSONArray clips = camera == null ? null : camera.optJSONArray("sd_clips");
		for (int i = 0; clips != null && i < clips.length(); i++)
			if (clips.getJSONObject(i).getString("file").equals(ex.param("media_name")))
				return clips.getJSONObject(i);
		return null;
	}

	/** KB a second at which clip media is sent (the start command's "rate"); 0 for as fast as the line goes. */
	public static int rate;

	/** [/v1]/clips/<camera_id>/<clip_id>.mp4, or .jpg/.png for its snapshot. */
	static Object media(Exchange ex) throws Exception {
		String[] parts = ex.path.replaceFirst("^/v1", "").split("/");
		if (parts.length != 4)
			return notFound(ex);
		String name = parts[3];
		String clipId = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
		JSONObject camera = camera(ex, ex.param("device_id", parts[2]));
		JSONArray clips = camera == null ? null : camera.optJSONArray("clips");
		for (int i = 0; clips != null && i < clips.length(); i++) {
			JSONObject c = clips.getJSONObject(i);
			if (c.getString("clip_id").equals(clipId) || c.getString("file").startsWith(clipId))
				return !name.endsWith(".mp4") ? jpeg(ex, camera.optString("camera_name"), c.getString("start_time"))
						: video(ex, clipId, c.getInt("duration"));
		}
		return notFound(ex);
	}

	/** Snapshots are fetched by plain links (no session), so any account's camera with that id. */
	static Object poster(Exchange ex, String stamp) throws Exception {
		JSONObject camera = null;
		for (Map<String, JSONObject> cameras : CloudStandIn.store().cameras.values())
			if (cameras.containsKey(ex.param("camera_id", "")))
				camera = cameras.get(ex.param("camera_id"));
		return camera == null ? notFound(ex) : jpeg(ex, camera.optString("camera_name"), stamp);
	}

	static Object notFound(Exchange ex) {
		ex.status = 404;
		return null;
	}

	static int seconds(String file) {
		return file.length() == 22 ? Integer.parseInt(file.substring(14, 18)) : 60;
	}

	/** The recording: an ftyp box, then its name and samples in an mdat box; a Range header gets that part (206). */
	static byte[] video(Exchange ex, String name, int seconds) {
		int size = 28 + seconds * BYTES_PER_SECOND;
		byte[] data = new byte[size];
		byte[] head = ("\0\0\0\024ftypisom\0\0\0\001isom").getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(head, 0, data, 0, head.length);
		int mdat = size - 20;
		byte[] box = new byte[] { (byte) (mdat >>> 24), (byte) (mdat >>> 16), (byte) (mdat >>> 8), (byte) mdat, 'm', 'd', 'a', 't' };
		System.arraycopy(box, 0, data, 20, 8);
		byte[] label = name.getBytes(StandardCharsets.UTF_8);
		for (int i = 28; i < size; i++)
			data[i] = label[(i - 28) % label.length];
		ex.contentType = "video/mp4";
		ex.rate = rate * 1024;
		ex.replyHeaders.put("Accept-Ranges", "bytes");
		String range = ex.header("range");
		if (range == null || !range.startsWith("bytes="))
			return data;
		String[] r = range.substring(6).split("-", 2);
		int from = Integer.parseInt(r[0].trim());
		int to = r.length > 1 && !r[1].trim().isEmpty() ? Math.min(Integer.parseInt(r[1].trim()), size - 1) : size - 1;
		if (from >= size || from > to) {
			ex.status = 416;
			return new byte[0];
		}
		ex.status = 206;
		ex.replyHeaders.put("Content-Range", "bytes " + from + "-" + to + "/" + size);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(data, from, part, 0, part.length);
		return part;
	}

	/** A snapshot: the camera's name and the time of the clip. */
	static byte[] jpeg(Exchange ex, String cameraName, String time) throws Exception {
		BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x33, 0x44, 0x55));
		g.fillRect(0, 0, 320, 180);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
		g.drawString(cameraName, 16, 80);
		g.drawString(time, 16, 110);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		ex.contentType = "image/jpeg";
		return out.toByteArray();
	}
}
