/*
 * Carries one HTTP reply in one of several forms: parsed JSON, text or raw bytes. It is tagged
 * with a caller-chosen response type and a content type that defaults to 1. setJSONContent parses
 * the body, stores any token with LVAPI, and pulls out result_code. Separate lazily created maps
 * let callers attach ints, strings, views or adapter view holders under string keys so handlers
 * can get them back with the reply. Each map exists only after its first putExtra call.
 */
package com.zalrerix.lelink2.api;

import android.view.View;

import com.zalrerix.lelink2.messagesnew.LVMessageAlarmMoreAdapter;
import com.zalrerix.lelink2.messagesnew.LVMessagesAlarmAdapter;
import com.zalrerix.lelink2.util.LogUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LVHttpResponse implements Serializable {

	protected int responseType = 0;
	protected int contentType = 1;
	protected byte[] binaryData = null;
	private JSONObject jsonData = null;
	private String textData = null;
	
	private HashMap<String,Integer> intExtraMap = null;
	private HashMap<String,String> stringExtraMap = null;
	private HashMap<String, LVMessagesAlarmAdapter.ViewHolder> holderExtraMap = null;
	private HashMap<String, LVMessageAlarmMoreAdapter.ViewHolder> alarmMoreHolderExtraMap = null;
    private HashMap<String, View> viewExtraMap = null;
	
	public LVHttpResponse(int responseType) {
		this.responseType = responseType;
	}
	
	public LVHttpResponse(int responseType, int contentType) {
		this.responseType = responseType;
		this.contentType = contentType;
	}

	/**
	 * The returned code is -1 if parsing fails or result_code is missing. In that case the error
	 * and the raw content are logged.
	 */
	public int setJSONContent(String content) {
		int resultCode = -1;
		try {
			jsonData = new JSONObject(content);
			// The token is stored before result_code is read, so it is saved even when the
			// result_code lookup throws.
			if (jsonData.has("token")) {
				LVAPI.setToken(jsonData.getString("token"));
			}
			Object objResultCode = jsonData.get("result_code");
			// result_code may arrive as a JSON number or as a numeric string. For example, 0 and
			// "0" both give 0.
			if (objResultCode.getClass() == Integer.class) {
				resultCode = ((Integer) objResultCode).intValue();
			} else {
				resultCode = Integer.valueOf((String)objResultCode);
			}			
		} catch (JSONException e) {
			LogUtil.info("LVHttpResponse", "get error http response "+content);
			e.printStackTrace();
		}
		return resultCode;
	}
	
	public void setJSONData(JSONObject jsonData) {
		this.jsonData = jsonData;
	}
	
	public JSONObject getJSONData() {
		return jsonData;
	}
	
	public void setTextData(String content) {
		this.textData = content;
	}
	
	public String getTextData() {
		return textData;
	}
	
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	
	public int getContentType() {
		return contentType;
	}
	
	public byte[] getBinaryData() {
		return binaryData;
	}

	public void setBinaryData(byte[] binaryData) {
		this.binaryData = binaryData;
	}

	public int getResponseType() {
		return responseType;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	public void putExtra(String key,int value){
		if(intExtraMap == null){
			intExtraMap = new HashMap<String, Integer>();
		}
		intExtraMap.put(key, value);
	}
	
	/**
	 * The return value tells two cases apart. It is -1 when no int has ever been put, and 0 for a
	 * key that is missing once the map exists. So after putExtra("a", 5), getIntExra("b") returns
	 * 0, and a stored 0 looks the same as a missing key.
	 */
	public int getIntExra(String key){
		if(intExtraMap == null) 
			return -1;
		if(intExtraMap.get(key) == null)
			return 0;
		
		return intExtraMap.get(key);
	}
	
	public void putExtra(String key,String value){
		if(stringExtraMap == null){
			stringExtraMap = new HashMap<String, String>();
		}
		stringExtraMap.put(key, value);
	}
	
	/**
	 * Returns null both before any string put and for an absent key.
	 */
	public String getStringExtra(String key){
		if(stringExtraMap == null)
			return null;
		
		return stringExtraMap.get(key);
	}

	/**
	 * The overloads are chosen by the static type of value, so each holder type goes into its own
	 * map.
	 */
	public void putExtra(String key, LVMessagesAlarmAdapter.ViewHolder value){
		if(holderExtraMap == null){
			holderExtraMap = new HashMap<String, LVMessagesAlarmAdapter.ViewHolder>();
		}
		holderExtraMap.put(key,value);
	}

	public LVMessagesAlarmAdapter.ViewHolder getHolderExtra(String key){
		if(holderExtraMap== null)
			return null;
		return holderExtraMap.get(key);
	}

	public void putExtra(String key, LVMessageAlarmMoreAdapter.ViewHolder value){
		if(alarmMoreHolderExtraMap == null){
			alarmMoreHolderExtraMap = new HashMap<String, LVMessageAlarmMoreAdapter.ViewHolder>();
		}
		alarmMoreHolderExtraMap.put(key,value);
	}
	public LVMessageAlarmMoreAdapter.ViewHolder getAlarmMoreHolderExtra(String key){
		if(alarmMoreHolderExtraMap == null){
			return null;
		}
		return alarmMoreHolderExtraMap.get(key);
	}


    /**
     * Views are kept in their own map, which is separate from the two view-holder maps.
     */
    public void putExtra(String key, View value){
        if(viewExtraMap == null){
            viewExtraMap = new HashMap<String, View>();
        }
        viewExtraMap.put(key, value);
    }

    public View getViewExtra(String key){
        if(viewExtraMap == null){
            return null;
        }

        return viewExtraMap.get(key);
    }
}
