/*
 * Builds a GET request whose query string is the caller's name-value pairs, encoded as UTF-8.
 */
package com.zalrerix.lelink2.api;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

public class DeviceCardServiceRequest extends BaseGetRequest {
	public DeviceCardServiceRequest(List<NameValuePair> nameValuePairs) {
		// Pairs are encoded in list order.
		setPath("/device/card/service?" + URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8));
	}
}
