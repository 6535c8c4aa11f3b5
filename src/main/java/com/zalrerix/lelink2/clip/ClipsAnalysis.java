/*
 * Parses camera clip listings (cloud JSON, on-camera XML and server JSON) into a per-day index,
 * and links message items to clips by event id or by start time. Each dayRecords element is a
 * one-entry map from a day string to a one-entry map from clip count to that day's clip list.
 * loadRecords first builds the list of days with counts but null clip lists. Each updateRecord
 * call then fills one day, either replacing the entry whose key the parsed day contains or
 * appending a new day. The lookup methods, removeRecord and findUnmatched read this shared list,
 * and findUnmatched also uses the event-id index that only the new XML format fills.
 */
package com.zalrerix.lelink2.clip;

import android.text.TextUtils;
import android.util.Log;

import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.messagesnew.MessageItem;
import com.zalrerix.lelink2.ui.fragment.LVMessagesFragment;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One instance holds the state for one camera at a time; clear empties it so the same instance can
 * be loaded again for another camera.
 */
public class ClipsAnalysis implements Serializable {

	/**
	 * Ordered days, each a single day-to-(count-to-clips) entry; the clip list is null until
	 * updateRecord fills that day, and the count key is what getDayCounts reports. Days added
	 * through addDay are expected newest first.
	 */
	private ArrayList<Map<String, Map<Integer, ArrayList<RecordInfo>>>> dayRecords = new ArrayList<Map<String, Map<Integer, ArrayList<RecordInfo>>>>();
	/**
	 * Day string to xml_id, created on first use by parseCloudDatesWithXmlId only; null before
	 * that and after clear.
	 */
	private Map<String, String> xmlIdByDate = null;
	/**
	 * Created lazily by parseNewXmlRecords for clips that carry an EventID; removeRecord drops
	 * entries and clear resets it to null.
	 */
	private Map<String, RecordInfo> clipsByEventId = null; // Map from event id to RecordInfo
	/**
	 * Put into every built URL and used for the camera IP lookup, so it must be set by loadRecords
	 * or the constructor before updateRecord runs.
	 */
	private String cameraId;

	public ClipsAnalysis() {

	}

	public ClipsAnalysis(String camera) {
		cameraId = camera;
	}

	/**
	 * newType picks the new-XML variant for local and local-cloud operations; cloud has no such
	 * variant, and any other operation gives DB_ERROR.
	 */
	public static StorageType toStorageType(ApiConfig.Operation op, boolean newType) {
		switch (op) {
		case OPERATION_LOCAL:
			return (newType ? StorageType.DB_LOCAL_NEWXML : StorageType.DB_LOCAL);
		case OPERATION_CLOUD:
			return StorageType.DB_CLOUD;
		case OPERATION_LOCALCLOUD:
			return (newType ? StorageType.DB_LOCALCLOUD_NEWXML : StorageType.DB_LOCALCLOUD);
		default:
			return StorageType.DB_ERROR;
		}
	}

	/**
	 * Rebuilds the day list from a day-summary response. Each parser creates day entries with a
	 * count but no clip list, and updateRecord later fills them per day. DB_ERROR leaves the list
	 * empty. clipsByEventId and xmlIdByDate are not reset here.
	 */
	public void loadRecords(final String theCamera, final String strInfo, StorageType stype) {
		dayRecords.clear();
		cameraId = theCamera;
		switch (stype) {
		case DB_ERROR:
			break;
		case DB_CLOUD:
			parseCloudDaily(strInfo);
			break;
		case DB_LOCAL:
			parseLocalXml(strInfo);
			break;
		case DB_LOCALCLOUD:
			parseDailyCounts(strInfo);
			break;
		case DB_LOCAL_NEWXML:
			parseLocalXmlNew(strInfo);
			break;
		case DB_LOCALCLOUD_NEWXML:
			parseCloudDatesWithXmlId(strInfo);
			break;
		}
		LogUtil.info("lelink", "recordsArrayList size = :" + dayRecords.size());
	}

	/**
	 * Overload without the new-XML formats; any operation other than the three handled leaves the
	 * day list empty.
	 */
	public void loadRecords(final String theCamera, final String strInfo, ApiConfig.Operation optType) {
		dayRecords.clear();
		cameraId = theCamera;
		switch (optType) {
		case OPERATION_CLOUD:
			parseCloudDaily(strInfo);
			break;
		case OPERATION_LOCAL:
			parseLocalXml(strInfo);
			break;
		case OPERATION_LOCALCLOUD:
    	    parseDailyCounts(strInfo);
    	    break;
		}
		LogUtil.info("lelink", "recordsArrayList size = :" + dayRecords.size());
	}

