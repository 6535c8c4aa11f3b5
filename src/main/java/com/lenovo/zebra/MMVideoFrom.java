/*
 * MMVideoFrom maps the integer source codes 0 to 4 onto enum constants and gives each one a
 * display string read from an encoded table indexed by that code.
 */
package com.lenovo.zebra;

import android.content.Context;

import com.lenovo.zebra.utils.MMConstants;
import com.lenovo.zebra.utils.MMEncodeUtils;

public enum MMVideoFrom {

	VIDEO_FROM_LOCAL(0),
	VIDEO_FROM_BAIDU(1),
	VIDEO_FROM_SOKU(2),
	VIDEO_FROM_LIVE(3),
	VIDEO_FROM_ISMARTV(4);
	
	private int from = 4;
	private String fromCn = null;
	
	private MMVideoFrom(int from) {
		this.from = from;
	}
	
	private MMVideoFrom(int from, String fromCn) {
		this.from = from;
		this.fromCn = fromCn;
	}

	public int getFrom() {
		return this.from;
	}
	
	/**
	 * The Context is only checked for null. When it is non-null, the table entry is decoded and
	 * cached on the shared enum constant; otherwise the last cached value, initially null, is
	 * returned.
	 */
	public String getFromCn(Context context) {
		if (context != null) {
			fromCn = MMEncodeUtils.decode(MMConstants.mm_video_from[from]);
		}
		return this.fromCn;
	}
	
	/**
	 * Any code outside 0 to 4, such as -1 or 9, falls back to VIDEO_FROM_LOCAL.
	 */
	public static MMVideoFrom create(int from) {
		MMVideoFrom video_from;
		switch (from) {
		case 0:
			video_from = VIDEO_FROM_LOCAL;
			break;
		case 1:
			video_from = VIDEO_FROM_BAIDU;
			break;
		case 2:
			video_from = VIDEO_FROM_SOKU;
			break;
		case 3:
			video_from = VIDEO_FROM_LIVE;
			break;
		case 4:
			video_from = VIDEO_FROM_ISMARTV;
			break;
		default:
			video_from = VIDEO_FROM_LOCAL;
			break;
		}
		return video_from;
	}
}
