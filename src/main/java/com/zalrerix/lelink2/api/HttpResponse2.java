/*
 * Holds the outcome of one HTTP call: a status, a mode that defaults to 1, raw bytes or text, and
 * the JSON that parseResultCode parsed. Callers can attach extra values in five separate
 * string-keyed maps (int, string, object, other and view). Each map is created on its first put,
 * so a get before any put returns a fixed default without creating anything. Parsing a body that
 * contains a token also replaces the shared token held by ApiClient.
 */
package com.zalrerix.lelink2.api;

import android.os.Bundle;
import android.view.View;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalrerix.lelink2.util.LogUtil;

public class HttpResponse2 implements Serializable {
	private Bundle extras;
	protected int status = 0;
	protected int mode = 1;
	protected byte[] data = null;

	private JSONObject json = null;
	private String text = null;

	// 存储附加属性的键值
	private HashMap<String, Integer> intParams = null;

	private HashMap<String, String> stringParams = null;

	private HashMap<String, Object> objectParams = null;
	private HashMap<String, Object> otherParams = null;

	private HashMap<String, View> viewParams = null;

	public HttpResponse2(int status) {
		this.status = status;
	}

	public HttpResponse2(int status, int mode) {
		this.status = status;
		this.mode = mode;
	}

	/**
	 * Parses s, stores the result in json, and returns result_code whether it arrives as an
	 * Integer or as a numeric String, so {"result_code":"0"} and {"result_code":0} both give 0.
	 * Malformed JSON or a missing result_code logs the body and returns -1. With malformed JSON,
	 * json keeps its previous value. A non-numeric string value raises a NumberFormatException,
	 * which is not caught here.
	 */
	public int parseResultCode(String s) {
		int result_code = -1;
		try {
			json = new JSONObject(s);

			if (json.has("token")) {
				ApiClient.setToken(json.getString("token"));
			}

			Object tmp = json.get("result_code");

			if (tmp.getClass() == Integer.class) {
				result_code = ((Integer) tmp).intValue();
			} else {
				result_code = Integer.valueOf((String) tmp);
			}
		} catch (JSONException e) {

			LogUtil.error("LVHttpResponse", "get error http response " + s);
			result_code = -1;

			e.printStackTrace();
		}
		return result_code;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public int getMode() {
		return mode;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getStatus() {
		return status;
	}

	public void putIntParam(String key, int value) {
		if (intParams == null) {
			intParams = new HashMap<String, Integer>();
		}
		intParams.put(key, value);
	}

	/**
	 * Returns -1 when no int has ever been stored. Once the map exists, an absent key returns 0,
	 * so a stored 0 and a missing key look the same.
	 */
	public int getIntParam(String key) {
		if (intParams == null) {
			return -1;
		} else {

			return (intParams.get(key) == null) ? 0 : intParams.get(key);
		}
	}

	public void putStringParam(String key, String value) {
		if (stringParams == null) {
			stringParams = new HashMap<String, String>();
		}
		stringParams.put(key, value);
	}

	public String getStringParam(String key) {
		if (stringParams == null) {
			return null;
		} else {
			return stringParams.get(key);
		}
	}

	public void putObjectParam(String key, Object value) {
		if (objectParams == null) {
			objectParams = new HashMap<String, Object>();
		}
		objectParams.put(key, value);
	}

	public Object getObjectParam(String key) {
		if (objectParams == null) {
			return null;
		} else {
			return objectParams.get(key);
		}
	}

	public void putOtherParam(String key, Object value) {
		if (otherParams == null) {
			otherParams = new HashMap<String, Object>();
		}
		otherParams.put(key, value);
	}

	public Object getOtherParam(String key) {
		if (otherParams == null) {
			return null;
		} else {
			return otherParams.get(key);
		}
	}

	public void putViewParam(String key, View value) {
		if (viewParams == null) {
			viewParams = new HashMap<String, View>();
		}
		viewParams.put(key, value);
	}

	public View getViewParam(String key) {
		if (viewParams == null) {
			return null;
		} else {
			return viewParams.get(key);
		}
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public Bundle getExtras() {
		return this.extras;
	}
}
