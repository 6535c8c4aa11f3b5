package com.zalrerix.lelink2.setting;

/**
 * A cell of the help and feedback grids. Type 0 is a Q&A page from the server (name, icon url,
 * page url); types 1 to 3 are the fixed feedback, suggestion and WeChat cells.
 */
public class HelpItem {
	private int type;
	private String name;
	private String iconUrl;
	private String url;

	public HelpItem(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public HelpItem(String name, String iconUrl, String url) {
		this.type = 0;
		this.name = name;
		this.iconUrl = iconUrl;
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getUrl() {
		return url;
	}
}
