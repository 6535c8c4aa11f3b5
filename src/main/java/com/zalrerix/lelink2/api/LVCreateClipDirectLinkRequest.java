/*
 * Builds a POST to /clip/link/create that asks for a direct link. The id is sent as clip_id or
 * video_id, depending on whether the link is for a clip or a recorded video.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVCreateClipDirectLinkRequest extends LVHttpPostRequest {
	
	//可以为片段或录像生成链接
	public static final int LinkCreateClip = 0;
	/**
	 * The type codes are 0 for a clip and 1 for a video.
	 */
	public static final int LinkCreateVideo = 1;
	
	public LVCreateClipDirectLinkRequest(int linkCreateType, String id) {
		String url = "/clip/link/create";
		this.setURI(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// Only the values 0 and 1 add a field. Any other type leaves the form body empty.
		if(linkCreateType == LVCreateClipDirectLinkRequest.LinkCreateClip)
			formparams.add(new BasicNameValuePair("clip_id", id));
		else
		if(linkCreateType == LVCreateClipDirectLinkRequest.LinkCreateVideo)
			formparams.add(new BasicNameValuePair("video_id", id));

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

}
