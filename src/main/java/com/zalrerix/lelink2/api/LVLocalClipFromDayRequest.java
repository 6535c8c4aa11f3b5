/*
 * Builds a GET request sent straight to a device on the local network at port 8080, asking for the
 * directory named by strDay; the day is pasted into the query without encoding.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

public class LVLocalClipFromDayRequest extends LVHttpRequest {
	public LVLocalClipFromDayRequest(String localIp , String strDay){
		try{ 
			String uri = "http://" + localIp + ":8080/?dir=" + strDay;
			httpGet = new HttpGet();			
	        // 设置参数	     
	        requestURI = new URI(uri);
	        
	        httpGet.setURI(requestURI);	        
		 }catch(URISyntaxException e){
			 e.printStackTrace();
		 }
	}
	
	@Override
	public boolean isGetMethod(){
		 return true;
    }
}
