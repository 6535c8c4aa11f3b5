/*
 * Maps video categories to integer codes 0 to 15 and lowercase English keys, and turns either one
 * back into a constant through the create factories, which fall back to VIDEO_TYPE_INVALID.
 * getTypeCn uses the code directly as an index into MMConstants.mm_video_type, passes that entry
 * through MMEncodeUtils.decode and stores the result on the shared constant.
 */
package com.lenovo.zebra;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.zebra.utils.MMConstants;
import com.lenovo.zebra.utils.MMEncodeUtils;

//XXX: Attention: order value must equal to type value
public enum MMVideoType {
	VIDEO_TYPE_INVALID(0, "invalid"),
	VIDEO_TYPE_LIVE_TV(1, "live"),
	VIDEO_TYPE_MOVIE(2, "movie"),
	VIDEO_TYPE_TRAILER(3, "trailer"),
	VIDEO_TYPE_CLIPS(4, "show"),
	VIDEO_TYPE_EDUCATION(5, "education"),
	VIDEO_TYPE_MUSIC(6, "music"),
	VIDEO_TYPE_SPORT(7, "sport"),
	VIDEO_TYPE_ENTERTAINMENT(8, "entertainment"),
	VIDEO_TYPE_MICROCINEMA(9, "microcinema"),
	VIDEO_TYPE_SERIALS(10, "serials"),
	VIDEO_TYPE_TV_PLAY(11, "teleplay"),
	VIDEO_TYPE_TV_SHOW(12, "variety"),
	VIDEO_TYPE_COMIC(13, "comic"),
	VIDEO_TYPE_DOCUMENTARY(14, "documentary"),
	VIDEO_TYPE_DEFAULT(15, "other");

	/**
	 * Doubles as the index into mm_video_type, so code n always reads entry n and the codes must
	 * stay contiguous from 0.
	 */
	private int type = 0;
	/**
	 * The exact key create(String) compares against. Several differ from the constant names: CLIPS
	 * uses "show", TV_PLAY uses "teleplay" and TV_SHOW uses "variety".
	 */
	private String typeEn = null;
	/**
	 * Null unless given to the three-argument constructor or overwritten by getTypeCn; it is
	 * returned as is when getTypeCn gets a null context.
	 */
	private String typeCn = null;

	MMVideoType(int type, String typeEn){
		this.type = type;
		this.typeEn = typeEn;
	}
	MMVideoType(int type, String typeEn, String typeCn){
		this.type = type;
		this.typeEn = typeEn;
		this.typeCn = typeCn;
	}

	public int getType() {
		return this.type;
	}

	public String getTypeEn() {
		return this.typeEn;
	}

	public String getTypeCn(Context context) {
		// Unlike the site lookup there is no offset, so INVALID at 0 reads entry 0 and DEFAULT at
		// 15 reads entry 15.
		if (context != null) {
			this.typeCn = MMEncodeUtils.decode(MMConstants.mm_video_type[this.type]);
		}
		return this.typeCn;
	}

	/**
	 * Any code outside 0 to 15 leaves the INVALID default, e.g. create(16) returns
	 * VIDEO_TYPE_INVALID.
	 */
	public static MMVideoType create(int type) {
		MMVideoType videoType = VIDEO_TYPE_INVALID;
		switch(type) {
			case 0:
				videoType = VIDEO_TYPE_INVALID;
				break;
			case 1:
				videoType = VIDEO_TYPE_LIVE_TV;
				break;
			case 2:
				videoType = VIDEO_TYPE_MOVIE;
				break;
			case 3:
				videoType = VIDEO_TYPE_TRAILER;
				break;
			case 4:
				videoType = VIDEO_TYPE_CLIPS;
				break;
			case 5:
				videoType = VIDEO_TYPE_EDUCATION;
				break;
			case 6:
				videoType = VIDEO_TYPE_MUSIC;
				break;
			case 7:
				videoType = VIDEO_TYPE_SPORT;
				break;
			case 8:
				videoType = VIDEO_TYPE_ENTERTAINMENT;
				break;
			case 9:
				videoType = VIDEO_TYPE_MICROCINEMA;
				break;
			case 10:
				videoType = VIDEO_TYPE_SERIALS;
				break;
			case 11:
				videoType = VIDEO_TYPE_TV_PLAY;
				break;
			case 12:
				videoType = VIDEO_TYPE_TV_SHOW;
				break;
			case 13:
				videoType = VIDEO_TYPE_COMIC;
				break;
			case 14:
				videoType = VIDEO_TYPE_DOCUMENTARY;
				break;
			case 15:
				videoType = VIDEO_TYPE_DEFAULT;
				break;
		}
		return videoType;
	}

	/**
	 * A whole-string, case-sensitive comparison, so "Movie" or "movies" return INVALID, as do null
	 * and empty input.
	 */
	public static MMVideoType create(String typeEn) {
		MMVideoType videoType = VIDEO_TYPE_INVALID;
		if (TextUtils.isEmpty(typeEn)) {
			videoType = VIDEO_TYPE_INVALID;
		} else if (typeEn.equals("invalid")) {
			videoType = VIDEO_TYPE_INVALID;
		} else if (typeEn.equals("live")) {
			videoType = VIDEO_TYPE_LIVE_TV;
		} else if (typeEn.equals("movie")) {
			videoType = VIDEO_TYPE_MOVIE;
		} else if (typeEn.equals("trailer")) {
			videoType = VIDEO_TYPE_TRAILER;
		} else if (typeEn.equals("show")) {
			videoType = VIDEO_TYPE_CLIPS;
		} else if (typeEn.equals("education")) {
			videoType = VIDEO_TYPE_EDUCATION;
		} else if (typeEn.equals("music")) {
			videoType = VIDEO_TYPE_MUSIC;
		} else if (typeEn.equals("sport")) {
			videoType = VIDEO_TYPE_SPORT;
		} else if (typeEn.equals("entertainment")) {
			videoType = VIDEO_TYPE_ENTERTAINMENT;
		} else if (typeEn.equals("microcinema")) {
			videoType = VIDEO_TYPE_MICROCINEMA;
		} else if (typeEn.equals("serials")) {
			videoType = VIDEO_TYPE_SERIALS;
		} else if (typeEn.equals("teleplay")) {
			videoType = VIDEO_TYPE_TV_PLAY;
		} else if (typeEn.equals("variety")) {
			videoType = VIDEO_TYPE_TV_SHOW;
		} else if (typeEn.equals("comic")) {
			videoType = VIDEO_TYPE_COMIC;
		} else if (typeEn.equals("documentary")) {
			videoType = VIDEO_TYPE_DOCUMENTARY;
		} else if (typeEn.equals("other")) {
			videoType = VIDEO_TYPE_DEFAULT;
		}
		return videoType;
	}
}
