/*
 * Builds a GET for the /suggest/user_list endpoint under the shared base URI.
 */
package com.zalrerix.lelink2.api;

public class LVGetHelpHistory extends LVHttpGetRequest {

    public LVGetHelpHistory(){
        String uri = "/suggest/user_list";
        setURI(uri);
    }
}
