package com.lenovo.zebra.player.core;

/**
 * Error and info codes live in one interface and overlap: both UNKNOWN codes are 1. A value
 * therefore only has a meaning together with the callback that delivered it.
 */
public interface MessageCode {
    /**
     * Unspecified media player error.
     */
    int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * Media server died.
     */
    int MEDIA_ERROR_SERVER_DIED = 100;

    /**
     * The video is streamed and its container is not valid for progressive
     * playback.
     */
    int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /**
     * The USER_DEFINE values open this player's own ranges: 300 for errors and 900 for info. The
     * codes after each one follow on from it.
     */
    int MEDIA_ERROR_USER_DEFINE = 300;

    int MEDIA_ERROR_NETWORK_DISCONNECT = 301;

    int MEDIA_ERROR_UNSUPPORTED_FORMAT = 302;

    int MEDIA_ERROR_UNSUPPORTED_RESOLUTION = 303;

    int MEDIA_ERROR_IO = 304;

    int MEDIA_ERROR_CANNOT_BUFFER_ENOUGH = 305;

    /**
     * The media has been improperly interleaved or not interleaved at all.
     */
    int MEDIA_INFO_BAD_INTERLEAVING = 800;

    /**
     * The media cannot be seeked (e.g live stream)
     */
    int MEDIA_INFO_NOT_SEEKABLE = 801;

    /**
     * A new set of metadata is available.
     */
    int MEDIA_INFO_METADATA_UPDATE = 802;

    /**
     * 703 sits beside 700, outside the 900 info range.
     */
    int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    /**
     * Video is too complex for the decoder: it can't decode frames fast
     * enough.
     */
    int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    int MEDIA_INFO_USER_DEFINE = 900;

    int MEDIA_INFO_NETWORK_NOT_ENOUGH_BANDWIDTH = 901;
    /**
     * Unspecified media player info.
     */
    int MEDIA_INFO_UNKNOWN = 1;

    int MEDIA_INFO_JAVA_LEVEL = 1000;

    int MEDIA_INFO_REQUEST_TV_SERIES = 1001;
    
    int MEDIA_INFO_OPEN_VIDEO = 1002;
}
