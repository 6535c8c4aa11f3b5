package com.zalrerix.lelink2.entity;

import java.util.List;
import java.util.Map;

/**
 * Reply of user/oversea/mobile/countrycode: data lists the countries (country_id, country_code,
 * abbre, name_cn, name_en, phone_length, phone_rule).
 */
public class CountryResponse extends Response {
	private List<Map<String, String>> data;

	public List<Map<String, String>> getData() {
		return data;
	}
}
