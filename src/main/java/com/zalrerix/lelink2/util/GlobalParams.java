/*
 * Builds the order and service endpoint URLs by appending paths to api_server_address. The joining
 * happens once, when the class is initialized, so changing api_server_address later leaves these
 * URLs as they were.
 */
package com.zalrerix.lelink2.util;

public class GlobalParams {
	public static String api_server_address = "http://service.example:443/v1";

	public static String RENEWAL_FEES_URL_NOID = GlobalParams.api_server_address
			+ "/order/select";
	/**
	 * Callers append the camera id after the trailing "camera_id=".
	 */
	public static String RENEWAL_FEES_URL_ID = GlobalParams.api_server_address
			+ "/order/select?camera_id=";
	public static String RENEWAL_FEES_RECORD = GlobalParams.api_server_address
			+ "/order/renewrecord?cli=2";
	public static String RENEWAL_FEES_PARTICULARS = GlobalParams.api_server_address
			+ "/service/detail";
}
