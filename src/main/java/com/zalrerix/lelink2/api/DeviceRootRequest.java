/*
 * Builds a GET for the root listing of a device's server on port 8080, with an empty dir value.
 * The inherited constructor has already created getRequest.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

public class DeviceRootRequest extends BaseGetRequest {
    public DeviceRootRequest(String ip) {
        String url = "http://" + ip + ":8080/?dir=";

        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        getRequest.setURI(uri);
    }

}
