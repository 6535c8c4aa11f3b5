/*
 * A serializable list entry that is either a date header holding a time-span string or a message
 * body holding a list of MessageInfo, and type says which. Each constructor sets type and fills
 * only the matching field. The setters let callers change any field on its own, so type and
 * content are not kept in step after construction.
 */
package com.zalrerix.lelink2.messagesnew;

import java.io.Serializable;
import java.util.List;

public class MoreAlarmInfo implements Serializable {
    private static final long serialVersionUID = 0x06L;

    public static final int TYPE_DATE = 1;
    public static final int TYPE_MESSAGEBODY = 2;

    private int type;

    private String strTimeSpan;

    private List<MessageInfo> listMessageInfo;


    /**
     * Defaults to a message body with an empty time span and a null list, unlike the list
     * constructor, which leaves the time span null.
     */
    public MoreAlarmInfo() {
        type = TYPE_MESSAGEBODY;
        strTimeSpan = "";

    }

    public MoreAlarmInfo(String timeSpan) {
        type = TYPE_DATE;
        strTimeSpan = timeSpan;
        listMessageInfo = null;
    }

    public MoreAlarmInfo(List<MessageInfo> info) {
        type = TYPE_MESSAGEBODY;
        strTimeSpan = null;
        listMessageInfo = info;

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<MessageInfo> getListMessageInfo() {
        return listMessageInfo;
    }

    public void setListMessageInfo(List<MessageInfo> listMessageInfo) {
        this.listMessageInfo = listMessageInfo;
    }

    public String getStrTimeSpan() {
        return strTimeSpan;
    }

    public void setStrTimeSpan(String strTimeSpan) {
        this.strTimeSpan = strTimeSpan;
    }

}
