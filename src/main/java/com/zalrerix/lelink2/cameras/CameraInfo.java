/*
 * Serializable holder for one camera's identity and network settings. Each field is a String that
 * starts as empty, so a getter returns "" rather than null until its setter stores another value;
 * setters store what they are given unchecked, null included.
 */
package com.zalrerix.lelink2.cameras;

import java.io.Serializable;

public class CameraInfo implements Serializable{
	
	private String deviceId = "";
	
	private String deviceName = "";
	
	private String ssid = "" ;
	
	private String password = "" ;
	
	private String mac = "" ;
	
	private String ip = "" ;
	
	/**
	 * The port is kept as text; nothing here parses it or checks its range.
	 */
	private String port = "" ;
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	} 
	
	
	

}
