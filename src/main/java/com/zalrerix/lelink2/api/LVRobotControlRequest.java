/*
 * Builds a POST whose body is a JSON motion message carrying six direction flags. It goes to an
 * absolute address set on httpPost, not to a relative path. Each flag is written with
 * String.valueOf, so those slots only ever hold true or false and need no quoting or escaping.
 */
package com.zalrerix.lelink2.api;

import java.net.URI;

import org.apache.http.entity.StringEntity;

public class LVRobotControlRequest extends LVHttpPostRequest
{

	public LVRobotControlRequest(boolean forward, boolean backword, boolean left, boolean right, boolean up, boolean down)
	{
		String url = "http://shadow.example:443/v1/devices/publish/message?token=YOUR_TOKEN";

		try
		{
			requestURI = new URI(url);
			httpPost.setURI(requestURI);
			// The backword argument fills the backward key; the keys appear in a fixed order that
			// differs from the order of the constructor's arguments.
			String req = "{\"app\": \"cloudvideo\",\"device\": \"\", \"epoch\": 105,\"message_type\": \"motion\",\"motion\": {\"backward\": "
					+ String.valueOf(backword)
					+ ",\"down\":  "
					+ String.valueOf(down)
					+ ",\"forward\":  "
					+ String.valueOf(forward)
					+ ",\"left\":  "
					+ String.valueOf(left)
					+ ",\"right\":  "
					+ String.valueOf(right)
					+ ",\"up\":  " + String.valueOf(up) + "}, \"session_type\": \"robot\"}";
			StringEntity se = new StringEntity(req);
			httpPost.setEntity(se);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
