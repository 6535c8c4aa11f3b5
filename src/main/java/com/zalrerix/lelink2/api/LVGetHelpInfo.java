/*
 * Builds a GET for the /suggest/get_phone endpoint under the shared base URI.
 */
package com.zalrerix.lelink2.api;

public class LVGetHelpInfo extends LVHttpGetRequest {

    public LVGetHelpInfo() {
        String uri ="/suggest/get_phone";
        setURI(uri);
    }

}
