/*
 * Builds a GET for the /token/syn endpoint under the shared base URI.
 */
package com.zalrerix.lelink2.api;

public class LVGetMobileCaptchaDateRequest extends LVHttpGetRequest {

    public LVGetMobileCaptchaDateRequest() {
        String uri = "/token/syn";
        setURI(uri);
    }

}
