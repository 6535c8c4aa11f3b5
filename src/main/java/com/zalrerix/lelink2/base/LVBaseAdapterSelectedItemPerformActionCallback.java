/*
 * Callback that receives a selected item's JSON data to act on.
 */
package com.zalrerix.lelink2.base;

import org.json.JSONObject;

public interface LVBaseAdapterSelectedItemPerformActionCallback {
	public void performActionOnItem(JSONObject sel_item_data);
}
