/*
 * Maps each supported video site to a fixed numeric order and a lowercase key, and turns either
 * one back into a constant through the two create factories, with VIDEO_SITE_UNKNOWN as the
 * fallback for anything unmatched. The order also names the site's data file and picks its entry
 * in MMConstants.mm_video_site. getSiteCn passes that entry through MMEncodeUtils.decode and
 * stores the result in the constant's siteCn field. Enum constants are single shared instances, so
 * that stored value is seen by every later caller.
 */
package com.lenovo.zebra;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.zebra.utils.MMConstants;
import com.lenovo.zebra.utils.MMEncodeUtils;

/**
 * Orders run 0x01 to 0x19 with no gaps or repeats, and create(int), getDataFile and getSiteCn all
 * rely on them. A new site therefore needs its own order, a case in create(int), a branch in
 * create(String) and a table entry.
 */
public enum MMVideoSite {
	VIDEO_SITE_COMMON(0x01, "common"),
	VIDEO_SITE_IQIYI(0x02, "qiyi"),
	VIDEO_SITE_FUNSHION(0x03, "funshion"),
	VIDEO_SITE_PPTV(0x04, "pptv"),
	VIDEO_SITE_YOUKU(0x05, "youku"),
	VIDEO_SITE_TUDOU(0x06, "tudou"),
	VIDEO_SITE_ISMARTV(0x07, "ismartv"),
	VIDEO_SITE_LETV(0x08, "letv"),
	VIDEO_SITE_SOHU(0x09, "sohu"),
	VIDEO_SITE_QQ(0x0A, "qq"),
	VIDEO_SITE_CNTV(0x0B, "cntv"),
	VIDEO_SITE_IFENG(0x0C, "ifeng"),
	VIDEO_SITE_PPS(0x0D, "pps"),
	VIDEO_SITE_SINA(0x0E, "sina"),
	VIDEO_SITE_M1905(0x0F, "m1905"),
	VIDEO_SITE_KU6(0x10, "ku6"),
	VIDEO_SITE_56(0x11, "56"),
	VIDEO_SITE_WASU(0x12, "wasu.cn"),
	VIDEO_SITE_61(0x13, "61.com"),
	VIDEO_SITE_XIYOU(0x14, "xiyou.cntv.cn"),
	VIDEO_SITE_YINYUETAI(0x15, "yinyuetai.com"),
	VIDEO_SITE_DOUBAN(0x16, "douban.com"),
	VIDEO_SITE_AIPAI(0x17, "aipai.com"),
	VIDEO_SITE_LIVE(0x18, "live"),
	VIDEO_SITE_UNKNOWN(0x19, "unknown");
	private int order;
	/**
	 * The key create(String) looks for as a substring, so it may be a bare name or a domain such
	 * as "wasu.cn".
	 */
	private String siteEn = null;
	/**
	 * Null unless set by the three-argument constructor or overwritten by getSiteCn; getSiteCn
	 * returns it unchanged when called without a context.
	 */
	private String siteCn = null;

	MMVideoSite(int order, String siteEn){
		this.order = order;
		this.siteEn = siteEn;
	}
	MMVideoSite(int order, String siteEn, String siteCn){
		this.order = order;
		this.siteEn = siteEn;
		this.siteCn = siteCn;
	}

	public int getOrder() {
		return this.order;
	}

	public String getSiteEn() {
		return this.siteEn;
	}

	public String getSiteCn(Context context) {
		// COMMON (order 1) has no table entry and keeps its constructor value. For the other sites
		// the index is order minus 2, so QQ at 0x0A reads entry 8 and UNKNOWN at 0x19 reads entry
		// 23.
		if (context != null && this.order >= 2) {
			// the encoded name table starts with the site of order 2
			this.siteCn = MMEncodeUtils.decode(MMConstants.mm_video_site[this.order-2]);
		}
		return this.siteCn;
	}

	/**
	 * The order is written in decimal, so QQ (0x0A) gives "10.zebra" and COMMON gives "1.zebra".
	 */
	public String getDataFile() {
		return this.order + ".zebra";
	}

	/**
	 * The same file name under the webview folder, e.g. "webview/10.zebra" for QQ.
	 */
	public String getAssetsFile() {
		return "webview/" + getDataFile();
	}

