/*
 * Builds a GET request for upgrade information, sending the constructor's key as the "version"
 * query parameter.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class GetUpgradeInfoRequest extends BaseGetRequest {
    public GetUpgradeInfoRequest(String key) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("version", key));
        // UTF-8 form encoding escapes characters such as spaces or '&' in the key, so they cannot
        // split the query string.
        String urlParams = URLEncodedUtils.format(nameValuePairs, "UTF-8");

        String path;
        path = "/get/upgrade/info?" + urlParams;

        setPath(path);
    }
}
