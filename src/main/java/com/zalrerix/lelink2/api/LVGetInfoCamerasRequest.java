/*
 * Builds a GET for /camera/info that carries one camera_id query parameter under the shared base
 * URI.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LVGetInfoCamerasRequest extends LVHttpGetRequest {

    public LVGetInfoCamerasRequest(String c_id) {
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new BasicNameValuePair("camera_id", c_id));
        // URLEncodedUtils form-encodes the value, so camera_id "a b" becomes camera_id=a+b before
        // it is appended after "?".
        String qs = URLEncodedUtils.format(qParams, HTTP.UTF_8);
        String uri = "/camera/info";
        setURI(uri + "?" + qs);
    }
}
