/*
 * Called with each selected JSON row when LVBaseAdapter deletes the selection.
 */
package com.zalrerix.lelink2.base;

import org.json.JSONObject;

public interface OnDeleteListener {

    public void onDelete(JSONObject data);
}
