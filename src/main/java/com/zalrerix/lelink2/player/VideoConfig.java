/*
 * Holds a video stream's name, address, username, serial, frame rate and resolution, all as
 * strings that are never parsed or validated here.
 */
package com.zalrerix.lelink2.player;

/**
 * 获取视频fps等参数
 */
public class VideoConfig {
    private String name ;
    private String address;
    private String username;
    /**
     * Defaults to 15 until it is set; nothing checks that the text is numeric.
     */
    private String frameRate = "15";

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Default resolution is 1280 by 720; although declared after their accessors, these fields are
     * initialised whenever an object is created, like any other field.
     */
    private String width = "1280";
    private String height = "720";

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    private String serial;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
