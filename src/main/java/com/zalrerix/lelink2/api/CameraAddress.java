/*
 * Builds a GET on a full URI pointing straight at a device's address and port, not through
 * setPath.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

public class CameraAddress extends BaseGetRequest {
    public CameraAddress(String net_addr, int port) {
        // /wifi/access_points
        String p = "http://" + net_addr + ":" + port + "/wifi/access_points";

        try {
            uri = new URI(p);
        } catch (URISyntaxException e) {
        }

        getRequest.setURI(uri);
    }
}
