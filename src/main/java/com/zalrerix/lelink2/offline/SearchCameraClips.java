/*
 * Keeps one ClipsAnalysis per camera id in a static map shared by all instances, and routes each
 * query or update for a camera to that object. initalizeDays always builds a new entry and
 * replaces any earlier one. analyClipsByDay feeds clip data in, either as a string or as a zipped
 * buffer that is unpacked first, and creates the entry on first use. Queries for a camera with no
 * entry return null, false or -1 instead of throwing. Because the map is static, it is not part of
 * an instance's serialized state.
 */
package com.zalrerix.lelink2.offline;

import android.util.Log;

import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.messagesnew.MessageInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SearchCameraClips implements Serializable {
	private static final long serialVersionUID = 4L;
	/**
	 * Static, so every instance in the process reads and writes the same map. A HashMap has no
	 * synchronization of its own.
	 */
	private static Map<String, ClipsAnalysis> cameraRecords = new HashMap<String, ClipsAnalysis>();



	public Boolean isInitalize(String camera_id) {
		return cameraRecords.containsKey(camera_id);
	}

	/**
	 * Builds a fresh analysis from the day list and puts it in the map, so the earlier entry for
	 * this camera and its clips are no longer reachable through the map.
	 */
	public void initalizeDays(String camera_id, String clipsDays,
                              LVAPIConstant.OPERATION_TYPE optType) {
		ClipsAnalysis clipsAnalysis = new ClipsAnalysis();
		clipsAnalysis.initalizeDays(camera_id, clipsDays, optType);
		cameraRecords.put(camera_id, clipsAnalysis);
	}

	/**
	 * Same replacement as above, but the data is parsed by NewinitalizeDays with a record type
	 * that getDBRecordType picks from optType and the xml flag.
	 */
	public void initalizeDays(String camera_id, String clipsDays,
                              LVAPIConstant.OPERATION_TYPE optType, boolean xml) {
		ClipsAnalysis clipsAnalysis = new ClipsAnalysis();
		clipsAnalysis.NewinitalizeDays(camera_id, clipsDays,
				ClipsAnalysis.getDBRecordType(optType, xml));
		cameraRecords.put(camera_id, clipsAnalysis);
	}

	public String getRecordDaysByIndex(String camera_id, Integer nIndex) {
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				return clipsAnalysis.getRecordDaysByIndex(nIndex);
			}
		}
		return null;

	}

	/**
	 * Returns the count from updateRecord. An unknown camera first gets a new ClipsAnalysis built
	 * from its id, so this works without a prior initalizeDays call.
	 */
	public Integer analyClipsByDay(String camera_id, String strInfo,
                                   LVAPIConstant.OPERATION_TYPE optType) {
		Integer addedClipCount = 0;
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				addedClipCount = clipsAnalysis.updateRecord(strInfo, optType);
			}
		} else {
			ClipsAnalysis clipsAnalysis = new ClipsAnalysis(camera_id);
			cameraRecords.put(camera_id, clipsAnalysis);
			addedClipCount = clipsAnalysis.updateRecord(strInfo, optType);
		}
		return addedClipCount;

	}

	/**
	 * Same flow, but the data goes through NewupdateRecord with the record type from
	 * getDBRecordType(optType, newxml).
	 */
	public Integer analyClipsByDay(String camera_id, String strInfo,
                                   LVAPIConstant.OPERATION_TYPE optType, boolean newxml) {
		Integer addedClipCount = 0;
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				addedClipCount = clipsAnalysis.NewupdateRecord(strInfo, ClipsAnalysis.getDBRecordType(optType, newxml));
			}
		} else {
			ClipsAnalysis clipsAnalysis = new ClipsAnalysis(camera_id);
			cameraRecords.put(camera_id, clipsAnalysis);
			addedClipCount = clipsAnalysis.NewupdateRecord(strInfo,ClipsAnalysis.getDBRecordType(optType, newxml));
		}
		return addedClipCount;

	}

	/**
	 * Returns the bytes of the first zip entry as a String in the platform default charset. It
	 * returns null when the archive has no entry or reading fails, and later entries are ignored.
	 */
	private String zip2xml(byte[] zipbuffer) {
		String xmlbuf = null;
		ByteArrayInputStream stream = new ByteArrayInputStream(zipbuffer);
		ZipInputStream zStream = new ZipInputStream(stream);
		try {
			ZipEntry tEntry = zStream.getNextEntry();
			if (tEntry != null) {
				String szName = tEntry.getName();
				Log.d("zip2xml", "zip name:" + szName);
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				byte[] pDataBuffer = new byte[1024];

				// read returns -1 at the end of the current entry, so only that one entry is
				// copied, in chunks of up to 1024 bytes.
				while (true) {
					int size = zStream.read(pDataBuffer);
					if (size != -1) {
						sb.write(pDataBuffer, 0, size);
					} else {
						break;
					}
				}
				xmlbuf = sb.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream on both the success and the IOException
			// paths.
			try {
				zStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return xmlbuf;
	}

	/**
	 * A null buffer, or an archive that yields no text, returns 0 and leaves the map untouched.
	 * Otherwise the text is handled like the string variant with newxml set to true.
	 */
	public Integer analyClipsByDay(String camera_id, byte[] buffer,
                                   LVAPIConstant.OPERATION_TYPE optType) {
		Integer addedClipCount = 0;
		if (null == buffer)
			return addedClipCount;
		String strInfo = zip2xml(buffer);
		if (null == strInfo) {
			return addedClipCount;
		}
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				addedClipCount = clipsAnalysis.NewupdateRecord(strInfo, ClipsAnalysis.getDBRecordType(optType, true));
			}
		} else {
			ClipsAnalysis clipsAnalysis = new ClipsAnalysis(camera_id);
			cameraRecords.put(camera_id, clipsAnalysis);
			addedClipCount = clipsAnalysis.NewupdateRecord(strInfo,ClipsAnalysis.getDBRecordType(optType, true));
		}
		return addedClipCount;

	}

	public ArrayList<Record> getRecordListByDay(String camera_id, String strDay) {
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				return clipsAnalysis.getRecordListByDay(strDay);
			}
		}

		return null;
	}

	public ArrayList<Map<String, Integer>> getRecordDays(String camera_id) {
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				return clipsAnalysis.getRecordDays();
			}
		}

		return null;
	}

	public boolean deleteClip(String camera_id, int nDay, int nRecordIndex) {
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				return clipsAnalysis.deleteClip(nDay, nRecordIndex);
			}
		}
		return false;
	}

	public List<Record> getClipsByRange(String camera_id, String dtBegintime, String dtEndtime) {
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				return clipsAnalysis.getClipsByRange(dtBegintime, dtEndtime);
			}
		}
		return null;
	}

	/**
	 * A record matching the event id takes priority: the result is a one-element list and the time
	 * range is ignored. Otherwise the range query's result is returned.
	 */
	public List<Record> getClipsByRangeAndEventID(String camera_id,
                                                  String dtBegintime, String dtEndtime, String eventid) {
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				List<Record> tRecords = null;
				Record record = clipsAnalysis.getRecordByEventId(eventid);
				if (record != null) {
					tRecords = new ArrayList<Record>();
					tRecords.add(record);
				} else {
					tRecords = clipsAnalysis.getClipsByRange(dtBegintime,
							dtEndtime);
				}
				return tRecords;

			}
		}
		return null;
	}

	public void resetDatas(String camera_id) {
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				clipsAnalysis.resetDatas();
			}
		}
	}

	/**
	 * -1 marks an unknown camera. Otherwise the index comes from the camera's ClipsAnalysis.
	 */
	public Integer getDayIndex(String camera_id, String strDay) {
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				return clipsAnalysis.getDayIndex(strDay);
			}
		}
		return -1;
	}

	public String getXmlZipfilename(String camera_id, String strDay) {
		if (isInitalize(camera_id)) {
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if (clipsAnalysis != null) {
				return clipsAnalysis.getXmlZipfilename(strDay);
			}
		}
		return null;
	}

	public List<Integer> quickmatch(String camera_id, List<MessageInfo> listmsg) {
		if(isInitalize(camera_id)){
			ClipsAnalysis clipsAnalysis = cameraRecords.get(camera_id);
			if(clipsAnalysis != null){
				return clipsAnalysis.quickmatch(listmsg);
			}
		}
		return null;
	}
}
