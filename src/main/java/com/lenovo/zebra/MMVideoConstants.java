/*
 * Holds groups of integer and string codes shared by the media classes: video types with matching
 * string tokens, source and site codes with site tokens, component identifiers and string keys,
 * start commands and launch origins, download error, state and notification codes, follow flags,
 * error codes and a download-mode flag. Several groups reuse the same small integers. For example,
 * 1 is a video type, a source, a site, a command, a download state, a follow flag, an error code
 * and a download mode, so a value means nothing without knowing its group.
 */
package com.lenovo.zebra;

public final class MMVideoConstants {

	// types of multi media videos
	public static final int VIDEO_TYPE_INVALID = 0;
	/**
	 * Type codes run from 0 to 15; each code from 0 to 14 has a string token below with the same
	 * name suffix, while 15 (default) has none.
	 */
	public static final int VIDEO_TYPE_LIVE_TV = 1;
	public static final int VIDEO_TYPE_MOVIE = 2;
	public static final int VIDEO_TYPE_TRAILER = 3;
	public static final int VIDEO_TYPE_CLIPS = 4;
	public static final int VIDEO_TYPE_EDUCATION = 5;
	public static final int VIDEO_TYPE_MUSIC = 6;
	public static final int VIDEO_TYPE_SPORT = 7;
	public static final int VIDEO_TYPE_ENTERTAINMENT = 8;
	public static final int VIDEO_TYPE_MICROCINEMA = 9;
	public static final int VIDEO_TYPE_SERIALS = 10;
	public static final int VIDEO_TYPE_TV_PLAY = 11;
	public static final int VIDEO_TYPE_TV_SHOW = 12;
	public static final int VIDEO_TYPE_COMIC = 13;
	public static final int VIDEO_TYPE_DOCUMENTARY = 14;
	public static final int VIDEO_TYPE_DEFAULT = 15;

	/**
	 * Tokens do not always echo the constant name: CLIPS is "show", TV_PLAY is "teleplay" and
	 * TV_SHOW is "variety", so compare against these constants rather than derived names.
	 */
	public static final String VIDEO_TYPE_STRING_INVALID = "invalid";
	public static final String VIDEO_TYPE_STRING_LIVE_TV = "live";
	public static final String VIDEO_TYPE_STRING_MOVIE = "movie";
	public static final String VIDEO_TYPE_STRING_TRAILER = "trailer";
	public static final String VIDEO_TYPE_STRING_CLIPS = "show";
	public static final String VIDEO_TYPE_STRING_EDUCATION = "education";
	public static final String VIDEO_TYPE_STRING_MUSIC = "music";
	public static final String VIDEO_TYPE_STRING_SPORT = "sport";
	public static final String VIDEO_TYPE_STRING_ENTERTAINMENT = "entertainment";
	public static final String VIDEO_TYPE_STRING_MICROCINEMA = "microcinema";
	public static final String VIDEO_TYPE_STRING_SERIALS = "serials";
	public static final String VIDEO_TYPE_STRING_TV_PLAY = "teleplay";
	public static final String VIDEO_TYPE_STRING_TV_SHOW = "variety";
	public static final String VIDEO_TYPE_STRING_COMIC = "comic";
	public static final String VIDEO_TYPE_STRING_DOCUMENTARY = "documentary";

	/**
	 * Has no integer counterpart; the integer group instead ends with VIDEO_TYPE_DEFAULT.
	 */
	public static final String VIDEO_TYPE_STRING_OTHER = "other";
	
	// video order
	public static final int VIDEO_FROM_ORDER_LOCAL = 0;
	/**
	 * The values 0 to 4 equal the codes MMVideoFrom gives its constants and switches on in create,
	 * and 4 is the default from in MMMedia.
	 */
	public static final int VIDEO_FROM_ORDER_BAIDU = 1;
	public static final int VIDEO_FROM_ORDER_SOKU = 2;
	public static final int VIDEO_FROM_ORDER_LIVE = 3;
	public static final int VIDEO_FROM_ORDER_ISMARTV = 4;
	
