/*
 * Holds the service endpoint URLs. Each one is built once at class load by appending a path to
 * BASE_URL, so reassigning BASE_URL later leaves the others unchanged.
 */
package com.zalrerix.lelink2.util;

public class ApiUrls {
	public static String BASE_URL = "https://service.example:443/v1";

	public static String ORDER_SELECT_URL = BASE_URL + "/order/select";
    public static String ORDER_SELECT_CAMERA_URL = BASE_URL + "/order/select?camera_id=";
    public static String ORDER_RENEW_URL = BASE_URL + "/order/renewrecord?cli=2";

    public static String SERVICE_DETAIL_URL = BASE_URL + "/service/detail";

}