	/**
	 * Exact match on the order; any value outside 0x01 to 0x19, such as 0 or a negative number,
	 * falls through the switch and leaves the UNKNOWN default.
	 */
	public static MMVideoSite create(int order) {
		MMVideoSite site = VIDEO_SITE_UNKNOWN;
		switch(order) {
			case 0x01:
				site = VIDEO_SITE_COMMON;
				break;
			case 0x02:
				site = VIDEO_SITE_IQIYI;
				break;
			case 0x03:
				site = VIDEO_SITE_FUNSHION;
				break;
			case 0x04:
				site = VIDEO_SITE_PPTV;
				break;
			case 0x05:
				site = VIDEO_SITE_YOUKU;
				break;
			case 0x06:
				site = VIDEO_SITE_TUDOU;
				break;
			case 0x07:
				site = VIDEO_SITE_ISMARTV;
				break;
			case 0x08:
				site = VIDEO_SITE_LETV;
				break;
			case 0x09:
				site = VIDEO_SITE_SOHU;
				break;
			case 0x0A:
				site = VIDEO_SITE_QQ;
				break;
			case 0x0B:
				site = VIDEO_SITE_CNTV;
				break;
			case 0x0C:
				site = VIDEO_SITE_IFENG;
				break;
			case 0x0D:
				site = VIDEO_SITE_PPS;
				break;
			case 0x0E:
				site = VIDEO_SITE_SINA;
				break;
			case 0x0F:
				site = VIDEO_SITE_M1905;
				break;
			case 0x10:
				site = VIDEO_SITE_KU6;
				break;
			case 0x11:
				site = VIDEO_SITE_56;
				break;
			case 0x12:
				site = VIDEO_SITE_WASU;
				break;
			case 0x13:
				site = VIDEO_SITE_61;
				break;
			case 0x14:
				site = VIDEO_SITE_XIYOU;
				break;
			case 0x15:
				site = VIDEO_SITE_YINYUETAI;
				break;
			case 0x16:
				site = VIDEO_SITE_DOUBAN;
				break;
			case 0x17:
				site = VIDEO_SITE_AIPAI;
				break;
			case 0x18:
				site = VIDEO_SITE_LIVE;
				break;
			case 0x19:
				site = VIDEO_SITE_UNKNOWN;
				break;
		}
		return site;
	}

	/**
	 * A case-sensitive substring test run in declaration order, where the first hit wins, so
	 * "v.youku.com" resolves to YOUKU. Text holding two keys resolves to the earlier branch, and
	 * null, empty or unmatched text gives UNKNOWN.
	 */
	public static MMVideoSite create(String siteEn) {
		MMVideoSite site = VIDEO_SITE_UNKNOWN;
		if (TextUtils.isEmpty(siteEn)) {
			site = VIDEO_SITE_UNKNOWN;
		} else if (siteEn.contains("common")) {
			site = VIDEO_SITE_COMMON;
		} else if (siteEn.contains("qiyi")) {
			site = VIDEO_SITE_IQIYI;
		} else if (siteEn.contains("funshion")) {
			site = VIDEO_SITE_FUNSHION;
		} else if (siteEn.contains("pptv")) {
			site = VIDEO_SITE_PPTV;
		} else if (siteEn.contains("youku")) {
			site = VIDEO_SITE_YOUKU;
		} else if (siteEn.contains("tudou")) {
			site = VIDEO_SITE_TUDOU;
		} else if (siteEn.contains("ismartv")) {
			site = VIDEO_SITE_ISMARTV;
		} else if (siteEn.contains("letv")) {
			site = VIDEO_SITE_LETV;
		} else if (siteEn.contains("sohu")) {
			site = VIDEO_SITE_SOHU;
		} else if (siteEn.contains("qq")) {
			site = VIDEO_SITE_QQ;
		} else if (siteEn.contains("cntv")) {
			site = VIDEO_SITE_CNTV;
		} else if (siteEn.contains("ifeng")) {
			site = VIDEO_SITE_IFENG;
		} else if (siteEn.contains("pps")) {
			site = VIDEO_SITE_PPS;
		} else if (siteEn.contains("sina")) {
			site = VIDEO_SITE_SINA;
		} else if (siteEn.contains("m1905")) {
			site = VIDEO_SITE_M1905;
		} else if (siteEn.contains("ku6")) {
			site = VIDEO_SITE_KU6;
		} else if (siteEn.contains("56")) {
			site = VIDEO_SITE_56;
		} else if (siteEn.contains("wasu.cn")) {
			site = VIDEO_SITE_WASU;
		} else if (siteEn.contains("61.com")) {
			site = VIDEO_SITE_61;
		} else if (siteEn.contains("xiyou.cntv.cn")) {
			site = VIDEO_SITE_XIYOU;
		} else if (siteEn.contains("yinyuetai.com")) {
			site = VIDEO_SITE_YINYUETAI;
		} else if (siteEn.contains("douban.com")) {
			site = VIDEO_SITE_DOUBAN;
		} else if (siteEn.contains("aipai.com")) {
			site = VIDEO_SITE_AIPAI;
		} else if (siteEn.contains("live")) {
			site = VIDEO_SITE_LIVE;
		} else if (siteEn.contains("unknown")) {
			site = VIDEO_SITE_UNKNOWN;
		}
		return site;
	}
}
