/*
 * Keeps one XmlClips per camera id in a static map shared by all instances and delegates clip
 * queries to it. Entries are created only by initalize, initalizeDays and initalizeDaysFromCloud,
 * each of which replaces any earlier entry. The update methods need an existing entry and return
 * -1 otherwise. The guarded queries return null, false or 0 for an unknown camera.
 */
package com.zalrerix.lelink2.offline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class  SearchLocalClips {
	private static Map<String, XmlClips> cameraRecords = new HashMap<String, XmlClips>();


	
	public Boolean isInitalize(String camera_id)
	{
		return (cameraRecords.containsKey(camera_id));
	}

	/**
	 * Unlike the other queries, this has no initialized check. The camera must already have an
	 * entry, or clips is null and the call throws a NullPointerException.
	 */
	public  List<Record> getClips(String camera_id,String dtBegin, String dtEnd, Integer offset, Integer limit)
	{
		XmlClips clips = cameraRecords.get(camera_id);
		return clips.getRecords(dtBegin, dtEnd, offset, limit);
	}
	
	public  void initalize(String camera_id,String httpResponsed)
	{
		XmlClips xmlClips = new XmlClips();
		xmlClips.initalize(httpResponsed);
		cameraRecords.put(camera_id, xmlClips);
	}

	public void initalizeDays(String camera_id, String httpResponsed)
	{
		XmlClips xmlClips = new XmlClips();
		xmlClips.initalizeDays(httpResponsed);
		cameraRecords.put(camera_id, xmlClips);
	}

	public List<String> getRecordDays(String camera_id)
	{
		return((isInitalize(camera_id))?cameraRecords.get(camera_id).getRecordDaysList():null);
	}

	/**
	 * Returns -1 for an unknown camera or a null response. Otherwise it returns the count from
	 * updateRecord, and unlike SearchCameraClips it never creates an entry.
	 */
	public Integer analyClipsByDay(String camera_id, String httpResponse)
	{
		return((isInitalize(camera_id)&&(httpResponse != null))?cameraRecords.get(camera_id).updateRecord(httpResponse):-1);
	}
	
	/**
	 * Returns true whenever the camera is known, whatever deleteRecordListByString did.
	 */
	public  boolean deleteClipsListByString(String camera_id, String filePath)
	{
		boolean isSuccess = false;
		if (isInitalize(camera_id))
		{
			cameraRecords.get(camera_id).deleteRecordListByString(filePath);
			isSuccess = true;
		}
		return isSuccess;
		
	}
	
	public  boolean bExistRecordDate(String camera_id, String strDay)
	{
		return((isInitalize(camera_id))?cameraRecords.get(camera_id).bExistRecordDate(strDay):false);
	}
	
	public  List<Record>  getClipsByDay(String camera_id, String strBegin, String strEnd, Integer offset, Integer limit)
	{
		return((isInitalize(camera_id))?cameraRecords.get(camera_id).getRecordsByDay(strBegin,strEnd,offset,limit):null);
	}
	
	public  Integer  gerRecordCountByDay(String camera_id, String strDay)
	{
		return((isInitalize(camera_id))?cameraRecords.get(camera_id).getRecordCountByDay(strDay):0);
	
	}

	public  List<Record>    getClipsByRange(String camera_id, String dtBeginTime, String dtEndTime)
	{
		return((isInitalize(camera_id))?cameraRecords.get(camera_id).getRecordsByRange(dtBeginTime, dtEndTime):null);
	}

	/**
	 * Replaces any existing entry, like initalizeDays, but reads the day list from JSON.
	 */
	public void initalizeDaysFromCloud(String camera_id, JSONObject jsonDays)
	{
		XmlClips jsonClips = new XmlClips();
		jsonClips.initalizeDays(jsonDays);
		cameraRecords.put(camera_id, jsonClips);
	}

	/**
	 * JSON counterpart of analyClipsByDay, with the same -1 result for an unknown camera or null
	 * input.
	 */
	public Integer analyClipsByDayJson(String camera_id, JSONObject jsonDate)
	{
		return((isInitalize(camera_id) && (jsonDate != null)) ? cameraRecords.get(camera_id).updateRecord(
						jsonDate) : -1);
	}

}
