/*
 * Holds constant names for the download table, its SQLite file and version, and the content URI
 * through which it is reached; MMDownloadService refers to these names when it updates status,
 * progress and fail reason.
 */
package com.lenovo.zebra.download;

import android.net.Uri;
import android.provider.BaseColumns;

public class MMDownloadTable implements BaseColumns {
	public static final String TABLE_NAME = "download";
	private static final String SCECHE = "content://";
	private static final String AUTHORITY = "com.lenovo.zebra.player.download.provider";
	public static final Uri CONTENT_URI = Uri.parse(SCECHE + AUTHORITY + "/" + TABLE_NAME);
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "download.db";
	public static final String VIDEO_ID = "video_id";
	public static final String VIDEO_TYPE = "video_type";
	public static final String VIDEO_FROM = "video_from";
	public static final String VIDEO_TITLE = "video_title";
	public static final String SUB_TITLE = "sub_title";
	public static final String AIR_DATE = "air_date";
	public static final String DOWNLOAD_TYPE = "download_type";
	public static final String THUMB_URL = "thumb_url";
	public static final String POSITION = "position";
	public static final String DURATION = "duration";
	public static final String COOKIE = "cookie";
	public static final String PLAY_URL = "play_url";
	public static final String DOWNLOAD_ID = "download_id";
	/**
	 * The service writes numeric codes here, such as 1, 2, 3, 8 and 100 from onCallback and
	 * handleDownloadError.
	 */
	public static final String STATUS = "status";
	public static final String ADD_TIME = "add_time";
	public static final String LAST_ACCESS_TIME = "last_access_time";
	public static final String LOCAL = "local";
	public static final String CUR_EPISODE = "cur_episode";
	public static final String TOTAL_EPISODES = "total_episodes";
	/**
	 * The service leaves this empty unless the error type is 101.
	 */
	public static final String FAIL_REASON = "fail_reason";
	public static final String WEB_URL = "web_url";
	public static final String VIDEO_SITE = "video_site";
	/**
	 * Holds the value carried by progress callbacks; the service writes 100 when a download
	 * completes.
	 */
	public static final String PROGRESS = "progress";
	public static final String FOLLOWABLE = "followable";
}
