/*
 * Serializable holder for one camera's alarm settings plus a list of MessageItem entries, with
 * plain getters and setters.
 */
package com.zalrerix.lelink2.messagesnew;

import java.io.Serializable;
import java.util.List;

public class CameraAlarmSetting implements Serializable {
	/**
	 * Defaults are type 2, switch "Y" and empty name and times; the switch has a setter but no
	 * getter here.
	 */
	private int alarmType = 2;
	private String cameraId;
	private String cameraName = "";
	private String startTime = "";
	private String endTime = "";
	private String alarmSwitch="Y";
	private List<MessageItem> cameras;
	
	public CameraAlarmSetting(){
		
	}
	
	public void setAlarmSwitch(String alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public List<MessageItem> getCameras() {
		return cameras;
	}

	public void setCameras(List<MessageItem> cameras) {
		this.cameras = cameras;
	}

}
