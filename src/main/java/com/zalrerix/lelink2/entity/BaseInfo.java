/*
 * Bean model for a response whose data field carries configuration: rotation settings, alarm image
 * values for two camera models, a list of definition settings and a list of camera types. Each
 * nested class is a plain holder with a private field and a getter/setter pair for each value,
 * with no logic or validation, so nulls and strings pass through unchanged. Values such as speeds,
 * rates and intervals are typed as String, which leaves any parsing to callers. Some field
 * spellings differ in capitalisation from their accessor names, for example RotateConfig versus
 * getRotateConfig, so field-based and accessor-based access see different names.
 */
package com.zalrerix.lelink2.entity;

import java.util.List;

public class BaseInfo extends Response {

    /**
     * Null until set; nothing here creates a default ConfigWrap.
     */
    private ConfigWrap data;

    public ConfigWrap getData() {
        return data;
    }

    public void setData(ConfigWrap data) {
        this.data = data;
    }



    /**
     * Groups the four configuration sections. Each field stays null until set, and the lists are
     * stored and returned as the same references that were passed in.
     */
    public static class ConfigWrap {

        private RotateConfigs RotateConfig;
        private NewAlarmImageOfCamera newAlarmImageOfCamera;
        private List<definitionConfig> DefinitionConfig;
        private List<CameraType> cameraType;

        public RotateConfigs getRotateConfig() {
            return RotateConfig;
        }

        public void setRotateConfig(RotateConfigs rotateConfig) {
            RotateConfig = rotateConfig;
        }

        public NewAlarmImageOfCamera getNewAlarmImageOfCamera() {
            return newAlarmImageOfCamera;
        }

        public void setNewAlarmImageOfCamera(NewAlarmImageOfCamera newAlarmImageOfCamera) {
            this.newAlarmImageOfCamera = newAlarmImageOfCamera;
        }

        public List<definitionConfig> getDefinitionConfig() {
            return DefinitionConfig;
        }

        public void setDefinitionConfig(List<definitionConfig> definitionConfig) {
            DefinitionConfig = definitionConfig;
        }

        public List<CameraType> getCameraType() {
            return cameraType;
        }

        public void setCameraType(List<CameraType> cameraType) {
            this.cameraType = cameraType;
        }

    }

    /**
     * Rotation settings. speed_x, speed_y and interval are kept as strings and times as a list of
     * strings, with no format checking here.
     */
    public static class RotateConfigs {

        private String speed_x;
        private String speed_y;
        private String interval;
        private List<String> times;

        public String getSpeed_x() {
            return speed_x;
        }

        public void setSpeed_x(String speed_x) {
            this.speed_x = speed_x;
        }

        public String getSpeed_y() {
            return speed_y;
        }

        public void setSpeed_y(String speed_y) {
            this.speed_y = speed_y;
        }

        public String getInterval() {
            return interval;
        }

        public void setInterval(String interval) {
            this.interval = interval;
        }

        public List<String> getTimes() {
            return times;
        }

        public void setTimes(List<String> times) {
            this.times = times;
        }
    }

    /**
     * Holds two nullable Integer values, so an absent value stays null and does not default to 0.
     */
    public static class NewAlarmImageOfCamera {
        private Integer thinklife;
        private Integer Snowman1080;

        public Integer getThinklife() {
            return thinklife;
        }

        public void setThinklife(Integer thinklife) {
            this.thinklife = thinklife;
        }

        public Integer getSnowman1080() {
            return Snowman1080;
        }

        public void setSnowman1080(Integer snowman1080) {
            Snowman1080 = snowman1080;
        }
    }

    /**
     * A definition setting entry with a camera_name plus bit_rate, frame_rate, definition, r_x,
     * r_y and speed, all held as strings with no parsing or validation. ConfigWrap refers to the
     * lower-case class name exactly as spelled.
     */
    public static class definitionConfig{

        private String camera_name;
        private String bit_rate;
        private String frame_rate;
        private String definition;
        private String r_x;
        private String r_y;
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

        public String getR_x() {
            return r_x;
        }

        public void setR_x(String r_x) {
            this.r_x = r_x;
        }

        public String getR_y() {
            return r_y;
        }

        public void setR_y(String r_y) {
            this.r_y = r_y;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }
    }

}
