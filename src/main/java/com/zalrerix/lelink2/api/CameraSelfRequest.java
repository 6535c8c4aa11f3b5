/*
 * Builds a GET for /camera/self on the API host. Each constructor formats an empty parameter list,
 * so the path is always /camera/self? with an empty query. The two-argument form produces exactly
 * the same URL as the no-argument form.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class CameraSelfRequest extends BaseGetRequest {
    public CameraSelfRequest(String with_user, String with_share) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String urlParams = URLEncodedUtils.format(nameValuePairs, "UTF-8");

        String path;
        path = "/camera/self?" + urlParams;

        setPath(path);
    }

    public CameraSelfRequest() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String urlParams = URLEncodedUtils.format(nameValuePairs, "UTF-8");

        String path;
        path = "/camera/self?" + urlParams;

        setPath(path);
    }
}
