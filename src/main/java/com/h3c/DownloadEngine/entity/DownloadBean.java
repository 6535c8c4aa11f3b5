package com.h3c.DownloadEngine.entity;

import android.content.Context;

import com.h3c.DownloadEngine.db.EngineDBOperator;

/**
 * The Class DownloadBean.
 */
public class DownloadBean implements Cloneable {

    /** The thread id. **/
    public int threadId;

    /** The create time. **/
    public long create_time;

    /** The date. **/
    public int date;

    /** The video_duration. **/
    public String video_duration;

    /** The recorded_at. */
    public String recorded_at;

    /** The icon_url. */
    public String iconUrl;

    /** The id. */
    public String fileId;

    /** The camera_id. */
    public String camera_id;

    /** The camera_name. */
    public String camera_name;

    /** The done time. */
    public long doneTime = 0;

    /** The save path. */
    public String savePath;

    /** The saved icon url. */
    public String saveIconUrl = "";

    /** The start position. **/
    public long startPosition;

    /** The end position. **/
    public long endPosition;

    /** The current position. **/
    public long currentPosition;

    /** The file size. **/
    public long fileSize;

    /** The url. */
    public String url;

    /** The file name. */
    public String fileName;

    /**
     * delete download complete by url.
     *
     * @param context the context
     * @return true, if successful
     */
    public boolean deleteFromDoneDB(Context context) {
        // The row to delete is chosen by this bean's url, not by fileId, through the shared
        // EngineDBOperator instance.
        return EngineDBOperator.getInstance(context).deleteCompleteTaskByUrl(url);
    }


    /**
     * Clone.
     *
     * @return the object
     * @throws CloneNotSupportedException the clone not supported exception
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field; the String fields point to the same immutable strings,
        // so changing a field on the copy does not affect the original.
        return super.clone();
    }

    @Override
    public String toString() {
        // Several labels are shortened ("iu" is iconUrl, "cuP" is currentPosition, "dtime" is
        // doneTime), so search logs for these labels rather than the field names.
        return "url:" + url + " fileName:" + fileName + " savePath:" + savePath
                + " fileSize:" + fileSize + " startP:" + startPosition
                + " endP:" + endPosition + " cuP:" + currentPosition
                + " threadId:" + threadId + " camera_id:" + camera_id
                + " camera_name:" + camera_name + " recorded_at:" + recorded_at
                + " iu:" + iconUrl + " id:" + fileId + " dtime:" + doneTime
                + " saveIconUrl:" + saveIconUrl + " create_time:" + create_time
                + " video_duration:" + video_duration + " date:" + date;
    }

}
