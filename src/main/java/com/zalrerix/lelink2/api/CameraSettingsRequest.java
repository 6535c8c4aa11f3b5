/*
 * Builds the GET path for one camera's feature settings.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CameraSettingsRequest extends BaseGetRequest {
    public CameraSettingsRequest(String cid) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // cid is added unchecked. Example: cid 42 gives "/camera/feature?camera_id=42".
        pairs.add(new BasicNameValuePair("camera_id", cid));
        String query = URLEncodedUtils.format(pairs, "UTF-8");

        setPath("/camera/feature" + (query != null ? "?" + query : ""));
    }
}
