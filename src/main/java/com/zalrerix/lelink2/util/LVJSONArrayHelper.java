/*
 * Removes one element from a JSONArray by copying the other elements into a new array.
 */
package com.zalrerix.lelink2.util;

import org.json.JSONArray;
import org.json.JSONException;

public class LVJSONArrayHelper {
	public static JSONArray deleteDataAt(JSONArray data, int pos) {
		JSONArray retJsonArray = data;
		// Null input or a pos at or past the end returns the original array unchanged. For
		// example, length 3 and pos 1 copies items 0 and 2 into indices 0 and 1.
		if (data != null && data.length() > pos) {
			JSONArray newData = new JSONArray();
			try {
				for (int i = 0; i < pos; i++) {
					newData.put(i, data.get(i));
				}
				for (int i = pos; i < data.length() - 1; i++) {
					newData.put(i, data.get(i + 1));
				}
				retJsonArray = newData;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retJsonArray;
	}
}
