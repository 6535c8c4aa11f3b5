package com.zalrerix.lelink2.entity;

import java.util.List;
import java.util.Map;

/**
 * Reply of camera/categories: data lists the public camera categories (category_id,
 * category_name, images).
 */
public class CategoryInfo extends Response {
	private List<Map<String, String>> data;

	public List<Map<String, String>> getData() {
		return data;
	}
}
