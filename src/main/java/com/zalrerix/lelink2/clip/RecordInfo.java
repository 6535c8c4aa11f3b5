/*
 * Serializable value object for one recorded clip: paths, start time, duration, cloud identifiers,
 * a readable flag and an event id, plus three public fields for list sectioning. setFileDuration
 * also derives durationMinutes, rounding seconds up to whole minutes. The event-id accessors tell
 * a real id from the constant pseudo id that setPseudoEventId stores.
 */
package com.zalrerix.lelink2.clip;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordInfo implements Serializable {
	private String filePath;// 文件路径
	private String imgPath; // 图片路径
	private Date startDate;// 文件开始时间
	private long fileDuration;// 文件时长
	private String downloadUrl; // download_url
	private String clipId; // clip_id
	private String deletePath; // delete_path
	private String localDeletePath; // delete_path_localincloud
	private int durationMinutes; // 文件时长的分钟数
	/**
	 * Defaults to 1; only its getter and setter touch it here.
	 */
	private int readable = 1;
	// 事件ID，没有事件时可以设为占位的假事件ID
	private String eventId = null;

	/**
	 * The three public fields are written and read directly by list code, not through accessors.
	 */
	public int sectionFirstPosition; //list section use
	public boolean isHeader;
	public String header;

	@Override
	public String toString() {
		return "Record{" +
				"filePath='" + filePath + '\'' +
				", imgPath='" + imgPath + '\'' +
				", startDate=" + startDate +
				", fileDuration=" + fileDuration +
				", download_url='" + downloadUrl+ '\'' +
				", clip_id='" + clipId + '\'' +
				", delete_path='" + deletePath + '\'' +
				", delete_path_localincloud='" + localDeletePath + '\'' +
				", nFileDurMinute=" + durationMinutes +
				", readable=" + readable +
				", EventID='" + eventId + '\'' +
				", sectionFirstPosition=" + sectionFirstPosition +
				", isHeader=" + isHeader +
				", header='" + header + '\'' +
				'}';
	}

	public String getStartTimeText() {
		if (startDate == null) return "";
		// A new SimpleDateFormat on each call formats in the default time zone as 24-hour HH:mm,
		// for example 09:05; a null start gives an empty string.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String startTime = format.format(startDate);
		return startTime;
	}

	public int getReadable() {
		return readable;
	}

	public void setReadable(int readable) {
		this.readable = readable;
	}

	public int getDurationMinutes() {
		return durationMinutes;
	}

	public String getDeletePath() {
		return deletePath;
	}

	public void setDeletePath(String deletePath) {
		this.deletePath = deletePath;
	}

	public long getFileDuration() {
		return fileDuration;
	}

	public void setFileDuration(long fileDuration) {
		this.fileDuration = fileDuration;
		// The long is cast to int before dividing, so values beyond int range wrap first. Example:
		// 125 gives 2 with remainder 5, rounded up to 3; 120 gives exactly 2; 0 gives 0.
		int min = (int) (this.fileDuration) / 60;
		if ((int) (this.fileDuration) % 60 > 0)
			min++;
		durationMinutes = min;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}




	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getLocalDeletePath() {
		return localDeletePath;
	}

	public void setLocalDeletePath(String localDeletePath) {
		this.localDeletePath = localDeletePath;
	}

    /**
     * Returns the stored value as is, including the pseudo id; getEventIdOrNull treats the pseudo
     * id as absent.
     */
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String event) {
        eventId = event;
    }

	/**
	 *  设置占位的假事件ID
	 */
	public void setPseudoEventId() {
		eventId = "const-pseudo-Eventid";
	}

	/**
	 * A null id stays null, and any other id is returned unchanged.
	 */
	public String getEventIdOrNull() {
		if ("const-pseudo-Eventid".equals(eventId)) {
			return null;
		} else {
			return eventId;
		}
	}

	/**
	 * Same effect as setEventId.
	 */
	public void setEventIdDirect(String eventId) {
		this.eventId = eventId;
	}
}