	// video site order
	public static final int VIDEO_SITE_ORDER_COMMON = 1;
	/**
	 * Site codes start at 1, not 0, and run to 25; each has a string token below with the same
	 * name suffix.
	 */
	public static final int VIDEO_SITE_ORDER_IQIYI = 2;
	public static final int VIDEO_SITE_ORDER_FUNSHION = 3;
	public static final int VIDEO_SITE_ORDER_PPTV = 4;
	public static final int VIDEO_SITE_ORDER_YOUKU = 5;
	public static final int VIDEO_SITE_ORDER_TUDOU = 6;
	public static final int VIDEO_SITE_ORDER_ISMARTV = 7;
	public static final int VIDEO_SITE_ORDER_LETV = 8;
	public static final int VIDEO_SITE_ORDER_SOHU = 9;
	public static final int VIDEO_SITE_ORDER_QQ = 10;
	public static final int VIDEO_SITE_ORDER_CNTV = 11;
	public static final int VIDEO_SITE_ORDER_IFENG = 12;
	public static final int VIDEO_SITE_ORDER_PPS = 13;
	public static final int VIDEO_SITE_ORDER_SINA = 14;
	public static final int VIDEO_SITE_ORDER_M1905 = 15;
	public static final int VIDEO_SITE_ORDER_KU6 = 16;
	public static final int VIDEO_SITE_ORDER_56 = 17;
	public static final int VIDEO_SITE_ORDER_WASU = 18;
	public static final int VIDEO_SITE_ORDER_61 = 19;
	public static final int VIDEO_SITE_ORDER_XIYOU = 20;
	public static final int VIDEO_SITE_ORDER_YINYUETAI = 21;
	public static final int VIDEO_SITE_ORDER_DOUBAN = 22;
	public static final int VIDEO_SITE_ORDER_AIPAI = 23;
	public static final int VIDEO_SITE_ORDER_LIVE = 24;
	public static final int VIDEO_SITE_ORDER_UNKNOWN = 25;
	
	/**
	 * Site tokens mix short names and host names with a domain suffix; the live site token equals
	 * the live video-type token.
	 */
	public static final String VIDEO_SITE_STRING_COMMON = "common";
	public static final String VIDEO_SITE_STRING_IQIYI = "qiyi";
	public static final String VIDEO_SITE_STRING_FUNSHION = "funshion";
	public static final String VIDEO_SITE_STRING_PPTV = "pptv";
	public static final String VIDEO_SITE_STRING_YOUKU = "youku";
	public static final String VIDEO_SITE_STRING_TUDOU = "tudou";
	public static final String VIDEO_SITE_STRING_ISMARTV = "ismartv";
	public static final String VIDEO_SITE_STRING_LETV = "letv";
	public static final String VIDEO_SITE_STRING_SOHU = "sohu";
	public static final String VIDEO_SITE_STRING_QQ = "qq";
	public static final String VIDEO_SITE_STRING_CNTV = "cntv";
	public static final String VIDEO_SITE_STRING_IFENG = "ifeng";
	public static final String VIDEO_SITE_STRING_PPS = "pps";
	public static final String VIDEO_SITE_STRING_SINA = "sina";
	public static final String VIDEO_SITE_STRING_M1905 = "m1905";
	public static final String VIDEO_SITE_STRING_KU6 = "ku6";
	public static final String VIDEO_SITE_STRING_56 = "56";
	public static final String VIDEO_SITE_STRING_WASU = "wasu.cn";
	public static final String VIDEO_SITE_STRING_61 = "61.com";
	public static final String VIDEO_SITE_STRING_XIYOU = "xiyou.cntv.cn";
	public static final String VIDEO_SITE_STRING_YINYUETAI = "yinyuetai.com";
	public static final String VIDEO_SITE_STRING_DOUBAN = "douban.com";
	public static final String VIDEO_SITE_STRING_AIPAI = "aipai.com";
	public static final String VIDEO_SITE_STRING_LIVE = "live";
	public static final String VIDEO_SITE_STRING_UNKNOWN = "unknown";
	

	/**
	 * Three identifiers share one package-style prefix, one each for the service, the player and
	 * the web view.
	 */
	public static final String MULTI_MEDIA_SERVICE = "com.lenovo.zebra.player.MM_SERVICE";
	public static final String MULTI_MEDIA_PLAYER = "com.lenovo.zebra.player.MM_PLAYER";
	public static final String MULTI_MEDIA_WEBVIEW = "com.lenovo.zebra.player.MM_WEBVIEW";
	
