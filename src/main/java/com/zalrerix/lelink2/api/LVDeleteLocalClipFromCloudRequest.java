/*
 * Builds a plain GET to a URI the caller supplies whole, adds no query parameters, and reports
 * itself as a GET.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

public class LVDeleteLocalClipFromCloudRequest extends LVHttpRequest {

    public LVDeleteLocalClipFromCloudRequest(String filePath) {
        try {
            httpGet = new HttpGet();
            // filePath must already be a complete, valid URI; a malformed one is caught and only
            // its stack trace is printed.
            requestURI = new URI(filePath);
            httpGet.setURI(requestURI);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isGetMethod() {
        return true;
    }
}
