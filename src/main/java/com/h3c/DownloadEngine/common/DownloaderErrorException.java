package com.h3c.DownloadEngine.common;

/**
 * Downloader runtime error. This is thrown when an runtime error occurs
 * 
 */
public class DownloaderErrorException extends Exception {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new downloader error exception.
     * 
     * @param errorString
     *            the error string
     */
    public DownloaderErrorException(String errorString) {
        // The message goes to Exception unchanged, so getMessage() returns errorString as given.
        super(errorString);
    }
}
