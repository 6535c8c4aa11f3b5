/*
 * Points the inherited GET request at the root of a device on the local network, port 8080, with
 * no query.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

public class LVLocalClipsRequest extends LVHttpGetRequest {
	public LVLocalClipsRequest(String localIp) {
        String uri = "http://" + localIp + ":8080";

        try {
            requestURI = new URI(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
	    
	    httpGet.setURI(requestURI);	    
	}

}
