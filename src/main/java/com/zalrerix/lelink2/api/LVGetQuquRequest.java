package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

public class LVGetQuquRequest extends LVHttpGetRequest{
	public LVGetQuquRequest(String webServer,String url) {
		try {    		
            // Because a slash is always inserted, a url that starts with "/" yields a double slash
            // in the path.
            requestURI = new URI(( "http://"+webServer+"/"+url));
            httpGet.setURI(requestURI);
        } catch (URISyntaxException e) {
            
        }
	}
}
