/*
 * Plain bean describing a camera: id, name, app version, owner and two flag-like values, each a
 * private String with a getter and setter. is_online and bivoicable are strings, not booleans, so
 * callers compare their text values themselves; nothing here converts or validates them.
 */
package com.zalrerix.lelink2.entity;

public class Camera {
	private String camera_id;
	private String camera_name;
	private String app_version;
	private String is_online;
	private String owner;
	
	private String bivoicable;
	public String getIs_online() {
		return is_online;
	}
	public void setIs_online(String is_online) {
		this.is_online = is_online;
	}
	public String getCamera_id() {
		return camera_id;
	}
	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}
	public String getCamera_name() {
		return camera_name;
	}
	public void setCamera_name(String camera_name) {
		this.camera_name = camera_name;
	}
	public String getApp_version() {
		return app_version;
	}
	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getBivoicable() {
		return bivoicable;
	}
	public void setBivoicable(String bivoicable) {
		this.bivoicable = bivoicable;
	}
}
