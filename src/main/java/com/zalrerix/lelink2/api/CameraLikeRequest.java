/*
 * Builds a GET for /camera/<id>/like. The parameter list is empty, so id 42 gives /camera/42/like
 * with a bare trailing question mark. The id goes into the path unencoded.
 */
package com.zalrerix.lelink2.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class CameraLikeRequest extends BaseGetRequest {
    public CameraLikeRequest(String id) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String urlParams = URLEncodedUtils.format(nameValuePairs, "UTF-8");
        String path = "/camera/" + id + "/like";

        setPath(path + "?" + urlParams);
    }
}
