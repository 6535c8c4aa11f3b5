/*
 * Serializable bean holding one camera's alarm data: its name, id and online flag, a list of
 * MessageInfo entries, a date string and a time span string. The type field says whether an
 * instance is a date entry or a message-body entry, and starts as TYPE_MESSAGEBODY. Every field is
 * read and written only through plain getters and setters, with no checks.
 */
package com.zalrerix.lelink2.messagesnew;

import java.io.Serializable;
import java.util.List;

/**
 * 一个摄像头的报警信息
 * 
 */
public class AlarmInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The two allowed values of type; setType does not check that one of them is passed.
	 */
	public final static int TYPE_DATE = 1;
	public final static int TYPE_MESSAGEBODY = 2;

	private int type = TYPE_MESSAGEBODY; // 默认是消息体

	private String camera_name = "";
	private String camera_id = "";
	/**
	 * Starts as "Y"; an empty string is the start value for the other strings.
	 */
	private String camera_online = "Y";

	public String getCamera_online() {
		return camera_online;
	}

	public void setCamera_online(String camera_online) {
		this.camera_online = camera_online;
	}

	private List<MessageInfo> listMessageInfo; // 一个摄像头ID下所有的报警信息
	private String strDate; // 本摄像头ID下所有报警信息的某一时间

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}

	private String strTimeSpan = "";

	public String getStrTimeSpan() {
		return strTimeSpan;
	}

	public void setStrTimeSpan(String strTimeSpan) {
		this.strTimeSpan = strTimeSpan;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCamera_name() {
		return camera_name;
	}

	public void setCamera_name(String camera_name) {
		this.camera_name = camera_name;
	}

	public String getCamera_id() {
		return camera_id;
	}

	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}

	public List<MessageInfo> getListMessageInfo() {
		return listMessageInfo;
	}

	public void setListMessageInfo(List<MessageInfo> listMessageInfo) {
		this.listMessageInfo = listMessageInfo;
	}

}
