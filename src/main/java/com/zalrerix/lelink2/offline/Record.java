package com.zalrerix.lelink2.offline;

import com.zalrerix.lelink2.clip.RecordInfo;

import java.text.SimpleDateFormat;

/**
 * One recorded clip as the offline clip lists read it: a RecordInfo under the names those lists
 * use, so the ruler can draw it too.
 */
public class Record extends RecordInfo {

	/** Start time of the clip as HH:mm:ss, "" without a start date. */
	public String getStartDateString() {
		if (getStartDate() == null) return "";
		return new SimpleDateFormat("HH:mm:ss").format(getStartDate());
	}

	/** The hour the clip starts in, as HH:00, "" without a start date. */
	public String getStartDateHourString() {
		if (getStartDate() == null) return "";
		return new SimpleDateFormat("HH:00").format(getStartDate());
	}

	public int getnFileDurMinute() {
		return getDurationMinutes();
	}

	public String getDownload_url() {
		return getDownloadUrl();
	}

	public void setDownload_url(String download_url) {
		setDownloadUrl(download_url);
	}

	public String getClip_id() {
		return getClipId();
	}

	public void setClip_id(String clip_id) {
		setClipId(clip_id);
	}

	public String getDelete_path() {
		return getDeletePath();
	}

	public void setDelete_path(String delete_path) {
		setDeletePath(delete_path);
	}

	public String getDelete_path_localincloud() {
		return getLocalDeletePath();
	}

	public void setDelete_path_localincloud(String delete_path_localincloud) {
		setLocalDeletePath(delete_path_localincloud);
	}

	public void SetLocalEventID(String eventID) {
		setEventIdDirect(eventID);
	}

	public void SetPseudoEventID() {
		setPseudoEventId();
	}

	public String getTrueEventID() {
		return getEventIdOrNull();
	}
}