	// Creates a parser factory that does not resolve external entities.
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		try {
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// The platform parser does not support these features.
		}
		return docFactory;
	}

	private void parseLocalXmlNew(final String strInfo) {
		// The new day listing uses the same RECORD/PREFIX layout, so the old parser handles it.
		parseLocalXml(strInfo);
	}

	/**
	 * Expects a data array of items with date and optional xml_id; each dated item becomes a day
	 * with count 1 and no clips, and its xml_id is kept for getXmlId. Returns false on bad JSON or
	 * a missing data array, but days added before a JSONException stay in the list.
	 */
	private boolean parseCloudDatesWithXmlId(final String strInfo) {
		if (dayRecords == null) {
			return false;
		}

		if (strInfo == null || strInfo.length() <= 0) {
			return false;
		}
		dayRecords.clear();

		JSONObject object_bi = null;
		try {
			object_bi = new JSONObject(strInfo);
		} catch (JSONException e) {
			return false;
		}

		if (!object_bi.has("data")) {
			return false;
		}

		try {
			JSONArray jarray = object_bi.getJSONArray("data");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject object = jarray.getJSONObject(i);
				if (object.has("date")) {
					String date = object.getString("date");
					if (object.has("xml_id")) {
						if (xmlIdByDate == null) {
							xmlIdByDate = new HashMap();
						}
						xmlIdByDate.put(date, object.getString("xml_id"));
					}
					// Count 1 makes getDayCounts list the day until updateRecord stores the real
					// count.
					addDay(date, 1, null);
				}
			}
		} catch (JSONException e) {
			return false;
		}

		return true;
	}

	private void parseCloudDaily(final String strInfo) {
		// Cloud day summaries share the date/count layout, so this delegates to parseDailyCounts.
		parseDailyCounts(strInfo);
	}

	/**
	 * Adds one day with count 1 per RECORD element's PREFIX attribute. Any failure, including a
	 * RECORD without PREFIX, is caught and printed, which keeps the days added before it.
	 */
	private void parseLocalXml(final String strInfo) {
		if (dayRecords == null || strInfo == null) {
			return;
		}
		dayRecords.clear();

		DocumentBuilderFactory docFactory = newDocumentBuilderFactory();
		DocumentBuilder docBuilder;
		try {
			docBuilder = docFactory.newDocumentBuilder();
			ByteArrayInputStream in = new ByteArrayInputStream(strInfo.getBytes());
			Document doc = docBuilder.parse(in);
			Element root = doc.getDocumentElement();
			if (root == null) {
				return;
			}

			NodeList recordList = root.getElementsByTagName("RECORD");
			if (recordList == null || recordList.getLength() == 0) {
				return;
			}

			for (int i = 0; i < recordList.getLength(); i++) {
				Element e = (Element) recordList.item(i);
				NamedNodeMap attrs = e.getAttributes();
				String strDay = attrs.getNamedItem("PREFIX").getTextContent();
				addDay(strDay, 1, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects a data array of items with date and optional count; a missing count becomes 0, which
	 * getDayCounts then hides. Returns true only after the whole array is read; a JSONException
	 * partway returns false but keeps the days already added.
	 */
	private boolean parseDailyCounts(final String strInfo) {

		boolean b = false;
		if (dayRecords == null) {
			return b;
		}

		if (strInfo == null || strInfo.length() <= 0) {
			return b;
		}
		dayRecords.clear();

		JSONObject object_bi = null;
		try {
			object_bi = new JSONObject(strInfo);
		} catch (JSONException e) {
			return b;
		}

		if (object_bi.has("data")) {
			try {
				JSONArray jarray = object_bi.getJSONArray("data");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject object = jarray.getJSONObject(i);
					if (object.has("date")) {
						String date = object.getString("date");
						int count = 0;
						if (object.has("count")) {
							count = object.getInt("count");
						}
						addDay(date, count, null);
					}
				}
				return true;
			} catch (JSONException e) {
			}
		}
		return b;
	}

	/**
	 * Each day map holds one entry, so its first key is the day string; an index past the end
	 * gives null.
	 */
	public String getDateAt(Integer dayIndex) {
		if (dayRecords == null || dayRecords.size() <= dayIndex)
			return null;
		Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords
				.get(dayIndex);

		if (day == null) {
			return null;
		}

		Iterator dayIter = day.entrySet().iterator();
		if (dayIter.hasNext()) {
			Map.Entry dayEntry = (Map.Entry) dayIter.next();
			Object key = dayEntry.getKey();
			return (String) key;
		}
		return null;
	}


	/**
	 * Parses one day's clip listing in the given format and stores it under that day. Returns the
	 * number of clips kept: 0 for DB_ERROR, and 0 or -1 on failure depending on the parser.
	 */
	public int updateRecord(String strInfo, StorageType stype) {
		int ret = 0;
		LogUtil.error("ClipsAnalysis", "NewupdateRecord no info optType:" + stype);
		LogUtil.error("ClipsAnalysis", "NewupdateRecord hava info optType:" + stype + " strInfo:" + strInfo);
		switch (stype) {
		case DB_CLOUD:
			ret = parseCloudRecords(strInfo);
			break;
		case DB_LOCAL:
			ret = parseLocalXmlRecords(strInfo);
			break;
		case DB_LOCAL_NEWXML:
		    ret = parseNewXmlRecords(strInfo, false);
			break;
		case DB_LOCALCLOUD_NEWXML:
			ret = parseNewXmlRecords(strInfo, true);
			break;
		case DB_LOCALCLOUD:
			ret = parseLocalCloudJson(strInfo);
		}
		return ret;
	}

	/**
	 * Expects a data array of cloud clips. A clip is kept only if it has file_path and
	 * download_url and, when duration is present, a positive duration. All kept clips go under one
	 * day, taken from the last kept clip's start_time, so one response is expected to cover one
	 * day.
	 */
	private Integer parseCloudRecords(final String strInfo) {
		if (strInfo == null || strInfo.length() <= 0) {
			return 0;
		}

		JSONObject object_bi = null;
		try {
			object_bi = new JSONObject(strInfo);
		} catch (JSONException e1) {
			return 0;
		}

		if (!object_bi.has("data")) {
			return 0;
		}

		JSONArray jarray = null;
		try {
			jarray = object_bi.getJSONArray("data");
		} catch (JSONException e1) {
			return 0;
		}

		if (jarray == null || jarray.length() <= 0) {
			return 0;
		}

		String dayNum = "";
		Integer count = 0;
		ArrayList<RecordInfo> records = new ArrayList<RecordInfo>();
		try {
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject object = jarray.getJSONObject(i);

				if (!object.has("file_path")) {
					continue;
				}

				RecordInfo item = new RecordInfo();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date startDate = null;
				String strDate;
				String strfileName = object.optString("file_path");

				// A missing duration keeps the clip with no duration set; only a present value of
				// zero or less drops it.
				if (object.has("duration")) {
					long datatime = object.optLong("duration");
					if (datatime <= 0) {
						continue;
					}

					item.setFileDuration(object.optLong("duration"));
				}

				String strDeviceId = "";
				if (object.has("camera_id"))
					strDeviceId = object.getString("camera_id");

				if (object.has("start_time"))
					strDate = object.getString("start_time");
				else
					strDate = "";
				// Clips without download_url are skipped entirely, so they neither count nor set
				// the day.
				if (object.has("download_url")) {
					String url = object.getString("download_url");
					// Download and thumbnail URLs carry the current token and the clip's camera id
					// as query parameters.
					item.setDownloadUrl(object.getString("download_url") + "?token=" + ApiClient.getToken() + "&device_id=" + strDeviceId);
					if (object.has("clip_id")) {
						item.setClipId(object.getString("clip_id"));
					}
					// The default thumbnail URL is the download URL with every occurrence of mp4
					// replaced by jpg.
					String url1 = url.replace("mp4", "jpg");
					url1 += "?token=" + ApiClient.getToken() + "&device_id=" + strDeviceId;

					Integer readable = 1;
					if (object.has("readable"))
						readable = object.getInt("readable");

					// start_time is required here: with its dashes removed, the first eight
					// characters are the yyyyMMdd day, and an empty or shorter value makes
					// substring throw out of this method.
					String strDm = strDate.replace("-", "").substring(0, 8);
					dayNum = strDm;
					item.setFilePath(strfileName);

					String eventId = null;
					// Cloud clips are never put in clipsByEventId, so getRecordByEventId does not
					// find them even when they have an event id.
					if (object.has("event_id") && !TextUtils.isEmpty(object.getString("event_id"))) {
						eventId = object.getString("event_id");
						item.setEventIdDirect(eventId);
					} else {
						item.setPseudoEventId();
					}
					// For a camera whose reported version passes isPort7060Plus, and only when the
					// clip has an event id, the thumbnail comes from the storage getthumb endpoint
					// instead of the jpg URL.
					if (LVMessagesFragment.cameraVersions != null && CommonUtils.isPort7060Plus(LVMessagesFragment.cameraVersions.get(strDeviceId)) && !TextUtils.isEmpty(eventId)) {
						url1 = "http://api.example:443/v1/storage/getthumb?camera_id=" +  strDeviceId + "&img_id=" + eventId;
					}

					item.setImgPath(url1);
					LogUtil.error("ClipsAnalysis", "new cloud image: url:" + url1);
					item.setReadable(readable);
					item.setDeletePath("");

					try {
						// An unparsable start_time leaves the clip without a start date but still
						// keeps it.
						startDate = sdf.parse(strDate);
						item.setStartDate(startDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					records.add(item);
					count += 1;
				}
			}
		} catch (JSONException e) {
			return 0;
		}

		// The comparator parses the first 14 characters of each file_path as a number, so every
		// kept file_path must begin with a 14-digit timestamp.
		Collections.sort(records, new ClipTimeComparator());

		// Replaces the inner map of the first day whose key is contained in dayNum, so that day
		// keeps its position; if no day matches, a new day is appended at the end.
		boolean insertFlag = false;
		for (int i = 0; i < dayRecords.size(); i++) {
			Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords.get(i);
			if (day == null) {
				continue;
			}

			Iterator dayIter = day.entrySet().iterator();
			while (dayIter.hasNext()) {
				Map.Entry dayEntry = (Map.Entry) dayIter.next();
				String key = (String) dayEntry.getKey();
				if (dayNum.contains(key)) {
					Map<Integer, ArrayList<RecordInfo>> map = new HashMap<Integer, ArrayList<RecordInfo>>();
					map.put(count, records);
					day.put(key, map);
					insertFlag = true;
					break;
				}
			}

			if (insertFlag) {
				break;
			}
		}

		if (!insertFlag) {
			Map<Integer, ArrayList<RecordInfo>> map = new HashMap<Integer, ArrayList<RecordInfo>>();
			map.put(count, records);
			Map<String, Map<Integer, ArrayList<RecordInfo>>> tmp = new HashMap<String, Map<Integer, ArrayList<RecordInfo>>>();
			tmp.put(dayNum, map);
			dayRecords.add(tmp);
		}

		return count;
	}

	/**
	 * Orders clips by the yyyyMMddHHmmss number at the start of their file path, earliest first; a
	 * path that is shorter or not numeric there makes compare throw.
	 */
	class ClipTimeComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			RecordInfo recordArg0 = (RecordInfo) arg0;
			RecordInfo recordArg1 = (RecordInfo) arg1;
			long arg0Time = Long.parseLong(recordArg0.getFilePath().substring(0, 14));
			long arg1Time = Long.parseLong(recordArg1.getFilePath().substring(0, 14));
			return arg0Time > arg1Time ? 1 : (arg0Time < arg1Time ? -1 : 0);
		}

	}

	/**
	 * Parses the camera's own XML for one day: exactly one RECORD whose PREFIX is the day, plus
	 * FILE elements whose text is a clip name and whose POSTER attribute names the thumbnail. URLs
	 * point directly at the camera's IP on port 8080. Every exception is caught, and failures
	 * return 0.
	 */
	private Integer parseLocalXmlRecords(final String strInfo) {
		DocumentBuilderFactory docFactory = newDocumentBuilderFactory();
		DocumentBuilder docBuilder;
		try {
			docBuilder = docFactory.newDocumentBuilder();
			// A null strInfo throws here and ends in the 0 result.
			ByteArrayInputStream in = new ByteArrayInputStream(strInfo.getBytes());
			Document doc = docBuilder.parse(in);
			Element root = doc.getDocumentElement();
			if(root == null){
				return 0;
			}

			NodeList recordList = root.getElementsByTagName("RECORD");
			// A listing with several RECORD elements is rejected, because all FILE entries are
			// stored under the single PREFIX day.
			if(recordList == null || recordList.getLength() != 1){
				return 0;
			}

			NodeList fileList = root.getElementsByTagName("FILE");
			if (fileList == null || fileList.getLength() == 0) {
				return 0;
			}

			Element e1 = (Element)recordList.item(0);
			NamedNodeMap attrs1 = e1.getAttributes();

			String dayNum = attrs1.getNamedItem("PREFIX").getTextContent();
			if (dayNum == null || dayNum.equals("")) {
				return 0;
			}

			Integer count = 0;
			ArrayList<RecordInfo> records = new ArrayList<RecordInfo>();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date startDate = null;
			// The camera IP is looked up once and reused for every file in the listing.
			String ipCamera = BroadcastCameraIP.getInstance().GetCameraIp(cameraId);

			LogUtil.debug("ClipsAnalysis", "LVClips updateRecordLocal files length="+fileList.getLength());
			for (int j = 0; j < fileList.getLength(); j++) {
				Node firstChild = fileList.item(j);
				if (firstChild instanceof Element) {
					Element e = (Element)firstChild;
					String recordfileName = e.getTextContent();
					long videoTag = 0;

					// A name starts with a 14-digit start time. With 18 characters the clip is
					// taken as 60 seconds; with 22, characters 14 to 17 are the duration in
					// seconds, so 0045 there gives 45. Any other length, or a zero duration, skips
					// the file.
					if (recordfileName.length() == 18) {
						videoTag = 60;
					} else if (recordfileName.length() == 22) {
						videoTag = Long.parseLong(recordfileName.substring(14, 18));
						if (videoTag <= 0) {
							continue;
						}
					} else {
						continue;
					}

					NamedNodeMap attrs = e.getAttributes();
					Node nodePoster = attrs.getNamedItem("POSTER");
					// Files without a non-empty POSTER attribute are skipped.
					if(!(nodePoster != null && !"".equals(nodePoster.getTextContent()))){
						continue;
					}


					String sPoster = nodePoster.getTextContent();
					String strDate = recordfileName.substring(0, 14);

					// A bad timestamp throws ParseException, which aborts the whole listing and
					// returns 0 instead of skipping one file.
					startDate = sdf.parse(strDate);

					String playUrlBase = "http://"+ipCamera+":8080/rec/";
					String strDeleteDM = recordfileName.substring(0, 8);
					String strDownloadUrl = playUrlBase + strDeleteDM + "/" + recordfileName;

					// The poster's own first eight characters choose its day folder, which need
					// not be the clip's folder.
					String strDM = sPoster.substring(0, 8);
					String imageURl = playUrlBase + strDM + "/" + sPoster;
					String strDeletePath = "http://"+ipCamera+":8080/rec/"+strDeleteDM+"/"+recordfileName;
					String local_deletePath = "https://storage.example:443/v1/localstorage/deleteRecord?file_name=" + recordfileName + "&camera_id=" + cameraId;

					RecordInfo item = new RecordInfo();
					item.setFilePath(recordfileName);
					item.setImgPath(imageURl);
					item.setFileDuration(videoTag);
					item.setStartDate(startDate);
					item.setReadable(1);
					// Delete path and download URL hold the same camera URL; the storage host's
					// delete URL goes into localDeletePath.
					item.setDeletePath(strDownloadUrl);
					item.setDownloadUrl(strDeletePath);
					item.setLocalDeletePath(local_deletePath);

					item.setPseudoEventId(); // Make something up as an eventid.
					records.add(item);
					LogUtil.debug("ClipsAnalysis", "LVClips updateRecordLocal recordFileName="+recordfileName);
					count++;
				}
			}

			Collections.sort(records, new ClipTimeComparator());
			boolean insertFlag = false;
			for (int i = 0; i < dayRecords.size(); i++) {
				Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords.get(i);

				if (day == null) {
					continue;
				}

				Iterator dayIter = day.entrySet().iterator();
				while (dayIter.hasNext()) {
					Map.Entry dayEntry = (Map.Entry) dayIter.next();
					String key = (String) dayEntry.getKey();
					// contains instead of equals lets a PREFIX longer than eight characters still
					// match its yyyyMMdd day key.
					if (dayNum.contains(key)) {
						Map<Integer, ArrayList<RecordInfo>> map = new HashMap<Integer, ArrayList<RecordInfo>>();
						map.put(count, records);
						day.put(key, map);
						insertFlag = true;
						break;
					}
				}

				if (insertFlag) {
					break;
				}
			}

			if (!insertFlag) {
				Map<Integer, ArrayList<RecordInfo>> map = new HashMap<Integer, ArrayList<RecordInfo>>();
				map.put(count, records);
				Map<String, Map<Integer, ArrayList<RecordInfo>>> tmp = new HashMap<String, Map<Integer, ArrayList<RecordInfo>>>();
				// A new day is keyed by only the first eight characters of PREFIX, so later
				// lookups by yyyyMMdd find it.
				tmp.put(dayNum.substring(0, 8), map);
				dayRecords.add(tmp);
			}
			LogUtil.debug("ClipsAnalysis", "LVClips updateRecordLocal nCount="+count);
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Parses the server's listing of clips stored on the camera. record_date names the day, and
	 * each data item needs file_name and image. URLs go through the API and storage hosts, not the
	 * camera IP. Returns the clip count, or 0 on failure.
	 */
	private Integer parseLocalCloudJson(String strInfo) {
		if (strInfo == null || strInfo.length() <= 0) {
			return 0;
		}

		JSONObject object_bi = null;
		try {
			object_bi = new JSONObject(strInfo);
		} catch (JSONException e) {
			return 0;
		}

		if (!object_bi.has("record_date")) {
			return 0;
		}

		String recordDate;
		try {
			recordDate = object_bi.getString("record_date");
		} catch (JSONException e) {
			return 0;
		}

		if (recordDate == null || recordDate.equals("") || recordDate.length() < 8) {
			return 0;
		}

		// Removing dashes makes both yyyy-MM-dd and yyyyMMdd forms give the same yyyyMMdd prefix
		// for the checks below.
		recordDate = recordDate.replace("-", "");

		if (!object_bi.has("data")) {
			return 0;
		}

		JSONArray jarray = null;
		try {
			jarray = object_bi.getJSONArray("data");
		} catch (JSONException e1) {
			return 0;
		}

		if (jarray == null || jarray.length() <= 0) {
			return 0;
		}

		Integer count = 0;
		ArrayList<RecordInfo> records = new ArrayList<RecordInfo>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date startDate = null;
		try {
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject object = jarray.getJSONObject(i);

				if (!(object.has("file_name") && object.has("image"))) {
					continue;
				}

				String fileName = object.getString("file_name");
				long videoTag = 0;

				// Same name rule as the XML parsers: 18 characters means 60 seconds, and with 22
				// characters, characters 14 to 17 give the duration.
				if (fileName.length() == 18) {
					videoTag = 60;
				} else if (fileName.length() == 22) {
					videoTag = Long.parseLong(fileName.substring(14, 18));
					if (videoTag <= 0) {
						continue;
					}
				} else {
					continue;
				}

				String strDate = fileName.substring(0, 14);
				// Files from other days are dropped, because every clip here is stored under
				// record_date's day.
				if (!recordDate.substring(0, 8).equals(strDate.substring(0, 8))) {
					continue;
				}
				String image = object.getString("image");
				// Playback goes through the API host, with the current token and account in the
				// query.
				String strDownloadUrl = "https://" + ApiConfig.serverHost
						+ "/devices/localmedia/play?device_id=" + cameraId
						+ "&media_name=" + fileName
						+ "&token=" + ApiClient.getToken()
						+ "&uuid=" + ApiClient.getAccount();
				String local_deletePath = "https://storage.example:443/v1/localstorage/deleteRecord?file_name=" + fileName + "&camera_id=" + cameraId;
				// The image id is the first 14 characters of image, so image must be at least that
				// long or substring throws.
				String sdeviceUrl = "https://storage.example:443/v1/localstorage/getRecordImg?img_id=" + image.substring(0, 14) + "&camera_id=" + cameraId;

				RecordInfo item = new RecordInfo();
				item.setFilePath(fileName);
				item.setImgPath(sdeviceUrl);
				item.setDownloadUrl(strDownloadUrl);
				item.setDeletePath(local_deletePath);
				item.setReadable(1);
				item.setFileDuration(videoTag);

				String nameformat = fileName.substring(0, 14);
				// Unlike parseLocalXmlRecords, a bad timestamp here only leaves the start date
				// unset.
				try {
					startDate = sdf.parse(nameformat);
					item.setStartDate(startDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				item.setPseudoEventId(); // Make something up as an eventid.
				records.add(item);

				count++;
			}
		} catch (JSONException e) {
			return 0;
		}

		Collections.sort(records, new ClipTimeComparator());

		boolean insertFlag = false;
		for (int i = 0; i < dayRecords.size(); i++) {
			Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords.get(i);

			if (day == null) {
				continue;
			}

			Iterator dayIter = day.entrySet().iterator();
			while (dayIter.hasNext()) {
				Map.Entry dayEntry = (Map.Entry) dayIter.next();
				String key = (String) dayEntry.getKey();
				if (recordDate.contains(key)) {
					Map<Integer, ArrayList<RecordInfo>> map = new HashMap<Integer, ArrayList<RecordInfo>>();
					map.put(count, records);
					day.put(key, map);
					insertFlag = true;
					break;
				}
			}

			if (insertFlag) {
				break;
			}
		}

		if (!insertFlag) {
			Map<Integer, ArrayList<RecordInfo>> map = new HashMap<Integer, ArrayList<RecordInfo>>();
			map.put(count, records);
			Map<String, Map<Integer, ArrayList<RecordInfo>>> tmp = new HashMap<String, Map<Integer, ArrayList<RecordInfo>>>();
			// A new day is keyed by the first eight characters of the dash-free record_date.
			tmp.put(recordDate.substring(0, 8), map);
			dayRecords.add(tmp);
		}

		return count;
	}

	/**
	 * Builds the URLs for parseNewXmlRecords. With localMode true they go through the API and
	 * storage hosts; with false they point at the camera's IP on port 8080, looked up once in the
	 * constructor. cameraId is read from the enclosing instance, so it must be set before
	 * construction.
	 */
	class ClipUrlBuilder {
		private String cameraIp = null;
		private boolean localMode = false;

		public ClipUrlBuilder(boolean local) {
			localMode = local;
			if (!local) {
				cameraIp = BroadcastCameraIP.getInstance().GetCameraIp(cameraId);
			}
		}

		public String buildPlayUrl(String recFile) {
			if (localMode) {
				return "https://" + ApiConfig.serverHost + "/devices/localmedia/play?device_id=" + cameraId
						+ "&media_name=" + recFile
						+ "&token=" + ApiClient.getToken()
						+ "&uuid=" + ApiClient.getAccount();
			} else {
				// In camera mode, the first eight characters of the file name choose the day
				// folder.
				return "http://"+cameraIp+":8080/rec/" + recFile.substring(0, 8) + "/" + recFile;
			}
		}

		public String buildThumbUrl(String eventid, String fileName) {
			String url;
			// Server-mode cameras whose version passes isPortInRanges use getthumb when an event
			// id exists and the ipclocalstorage image endpoint otherwise; other cameras use the
			// localstorage endpoint keyed by the poster name.
			if (localMode) {
				if (LVMessagesFragment.cameraVersions != null && CommonUtils.isPortInRanges(LVMessagesFragment.cameraVersions.get(cameraId))) {
					if (!TextUtils.isEmpty(eventid)) {
						url = "http://api.example:443/v1/storage/getthumb?img_id=" + eventid + "&camera_id=" + cameraId + "&filename=" + fileName;
					} else {
						url = "http://api.example:443/v1/ipclocalstorage/getRecordImg?img_id=" + fileName + "&camera_id=" + cameraId;
					}
				} else {
					url = "http://api.example:443/v1/localstorage/getRecordImg?img_id=" + fileName + "&camera_id=" + cameraId;
				}
			} else {
				url = "http://"+cameraIp+":8080/rec/" + fileName.substring(0, 8) + "/" + fileName;
			}
			return url;
		}

		public String buildDeleteUrl(String fileName) {
			String url;
			if (localMode) {
				url = "https://storage.example:443/v1/ipclocalstorage/deleteRecord?file_name=" + fileName + "&camera_id=" + cameraId;
			} else {
				url = "http://"+cameraIp+":8080/rec/"+
					     fileName.substring(0, 8) + "/" + fileName;
			}
			return url;
		}

		public String buildCloudDeleteUrl(String fileName) {
			 // Always the storage host's delete URL, in either mode.
			 String deletePath = "https://storage.example:443/v1/ipclocalstorage/deleteRecord?file_name=" + fileName + "&camera_id=" + cameraId;
			 return deletePath;
		}
	}

	/**
	 * Parses the new on-camera XML for one day. It works like parseLocalXmlRecords, except that
	 * OriginalPoster can override POSTER, EventID attributes are kept and indexed, and URLs come
	 * from ClipUrlBuilder in the given mode. Returns the clip count, or -1 on failure.
	 */
	private Integer parseNewXmlRecords(final String strInfo, boolean localMode) {
		LogUtil.error("ClipsAnalysis NewUpdateRecordLocal", "clips strInfo==null:" + (strInfo==null));

		Integer ret = -1;
		DocumentBuilderFactory docFactory = newDocumentBuilderFactory();
		DocumentBuilder docBuilder;
		Document doc = null;
		try {
			docBuilder = null;
			try {
				docBuilder = docFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			// Build and parse errors above are only printed; a null builder, document or strInfo
			// makes a later dereference throw, and the outer catch turns that into -1.
			ByteArrayInputStream in = new ByteArrayInputStream(strInfo.getBytes());
			try {
				doc = docBuilder.parse(in);
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Element root = doc.getDocumentElement();
			if(root == null){
				return -1;
			}

			NodeList recordList = root.getElementsByTagName("RECORD");
			if(recordList == null || recordList.getLength() != 1){
				return -1;
			}

			NodeList fileList = root.getElementsByTagName("FILE");
			if (fileList == null || fileList.getLength() == 0) {
				return -1;
			}

			Element e1 = (Element)recordList.item(0);
			NamedNodeMap attrs1 = e1.getAttributes();

			// Date prefix.
			String dayNum = attrs1.getNamedItem("PREFIX").getTextContent();
			if (dayNum == null || dayNum.equals("")) {
				return -1;
			}

			Integer count = 0;
			ArrayList<RecordInfo> records = new ArrayList<RecordInfo>();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date startDate = null;
			ClipUrlBuilder builder = new ClipUrlBuilder(localMode);
			LogUtil.debug("ClipsAnalysis", "LVClips updateRecordLocal files length="+fileList.getLength());
			LogUtil.error("ClipsAnalysis NewUpdateRecordLocal", "clips create:");
			for (int j = 0; j < fileList.getLength(); j++) {
				Node firstChild = fileList.item(j);
				if (firstChild instanceof Element) {
					Element element = (Element)firstChild;
					String recordFileName = element.getTextContent();
					long videoTag = 0;

					if (recordFileName.length() == 18) {
						videoTag = 60;
					} else if (recordFileName.length() == 22) {
						videoTag = Long.parseLong(recordFileName.substring(14, 18));
						if (videoTag <= 0) {
							continue;
						}
					} else {
						continue;
					}

					NamedNodeMap attrs = element.getAttributes();
					Node nodePoster = attrs.getNamedItem("POSTER");
					// Only a missing POSTER skips the file here; an empty poster is caught by the
					// emptiness check after the date parse.
					if(!(nodePoster != null && !"".equals(nodePoster))){
						continue;
					}


					String sPoster = "";
					// OriginalPoster, when present and non-empty, is used instead of POSTER.
					Node nodePosterInfo = attrs.getNamedItem("OriginalPoster");
					if(nodePosterInfo != null){
						sPoster = nodePosterInfo.getTextContent();
					}

					if(sPoster == null || sPoster.compareTo("") == 0){
						sPoster = nodePoster.getTextContent();
					}

					String sEventid = null;
					Node nodeEventid = attrs.getNamedItem("EventID");
					if(nodeEventid != null) {
						sEventid = nodeEventid.getTextContent();
					}

					String strDate = recordFileName.substring(0, 14);
					// A bad timestamp keeps the file but gives it a null start date.
					try {
						startDate = sdf.parse(strDate);
					} catch (ParseException e) {
						e.printStackTrace();
						startDate = null;
					}

					if ("".equals(recordFileName) || "".equals(sPoster)) {
						continue;
					}

					String url = builder.buildPlayUrl(recordFileName);
					String puri = builder.buildThumbUrl(sEventid, sPoster);
					String local = builder.buildDeleteUrl(recordFileName);
					String deletePath = builder.buildCloudDeleteUrl(recordFileName);

					RecordInfo item = new RecordInfo();
					item.setFilePath(recordFileName);
					item.setImgPath(puri);
					item.setFileDuration(videoTag);
					item.setStartDate(startDate);
					item.setReadable(1);
					item.setDeletePath(local);
					item.setDownloadUrl(url);
					item.setLocalDeletePath(deletePath);
					// Only clips with an EventID get an explicit id and an index entry; a later
					// clip with the same id replaces the earlier one in the index.
					if (sEventid != null) {
						item.setEventId(sEventid);

						// entry into clip by event-id map
						if (clipsByEventId == null) {
							clipsByEventId = new HashMap<String, RecordInfo>();
						}
						clipsByEventId.put(sEventid, item);
					}

					records.add(item);
					LogUtil.debug("ClipsAnalysis", "LVClips updateRecordLocal recordFileName="+recordFileName);
					count++;
				}
			}

			Collections.sort(records, new ClipTimeComparator());

			boolean insertFlag = false;
			for (int i = 0; i < dayRecords.size(); i++) {
				Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords.get(i);

				if (day == null) {
					continue;
				}

				Iterator dayIter = day.entrySet().iterator();
				while (dayIter.hasNext()) {
					Map.Entry dayEntry = (Map.Entry) dayIter.next();
					String key = (String) dayEntry.getKey();
					if (dayNum.contains(key)) {
						Map<Integer, ArrayList<RecordInfo>> map = new HashMap<Integer, ArrayList<RecordInfo>>();
						map.put(count, records);
						day.put(key, map);
						insertFlag = true;
						break;
					}
				}

				if (insertFlag) {
					break;
				}
			}

			if (!insertFlag) {
				Map<Integer, ArrayList<RecordInfo>> map = new HashMap<Integer, ArrayList<RecordInfo>>();
				map.put(count, records);
				Map<String, Map<Integer, ArrayList<RecordInfo>>> tmp = new HashMap<String, Map<Integer, ArrayList<RecordInfo>>>();
				// A new day is keyed by the first eight characters of PREFIX, matching the
				// yyyyMMdd keys of loadRecords.
				tmp.put(dayNum.substring(0, 8), map);
				dayRecords.add(tmp);
			}
			LogUtil.debug("ClipsAnalysis", "LVClips updateRecordLocal nCount="+count);
			ret = count;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// Adds date entries if missing.
	private void addDay(String date, Integer count, ArrayList<RecordInfo> records) {

		// Days must arrive newest first as digit-only yyyyMMdd strings, because they are compared
		// with Long.parseLong outside the try. The first day is always added. After that, a day is
		// added only if it is older than the last one, with count-0 placeholders filling the days
		// between. A day equal to or newer than the last one is dropped without notice.
		if (dayRecords == null || dayRecords.size() <= 0) {
			Map<Integer, ArrayList<RecordInfo>> map = new HashMap<Integer, ArrayList<RecordInfo>>();
			map.put(count, records);
			Map<String, Map<Integer, ArrayList<RecordInfo>>> tmp = new HashMap<String, Map<Integer, ArrayList<RecordInfo>>>();
			tmp.put(date, map);
			dayRecords.add(tmp);
			return;
		}

		String strDate = getDateAt(dayRecords.size() - 1);
		if (Long.parseLong(strDate) > Long.parseLong(date)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date startDate = null;
			Date endDate = null;
			try {
				startDate = sdf.parse(strDate);
				endDate = sdf.parse(date);
				long now = startDate.getTime();
				long compareTime = now - endDate.getTime();
				// Rounding the millisecond gap absorbs days of 23 or 25 hours in the default time
				// zone. With the last day on the 10th and a new day on the 7th, day is 3: the loop
				// adds the 9th and 8th as placeholders, then the 7th is added with its count.
				long day = Math.round(compareTime / (24.0 * 60 * 60 * 1000));
				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				for (int i = 1; i < day; i++) {

					cal.add(Calendar.DAY_OF_MONTH, -1);
					Date tmpDate = cal.getTime();
					String strTmpDate = sdf.format(tmpDate);

					// Placeholders are not duplicated for days already present.
					if (hasDay(strTmpDate)) {
						continue;
					}

					Map<String, Map<Integer, ArrayList<RecordInfo>>> tmpDay = new HashMap<String, Map<Integer, ArrayList<RecordInfo>>>();

					Map<Integer, ArrayList<RecordInfo>> map = new HashMap<Integer, ArrayList<RecordInfo>>();
					// Count 0 keeps placeholder days out of getDayCounts, and their clip list
					// stays null.
					map.put(0, null);

					tmpDay.put(strTmpDate, map);
					dayRecords.add(tmpDay);
				}

				Map<String, Map<Integer, ArrayList<RecordInfo>>> tmpDay = new HashMap<String, Map<Integer, ArrayList<RecordInfo>>>();

				Map<Integer, ArrayList<RecordInfo>> map = new HashMap<Integer, ArrayList<RecordInfo>>();
				map.put(count, records);

				tmpDay.put(date, map);
				dayRecords.add(tmpDay);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Linear scan of every day key; it gives up with false at the first null day entry.
	 */
	private boolean hasDay(String date) {
		if (dayRecords == null || dayRecords.size() < 0) {
			return false;
		}

		for (int i = 0; i < dayRecords.size(); i++) {
			Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords
					.get(i);
			if (day == null) {
				return false;
			}

			Iterator dayIter = day.entrySet().iterator();
			while (dayIter.hasNext()) {
				Map.Entry dayEntry = (Map.Entry) dayIter.next();
				Object key = dayEntry.getKey();
				if (date.equals((String) key))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the stored clip list for the exact day key, so changes to it change the index.
	 * Returns null when the day is unknown or its clips have not been loaded by updateRecord yet.
	 */
	public ArrayList<RecordInfo> getRecordsForDay(String date) {
		if (date == null)
			return null;

		if (dayRecords == null || dayRecords.size() < 0) {
			return null;
		}

		for (int i = 0; i < dayRecords.size(); i++) {
			Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords.get(i);
			if (day == null) {
				return null;
			}

			Iterator dayIter = day.entrySet().iterator();
			while (dayIter.hasNext()) {
				Map.Entry dayEntry = (Map.Entry) dayIter.next();
				Object key = dayEntry.getKey();

				if (!date.equals((String) key))
					continue;

				Map<Integer, ArrayList<RecordInfo>> tmpMap = (Map<Integer, ArrayList<RecordInfo>>) dayEntry
						.getValue();
				if (tmpMap == null) {
					return null;
				}

				Iterator countIter = tmpMap.entrySet().iterator();
				if (countIter.hasNext()) {
					Map.Entry countEntry = (Map.Entry) countIter.next();
					return (ArrayList<RecordInfo>) countEntry.getValue();
				}
			}
		}

		return null;
	}

	/**
	 * Produces one single-entry day-to-count map per day, in dayRecords order, and leaves out days
	 * whose count is 0 or less. Returns null if any day or inner map is null. A day reports the
	 * summary count until updateRecord stores its parsed clip count.
	 */
	public ArrayList<Map<String, Integer>> getDayCounts() {
		if (dayRecords == null || dayRecords.size() < 0) {
			return null;
		}

		ArrayList<Map<String, Integer>> arrayList = new ArrayList<Map<String, Integer>>();

		for (int i = 0; i < dayRecords.size(); i++) {
			Map<String, Integer> tmpMap1 = new HashMap<String, Integer>();

			String strCount = "";
			Integer count = 0;

			Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords.get(i);
			if (day == null) {
				return null;
			}

			Iterator dayIter = day.entrySet().iterator();
			while (dayIter.hasNext()) {
				Map.Entry dayEntry = (Map.Entry) dayIter.next();
				strCount = (String) dayEntry.getKey();
				Map<Integer, ArrayList<RecordInfo>> tmpMap = (Map<Integer, ArrayList<RecordInfo>>) dayEntry
						.getValue();
				count = 0;

				if (tmpMap == null) {
					return null;
				}

				Iterator countIter = tmpMap.entrySet().iterator();
				while (countIter.hasNext()) {
					Map.Entry countEntry = (Map.Entry) countIter.next();
					count = (Integer) countEntry.getKey();
				}
			}
			tmpMap1.put(strCount, count);

			if (count > 0)
				arrayList.add(tmpMap1);
		}

		return arrayList;
	}

	/**
	 * Removes the clip at position recordId within the day at index dayid, removes its event id
	 * from the index, and stores the list again under count minus one. Both indexes must be in
	 * range or get throws. A day with a null clip list returns false.
	 */
	public boolean removeRecord(int dayid, int recordId) {

		if (dayRecords == null || dayRecords.size() < 0) {
			return false;
		}

		Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords
				.get(dayid);
		if (day == null) {
			return false;
		}

		Iterator dayIter = day.entrySet().iterator();
		while (dayIter.hasNext()) {
			Map.Entry dayEntry = (Map.Entry) dayIter.next();
			Map<Integer, ArrayList<RecordInfo>> tmpMap = (Map<Integer, ArrayList<RecordInfo>>) dayEntry
					.getValue();
			if (tmpMap == null) {
				return false;
			}

			Iterator countIter = tmpMap.entrySet().iterator();
			while (countIter.hasNext()) {
				Map.Entry countEntry = (Map.Entry) countIter.next();
				Integer count = (Integer) countEntry.getKey();
				ArrayList<RecordInfo> list = (ArrayList<RecordInfo>) countEntry
						.getValue();

				if (list == null)
					continue;
				RecordInfo info = list.get(recordId);
				if (info != null) {
					String eventIdOrNull = info.getEventIdOrNull();
					if (eventIdOrNull != null && clipsByEventId != null) {
						clipsByEventId.remove(eventIdOrNull);
					}
				}

				// recordId is an int, so this removes by position, not by value.
				list.remove(recordId);
				Map<Integer, ArrayList<RecordInfo>> tmpMap1 = new HashMap<Integer, ArrayList<RecordInfo>>();
				// The count is a map key, so a new map is built: a day stored under 5 clips
				// becomes 4.
				tmpMap1.put(count.intValue() - 1, list);
				dayEntry.setValue(tmpMap1);
				return true;
			}
		}
		return false;
	}

	// get records in the given time range.
	public List<RecordInfo> getRecordsBetween(String starttime, String endtime) {
		// Both bounds are numeric yyyyMMddHHmmss strings. Only the first day whose key is
		// contained in endtime is searched, so clips from earlier days in the range are not
		// returned. Returns that day's clips whose start time is between the bounds inclusive, or
		// null when no matching day has clips.
		if (starttime == null || starttime.length() < 8 ||
				endtime == null || endtime.length() < 8) {
			return null;
		}
		if (dayRecords == null || dayRecords.size() <= 0 ) {
			return null;
		}
		long stime = Long.parseLong(starttime);
		long etime = Long.parseLong(endtime);
		List<RecordInfo> recordsBeteen = new ArrayList<RecordInfo>();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		for (int i = 0; i < dayRecords.size(); i++) {
			Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords.get(i);
			if (day == null) {
				return null;
			}

			Iterator dayIter = day.entrySet().iterator();
			while (dayIter.hasNext()) {
				Map.Entry dayEntry = (Map.Entry) dayIter.next();
				String daystr = (String) dayEntry.getKey();

				if (endtime.contains(daystr)) {
					Map<Integer, ArrayList<RecordInfo>> tmpMap = (Map<Integer, ArrayList<RecordInfo>>) dayEntry
							.getValue();
					if (tmpMap == null) {
						return null;
					}

					Iterator countIter = tmpMap.entrySet().iterator();
					while (countIter.hasNext()) {
						Map.Entry countEntry = (Map.Entry) countIter.next();
						Integer count = (Integer) countEntry.getKey();
						ArrayList<RecordInfo> list = (ArrayList<RecordInfo>) countEntry
								.getValue();

						if (list == null)
							continue;

						for (int nIndex = 0; nIndex < list.size(); nIndex++) {
							RecordInfo info = list.get(nIndex);
							// Each clip must have a start date here; its formatted time is
							// compared as a 14-digit number.
							String sDate = sdf.format(info.getStartDate());
							long thistime = Long.parseLong(sDate);
							if (thistime >= stime && thistime <= etime) { // between
								recordsBeteen.add(info) ;
							}
						}

						return recordsBeteen;
					}
				}
			}
		}

		return null;
	}


	// Cursor over the message list used when matching.
	class RecordCursor {
		/**
		 * Shared with findUnmatched; indexes of messages that are not local clips are appended as
		 * the cursor passes them.
		 */
		private List<Integer> pendingIndexes = null;
		private List<MessageItem> items = null;
		private int index = 0;

		public RecordCursor(List<Integer> indexes, List<MessageItem> msgList) {
			pendingIndexes = indexes;
			items = msgList;
			// The cursor starts at the last message and moves toward the first.
			index = items.size() - 1;
		}

		// Returns the next unmatched message, or null
		MessageItem nextUnmatched() {
			// Messages that already have a clip are skipped. A message whose from-name starts with
			// local is looked up by event id and linked if found; if not, it is returned without
			// moving index, so it comes back until a clip is set on it. Any other message is
			// recorded as pending and passed over. A null element ends matching.
			while (index >= 0) {
				MessageItem item = items.get(index);
				if (item == null) {
					return item;
				} else if (item.getCamera() != null) {
					index--;
					continue;
				}

				// Check for local clip with event-id.
				String id = item.getFromName();
				if (id.startsWith("local")) {
					RecordInfo rinfo = getRecordByEventId(id);
					if (rinfo == null) {
						return item;
					} else {
						item.setCamera(rinfo);
						index--;
						continue;
					}
				}

				pendingIndexes.add(index);
				index--;
			}

			return null;
		}
	}

	// Turns "yyyy-MM-dd HH:mm:ss" into "yyyyMMddHHmmss".
	private String compactTimestamp(String msgTime) {
		// Reads fixed positions, so msgTime must have at least 19 characters in exactly that
		// layout or charAt throws.
		String strStamp = "";
		strStamp += msgTime.charAt(0);  // yyyy
		strStamp += msgTime.charAt(1);
		strStamp += msgTime.charAt(2);
		strStamp += msgTime.charAt(3);
		strStamp += msgTime.charAt(5);  // MM
		strStamp += msgTime.charAt(6);
		strStamp += msgTime.charAt(8);  // dd
		strStamp += msgTime.charAt(9);
		strStamp += msgTime.charAt(11); // HH
		strStamp += msgTime.charAt(12);
		strStamp += msgTime.charAt(14); // mm
		strStamp += msgTime.charAt(15);
		strStamp += msgTime.charAt(17); // ss
		strStamp += msgTime.charAt(18);
		return strStamp;
	}

	// Matches the messages of the given day to the closest record within 30 seconds.
	private void matchOneDay(String date, Map<Integer, ArrayList<RecordInfo>> tmpMap, RecordCursor cursor) {
		// A day whose clip list is null passes this check and is skipped in the loop below.
		if (tmpMap == null) {
			return;
		}
		MessageItem messageItem = cursor.nextUnmatched();
		if (messageItem == null) {
			return;
		}

		String msgTime = messageItem.getExtra();
		msgTime = compactTimestamp(msgTime);

		// The compact time begins with yyyyMMdd, so a message from another day leaves this day
		// unmatched.
		if (!msgTime.contains(date)){
			return;
		}

		Date strdate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			strdate = sdf.parse(msgTime);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.d("quickmatchoneday", "parse strdate error");
			return;
		}

		long timeCompare = strdate.getTime();

		Iterator countIter = tmpMap.entrySet().iterator();
		while (countIter.hasNext()) {
			Map.Entry countEntry = (Map.Entry) countIter.next();
			Integer count = (Integer) countEntry.getKey();
			ArrayList<RecordInfo> list = (ArrayList<RecordInfo>) countEntry
					.getValue();

			if (list == null)
				continue;

			// Sweeps the time-sorted clips with timemin as the distance to the previous clip,
			// capped at 30 seconds. The first distance that grows means the previous clip was
			// closest, so that clip is linked. For a message at t with clips at t-50s, t-10s, t+5s
			// and t+40s, timemin goes 30s, 10s, 5s, then 40s is larger, so t+5s is linked and
			// t+40s is retried for the next message.
			long timemin = 1000l * 30l;
			int j = 0;
			while (j < list.size()) {
				long timepre = Math.abs(list.get(j).getStartDate().getTime() - timeCompare);
				if (timepre >= timemin) {
					// timemin starts at 30 seconds, so this branch cannot run at j 0, and j--
					// never goes below 0.
					if (timemin < 30 * 1000) {
						// The previous record was the closest; match it and retry this record with the next message.
						j--;
						messageItem.setCamera(list.get(j));
						messageItem = cursor.nextUnmatched();
						if (messageItem == null) {
							return;
						}
						msgTime = messageItem.getExtra();
						msgTime = compactTimestamp(msgTime);
						if (!msgTime.contains(date)) {
							return;
						}
						try {
							strdate = sdf.parse(msgTime);
						} catch (ParseException e) {
							e.printStackTrace();
							Log.d("quickmatchoneday", "parse strdate error");
							return;
						}

						timeCompare = strdate.getTime();
						// Resetting to 30 seconds starts the next message's sweep fresh, and the
						// j++ below returns to the same clip.
						timepre = 1000l * 30l;
					} else {
						// No clip within 30 seconds yet, so the distance stays at the cap.
						timepre = timemin;
					}
				}
				j++;
				timemin = timepre;
			}
			// If the sweep was still narrowing when the list ended, the last clip is the closest.
			if (timemin < 30 * 1000) {
				messageItem.setCamera(list.get(list.size() - 1));
			}
		}
	}

	// Returns the indexes of the current message items that need to be matched to records
	public List<Integer> findUnmatched(List<MessageItem> currentMlist) {
		// Runs matchOneDay for every day in dayRecords order with one shared cursor, linking
		// messages to clips in place through setCamera. Returns the collected indexes, in
		// descending order, of messages whose from-name does not start with local; returns null if
		// a day entry is null.
		List<Integer> pendingMatches = new ArrayList<Integer>();
		RecordCursor cursor = new RecordCursor(pendingMatches, currentMlist);

		for (int i = 0; i < dayRecords.size(); i++) {
			Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords.get(i);
			if (day == null) {
				return null;
			}

			Iterator dayIter = day.entrySet().iterator();
			while (dayIter.hasNext()) {
				Map.Entry dayEntry = (Map.Entry) dayIter.next();
				String key = (String) dayEntry.getKey();
				matchOneDay(key, (Map<Integer, ArrayList<RecordInfo>>) dayEntry.getValue(), cursor);
			}
		}
		return pendingMatches;
	}

	// Returns the record with the event-id
	public RecordInfo getRecordByEventId(String id) {
		// Only clips from the new XML format are indexed; a null, empty or unknown id gives null.
		if (clipsByEventId == null || id == null || id.compareTo("") == 0) {
			return null;
		}
		return clipsByEventId.get(id);
	}


	public void clear() {
		if (dayRecords != null) {
			dayRecords.clear();
		}

		// cameraId becomes empty, so loadRecords must run again before updateRecord builds URLs
		// for a camera.
		cameraId = "";
		if (clipsByEventId != null) {
			clipsByEventId.clear();
		}
		clipsByEventId = null;

		if (xmlIdByDate != null) {
			xmlIdByDate.clear();
		}
		xmlIdByDate = null;
	}

	// Given a date strings, returns the dayRecords index for that date.
	public Integer findDayIndex(String date) {
		// Returns the index of the first day whose key is contained in date, so a full
		// yyyyMMddHHmmss time finds its day. Returns -1 for a null or short date, an empty list or
		// no match. The result suits getDateAt and removeRecord.
		if (date == null || date.length() < 8) {
			return -1;
		}
		if (dayRecords == null || dayRecords.size() <= 0 ) {
			return -1;
		}
		for (int i = 0; i < dayRecords.size(); i++) {
			Map<String, Map<Integer, ArrayList<RecordInfo>>> day = dayRecords.get(i);
			if (day == null) {
				return -1;
			}

			Iterator dayIter = day.entrySet().iterator();
			while (dayIter.hasNext()) {
				Map.Entry dayEntry = (Map.Entry) dayIter.next();
				String daystr = (String) dayEntry.getKey();

				if (date.contains(daystr)) {
					return i;
				}
			}
		}
		return -1;
	}

	public String getXmlId(String date) {
		// Only days read by parseCloudDatesWithXmlId have an xml_id; otherwise, and after clear,
		// this gives null.
		return xmlIdByDate == null ? null : xmlIdByDate.get(date);
	}

	/**
	 * Selects the response format for loadRecords and updateRecord, and toStorageType derives it
	 * from an operation. DB_ERROR leaves the day list empty in loadRecords and makes updateRecord
	 * return 0.
	 */
	public static enum StorageType {
		DB_CLOUD, DB_LOCAL, DB_LOCALCLOUD, DB_LOCAL_NEWXML, DB_LOCALCLOUD_NEWXML, DB_ERROR
	};
}