	/**
	 * Key under which one of the command codes below is stored.
	 */
	public static final String START_CMD_TYPE = "cmd_type";

	public static final int CLEAN_DOWNLOAD_CMD = 1;
	public static final int START_DOWNLOAD_CMD = 2;
	public static final int START_PLAYER_CMD = 3;
	public static final int SEND_LOG_CMD = 4;
	public static final int SEND_SHOT_CMD = 5;
	
	/**
	 * String keys for the values that accompany a command.
	 */
	public static final String LOG = "log_data";
	public static final String SHOT = "shot_data";
	public static final String DOWNLOAD_ID = "download_id";
	public static final String EPISODE = "episode";
	public static final String MEDIA = "media";
	
	public static final String REQUEST_EPISODE = "request_episode";

	/**
	 * Launch-origin codes run from 0 to 6, then a separate range where 12 and 13 are the history
	 * and download origins plus ten.
	 */
	public static final int START_PLAYER_FROM_LOCAL = 0;
	public static final int START_PLAYER_FROM_DETAIL = 1;
	public static final int START_PLAYER_FROM_HISTORY = 2;
	public static final int START_PLAYER_FROM_DOWNLOAD = 3;
	public static final int START_PLAYER_FROM_WEBVIEW = 4;
	public static final int START_PLAYER_FROM_ISMARTV = 5;
	public static final int START_WEBVIEW_FROM_PLAYER = 6;
	public static final int START_PLAYER_FROM_ZEBRA_CONTENT = 11;
	public static final int START_PLAYER_FROM_ZEBRA_HISTORY = 12;
	public static final int START_PLAYER_FROM_ZEBRA_DOWNLOAD = 13;

	/**
	 * These error codes lie at 100 and above, outside the 0 to 99 range of the state codes below,
	 * and 305 stands apart from the 10x values.
	 */
	public static final int DOWNLOAD_ERROR = 100;
	public static final int DOWNLOAD_ERROR_NO_STORAGE = 101;
	public static final int DOWNLOAD_ERROR_INVALID_PLAYLIST = 102;
	public static final int DOWNLOAD_ERROR_BUFFERING_TIMEOUT = 305;

	/**
	 * State and notification codes share one range: wait, running, pause and complete sit at 1, 2,
	 * 3 and 8 among the notify codes, while add is 99.
	 */
	public static final int DOWNLOAD_NOTIFY_ADD = 99;
	public static final int DOWNLOAD_NOTIFY_NONE = 0;
	public static final int DOWNLOAD_WAIT = 1;
	public static final int DOWNLOAD_RUNNING = 2;
	public static final int DOWNLOAD_PAUSE = 3;
	public static final int DOWNLOAD_NOTIFY_RESUME = 4;
	public static final int DOWNLOAD_NOTIFY_NATIVE_DELETE = 5;
	public static final int DOWNLOAD_NOTIFY_REMOVE_ALL = 6;
	public static final int DOWNLOAD_NOTIFY_PROGRESS = 7;
	public static final int DOWNLOAD_COMPLETE = 8;
	public static final int DOWNLOAD_NOTIFY_REMOVE = 9;

	public static final int DOWNLOAD_NOTIFY_INFO = 200;// all download
														// information goes
														// here
	public static final int DOWNLOAD_INFO_ALREADY_EXIST = 201;
	public static final int DOWNLOAD_INFO_TOO_MUCH = 202;

	/**
	 * These are the same 1 and 0 that MMMedia writes into a parcel for its follow flag.
	 */
	public static final int CAN_FOLLOW = 1;
	public static final int CANT_FOLLOW = 0;
	
	// error code
	public static final int ERROR_CODE_NETWORK_INVALID = 1;
	/**
	 * Error codes 1 to 5 overlap the command and state codes, so they need their own context to be
	 * read.
	 */
	public static final int ERROR_CODE_SDCARD_UNMOUNT = 2;
	public static final int ERROR_CODE_SDCARD_FULL = 3;
	public static final int ERROR_CODE_ADD_FAILED = 4;
	public static final int ERROR_CODE_INVALID_INFO = 5;
	
	// offline video download flag
	public static final int OFFLINE_DOWNLOAD = 0;
	public static final int AUTO_DOWNLOAD = 1;
}
