/*
 * Builds a GET for /qa/category under the shared base URI.
 */
package com.zalrerix.lelink2.api;

public class LVGetQAInfo extends LVHttpGetRequest {

    public LVGetQAInfo(){
        String uri = "/qa/category";
        setURI(uri);
    }
}
