/*
 * Mutable holder of video stream settings, all stored as strings: frame rate, x, y, bit rate,
 * camera name, definition and speed.
 */
package com.zalrerix.lelink2.player;

public class VideoDefinition {
    /**
     * Defaults are 15 for frame rate and 1280 by 720 for x and y. The other four fields stay null
     * until they are set.
     */
    private String frame_rate = "15";
    private String x = "1280";
    private String y = "720";

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    private String bit_rate;
    private String camera_name;
    private String definition;
    private String speed;

    public String getCamera_name() {
        return camera_name;
    }

    public void setCamera_name(String camera_name) {
        this.camera_name = camera_name;
    }

    public String getBit_rate() {
        return bit_rate;
    }

    public void setBit_rate(String bit_rate) {
        this.bit_rate = bit_rate;
    }

    public String getFrame_rate() {
        return frame_rate;
    }

    public void setFrame_rate(String frame_rate) {
        this.frame_rate = frame_rate;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

}
