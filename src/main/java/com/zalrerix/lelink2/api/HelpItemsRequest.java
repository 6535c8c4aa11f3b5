/*
 * Fixed-path GET with no query string.
 */
package com.zalrerix.lelink2.api;

/**
 * 获取常见问题列表
 */
public class HelpItemsRequest extends BaseGetRequest {
	public HelpItemsRequest() {
		setPath("/qa/category");
	}
}
