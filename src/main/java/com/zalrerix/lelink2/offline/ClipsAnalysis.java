/*
 * Builds and queries a per-day index of recorded video clips for one camera, fed either by XML
 * listings from the camera or by JSON from a cloud service. A day-list call (initalizeDays or
 * NewinitalizeDays) clears recordsArrayList and fills it with one slot per day, inserting empty
 * slots for days without recordings. An update call (updateRecord or NewupdateRecord) then parses
 * one day's clip listing into Record objects, sorts them by the timestamp that starts each file
 * name, and stores them under that day together with their count. Query methods read the same list
 * by slot index or by day string, deleteClip edits it, and quickmatch attaches clips to event
 * messages, either through the event-id map filled by the newer XML parser or by the nearest start
 * time within 30 seconds. resetDatas drops all of this shared state.
 */
package com.zalrerix.lelink2.offline;

import android.util.Log;

import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.messagesnew.MessageInfo;
import com.zalrerix.lelink2.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ClipsAnalysis implements  Serializable{
	/**
	 * Fixed serialization version; the nested maps and Record lists are serialized with the
	 * object, so serialization only succeeds when the stored Record objects are themselves
	 * serializable.
	 */
	private static final long serialVersionUID = 5L;
	/**
	 * Milliseconds; quickmatchoneday starts and restarts its nearest-record search at this value,
	 * so a record only qualifies when its start differs from the message time by strictly less
	 * than 30000 ms.
	 */
	private static final long min_time_check = 30*1000; //事件时间30秒内的录像被认为是同一个事件的录像
	/**
	 * One slot per day, each a map holding a single key: the day string mapped to another
	 * single-entry map from clip count to that day's sorted Record list. Days added only by a
	 * day-list parser have a count but a null list until an update call stores records; gap days
	 * have count 0 and a null list. Slot positions are the nDay values taken by deleteClip and
	 * returned by getDayIndex.
	 */
	private ArrayList<Map<String, Map<Integer, ArrayList<Record>>>> recordsArrayList = new ArrayList<Map<String, Map<Integer, ArrayList<Record>>>>();
    /**
     * Set by the one-argument constructor and by each day-list call; the URL builders embed it,
     * and updateRecordLocal uses it to look up the camera's LAN address.
     */
    private String  camera_id;
    /**
     * Event id to Record, filled only by NewUpdateRecordLocal from EventID attributes; created
     * lazily, kept across update and day-list calls, and dropped only by resetDatas or trimmed by
     * deleteClip.
     */
    private Map<String, Record> eventRecordMap=null;
    /**
     * Date string to xml_id, filled lazily by analyDaysLocalNewXmlFromCloud and read by
     * getXmlZipfilename; like eventRecordMap it survives day-list calls until resetDatas.
     */
    private Map<String,String> zipxmlfilenameMap=null;
    /**
     * Selects the parser used by the New* dispatchers: CLOUD and LOCALCLOUD read JSON, LOCAL reads
     * camera XML, and the _NEWXML variants route clip lists to NewUpdateRecordLocal. DB_ERROR
     * matches no case in either dispatcher, so it does nothing.
     */
    public  enum  DB_RECORD_TYPE
    {
        DB_CLOUD,
        DB_LOCAL,
        DB_LOCALCLOUD,
        DB_LOCAL_NEWXML,
        DB_LOCALCLOUD_NEWXML,
        DB_ERROR,
    }
    public ClipsAnalysis()
    {
    }
    /**
     * Presets camera_id, though every day-list call overwrites it.
     */
    public ClipsAnalysis(String camera_id)
    {
        this.camera_id=camera_id;
    }
    /**
     * Maps an operation type plus the newxml flag to a record type: cloud ignores the flag, local
     * and local-cloud pick their _NEWXML variant when it is true, and any other operation yields
     * DB_ERROR. For example OPERATION_LOCALCLOUD with newxml true gives DB_LOCALCLOUD_NEWXML.
     */
    public static DB_RECORD_TYPE getDBRecordType(LVAPIConstant.OPERATION_TYPE op,boolean newxml)
    {
        DB_RECORD_TYPE dbtype;
        switch (op)
        {
            case OPERATION_CLOUD:
                dbtype=DB_RECORD_TYPE.DB_CLOUD;
                break;
            case OPERATION_LOCAL:
                dbtype=newxml? DB_RECORD_TYPE.DB_LOCAL_NEWXML : DB_RECORD_TYPE.DB_LOCAL;
                break;
            case OPERATION_LOCALCLOUD:
                dbtype=newxml? DB_RECORD_TYPE.DB_LOCALCLOUD_NEWXML : DB_RECORD_TYPE.DB_LOCALCLOUD;
                break;
            default:
                dbtype=DB_RECORD_TYPE.DB_ERROR;
        }
        return dbtype;
    }
    /**
     * Rebuilds the day list for cameraid from a day-list payload, choosing XML or JSON parsing by
     * optType. The list is cleared first, so DB_ERROR leaves it empty, and a parse failure partway
     * keeps only the days added before it. eventRecordMap and zipxmlfilenameMap are not touched
     * here.
     */
    public void NewinitalizeDays(String cameraid, String _clipDaysData, DB_RECORD_TYPE optType)
    {
        recordsArrayList.clear();
        camera_id=cameraid;
        switch (optType) {
            case DB_CLOUD:
                analyDaysCloud(_clipDaysData);
                break;
            case DB_LOCAL:
                analyDaysLocal(_clipDaysData);
                break;
            case DB_LOCALCLOUD:
                analyDaysLocalFromCloud(_clipDaysData);
                break;
            case DB_LOCAL_NEWXML:
                analyDaysLocalNewXml(_clipDaysData);
                break;
            case DB_LOCALCLOUD_NEWXML:
                analyDaysLocalNewXmlFromCloud(_clipDaysData);
                break;
        }
        LogUtil.verbose("lelink", "recordsArrayList size = :" + recordsArrayList.size());

    }
    /**
     * Older entry point taking the raw operation type; it covers only the three formats without
     * event-aware XML, and any other operation value leaves the day list empty.
     */
    public void initalizeDays(String cameraid, String _clipDaysData, LVAPIConstant.OPERATION_TYPE optType) {
        recordsArrayList.clear();
        camera_id=cameraid;
        switch (optType) {
            case OPERATION_CLOUD:
                analyDaysCloud(_clipDaysData);
                break;
            case OPERATION_LOCAL:
                analyDaysLocal(_clipDaysData);
                break;
            case OPERATION_LOCALCLOUD:
                analyDaysLocalFromCloud(_clipDaysData);
                break;
        }
        LogUtil.verbose("lelink", "recordsArrayList size = :" + recordsArrayList.size());

    }
    /**
     * The newer camera XML lists days with the same RECORD/PREFIX layout, so day parsing is shared
     * with analyDaysLocal.
     */
    private void analyDaysLocalNewXml(String _clipDaysData)
    {
        analyDaysLocal(_clipDaysData);
    }
  /**
   * Parses JSON {data:[{date, xml_id}, ...]} into days. Every listed date gets the placeholder
   * count 1 rather than a real count, and its xml_id, when present, is remembered for
   * getXmlZipfilename under the date exactly as given. Returns false for null, empty or non-JSON
   * input and when data is missing; a JSON error partway keeps the days already added and also
   * returns false.
   */
  private boolean analyDaysLocalNewXmlFromCloud(String jsonString)
   {
       boolean bRet = false;
       if (recordsArrayList == null || jsonString == null
               || jsonString.length() <= 0) {
           return bRet;
       }
       recordsArrayList.clear();
       JSONObject jsonDays;
       try {
           jsonDays = new JSONObject(jsonString);
       } catch (JSONException e2) {
           return bRet;
       }
       if (jsonDays.has("data")) {
           try {
               JSONArray jsonArrayDays = jsonDays.getJSONArray("data");
               for (int i = 0; i < jsonArrayDays.length(); i++) {
                   JSONObject json = jsonArrayDays.getJSONObject(i);

                   if (json.has("date")) {
                       String recordDate = json.getString("date");
                       if(json.has("xml_id"))
                       {
                           if(zipxmlfilenameMap==null)
                            zipxmlfilenameMap = new HashMap<String,String>();
                           zipxmlfilenameMap.put(recordDate, json.getString("xml_id"));
                       }
                       // Dates must arrive newest first: addRecordsArrayList ignores any date that
                       // is not older than the last stored one.
                       addRecordsArrayList(recordDate, 1, null);
                   }
               }
               bRet = true;
           } catch (JSONException e) {
           }
       }

       return bRet;
   }

    /////////////////////////////////////////////////////////////////////
    // 分析天数(Cloud)
    /////////////////////////////////////////////////////////////////////
    private void analyDaysCloud(String _clipDaysData) {
        // Cloud day lists share the {data:[{date, count}]} shape with local-cloud ones, so parsing
        // is delegated.
        analyDaysLocalFromCloud(_clipDaysData);
    }

    /////////////////////////////////////////////////////////////////////
    // 分析天数(Local)
    /////////////////////////////////////////////////////////////////////	
    private void analyDaysLocal(String xmlData) {
        // 分析天数数据
        if (recordsArrayList == null || xmlData == null)
            return;
        recordsArrayList.clear();

        // Parses the camera's day-list XML: every RECORD element under the root contributes the
        // value of its PREFIX attribute as a day, with the placeholder count 1. Any exception,
        // such as malformed XML or a RECORD without PREFIX, is printed and ends parsing, keeping
        // the days already added.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder builder = dbf.newDocumentBuilder();
            InputStream in = new ByteArrayInputStream(xmlData.getBytes());
            org.w3c.dom.Document doc = builder.parse(in);

            // 分析根结点数据
            org.w3c.dom.Element root = doc.getDocumentElement();
            if (root == null)
                return;
            // 分析有效记录

            NodeList nodeRecord = root.getElementsByTagName("RECORD");
            if (nodeRecord == null || nodeRecord.getLength() == 0)
                return;

            for (int f = 0; f < nodeRecord.getLength(); f++) {
                Element records = (Element) nodeRecord.item(f);
                Node attr = records.getAttributes().getNamedItem("PREFIX");
                String recordDate = attr.getTextContent();
                addRecordsArrayList(recordDate, 1, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /////////////////////////////////////////////////////////////////////
    // 分析天数(LocalFromCloud)
    /////////////////////////////////////////////////////////////////////
    private boolean analyDaysLocalFromCloud(String jsonString) {
        boolean bRet = false;
        if (recordsArrayList == null || jsonString == null
                || jsonString.length() <= 0) {
            return bRet;
        }
        recordsArrayList.clear();
        JSONObject jsonDays;
        try {
            jsonDays = new JSONObject(jsonString);
        } catch (JSONException e2) {

            return bRet;
        }
        if (jsonDays.has("data")) {
            try {
                JSONArray jsonArrayDays = jsonDays.getJSONArray("data");
                for (int i = 0; i < jsonArrayDays.length(); i++) {
                    JSONObject json = jsonArrayDays.getJSONObject(i);
                    Integer nCount=0;
                    if (json.has("date")) {
                        String recordDate = json.getString("date");
                        if(json.has("count"))
                        {
                            nCount=json.getInt("count");
                        }

                        addRecordsArrayList(recordDate, nCount, null);

                    }
                }
                bRet = true;
            } catch (JSONException e) {
            }
        }

        return bRet;

    }
    /////////////////////////////////////////////////////////////////////
    // 通过索引获取录像天
    /////////////////////////////////////////////////////////////////////
    public String getRecordDaysByIndex(Integer nIndex) {
        String s=null;
        if (recordsArrayList == null
                || recordsArrayList.size() <= nIndex.intValue())
            return s;

        Map<String, Map<Integer, ArrayList<Record>>> map = recordsArrayList
                .get(nIndex);
        if (map == null)
            return s;

        Iterator<Map.Entry<String, Map<Integer, ArrayList<Record>>>> iterator = map
                .entrySet().iterator();
        if(iterator.hasNext())
        {
            Map.Entry<String, Map<Integer, ArrayList<Record>>> entry = iterator
                    .next();
            s = entry.getKey();
        }
        return s;
    }
    /////////////////////////////////////////////////////////////////////
    // 录像列表更新
    /////////////////////////////////////////////////////////////////////
    public int updateRecord(String strInfo, LVAPIConstant.OPERATION_TYPE optType) {
        int nCount = 0;
        switch (optType) {
            case OPERATION_CLOUD:
                nCount = updateRecordCloud(strInfo);
                break;
            case OPERATION_LOCAL:
                nCount = updateRecordLocal(strInfo);
                break;
            case OPERATION_LOCALCLOUD:
                nCount = updateRecordLocalFromCloud(strInfo);
                break;

        }
        return nCount;
    }
    /**
     * Same dispatch keyed by DB_RECORD_TYPE; the two _NEWXML types both read camera-format XML
     * through NewUpdateRecordLocal and differ only in whether URLs point at the camera on the LAN
     * (false) or at the cloud service (true).
     */
    public int NewupdateRecord(String strInfo, DB_RECORD_TYPE optType) {
        int nCount = 0;
        switch (optType) {
            case DB_CLOUD:
                nCount = updateRecordCloud(strInfo);
                break;
            case DB_LOCAL:
                nCount = updateRecordLocal(strInfo);
                break;
            case DB_LOCALCLOUD:
                nCount = updateRecordLocalFromCloud(strInfo);
                break;
            case DB_LOCAL_NEWXML:
                nCount=NewUpdateRecordLocal(strInfo,false);
                break;
            case DB_LOCALCLOUD_NEWXML:
                nCount=NewUpdateRecordLocal(strInfo,true);
                break;
        }
        return nCount;
    }
    /**
     * Parses a cloud clip list {data:[{file_path, duration, camera_id, start_time, download_url,
     * clip_id, readable}, ...]}. Only entries with both file_path and download_url become records,
     * and a present duration of 0 or less skips the entry. The day key comes from the start_time
     * of the last kept entry, so all entries are expected to belong to one day. Returns the number
     * stored, or 0 for empty input, a missing or empty data array, or a JSON error.
     */
    private Integer updateRecordCloud(String strInfo) {
        Integer nCount = 0;
        if (strInfo == null || strInfo.length() <= 0)
            return nCount;
        JSONObject jsonValues = null;
        try {
            jsonValues = new JSONObject(strInfo);
            if (jsonValues.has("data")) {
                JSONArray jsonDataArray = jsonValues.getJSONArray("data");
                if (jsonDataArray == null || jsonDataArray.length() <= 0)
                    return 0;
                nCount = 0;
                String strCurDay = "";
                ArrayList<Record> listRecord = new ArrayList<Record>();
                for (int i = 0; i < jsonDataArray.length(); i++) {
                    JSONObject jsonO = jsonDataArray.getJSONObject(i);
                    if (jsonO.has("file_path")) {
                        Record record = new Record();
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String strFile = jsonO.optString("file_path");
                        // This local camera_id shadows the field: cloud URLs carry the id from
                        // each JSON entry, and the device_id query stays empty when the entry has
                        // none.
                        String startTime = "", camera_id = "";
                        if (jsonO.has("duration")) {
                            // optLong yields 0 when duration cannot be read as a number, so such
                            // entries are skipped like non-positive ones.
                            if (jsonO.optLong("duration") <= 0) {
                                continue;
                            }
                            record.setFileDuration(jsonO.optLong("duration"));
                        }
                        if (jsonO.has("camera_id")) {
                            camera_id = jsonO.getString("camera_id");
                        }
                        if (jsonO.has("start_time")) {
                            startTime = jsonO.getString("start_time");
                        }
                        if (jsonO.has("download_url")) {
                            String strImage = jsonO.getString("download_url");
                            String downloadUrl = jsonO.getString("download_url")
                                    + "?token=" + LVAPI.getToken()
                                    + "&device_id=" + camera_id;
                            record.setDownload_url(downloadUrl);
                            if (jsonO.has("clip_id")) {
                                String clip_id = jsonO.getString("clip_id");
                                record.setClip_id(clip_id);
                            }
                            // The thumbnail URL is the download URL with every occurrence of mp4
                            // replaced by jpg, followed by the same token and device_id query; the
                            // download URL itself keeps mp4.
                            strImage = strImage.replace("mp4", "jpg");
                            strImage = strImage + "?token=" + LVAPI.getToken()
                                    + "&device_id=" + camera_id;
                            String deletePath="";
                            // readable defaults to 1 when the entry does not carry it.
                            Integer readable = 1;
                            if (jsonO.has("readable")) {
                                readable = jsonO.getInt("readable");
                            }

                            // Removing dashes from a yyyy-MM-dd HH:mm:ss start time and keeping 8
                            // characters gives the yyyyMMdd day key, so every entry with a
                            // download_url needs a start_time at least that long.
                            strCurDay = startTime.replace("-", "").substring(0, 8);

                            record.setFilePath(strFile);
                            record.setImgPath(strImage);
                            record.setReadable(readable);
                            record.setDelete_path(deletePath);
                            try {
                                // An unparseable start_time only prints the error and leaves the
                                // start date unassigned here, while the record is still kept;
                                // getClipsByRange and quickmatchoneday later read that date.
                                java.util.Date date = sdf.parse(startTime);
                                record.setStartDate(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            record.SetPseudoEventID();
                            listRecord.add(record);

                            nCount++;
                        }
                    }
                }
                // Sorting before storing makes each day's list run oldest first, which
                // quickmatchoneday relies on when it walks records by start time.
                Collections.sort(listRecord, new SortRecordByFileName());
                boolean bUpdate = false;
                // Replaces the records of the first slot whose day key occurs in strCurDay,
                // scanning in list order; the inner map is rebuilt so its count key equals the new
                // list size. With no match, a new one-day slot is appended after all existing
                // days.
                for (int j = 0; j < recordsArrayList.size(); j++) {
                    Map<String, Map<Integer, ArrayList<Record>>> map = recordsArrayList
                            .get(j);

                    if (map == null)
                        continue;

                    for (Map.Entry<String, Map<Integer, ArrayList<Record>>> entry : map
                            .entrySet()) {
                        String strDay = entry.getKey();
                        // contains instead of equals: a key matches when it appears anywhere
                        // inside strCurDay.
                        if (strCurDay.contains(strDay)) {
                            Map<Integer, ArrayList<Record>> mapIn = new HashMap<Integer, ArrayList<Record>>();
                            mapIn.put(nCount, listRecord);

                            map.put(strDay, mapIn);

                            bUpdate = true;
                            break;
                        }
                    }
                    if (bUpdate)
                        break;
                }
                // 当前没有干天的数据，新建
                if (!bUpdate) {
                    Map<Integer, ArrayList<Record>> mapIn = new HashMap<Integer, ArrayList<Record>>();
                    mapIn.put(nCount, listRecord);
                    Map<String, Map<Integer, ArrayList<Record>>> recordL = new HashMap<String, Map<Integer, ArrayList<Record>>>();
                    recordL.put(strCurDay, mapIn);
                    recordsArrayList.add(recordL);
                }

                return nCount;
            }
        } catch (JSONException e2) {
            return 0;
        }

        return 0;
    }
    /////////////////////////////////////////////////////////////////////
    // 录像列表更新(Local)
    /////////////////////////////////////////////////////////////////////
    private Integer updateRecordLocal(String strInfo) {
        int nCount = 0;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder builder = dbf.newDocumentBuilder();
            InputStream in = new ByteArrayInputStream(strInfo.getBytes());
            org.w3c.dom.Document doc = builder.parse(in);

            // 分析根结点数据
            org.w3c.dom.Element root = doc.getDocumentElement();
            if (root == null)
                return 0;

            // 分析有效记录
            NodeList nodeRecord = root.getElementsByTagName("RECORD");
            // Zero or several RECORD elements are rejected, since a single PREFIX must name the
            // day being updated.
            if (nodeRecord == null || nodeRecord.getLength() != 1)
                return 0;

            NodeList files = root.getElementsByTagName("FILE");
            if (files == null || files.getLength() == 0)
                return 0;

            NamedNodeMap attrs = ((Element) nodeRecord.item(0)).getAttributes();
            String recordDate = attrs.getNamedItem("PREFIX").getTextContent();
            if (recordDate == null || recordDate.equals(""))
                return 0;

            nCount = 0;
            ArrayList<Record> listRecord = new ArrayList<Record>();

            // File names start with a yyyyMMddHHmmss timestamp, parsed from their first 14
            // characters; a malformed one throws and aborts the update through the outer catch.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // 获取camera_id
            String camera_id = this.camera_id;
            // 获取摄像机IP地址-方法1(Local Wifi环境)
            String localip = BroadcastCameraIP.getInstance().GetCameraIp(camera_id);
            LogUtil.info("ClipsAnalysis", "LVClips updateRecordLocal files length="
                    + files.getLength());
            // localip was looked up once for this call from the field camera_id; every URL below
            // points at that address on port 8080.
            for (int i = 0; i < files.getLength(); i++) {
                long duration = 0;
                Node file = files.item(i);
                if (file instanceof Element) {
                    Element el = (Element) file;
                    String recordFileName = el.getTextContent();
                    if (recordFileName.length() == 18) {
                        duration = 60;
                    } else if (recordFileName.length() == 22) {
                        duration = Long.parseLong(recordFileName.substring(14,
                                18));
                        if (duration <= 0) {
                            continue;
                        }
                    } else {
                        // 错误的录像数据
                        continue;
                    }
                    NamedNodeMap poster = el.getAttributes();
                    Node recordImgNode = poster.getNamedItem("POSTER");

                    // Files lacking a POSTER attribute, or with an empty one, are dropped without
                    // being counted.
                    if (recordImgNode != null && !"".equals(recordImgNode.getTextContent())) {
                        String recordImg = recordImgNode.getTextContent();
                        java.util.Date date = sdf.parse(recordFileName
                                .substring(0, 14));
                        // Download and delete paths are the same camera URL, /rec/ plus the name's
                        // first 8 characters and the name; the image path uses the poster name's
                        // own first 8 characters, so a poster name shorter than 8 throws and
                        // aborts the update.
                        String download_url = "http://" + localip
                                + ":8080/rec/"
                                + recordFileName.substring(0, 8) + "/"
                                + recordFileName;
                        String strImage = "http://" + localip
                                + ":8080/rec/"
                                + recordImg.substring(0, 8) + "/"
                                + recordImg;
                        String delete_path = "http://" + localip
                                + ":8080/rec/"
                                + recordFileName.substring(0, 8) + "/"
                                + recordFileName;
                        // A second delete URL, addressed to the cloud service with the file name
                        // and camera id, is stored alongside the camera one.
                        String delete_path_localincloud ="http://clips-service.example:443/v1/localstorage/deleteRecord?file_name="+recordFileName+"&camera_id="+camera_id;
                        Record record = new Record();
                        record.setFilePath(recordFileName);
                        record.setImgPath(strImage);
                        record.setFileDuration(duration);
                        record.setStartDate(date);
                        record.setReadable(1);
                        record.setDelete_path(delete_path);
                        record.setDownload_url(download_url);
                        record.setDelete_path_localincloud(delete_path_localincloud);
                        record.SetPseudoEventID();
                        listRecord.add(record);
                        LogUtil.info("ClipsAnalysis",
                                "LVClips updateRecordLocal recordFileName="
                                        + recordFileName);
                        nCount++;
                    }
                }
            }
            Collections.sort(listRecord, new SortRecordByFileName());
            boolean bUpdate = false;
            for (int j = 0; j < recordsArrayList.size(); j++) {
                Map<String, Map<Integer, ArrayList<Record>>> map = recordsArrayList
                        .get(j);

                if (map == null)
                    continue;

                for (Map.Entry<String, Map<Integer, ArrayList<Record>>> entry : map
                        .entrySet()) {
                    String strDay = entry.getKey();
                    if (recordDate.contains(strDay)) {
                        Map<Integer, ArrayList<Record>> mapIn = new HashMap<Integer, ArrayList<Record>>();
                        mapIn.put(nCount, listRecord);

                        map.put(strDay, mapIn);

                        bUpdate = true;
                        break;
                    }
                }
                if (bUpdate)
                    break;
            }
            // 当前没有干天的数据，新建
            if (!bUpdate) {
                Map<Integer, ArrayList<Record>> mapIn = new HashMap<Integer, ArrayList<Record>>();
                mapIn.put(nCount, listRecord);

                Map<String, Map<Integer, ArrayList<Record>>> recordL = new HashMap<String, Map<Integer, ArrayList<Record>>>();
                // The new slot is keyed by the first 8 characters of PREFIX, while the matching
                // loop above tested the full PREFIX with contains.
                recordL.put(recordDate.substring(0, 8), mapIn);

                recordsArrayList.add(recordL);
            }
            LogUtil.info("ClipsAnalysis",
                    "LVClips updateRecordLocal nCount=" + nCount);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return nCount;
    }
    /////////////////////////////////////////////////////////////////////
    // 录像列表更新(LocalFromCloud)
    /////////////////////////////////////////////////////////////////////
    private Integer updateRecordLocalFromCloud(String strInfo) {
        Integer nCount = 0;
        if (strInfo == null || strInfo.length() <= 0)
            return nCount;
        JSONObject jsonValues = null;
        try {
            jsonValues = new JSONObject(strInfo);
            // 天的值
            if (jsonValues.has("record_date")) {
                String strDate = jsonValues.getString("record_date");
                if (strDate == null || strDate.equals("")
                        || strDate.length() < 8)
                    return 0;

                // record_date may arrive as yyyy-MM-dd; with dashes removed its first 8 characters
                // compare directly with file-name prefixes.
                strDate = strDate.replace("-", "");

                if (jsonValues.has("data")) {
                    JSONArray jsonDataArray = jsonValues.getJSONArray("data");
                    if (jsonDataArray == null || jsonDataArray.length() <= 0) {
                        return 0;
                    }
                    nCount = 0;
                    ArrayList<Record> listRecord = new ArrayList<Record>();

                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyyMMddHHmmss");

                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        JSONObject jsonO = jsonDataArray.getJSONObject(i);
                        if (jsonO.has("file_name") && jsonO.has("image")) {
                            String strFile = jsonO.getString("file_name");
                            long duration = 0;

                            if (strFile.length() == 18) {
                                duration = 60;
                            } else if (strFile.length() == 22) {
                                duration = Long.parseLong(strFile.substring(14,
                                        18));
                                if (duration <= 0) {
                                    continue;
                                }
                            } else {
                                // 错误的录像数据
                                continue;
                            }
                            String str = strFile.substring(0, 14);
                            // Entries whose file name starts with a different yyyyMMdd than
                            // record_date are skipped and not counted.
                            if (strDate.substring(0, 8).equals(
                                    str.substring(0, 8))) {
                                String strImage = jsonO.getString("image");
                                // Playback goes through the SiriusServer_Address play endpoint
                                // with the session token and uuid, while image and delete URLs go
                                // to the cloud service keyed by the field camera_id; the image id
                                // sent is the first 14 characters of the image value.
                                String download_url = "https://"
                                        + LVAPIConstant.SiriusServer_Address
                                        + "/devices/localmedia/play?device_id="
                                        + this.camera_id + "&media_name="
                                        + strFile + "&token="
                                        + LVAPI.getToken() + "&uuid="
                                        + LVAPI.getUuid();

                                String delete_url = "http://clips-service.example:443"
                                        + "/v1/localstorage/deleteRecord?file_name="
                                        + strFile + "&camera_id="
                                        + this.camera_id;
                                strImage = "http://clips-service.example:443"
                                        + "/v1/localstorage/getRecordImg?img_id="
                                        + strImage.substring(0, 14)
                                        + "&camera_id="
                                        + this.camera_id;

                                Record record = new Record();
                                record.setFilePath(strFile);
                                record.setImgPath(strImage);
                                record.setDownload_url(download_url);
                                record.setDelete_path(delete_url);
                                record.setReadable(1);
                                record.setFileDuration(duration);
                                String timeString = strFile.substring(0, 14);
                                java.util.Date date;
                                // A bad timestamp here only prints the error and the record is
                                // still kept, unlike updateRecordLocal, where it aborts the whole
                                // update.
                                try {
                                    date = sdf.parse(timeString);
                                    record.setStartDate(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                record.SetPseudoEventID();
                                listRecord.add(record);
                                nCount++;
                            }
                        }
                    }
                    Collections.sort(listRecord, new SortRecordByFileName());

                    boolean bUpdate = false;
                    for (int j = 0; j < recordsArrayList.size(); j++) {
                        Map<String, Map<Integer, ArrayList<Record>>> map = recordsArrayList
                                .get(j);
                        if (map == null)
                            continue;

                        for (Map.Entry<String, Map<Integer, ArrayList<Record>>> entry : map
                                .entrySet()) {
                            String strDay = entry.getKey();
                            if (strDate.contains(strDay)) {
                                Map<Integer, ArrayList<Record>> mapIn = new HashMap<Integer, ArrayList<Record>>();
                                mapIn.put(nCount, listRecord);

                                map.put(strDay, mapIn);

                                bUpdate = true;
                                break;
                            }
                        }
                        if (bUpdate)
                            break;
                    }
                    // 当前没有干天的数据，新建
                    if (!bUpdate) {
                        Map<Integer, ArrayList<Record>> mapIn = new HashMap<Integer, ArrayList<Record>>();
                        mapIn.put(nCount, listRecord);
                        Map<String, Map<Integer, ArrayList<Record>>> recordL = new HashMap<String, Map<Integer, ArrayList<Record>>>();
                        // The new slot key is the first 8 characters of the dash-free record_date.
                        recordL.put(strDate.substring(0, 8), mapIn);

                        recordsArrayList.add(recordL);
                    }

                    return nCount;
                }
            }
        } catch (JSONException e2) {
            return 0;
        }

        return 0;
    }
    // 新版本的xml事件录像
    private Integer NewUpdateRecordLocal(String strInfo,boolean isremote) {
        int nCount = 0;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder=null;
            // When building the parser or parsing fails, the error is only printed and builder or
            // doc stays null; the next dereference then throws and the outer catch returns 0.
            try {
                builder = dbf.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            InputStream in = new ByteArrayInputStream(strInfo.getBytes());
            org.w3c.dom.Document doc=null;
            try {
                doc = builder.parse(in);
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 分析根结点数据
            org.w3c.dom.Element root = doc.getDocumentElement();
            if (root == null)
                return 0;

            // 分析有效记录
            NodeList nodeRecord = root.getElementsByTagName("RECORD");
            if (nodeRecord == null || nodeRecord.getLength() != 1)
                return 0;

            NodeList files = root.getElementsByTagName("FILE");
            if (files == null || files.getLength() == 0)
                return 0;

            NamedNodeMap attrs = ((Element) nodeRecord.item(0)).getAttributes();
            String recordDate = attrs.getNamedItem("PREFIX").getTextContent();
            if (recordDate == null || recordDate.equals(""))
                return 0;

            nCount = 0;
            String  recordImg="";
            ArrayList<Record> listRecord = new ArrayList<Record>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            ServerAddrForLocalStorage serveraddr =new ServerAddrForLocalStorage(isremote);
            LogUtil.info("ClipsAnalysis", "LVClips updateRecordLocal files length="
                    + files.getLength());
            for (int i = 0; i < files.getLength(); i++) {
                long duration = 0;
                Node file = files.item(i);
                if (file instanceof Element) {
                    Element el = (Element) file;
                    String recordFileName = el.getTextContent();
                    if (recordFileName.length() == 18) {
                        duration = 60;
                    } else if (recordFileName.length() == 22) {
                        duration = Long.parseLong(recordFileName.substring(14, 18));
                        if (duration <= 0) {
                            continue;
                        }
                    } else {
                        // 错误的录像数据
                        continue;
                    }
                    NamedNodeMap poster = el.getAttributes();
                    Node recordImgNode = poster.getNamedItem("POSTER");

                    // Files without a POSTER attribute are skipped even when OriginalPoster is
                    // present.
                    if (recordImgNode == null||"".equals(recordImgNode)) {
                        continue;

                    }
                    recordImg = "";
                    Node recordImgOriginal=poster.getNamedItem("OriginalPoster");
                    if(recordImgOriginal!=null)
                    {
                        recordImg = recordImgOriginal.getTextContent();
                    }
                    if(recordImg==null||recordImg.compareTo("")==0)
                    {
                        recordImg = recordImgNode.getTextContent();
                    }
                    String strEventID=null;
                    Node EventIDNode = poster.getNamedItem("EventID");
                    if(EventIDNode!=null)
                    {
                        strEventID = EventIDNode.getTextContent();
                    }
                    // A malformed timestamp leaves date null, and the record is stored with that
                    // null start date instead of aborting the update.
                    java.util.Date date=null;
                    try {
                         date = sdf.parse(recordFileName.substring(0, 14));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A file is also dropped when the chosen image name is empty, for example when
                    // POSTER is empty and OriginalPoster is absent.
                    if("".equals(recordFileName)||"".equals(recordImg))
                    {
                        continue;
                    }
                    String download_url = serveraddr.get_download_url(recordFileName);
                    String strImage =serveraddr.get_Image_url(recordImg);
                    String delete_path=serveraddr.get_delete_url(recordFileName);
                    String delete_path_localincloud =serveraddr.get_delete_path_localincloud(recordFileName);
                    Record record = new Record();
                    record.setFilePath(recordFileName);
                    record.setImgPath(strImage);
                    record.setFileDuration(duration);
                    record.setStartDate(date);
                    record.setReadable(1);
                    record.setDelete_path(delete_path);
                    record.setDownload_url(download_url);
                    record.setDelete_path_localincloud(delete_path_localincloud);
                    // Event ids are keyed across all days: a later file with the same EventID
                    // replaces the earlier map entry, and entries stay after their day is parsed
                    // again.
                    if(strEventID!=null)
                    {
                        record.SetLocalEventID(strEventID);
                        if(eventRecordMap==null)
                        {
                            eventRecordMap = new HashMap<String, Record>();
                        }
                        eventRecordMap.put(strEventID,record);
                    }

                    listRecord.add(record);
                    LogUtil.info("ClipsAnalysis","LVClips updateRecordLocal recordFileName="+ recordFileName);
                    nCount++;
                }
            }
            Collections.sort(listRecord, new SortRecordByFileName());
            boolean bUpdate = false;
            for (int j = 0; j < recordsArrayList.size(); j++) {
                Map<String, Map<Integer, ArrayList<Record>>> map = recordsArrayList
                        .get(j);
                if (map == null)
                    continue;
                for (Map.Entry<String, Map<Integer, ArrayList<Record>>> entry : map.entrySet()) {
                    String strDay = entry.getKey();
                    if (recordDate.contains(strDay)) {
                        Map<Integer, ArrayList<Record>> mapIn = new HashMap<Integer, ArrayList<Record>>();
                        mapIn.put(nCount, listRecord);
                        map.put(strDay, mapIn);
                        bUpdate = true;
                        break;
                    }
                }
                if (bUpdate)
                    break;
            }
            // 当前没有干天的数据，新建
            if (!bUpdate) {
                Map<Integer, ArrayList<Record>> mapIn = new HashMap<Integer, ArrayList<Record>>();
                mapIn.put(nCount, listRecord);
                Map<String, Map<Integer, ArrayList<Record>>> recordL = new HashMap<String, Map<Integer, ArrayList<Record>>>();
                recordL.put(recordDate.substring(0, 8), mapIn);
                recordsArrayList.add(recordL);
            }
            LogUtil.info("ClipsAnalysis", "LVClips updateRecordLocal nCount=" + nCount);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return nCount;
    }
    /**
     * Builds the URLs for one NewUpdateRecordLocal call. As an inner class it reads the outer
     * camera_id at each call. In LAN mode the camera IP is looked up once in the constructor; in
     * remote mode serverIPAddr stays null and is not read.
     */
    class ServerAddrForLocalStorage
    {
        private String serverIPAddr=null;
        private boolean isremoteserver=false;
        public ServerAddrForLocalStorage(boolean isremote)
        {
            isremoteserver=isremote;
            if(isremote==false)
            {
                serverIPAddr=BroadcastCameraIP.getInstance().GetCameraIp(camera_id);
            }
        }
        /**
         * LAN mode serves the file from the camera's /rec folder on port 8080 under the name's
         * first 8 characters; remote mode uses the SiriusServer_Address play endpoint with device
         * id, media name, token and uuid.
         */
        public  String get_download_url(String strFile)
        {
            String ret=!isremoteserver?"http://"+serverIPAddr+":8080/rec/" + strFile.substring(0, 8) + "/" + strFile:"https://"+ LVAPIConstant.SiriusServer_Address +"/devices/localmedia/play?device_id="
                    + camera_id + "&media_name="+ strFile + "&token=" + LVAPI.getToken()+ "&uuid=" + LVAPI.getUuid();
            return ret;
        }
        public  String get_Image_url(String strImage)
        {
                // Remote images come from the ipclocalstorage image endpoint with the full image
                // name as img_id, whereas updateRecordLocalFromCloud sends only the first 14
                // characters to the localstorage endpoint.
                String ret=!isremoteserver?"http://" + serverIPAddr+ ":8080/rec/"+ strImage.substring(0, 8)+ "/"+ strImage: "http://clips-service.example:443/v1/ipclocalstorage/getRecordImg?img_id="+strImage+"&camera_id="+camera_id;
            return ret;
        }
        public  String get_delete_url(String strFileName)
        {
                // In LAN mode the delete path equals the download path; remotely it is the
                // ipclocalstorage deleteRecord call, the same string get_delete_path_localincloud
                // returns.
                String ret =!isremoteserver?"http://"+ serverIPAddr+ ":8080/rec/"+ strFileName.substring(0, 8) + "/" + strFileName:"http://clips-service.example:443/v1/ipclocalstorage/deleteRecord?file_name="+strFileName+"&camera_id="+camera_id;
            return ret;
        }
        public  String get_delete_path_localincloud(String strFileName)
        {
            // Returns the cloud delete call in both modes, whatever isremoteserver holds.
            String ret ="http://clips-service.example:443/v1/ipclocalstorage/deleteRecord?file_name="+strFileName+"&camera_id="+camera_id;
            return ret;
        }

    }
    /////////////////////////////////////////////////////////////////////
    // 增加记录到列表中
    /////////////////////////////////////////////////////////////////////
    private void addRecordsArrayList(String addRecordDate, Integer nClipsCount,
                                     ArrayList<Record> records) {
        if (recordsArrayList != null && recordsArrayList.size() > 0) {
            String strLastDay = getRecordDaysByIndex(recordsArrayList.size() - 1);
            long lLastDay = Long.parseLong(strLastDay);
            long lRecordDate = Long.parseLong(addRecordDate);
            if (lLastDay > lRecordDate) {
                // 添加中间空缺没有录像的天数
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                try {
                    Date d1 = df.parse(strLastDay);
                    Date d2 = df.parse(addRecordDate);
                    long d1Time = d1.getTime();
                    long d2Time = d2.getTime();
                    // Whole days between the two midnights: a last day of the 10th and a new day
                    // of the 7th in the same month give 3, so the loop, starting at 1, adds the
                    // 9th and the 8th before the 7th is appended. A date SimpleDateFormat cannot
                    // parse lands in the empty catch and drops the day.
                    long days = (d1Time - d2Time) / (1000 * 60 * 60 * 24);
                    for (int i = 1; i < days; i++) {
                        d1Time -= (1000 * 60 * 60 * 24);
                        Date d = new Date(d1Time);

                        String day = df.format(d);
                        if (!bExistRecords(day)) {
                            Map<String, Map<Integer, ArrayList<Record>>> map = new HashMap<String, Map<Integer, ArrayList<Record>>>();
                            Map<Integer, ArrayList<Record>> mapIn = new HashMap<Integer, ArrayList<Record>>();
                            // Gap days get count 0 and a null list, which getRecordListByDay
                            // returns as null and getRecordDays reports as 0.
                            mapIn.put(0, null);
                            map.put(day, mapIn);
                            recordsArrayList.add(map);
                        }
                    }
                    Map<String, Map<Integer, ArrayList<Record>>> map = new HashMap<String, Map<Integer, ArrayList<Record>>>();
                    Map<Integer, ArrayList<Record>> mapIn = new HashMap<Integer, ArrayList<Record>>();
                    mapIn.put(nClipsCount, records);
                    map.put(addRecordDate, mapIn);
                    recordsArrayList.add(map);
                } catch (Exception e) {

                }
            }
        } else {
            Map<String, Map<Integer, ArrayList<Record>>> map = new HashMap<String, Map<Integer, ArrayList<Record>>>();
            Map<Integer, ArrayList<Record>> mapIn = new HashMap<Integer, ArrayList<Record>>();
            mapIn.put(nClipsCount, records);
            map.put(addRecordDate, mapIn);
            recordsArrayList.add(map);
        }

    }
    /////////////////////////////////////////////////////////////////////
    // 查找是否存在记录
    /////////////////////////////////////////////////////////////////////
    private boolean bExistRecords(String strDay) {
        boolean bRet = false;
        if (recordsArrayList == null || recordsArrayList.size() < 0)
            return bRet;

        for (int i = 0; i < recordsArrayList.size(); i++) {
            Map<String, Map<Integer, ArrayList<Record>>> map = recordsArrayList
                    .get(i);

            if (map == null) {
                break;
            }

            for (Map.Entry<String, Map<Integer, ArrayList<Record>>> entry : map
                    .entrySet()) {
                String strKeyDay = entry.getKey();
                if (strDay.equals(strKeyDay)) {
                    bRet = true;
                    break;
                }
            }
            if (bRet)
                break;
        }
        return bRet;
    }

    /////////////////////////////////////////////////////////////////////
    // 根据天得到录像列表
    /////////////////////////////////////////////////////////////////////
    public ArrayList<Record> getRecordListByDay(String strDay) {
        ArrayList<Record> listRet = null;
        if (strDay == null || recordsArrayList == null
                || recordsArrayList.size() < 0)
            return listRet;

        for (int i = 0; i < recordsArrayList.size(); i++) {
            Map<String, Map<Integer, ArrayList<Record>>> map = recordsArrayList
                    .get(i);
            if (map == null)
                break;

            for (Map.Entry<String, Map<Integer, ArrayList<Record>>> entry : map
                    .entrySet()) {
                String strKeyDay = entry.getKey();
                if (strDay.equals(strKeyDay)) {
                    Map<Integer, ArrayList<Record>> map1 = entry.getValue();
                    if (map1 == null)
                        return listRet;
                    Iterator<Map.Entry<Integer, ArrayList<Record>>> iterator = map1
                            .entrySet().iterator();
                    if(iterator.hasNext()) {
                        Map.Entry<Integer, ArrayList<Record>> entry1 = iterator
                                .next();
                        listRet = entry1.getValue();
                        return listRet;
                    }
                }
            }
        }
        return listRet;
    }
    /////////////////////////////////////////////////////////////////////
    // 得到录像天的数组
    /////////////////////////////////////////////////////////////////////
    public ArrayList<Map<String, Integer>> getRecordDays() {
        if (recordsArrayList == null || recordsArrayList.size() < 0)
            return null;

        ArrayList<Map<String, Integer>> retRecords = new ArrayList<Map<String, Integer>>();

        for (int i = 0; i < recordsArrayList.size(); i++) {
            Map<String, Integer> mapDay = new HashMap<String, Integer>();
            String strDay = "";
            Integer nCount = 0;
            Map<String, Map<Integer, ArrayList<Record>>> map = recordsArrayList
                    .get(i);
            if (map == null)
                return null;

            for (Map.Entry<String, Map<Integer, ArrayList<Record>>> entry : map
                    .entrySet()) {
                strDay = entry.getKey();
                nCount = 0;

                Map<Integer, ArrayList<Record>> map1 = entry.getValue();
                if (map1 == null)
                    return null;
                // Each inner map holds one entry, so this loop just reads its key.
                for (Map.Entry<Integer, ArrayList<Record>> entry1 : map1
                        .entrySet()) {
                    nCount = entry1.getKey();
                }
            }

            mapDay.put(strDay, nCount);
            retRecords.add(mapDay);
        }
        return retRecords;
    }
    /////////////////////////////////////////////////////////////////////
    // 删除录像片断
    /////////////////////////////////////////////////////////////////////
    public boolean deleteClip(int nDay, int nRecordIndex) {
        boolean bRet = false;

        if (recordsArrayList == null || recordsArrayList.size() < 0)
            return bRet;

        Map<String, Map<Integer, ArrayList<Record>>> map = recordsArrayList
                .get(nDay);
        if (map == null)
            return bRet;

        for (Map.Entry<String, Map<Integer, ArrayList<Record>>> entry : map
                .entrySet()) {
            Map<Integer, ArrayList<Record>> map1 = entry.getValue();
            if (map1 == null)
                return bRet;

            Iterator<Map.Entry<Integer, ArrayList<Record>>> iterator = map1
                    .entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, ArrayList<Record>> entry1 = iterator.next();
                int nCount = entry1.getKey();
                ArrayList<Record> records = entry1.getValue();
                if (records == null)
                    continue;
                Record onerec=records.get(nRecordIndex);
                if(onerec!=null)
                {
                    String eventid = onerec.getTrueEventID();
                    if(eventid!=null)
                        eventRecordMap.remove(eventid);
                }
                records.remove(nRecordIndex);
                nCount--;

                Map<Integer, ArrayList<Record>> mapRefresh = new HashMap<Integer, ArrayList<Record>>();
                mapRefresh.put(nCount, records);
                // setValue swaps the day's inner map without a structural change to the slot map,
                // so the surrounding iteration stays valid; both loops exit right afterwards.
                entry.setValue(mapRefresh);

                bRet = true;
                break;
            }
            if (bRet)
                break;
        }
        return bRet;
    } // end deleteClip

    ////////////////////////////////////////////////////////////////////
    // 根据时间范围得到录像
    ////////////////////////////////////////////////////////////////////
    public List<Record> getClipsByRange(String dtBegintime, String dtEndtime) {
        if (dtBegintime == null || dtBegintime.length() < 8 ||
                dtEndtime == null || dtEndtime.length() < 8 ||
                recordsArrayList == null || recordsArrayList.size() <= 0)
            return null;
        long dateBegin = Long.parseLong(dtBegintime);
        long dateEnd = Long.parseLong(dtEndtime);

        List<Record> retRecord = new ArrayList<Record>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        // 找到相关的天
        for (int i = 0; i < recordsArrayList.size(); i++) {
            Map<String, Map<Integer, ArrayList<Record>>> map = recordsArrayList
                    .get(i);
            if (map == null)
                return null;
            for (Map.Entry<String, Map<Integer, ArrayList<Record>>> entry : map
                    .entrySet()) {
                String strKeyDay = entry.getKey();

                if (dtEndtime.contains(strKeyDay)) {
                    Map<Integer, ArrayList<Record>> map1 = entry.getValue();
                    if (map1 == null)
                        return null;
                    Iterator<Map.Entry<Integer, ArrayList<Record>>> iterator = map1
                            .entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, ArrayList<Record>> entry1 = iterator
                                .next();
                        int nCount = entry1.getKey();
                        ArrayList<Record> records = entry1.getValue();
                        if (records == null)
                            continue;
                        for (int j = 0; j < records.size(); j++) {
                            Record record = records.get(j);
                            Date date = record.getStartDate();
                            // Start dates are reformatted as yyyyMMddHHmmss so they compare
                            // numerically with the bounds.
                            long lDate = Long.parseLong(sdf.format(date));
                            if (lDate >= dateBegin && lDate <= dateEnd)
                                retRecord.add(record);
                        }
                        // The first filled matching day ends the search, returning an empty list
                        // when none of its records fall in range.
                        return retRecord;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies the characters at fixed positions, skipping indexes 4, 7, 10, 13 and 16; separators
     * are not checked, and input shorter than 19 characters throws
     * StringIndexOutOfBoundsException.
     */
    private String convertDateFormat(String dtTime)
    {
        // 把 "yyyy-MM-dd HH:mm:ss..." 格式转换成 "yyyyMMddHHmmss"
        String strRetDate = "" + dtTime.charAt(0) + dtTime.charAt(1)
                + dtTime.charAt(2) + dtTime.charAt(3) + dtTime.charAt(5)
                + dtTime.charAt(6) + dtTime.charAt(8) + dtTime.charAt(9)
                + dtTime.charAt(11) + dtTime.charAt(12) + dtTime.charAt(14)
                + dtTime.charAt(15) + dtTime.charAt(17) + dtTime.charAt(18);
        return strRetDate;
    }
    /**
     * Time-matches visitor messages of day strday against that day's records, which arrive sorted
     * by start time. For the current message it tracks the smallest distance below min_time_check;
     * once distances grow again, the previous record is attached, the visitor advances and j steps
     * back so the same record is tested against the next message. It returns when the visitor is
     * exhausted or the next message belongs to another day, leaving that message for the next
     * day's call.
     */
    private void quickmatchoneday(String strday, Map<Integer, ArrayList<Record>> mapday, MsgListVistor msgvistor) {
        if (mapday == null)
        {
            return;
        }
        MessageInfo msg = msgvistor.movenext();
        if(msg==null)
            return;
        String dtTime = msg.getEventClipTime();
        String strdate = convertDateFormat(dtTime);
        // The day key must appear inside the message's converted timestamp; otherwise the message
        // is left for a later day.
        if (!strdate.contains(strday))
        {
            return;
        }

        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date;
        try {
            date = sf.parse(strdate);
        } catch (ParseException e1) {
            e1.printStackTrace();
            Log.d("quickmatchoneday", "parse strdate error");
            return;
        }

        long curtm = date.getTime();

        Iterator<Map.Entry<Integer, ArrayList<Record>>> iterator = mapday.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ArrayList<Record>> entry = iterator.next();
            Integer key = entry.getKey();
            ArrayList<Record> records = entry.getValue();
            if(records==null)
                continue;
            // Records at 10:00:00, 10:00:20 and 10:01:00 with a message at 10:00:18 give distances
            // of 18 s and 2 s, then 42 s; since 2 s is below the window, the 10:00:20 record is
            // attached. A best match that is the day's last record never reaches the else branch,
            // so that message stays unmatched here.
            long mintm = min_time_check;
            for (int j = 0; j < records.size(); j++)
            {
                Record record = records.get(j);
                Date mrecdate = record.getStartDate();
                long recdatetm = mrecdate.getTime();
                long withmsgdelta = Math.abs(recdatetm-curtm);
                if (withmsgdelta < mintm)
                {
                    mintm = withmsgdelta;
                }
                else if (mintm<min_time_check) // 找了过了
                {
                    // Stepping back lets the for loop's j++ revisit the current record for the
                    // next message.
                    j--;
                    Record bkrecord = records.get(j);
                    msg.setClipRecord(bkrecord);

                    msg = msgvistor.movenext();
                    if (msg==null)
                    {
                        return;
                    }
                    dtTime = msg.getEventClipTime();
                    strdate = convertDateFormat(dtTime);
                    if (!strdate.contains(strday))
                    {
                        return;
                    }
                    try {
                        date = sf.parse(strdate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.d("quickmatchoneday", "parse strdate error");
                        return;
                    }
                    curtm = date.getTime();
                    mintm = min_time_check;
                }
            }
        }
    }
    /**
     * Walks the message list from its last element toward index 0 and hands out only messages
     * still needing a time match. Messages that already have a clip are skipped, local-prefixed
     * events found in eventRecordMap get that record attached directly, and every other event id
     * has its index added to intlist. The cursor does not move past a returned message, so
     * repeated calls return it again until a clip is attached.
     */
    class MsgListVistor
    {
        private List<Integer> intlist=null;
        private List<MessageInfo> msglist=null;
        private int curindex=0;
        public MsgListVistor(List<Integer>rlist,List<MessageInfo>listmsg)
        {
            intlist=rlist;
            msglist=listmsg;
            // curindex starts at the last element; an empty list gives -1, so movenext returns
            // null at once.
            curindex=listmsg.size()-1;
        }
        MessageInfo movenext()
        {
            MessageInfo msg=null;
            while(curindex>=0) // 这里假设msglist从新到旧排列
            {
                msg=msglist.get(curindex);
                // A null element stops the walk: curindex stays on it, so later calls also return
                // null.
                if(msg==null)
                    break;
                Record bkrecord=msg.getClipRecord();
                if(bkrecord!=null) // 已经关联了录像
                {
                    curindex--;
                    msg=null;
                    continue;
                }
                String eventid= msg.getEvent_id();
                if(eventid.startsWith("local"))
                {
                    Record r=getRecordByEventId(eventid);
                    if (r==null)
                        return msg;
                    else
                    {
                        msg.setClipRecord(r);
                    }
                }
                else
                    intlist.add(curindex);
                curindex--;
                msg=null;
            }
            return msg;
        }
    }
    /**
     * Runs one visitor over listmsg across every day slot in list order, attaching clips to the
     * MessageInfo objects themselves. Returns the indices of messages whose event id does not
     * start with local, in descending order as far as the visitor got. A null slot ends the scan
     * and makes the result null, though attachments made before it remain.
     */
    public  List<Integer>  quickmatch(List<MessageInfo> listmsg)
    {
        List<Integer>rlist=new ArrayList<Integer>();
        MsgListVistor vistor = new MsgListVistor(rlist,listmsg);
        for(int i=0;i<recordsArrayList.size();i++)
        {
            Map<String,Map<Integer,ArrayList<Record>>>map = recordsArrayList.get(i);
            if (map == null)
            {
                rlist = null;
                break;
            }
            Iterator<Map.Entry<String, Map<Integer, ArrayList<Record>>>> iterator
                    = map.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, Map<Integer, ArrayList<Record>>>entry = iterator.next();
                String strKeyDay = entry.getKey();
                Map<Integer, ArrayList<Record>> mapday = entry.getValue();

                quickmatchoneday(strKeyDay,mapday,vistor);
            }

        }
        return rlist;
    }
    /**
     * Looks up a record registered by NewUpdateRecordLocal; null when the map was never created,
     * the id is null or empty, or the id is unknown.
     */
    public  Record  getRecordByEventId(String strId)
    {
        if((eventRecordMap==null) || (strId==null)|| (strId.compareTo("")==0))
            return null;
        return eventRecordMap.get(strId);
    }
    /**
     * Clears the day list and both lookup maps and blanks camera_id; the maps are set to null so
     * later writers recreate them lazily.
     */
    public void resetDatas() {
        if (recordsArrayList != null)
            recordsArrayList.clear();
        camera_id="";
        if(eventRecordMap!=null)
            eventRecordMap.clear();
        eventRecordMap=null;
        if(zipxmlfilenameMap!=null)
            zipxmlfilenameMap.clear();
        zipxmlfilenameMap=null;
    }
    /**
     * Returns the slot index of the first day key contained in strDay, so a 14-digit timestamp
     * finds its yyyyMMdd day; -1 when strDay is null or shorter than 8, the list is empty, no key
     * matches, or a null slot comes first.
     */
    public Integer  getDayIndex(String strDay)
    {
        int i=0;
        if(strDay ==null||strDay.length()<8)
            return -1;
        if (recordsArrayList == null || recordsArrayList.size() <= 0)
            return -1;
        for (i = 0; i < recordsArrayList.size(); i++) {
            Map<String, Map<Integer, ArrayList<Record>>> map = recordsArrayList
                    .get(i);
            if (map == null)
                return -1;

            Iterator<Map.Entry<String, Map<Integer, ArrayList<Record>>>> iterator = map
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Map<Integer, ArrayList<Record>>> entry = iterator
                        .next();
                String strKeyDay = entry.getKey();
                if (strDay.contains(strKeyDay)) {
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Exact-key lookup of the xml_id saved for a date by analyDaysLocalNewXmlFromCloud; null
     * before any such day list or after resetDatas.
     */
    public String getXmlZipfilename(String strDay)
    {

        return (zipxmlfilenameMap==null)?null:zipxmlfilenameMap.get(strDay);
    }
    /**
     * Orders Records ascending by the number in the first 14 characters of their file path,
     * chronological for yyyyMMddHHmmss prefixes; a shorter or non-numeric prefix makes compare
     * throw out of Collections.sort.
     */
    class SortRecordByFileName implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Record record1 = (Record) lhs;
            Record record2 = (Record) rhs;

            long fileName1 = Long.parseLong(record1.getFilePath().substring(0, 14));
            long fileName2 = Long.parseLong(record2.getFilePath().substring(0, 14));

            return fileName1 > fileName2 ? 1 : (fileName1 < fileName2 ? -1 : 0);
        }
    }
}
