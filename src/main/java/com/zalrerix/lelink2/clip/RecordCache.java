/*
 * Keeps one ClipsAnalysis per key in a static HashMap shared by every RecordCache instance and
 * forwards each query or update for a key to it. addRecords and addRecordsFiltered always replace
 * the key's entry. locateRecord and addRecordsFromZip merge into an existing entry or create one.
 * addRecordsFromZip first inflates the first zip entry to text. Readers return null, false or -1
 * when the key has no entry, and clearCache empties an entry but keeps its key.
 */
package com.zalrerix.lelink2.clip;

import android.util.Log;

import com.zalrerix.lelink2.api.ApiConfig.Operation;
import com.zalrerix.lelink2.messagesnew.MessageItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 录像记录缓存
 * 
 */

public class RecordCache implements Serializable {

	/**
	 * Being static, the map is shared across instances and is not part of a serialized
	 * RecordCache.
	 */
	private static Map<String, ClipsAnalysis> cacheMap = new HashMap<String, ClipsAnalysis>();

	public RecordCache() {
	}

	/**
	 * 判断是否存在缓存
	 * 
	 * @param key
	 * @return
	 */
	public Boolean hasCache(String key) {
		boolean exists = cacheMap.containsKey(key);
		return exists;
	}

	/**
	 * 添加缓存
	 * 
	 * @param key
	 * @param response
	 */
	public void addRecords(String key, String response, Operation operation) {
		// A fresh ClipsAnalysis replaces any existing one for the key, dropping its earlier
		// records.
		ClipsAnalysis clipsData = new ClipsAnalysis();
		clipsData.loadRecords(key, response, operation);
		cacheMap.put(key, clipsData);
	}

	public void addRecordsFiltered(String key, String response, Operation operation, boolean needCache) {
		ClipsAnalysis clipsData = new ClipsAnalysis();
		// Differs from addRecords only in passing the storage type derived from operation and
		// needCache.
		clipsData.loadRecords(key, response, ClipsAnalysis.toStorageType(operation, needCache));
		cacheMap.put(key, clipsData);
	}

	public String getCachedString(String key, Integer idx) {
		if (hasCache(key)) {
			ClipsAnalysis clipsData = cacheMap.get(key);
			if (clipsData != null) {
				return clipsData.getDateAt(idx);
			}
		}
		return null;
	}

	/**
	 * 更新缓存
	 * 
	 * @param key
	 * @param response
	 */
	public Integer locateRecord(String key, String response, Operation operation, boolean needCache) {
		// Stays 0 if the key maps to null; otherwise this is the index updateRecord reports.
		Integer idx = 0;
		if (hasCache(key)) {
			ClipsAnalysis clipsData = cacheMap.get(key);
			if (clipsData != null) {
				idx = clipsData.updateRecord(response, ClipsAnalysis.toStorageType(operation, needCache));
			}
		} else {
			// A missing key gets a ClipsAnalysis built with the key and registered before the
			// update, so the entry exists even if the update adds nothing.
			ClipsAnalysis clipsData = new ClipsAnalysis(key);
			cacheMap.put(key, clipsData);
			idx = clipsData.updateRecord(response, ClipsAnalysis.toStorageType(operation, needCache));
		}

		return idx;
	}

	public Integer addRecordsFromZip(String key, byte[] zip, Operation operation) {
		// A null archive, or one from which no text is read, returns 0 and leaves the cache
		// unchanged.
		if (zip == null) return 0;
		String xmlStr = unzipToString(zip);
		if (xmlStr == null) return 0;

		Integer idx = 0;
		if (hasCache(key)) {
			ClipsAnalysis clipsData = cacheMap.get(key);
			if (clipsData != null) {
				// Zip content is always stored as if needCache were true.
				idx = clipsData.updateRecord(xmlStr, ClipsAnalysis.toStorageType(operation, true /* needCache */));
			}
		} else {
			ClipsAnalysis clipsData = new ClipsAnalysis(key);
			cacheMap.put(key, clipsData);
			idx = clipsData.updateRecord(xmlStr, ClipsAnalysis.toStorageType(operation, true /* needCache */));
		}
		return idx;
	}

