package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LVSetCameraMediaSourceParamsRequest extends LVHttpPostRequest
{
	public LVSetCameraMediaSourceParamsRequest(String device_id, String bit_rate, String x_res, String y_res,
			String frame_rate, String auto_bit_rate_adjust, String auto_frame_rate_adjust, String profile)
	{

		String url = httpScheme + LVAPIConstant.ShadowServer_Address + ":443/devices/media/policy";
		try
		{
			requestURI = new URI(url);
		}
		catch (URISyntaxException e1)
		{
			e1.printStackTrace();
		}
		httpPost.setURI(requestURI);
		httpPost.setHeader("Authorization", LVAPI.getToken());
		httpPost.setHeader("x-lenovows-device-id", device_id);

		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("device_id", device_id));
		if (x_res != null)
		{
			formparams.add(new BasicNameValuePair("x_resolution", x_res));
		}
		if (y_res != null)
		{
			formparams.add(new BasicNameValuePair("y_resolution", y_res));
		}
		if (bit_rate != null)
		{
			formparams.add(new BasicNameValuePair("bit_rate", bit_rate));
		}
		if (frame_rate != null)
		{
			formparams.add(new BasicNameValuePair("frame_rate", frame_rate));
		}
		if (auto_bit_rate_adjust != null)
		{
			formparams.add(new BasicNameValuePair("auto_bit_rate_adjust", auto_bit_rate_adjust));
		}
		if (auto_frame_rate_adjust != null)
		{
			formparams.add(new BasicNameValuePair("auto_frame_rate_adjust", auto_frame_rate_adjust));
		}
		if (profile != null)
		{
			formparams.add(new BasicNameValuePair("profile", profile));
		}
		// The shared static counter is read and then incremented. The first request built sends
		// reserved=0, the next sends 1, and so on across all instances.
		formparams.add(new BasicNameValuePair("reserved", String.valueOf(sequence++)));

		try
		{
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(entity);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Counts the requests built by this class; there is one value for the whole class, not one per
	 * instance.
	 */
	public static int sequence = 0;
}
