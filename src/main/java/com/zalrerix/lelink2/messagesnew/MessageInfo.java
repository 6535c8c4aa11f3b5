/*
 * Serializable data holder for one event: its id, the event creation time, the camera clip start
 * time and the linked Record. The string fields start empty and the record starts null.
 */
package com.zalrerix.lelink2.messagesnew;

import com.zalrerix.lelink2.offline.Record;

import java.io.Serializable;

/**
 * 消息信息类
 */
public class MessageInfo implements Serializable {
	public MessageInfo() {
		super();
	}

	/**
	 * An explicit version keeps the serialized form stable; changing this value makes objects
	 * serialized earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 2L; // 自定义的版本号
	private String event_id = "";
	private String eventCreateTime = ""; // 事件创建时间
	private String eventClipTime = ""; // 摄像头开始录像时间
	private Record clipRecord = null; // 录像记录

	public String getEventCreateTime() {
		return eventCreateTime;
	}

	public void setEventCreateTime(String eventCreateTime) {
		this.eventCreateTime = eventCreateTime;
	}

	public String getEventClipTime() {
		return eventClipTime;
	}

	public void setEventClipTime(String eventClipTime) {
		this.eventClipTime = eventClipTime;
	}

	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String eventId) {
		event_id = eventId;
	}

	public Record getClipRecord() {
		return clipRecord;
	}

	public void setClipRecord(Record clipRecord) {
		this.clipRecord = clipRecord;
	}

}
