/*
 * Keeps an in-memory index of recorded video clips, built from XML or JSON server replies, and
 * answers paged and time-range queries over it. Each clip is held in recordLists as a string
 * "file#poster" whose file name starts with a 14-digit yyyyMMddHHmmss stamp, and updateRecord
 * inserts so as to keep that list newest first. Per-day counts live in recordMap (one single-entry
 * map per day, newest day first) and, for the XML initial load, in recordCountMap. The queries sum
 * the counts of the days ahead of the wanted day to find where that day starts in recordLists, so
 * the list and the counts must stay in step. initalizeDays resets the list, the day list and
 * recordMap before updateRecord fills days one at a time, and deleteRecordListByString removes
 * single clips.
 */
package com.zalrerix.lelink2.offline;

import android.annotation.SuppressLint;

import com.zalrerix.lelink2.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlClips {

	/**
	 * Clip entries "fileName#posterName", read by position; the scans assume newest first so they
	 * can stop at the first entry older than the range.
	 */
	private List<String> recordLists = new ArrayList<String>();
	/**
	 * Day prefix to the 14-character stamps of that day's clips, filled only by the XML initial
	 * load; LinkedHashMap keeps the document order that getRecords relies on when summing offsets.
	 */
	private Map<String, List<String>> recordCountMap = new LinkedHashMap<String, List<String>>();

	/**
	 * Day strings as received, handed to the caller; no query here reads them.
	 */
	private List<String> recordDaysList = new ArrayList<String>();
	/**
	 * One single-entry map per day, day key to clip count, newest day first; summing the counts
	 * before a day gives that day's first index in recordLists.
	 */
	private ArrayList<Map<String, Integer>> recordMap = new ArrayList<Map<String, Integer>>();

	/**
	 * Does not clear earlier state, so a second call appends its clips to recordLists and adds or
	 * replaces days in recordCountMap.
	 */
	public void initalize(String _clipsData) {
		analyFiles(_clipsData);
		LogUtil.verbose("lelink", "d:" + recordCountMap.size() + "r:"
				+ recordLists.size());
	}

	/**
	 * Finds the first day in recordCountMap, in load order, whose key lies between the 8-character
	 * day parts of begin and end, summing the clip counts of the days passed to get its start
	 * index. With days 20130301 (3 clips) and 20130228 (2 clips) and a range on 20130228, the scan
	 * starts at index 3. Returns null when no day matches; begin and end need at least 8
	 * characters.
	 */
	public List<Record> getRecords(String begin, String end, Integer offset,
			Integer limit) {

		String beginDay = begin.substring(0, 8);
		String endDay = end.substring(0, 8);

		Integer searchPos = 0;
		for (Map.Entry<String, List<String>> entry : recordCountMap.entrySet()) {
			String key = entry.getKey();
			if (endDay.compareTo(key) >= 0 && beginDay.compareTo(key) <= 0) {
				return queryRecords(begin, end, searchPos, offset, limit);
			}
			int intValue = searchPos;
			searchPos = intValue + entry.getValue().size();
		}

		return null;
	}

	/**
	 * Scans from searchPos, skipping the first offset matches and collecting up to limit records
	 * whose 12-character stamp prefix lies in [begin, end] by string order.
	 */
	private List<Record> queryRecords(String begin, String end,
			Integer searchPos, Integer offset, Integer limit) {

		List<Record> recordByQuery = new ArrayList<Record>();

		Integer totalCountInteger = Integer.valueOf(recordLists.size());
		Integer curPos = offset;

		for (int i = 0; i < totalCountInteger - searchPos; i++) {
			String recordString = recordLists.get(searchPos + i);
			String timeStr = recordString.substring(0, 12); // 用12位时间做比较
			// Entries newer than end are passed over without stopping; only an entry older than
			// begin ends the loop below.
			if (timeStr.compareTo(end) <= 0 && timeStr.compareTo(begin) >= 0) {
				// offset counts down over matches, so offset 2 drops the first two matching clips.
				if (curPos > 0) {
					curPos--;
				} else {
					if (curPos == 0) {
						recordByQuery.add(convert(recordString));
					}
					if (recordByQuery.size() >= limit) {
						return recordByQuery;
					}
				}
			}
			// Since the list runs newest first, the first entry older than begin means no later
			// one can match.
			if (timeStr.compareTo(begin) < 0) {
				break;
			}
		}

		return recordByQuery;
	}

	/**
	 * parts[0] becomes the file path and parts[1] the poster; the start date comes from the first
	 * 14 characters, and on a parse failure the record is returned without a start date.
	 */
	@SuppressLint("SimpleDateFormat")
	private Record convert(String recordString) {
		Record record = new Record();
		String[] parts = recordString.split("#");
		// 20130118151206
		record.setFilePath(parts[0]);
		record.setImgPath(parts[1]);
		String timeString = recordString.substring(0, 14);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			Date date = sdf.parse(timeString);
			record.setStartDate(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * 协议测试分析 <?xml version="1.0" encoding="utf-8" ?> <ROOT> <RECORD
	 * PREFIX="20130228"> <FILE POSTER="20130228_0000000.jpg">
	 * 20130228_0000000.mp4</FILE> </RECORD> </ROOT>
	 */
	private void analyFiles(String httpResponsed) {
		// Each RECORD gives its PREFIX as the day key; each FILE below it with a non-empty POSTER
		// is appended to recordLists in document order and its first 14 characters to that day's
		// list. Any parse error, or a RECORD without PREFIX, ends the load in the catch block,
		// keeping what was added so far.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = dbf.newDocumentBuilder();
			// getBytes() encodes with the platform default charset.
			InputStream in = new ByteArrayInputStream(httpResponsed.getBytes());
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			if (root != null) {
				NodeList nodeRecord = root.getElementsByTagName("RECORD");
				if (nodeRecord == null || nodeRecord.getLength() == 0) {
					return;
				}

				for (int recordIndex = 0; recordIndex < nodeRecord.getLength(); recordIndex++) {
					Element records = (Element) nodeRecord.item(recordIndex);

					NamedNodeMap attrs = records.getAttributes();
					Node attr = attrs.getNamedItem("PREFIX");
					String recordDate = attr.getTextContent();// 视频时间
					//以下循环获取对应的视频文件和图片文件
					NodeList files = records.getElementsByTagName("FILE");

					List<String> recordByDate = new ArrayList<String>();
					for (int i = 0; i < files.getLength(); i++) {
						Node file = files.item(i);
						if (file instanceof Element) {
							Element el = (Element) file;
							String recordFileName = el.getTextContent();
							NamedNodeMap poster = el.getAttributes();
							// FILE elements without a poster are left out of both the list and the
							// day's stamps.
							Node recordImgNode = poster.getNamedItem("POSTER");
							if (recordImgNode == null
									|| "".equals(recordImgNode.getTextContent())) {
								continue;
							}
							String recordImg = recordImgNode.getTextContent();
							recordLists.add(recordFileName + "#" + recordImg);
							recordByDate.add(recordFileName.substring(0, 14));
						}
					}
					// A repeated PREFIX replaces the earlier day list in the map.
					recordCountMap.put(recordDate, recordByDate);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears recordLists, recordDaysList and recordMap but not recordCountMap, starting the
	 * day-by-day mode that updateRecord and the recordMap queries use.
	 */
	public void initalizeDays(String _clipDaysData) {

		recordLists.clear();
		recordDaysList.clear();
		recordMap.clear();

		analyFiles_Day(_clipDaysData);
		LogUtil.verbose("lelink", "recordDaysList size = :" + recordDaysList.size());
	}

	/**
	 * 协议测试分析 <?xml version="1.0" encoding="utf-8" ?> <ROOT> <RECORD
	 * PREFIX="20130228"> <FILE POSTER="20130228_0000000.jpg">
	 * 20130228_0000000.mp4</FILE> </RECORD> </ROOT>
	 */
	private void analyFiles_Day(String httpResponsed) {
		// Only the PREFIX of each RECORD is read; FILE children are ignored.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = dbf.newDocumentBuilder();
			InputStream in = new ByteArrayInputStream(httpResponsed.getBytes());
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			if (root != null) {
				NodeList nodeRecord = root.getElementsByTagName("RECORD");
				if (nodeRecord == null || nodeRecord.getLength() == 0) {
					return;
				}

				for (int recordIndex = 0; recordIndex < nodeRecord.getLength(); recordIndex++) {
					Element records = (Element) nodeRecord.item(recordIndex);

					NamedNodeMap attrs = records.getAttributes();
					Node attr = attrs.getNamedItem("PREFIX");
					String recordDate = attr.getTextContent();// 视频时间
					recordDaysList.add(recordDate);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list, so changes by the caller reach this object and the next initalizeDays
	 * clears what the caller holds.
	 */
	public List<String> getRecordDaysList() {
		return recordDaysList;
	}

	/**
	 * Replaces one day's clips from an XML reply holding exactly one RECORD and at least one FILE,
	 * and returns how many clips were stored, or 0 when the reply is rejected, holds no usable
	 * FILE, or fails to parse.
	 */
	public Integer updateRecord(String httpResponsed) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = dbf.newDocumentBuilder();
			InputStream in = new ByteArrayInputStream(httpResponsed.getBytes());
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			if (root != null) {
				NodeList nodeRecord = root.getElementsByTagName("RECORD");
				if (nodeRecord == null || nodeRecord.getLength() != 1) {
					return 0;
				}

				NodeList files = root.getElementsByTagName("FILE");
				if (files == null || files.getLength() == 0) {
					return 0;
				}
				Element records = (Element) nodeRecord.item(0);
				NamedNodeMap attrs = records.getAttributes();
				// A missing PREFIX throws here and is caught below, returning 0.
				String recordDate = attrs.getNamedItem("PREFIX").getTextContent();
				if(recordDate == null || recordDate.equals("")){
					return 0;
				}

				//先删除
				if (recordMap != null && recordMap.size() > 0) {
					for (int i = 0; i < recordMap.size(); i++) {
						Map<String, Integer> map = recordMap.get(i);
						if (map.containsKey(recordDate)) {
							recordMap.remove(i);
							break;
						}
					}
				}

				if (recordLists != null && recordLists.size() > 0) {
					Iterator<String> recordIter = recordLists.iterator();
					while (recordIter.hasNext()) {
						String record = recordIter.next();
						// contains matches the day anywhere in the string, poster name included.
						if (record.contains(recordDate)) {
							recordIter.remove();
						}
					}
				}

				int nCount = 0;
				for (int i = 0; i < files.getLength(); i++) {
					Node file = files.item(i);
					if (file instanceof Element) {
						Element el = (Element) file;
						String recordFileName = el.getTextContent();
						NamedNodeMap poster = el.getAttributes();
						Node recordImgNode = poster.getNamedItem("POSTER");
						if (recordImgNode == null || "".equals(recordImgNode.getTextContent())) {
							continue;
						}
						String recordImg = recordImgNode.getTextContent();
						// Names need at least 14 characters; when there are entries to compare,
						// both stamps are parsed as longs, so a non-digit prefix throws and the
						// catch returns 0.
						String fileTime = recordFileName.substring(0, 14);
						boolean bAdd = false;
						if (recordLists != null && recordLists.size() > 0) {
							// Inserts before the first entry with an older stamp: with stamps
							// 20130301090000 and 20130227080000, a new 20130228120000 goes in at
							// index 1; if none is older it is appended.
							for (int j = 0; j < recordLists.size(); j++) {
								if (Long.parseLong(recordLists.get(j).substring(0, 14)) < Long.parseLong(fileTime)) {
									bAdd = true;
									recordLists.add(j, recordFileName + "#"
											+ recordImg);
									break;
								}
							}
						}

						if (!bAdd) {
							recordLists.add(recordFileName + "#" + recordImg);
						}
						nCount++;
					}
				}

				// The day's count goes before the first day whose key is numerically smaller,
				// keeping recordMap newest first in step with recordLists.
				if (nCount > 0) {
					boolean inserted = false;
					Map<String, Integer> mapRecord = new HashMap<String, Integer>();
					mapRecord.put(recordDate, nCount);
					if (recordMap != null && recordMap.size() > 0) {
						for (int i = 0; i < recordMap.size(); i++) {
							Map<String, Integer> map = recordMap.get(i);
							Iterator iter = map.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry entry = (Map.Entry) iter.next();
								String key = (String) entry.getKey();
								if (Integer.parseInt(key) < Integer.parseInt(recordDate.substring(0, 8))) {
									inserted = true;
									recordMap.add(i, mapRecord);
									break;
								}
							}
							if (inserted) {
								break;
							}
						}
					}
					if (!inserted) {
						recordMap.add(mapRecord);
					}
					return nCount;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Removes the first list entry whose text contains strFilePath, then lowers the count of the
	 * day named by its first 8 characters, dropping the day entry when the count is 1 or less.
	 * Always returns true; strFilePath needs at least 8 characters once recordMap holds a day.
	 */
	public boolean deleteRecordListByString(String strFilePath) {
		if (recordLists != null && recordLists.size() > 0) {
			Iterator<String> recordIter = recordLists.iterator();
			while (recordIter.hasNext()) {
				String record = recordIter.next();
				if (record.contains(strFilePath)) {
					recordIter.remove();
					break;
				}
			}
		}

		for (int i = 0; i < recordMap.size(); i++) {
			Map<String, Integer> map = recordMap.get(i);
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = (Map.Entry) iter.next();
				String key = entry.getKey();
				if (key.equals(strFilePath.substring(0, 8))) {
					Integer listCount = entry.getValue();
					if (listCount > 1) {
						listCount--;
						// setValue writes through to the HashMap, so the stored count changes in
						// place.
						entry.setValue(listCount.intValue());
					}
					else {
						recordMap.remove(i);
					}
					break;
				}
			}
		}

		return true;
	}

	/**
	 * True only when strDay has at least 8 characters and its first 8 equal a day key in
	 * recordMap.
	 */
	public boolean bExistRecordDate(String strDay) {
    	boolean bExist = false;
    	if (strDay.length() >= 8) {
	
	    	for (int i = 0; i < recordMap.size(); i++) {
				Map<String, Integer> map = recordMap.get(i);
				Iterator iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Integer> entry = (Map.Entry) iter.next();
					String key = entry.getKey();
					if (key.equals(strDay.substring(0, 8))) {
						bExist = true;
						return bExist;
					}
				}
	    	}
    	}

    	return bExist;
    }
    
    /**
     * Returns the stored clip count for the day in strDay's first 8 characters, or 0 when that day
     * is absent or strDay is shorter.
     */
    public Integer getRecordCountByDay(String strDay) {
    	int nCount = 0;
    	if (strDay.length() >= 8) {
	
	    	for (int i = 0; i < recordMap.size(); i++) {
				Map<String, Integer> map = recordMap.get(i);
				Iterator iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Integer> entry = (Map.Entry) iter.next();
					String key = entry.getKey();
					if (key.equals(strDay.substring(0, 8))) {
						nCount = entry.getValue();
						return nCount;
					}
				}
	    	}
    	}
    	return nCount;
    }

	/**
	 * Uses only the day of strEnd: sums the counts of the newer days ahead of it in recordMap to
	 * get its start index in recordLists, then pages from there. Returns null when that day is not
	 * in recordMap.
	 */
	public List<Record> getRecordsByDay(String strBegin, String strEnd, Integer offset, Integer limit) {
		String searchDay = strEnd.substring(0, 8);

		Integer searchPos = 0;
		for (int i = 0; i < recordMap.size(); i++) {
			Map<String, Integer> map = recordMap.get(i);
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = (Map.Entry) iter.next();
				String key = entry.getKey();
				if (key.equals(searchDay)) {
					return queryRecordsByRenge(strBegin, strEnd, searchPos, offset, limit);
				}
				Integer listCount = entry.getValue();
				searchPos += listCount;
			}
		}

		return null;
	}

	/**
	 * Same paging as queryRecords, but compares only the 8-character day of each entry; with
	 * strBegin 20130227 and strEnd 20130228, entries from both days match and the scan stops at
	 * the first from 20130226.
	 */
	private List<Record> queryRecordsByRenge(String strBegin, String strEnd, Integer searchPos, Integer offset, Integer limit) {
		List<Record> recordByQuery = new ArrayList<Record>();

		Integer totalCountInteger = Integer.valueOf(recordLists.size());
		Integer curPos = offset;

		for (int i = 0; i < totalCountInteger - searchPos; i++) {
			String recordString = recordLists.get(searchPos + i);
			String timeStr = recordString.substring(0, 8); // 用年月日做比较
			if (timeStr.compareTo(strEnd) <= 0 && timeStr.compareTo(strBegin) >= 0) {
				if (curPos > 0) {
					curPos--;
				} else {
					if (curPos == 0) {
						recordByQuery.add(convert(recordString));
					}
					if (recordByQuery.size() >= limit) {
						return recordByQuery;
					}
				}
			}
			if (timeStr.compareTo(strBegin) < 0) {
				break;
			}
		}

		return recordByQuery;
	}

	/**
	 * Returns every entry whose 14-digit stamp lies in [dtBeginTime, dtEndTime] as numbers, with
	 * no paging; null when begin is after end. Both bounds must be digit strings or parseLong
	 * throws to the caller.
	 */
	public List<Record> getRecordsByRange(String dtBeginTime, String dtEndTime) {
		if (Long.parseLong(dtBeginTime) > Long.parseLong(dtEndTime)) {
			return null;
		}

		List<Record> recordByQuery = new ArrayList<Record>();

		Integer totalCountInteger = Integer.valueOf(recordLists.size());

		for (int i = 0; i < totalCountInteger; i++) {
			String recordString = recordLists.get(i);
			String timeStr = recordString.substring(0, 14); // 用年月日时分秒做比较
			// Newer entries are skipped; the first entry that is neither newer nor in range is
			// older than begin, so the scan ends there.
			if (Long.parseLong(timeStr) > Long.parseLong(dtEndTime)) {
				continue;
			}
			if (Long.parseLong(timeStr) >= Long.parseLong(dtBeginTime) 
					&& Long.parseLong(timeStr) <= Long.parseLong(dtEndTime)) {
				recordByQuery.add(convert(recordString));
			}
			else {
				break;
			}
		}

		return recordByQuery;
	}

	/**
	 * JSON form of the day reset: clears the same three collections and returns whether the data
	 * array was read.
	 */
	public boolean initalizeDays(JSONObject jsonDays) {

		recordLists.clear();
		recordDaysList.clear();
		recordMap.clear();

		return analyFiles_Day(jsonDays);
	}


	/**
	 * Adds each data element's date field, skipping elements without one. Returns false for null
	 * input, a missing data key or a JSON error, in which case dates read before the error stay in
	 * the list.
	 */
	private boolean analyFiles_Day(JSONObject jsonDays) {
		boolean result = false;

	    if (jsonDays != null && jsonDays.has("data")) {
	    	try {
		    	JSONArray jsonArrayDays = jsonDays.getJSONArray("data");
		    	for (int i = 0; i < jsonArrayDays.length(); i++) {
		    		JSONObject json = jsonArrayDays.getJSONObject(i);
		    		if (json.has("date")) {
		    			recordDaysList.add(json.getString("date"));
		    		}
		    	}
		    	result = true;
	    	}
	    	catch (JSONException e) {
	    	}
	    }

		return result;
	}

	/**
	 * JSON form of the day update: record_date gives the day and data holds objects with file_name
	 * and image. Returns the number stored, or 0 on rejection or a JSON error; jsonValues must not
	 * be null.
	 */
	public Integer updateRecord(JSONObject jsonValues) {
		
		if (jsonValues.has("record_date")) {
	    	try {
	    		String strDate = jsonValues.getString("record_date");
	    		if (strDate == null || strDate.equals("") || strDate.length() < 8) {
	    			return 0;
	    		}
	    		// Dashes are stripped, so 2013-02-28 becomes 20130228; the length is checked again
	    		// because 2013-2-1 passes the first check but shrinks to 6 characters.
	    		strDate = strDate.replace("-", "");
	    		if (strDate.length() < 8) {
	    			return 0;
	    		}

	    		if (jsonValues.has("data")) {
	    			JSONArray jsonDataArray = jsonValues.getJSONArray("data");
	    			if (jsonDataArray == null || jsonDataArray.length() <= 0) {
	    				return 0;
	    			}

					//先删除
					if (recordMap != null && recordMap.size() > 0) {
						for (int i = 0; i < recordMap.size(); i++) {
							Map<String, Integer> map = recordMap.get(i);
							if (map.containsKey(strDate)) {
								recordMap.remove(i);
								break;
							}
						}
					}

					if (recordLists != null && recordLists.size() > 0) {
						Iterator<String> recordIter = recordLists.iterator();
						while (recordIter.hasNext()) {
							String record = recordIter.next();
							if (record.contains(strDate)) {
								recordIter.remove();
							}
						}
					}

	    			int nCount = 0;
	    			for (int i = 0; i < jsonDataArray.length(); i++) {
	    				JSONObject jsonO = jsonDataArray.getJSONObject(i);
	    				if (jsonO.has("file_name") && jsonO.has("image")) {
	    					String strFile = jsonO.getString("file_name");
	    					String strImage = jsonO.getString("image");
							// file_name needs at least 14 characters, since substring throws
							// otherwise and only JSONException is caught here.
							String fileTime = strFile.substring(0, 14);
	    					// Files whose name does not start with the record day are skipped and
	    					// not counted.
	    					if (strDate.substring(0, 8).equals(fileTime.substring(0, 8))) {
								boolean bAdd = false;
								if (recordLists != null && recordLists.size() > 0) {
									for (int j = 0; j < recordLists.size(); j++) {

										if (Long.parseLong(recordLists.get(j).substring(0, 14)) < Long.parseLong(fileTime)) {
											bAdd = true;
											recordLists.add(j, strFile + "#" + strImage);
											break;
										}
									}
								}

								if (!bAdd) {
									recordLists.add(strFile + "#" + strImage);
								}

			    				nCount++;
		    				}
		    			}
	    			}
	    			// As in the XML update, the count goes before the first numerically older day;
	    			// if every file belonged to another day, 0 is returned with the old day
	    			// already removed.
	    			if (nCount > 0) {
						boolean inserted = false;
						Map<String, Integer> mapRecord = new HashMap<String, Integer>();
						mapRecord.put(strDate, nCount);
						if (recordMap != null && recordMap.size() > 0) {
							for (int i = 0; i < recordMap.size(); i++) {
								Map<String, Integer> map = recordMap.get(i);
								Iterator iter = map.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<String, Integer> entry = (Map.Entry) iter.next();
									String key = entry.getKey();
									if (Integer.parseInt(key) < Integer.parseInt(strDate.substring(0, 8))) {
										inserted = true;
										recordMap.add(i, mapRecord);
										break;
									}
								}
								if (inserted) {
									break;
								}
							}
						}
						if (!inserted) {
							recordMap.add(mapRecord);
						}
	    				return nCount;
	    			}
	    		}
	    	}
	    	catch (JSONException e) {
	    		return 0;
	    	}
	    }

		return 0;
	}
}