	/**
	 * Reads only the first entry; ZipInputStream.read returns -1 at that entry's end, so later
	 * entries are ignored. The bytes become a String in the platform default charset. Returns null
	 * for an archive with no entry or on IOException.
	 */
	private String unzipToString(byte[] zipBuffer) {
		ZipInputStream zipStream = null;
		try {
			InputStream inputStream = new ByteArrayInputStream(zipBuffer);
			zipStream = new ZipInputStream(inputStream);
			ZipEntry zipEntry = zipStream.getNextEntry();
			if (zipEntry != null) {
				Log.d("zip2xml", "zip name:" + zipEntry.getName());
				ByteArrayOutputStream strBuilder = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = zipStream.read(buffer)) != -1) {
					strBuilder.write(buffer, 0, length);
				}

				inputStream.close();
				zipStream.close();
				return strBuilder.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Covers the exception path; after a successful read this repeats the close done
			// above.
			if (zipStream != null) {
				try {
					zipStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		return null;
	}

	/**
	 * 获取缓存文件列表
	 * 
	 * @param key
	 * @return
	 */
	public ArrayList<RecordInfo> getRecords(String key, String date) {
		ArrayList<RecordInfo> data = null;
		if (hasCache(key)) {
			ClipsAnalysis clipsData = cacheMap.get(key);
			if (clipsData != null) {
				data = clipsData.getRecordsForDay(date);
			}
		}

		return data;
	}

	public ArrayList<Map<String, Integer>> getDateGroups(String key) {
		if (hasCache(key)) {
			ClipsAnalysis clipsData = cacheMap.get(key);
			if (clipsData != null) {
				return clipsData.getDayCounts();
			}
		}

		return null;
	}

	public boolean removeRecord(String key, int dayid, int recordId) {
		if (hasCache(key)) {
			ClipsAnalysis clipsData = cacheMap.get(key);
			if (clipsData != null) {
				return clipsData.removeRecord(dayid, recordId);
			}
		}
		return false;
	}

	public List<RecordInfo> findRecords(String key, String dayString, String lastDateTime, String eventId) {
		List<RecordInfo> results = null;
		if (hasCache(key)) {
			ClipsAnalysis clipsData = cacheMap.get(key);
			if (clipsData != null) {
				// A match on eventId wins and is returned alone; otherwise the records between
				// dayString and lastDateTime are returned.
				RecordInfo record = clipsData.getRecordByEventId(eventId);
				if (record != null) {
					results = new ArrayList<RecordInfo>();
					results.add(record);
				} else {
					results = clipsData.getRecordsBetween(dayString, lastDateTime);
				}
			}
		}
		return results;
	}

	public void clearCache(String key) {
		if (hasCache(key)) {
			ClipsAnalysis clipsData = cacheMap.get(key);
			if (clipsData != null) {
				clipsData.clear();
			}
		}
	}

	public Integer findIndex(String key, String targetDate) {
		if (hasCache(key)) {
			ClipsAnalysis clipsAnalysis = cacheMap.get(key);
			if (clipsAnalysis != null) {
				// Returns the entry's own result unchanged; -1 above means only that the key has
				// no entry.
				return clipsAnalysis.findDayIndex(targetDate);
			}
		}
		return -1;
	}

	public String getHeaderText(String key, String date) {
		if (hasCache(key)) {
			ClipsAnalysis clipsAnalysis = cacheMap.get(key);
			if (clipsAnalysis != null) {
				return clipsAnalysis.getXmlId(date);
			}
		}
		return null;
	}

	public List<Integer> mapRecordIndexes(String key, List<MessageItem> messages) {
		List<Integer> ret = null;
		if (hasCache(key)) {
			ClipsAnalysis clipsAnalysis = cacheMap.get(key);
			if (clipsAnalysis != null) {
				return clipsAnalysis.findUnmatched(messages);
			}

		}
		// ret is never assigned, so a key without an entry yields null.
		return ret;
	}

}
