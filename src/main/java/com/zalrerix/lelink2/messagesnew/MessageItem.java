/*
 * Serializable value object for one message: sender name, content, extra text and an optional
 * RecordInfo camera. Strings start empty and camera starts null, and each setter stores its value
 * as given, null included, so getters can return null after a set.
 */
package com.zalrerix.lelink2.messagesnew;

import com.zalrerix.lelink2.clip.RecordInfo;

import java.io.Serializable;

public class MessageItem implements Serializable {
    private String fromName = "";
    private String content = "";
    private String extra = "";
    private RecordInfo camera = null;

    public MessageItem() {
        super();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String value) {
        content = value;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String value) {
        extra = value;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String value) {
        fromName = value;
    }

    public RecordInfo getCamera() {
        return camera;
    }

    public void setCamera(RecordInfo value) {
        camera = value;
    }

}
