/*
 * Holds the names shared by the content provider and its clients: the database file, the provider
 * authority, and for each of four tables its table name, column names and content URI. Each nested
 * class builds its CONTENT_URI once, when the class loads, by joining SCECHE, AUTHORITY, a slash
 * and its own TABLE_NAME, so renaming a table also changes its URI.
 */
package com.lenovo.zebra;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implements BaseColumns, so _ID and _COUNT are inherited here; each nested class still declares
 * its own ID with the same "_id" value.
 */
public final class MMZebraDB implements BaseColumns {
    public static final String DATABASE_NAME = "zebra.db";
    public static final String AUTHORITY = "com.lenovo.zebra.player.provider";
    /**
     * The scheme prefix already includes the colon and both slashes, so the URI builders add only
     * the authority and the path.
     */
    public static final String SCECHE = "content://";

    public static final int DATABASE_VERSION = 1;

    public static final class Version {
        public static final String TABLE_NAME = "version";

        public static final String ID = "_id";
        public static final String VERSION_NAME = "version_name";
        public static final String VERSION_CODE = "version_code";
        public static final String DOWNLOAD_URL = "download_url";
        public static final String CONTEXT_URL = "context_url";

        public static final String STARTED_FLAG = "started";
        public static final String UPGRADE_FLAG = "upgrade";

        /**
         * Resolves to the authority followed by /version; the same pattern gives /history,
         * /favorite and /follow below.
         */
        public static final Uri CONTENT_URI = Uri.parse(SCECHE
                + AUTHORITY + "/"
                + TABLE_NAME);
    }

    public static final class History {
        /**
         * A row cap of 5 held only as a constant; nothing in this class trims the table. Favorite
         * and Follow declare caps of 50 and 200.
         */
        public static final int MAX_ROWS = 5;
        public static final String TABLE_NAME = "history";

        public static final String ID = "_id";
        public static final String VIDEO_FROM = "video_from";
        public static final String VIDEO_ID = "video_id";
        public static final String VIDEO_TITLE = "video_title";
        public static final String VIDEO_SUB_TITLE = "video_sub_title";
        public static final String VIDEO_TYPE = "video_type";
        public static final String VIDEO_TYPE_EN = "video_type_en";
        public static final String VIDEO_SITE = "video_site";
        public static final String VIDEO_THUMB = "video_thumb";
        public static final String WEB_URL = "web_url";
        /**
         * PLAY_URL, DURATION, POSITION and COOKIE are declared only in History; the Favorite and
         * Follow contracts have no such names.
         */
        public static final String PLAY_URL = "play_url";
        /**
         * The stored column names are spelled "cur_eposide" and "total_eposides", so queries
         * should use these constants rather than retype the names. The same strings recur in
         * Favorite and Follow.
         */
        public static final String CUR_EPISODE = "cur_eposide";
        public static final String TOTAL_EPISODES = "total_eposides";
        public static final String DURATION = "duration";
        public static final String AIR_DATE = "air_date";
        public static final String POSITION = "position";
        public static final String COOKIE = "cookie";

        /**
         * Declared in History and Favorite but not in Follow, whose contract has no follow column
         * name.
         */
        public static final String FOLLOW = "follow";

        public static final String LAST_ACCESS_TIME = "last_access_time";
        public static final String ADD_TIME = "add_time";

        public static final Uri CONTENT_URI = Uri.parse(SCECHE
                + AUTHORITY + "/"
                + TABLE_NAME);
    }

    public static final class Favorite {

        public static final int MAX_ROWS = 50;
        public static final String TABLE_NAME = "favorite";

        /**
         * These column strings match History's one for one, so the same name means the same column
         * in each table's contract.
         */
        public static final String ID = "_id";
        public static final String VIDEO_FROM = "video_from";
        public static final String VIDEO_ID = "video_id";
        public static final String VIDEO_TITLE = "video_title";
        public static final String VIDEO_SUB_TITLE = "video_sub_title";
        public static final String VIDEO_TYPE = "video_type";
        public static final String VIDEO_TYPE_EN = "video_type_en";
        public static final String VIDEO_SITE = "video_site";
        public static final String VIDEO_THUMB = "video_thumb";
        public static final String WEB_URL = "web_url";
        public static final String CUR_EPISODE = "cur_eposide";
        public static final String TOTAL_EPISODES = "total_eposides";
        public static final String AIR_DATE = "air_date";

        public static final String FOLLOW = "follow";

        public static final String LAST_ACCESS_TIME = "last_access_time";
        public static final String ADD_TIME = "add_time";

        public static final Uri CONTENT_URI = Uri.parse(SCECHE
                + AUTHORITY + "/"
                + TABLE_NAME);
    }

    public static final class Follow {

        /**
         * The largest of the three caps, again held only as a constant with nothing in this class
         * applying it.
         */
        public static final int MAX_ROWS = 200;
        public static final String TABLE_NAME = "follow";

        public static final String ID = "_id";
        public static final String VIDEO_FROM = "video_from";
        public static final String VIDEO_ID = "video_id";
        public static final String VIDEO_TITLE = "video_title";
        public static final String VIDEO_SUB_TITLE = "video_sub_title";
        public static final String VIDEO_TYPE = "video_type";
        public static final String VIDEO_TYPE_EN = "video_type_en";
        public static final String VIDEO_SITE = "video_site";
        public static final String VIDEO_THUMB = "video_thumb";
        public static final String WEB_URL = "web_url";
        public static final String CUR_EPISODE = "cur_eposide";
        public static final String TOTAL_EPISODES = "total_eposides";
        public static final String AIR_DATE = "air_date";

        public static final String LAST_ACCESS_TIME = "last_access_time";
        public static final String ADD_TIME = "add_time";

        public static final Uri CONTENT_URI = Uri.parse(SCECHE
                + AUTHORITY + "/"
                + TABLE_NAME);
    }

}
