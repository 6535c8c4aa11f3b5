/*
 * Serializable payload holding either a text (type 1, items null) or a list of MessageItem (type
 * 2, text null). The no-argument constructor leaves type 2 with empty text and null items.
 */
package com.zalrerix.lelink2.messagesnew;

import java.io.Serializable;
import java.util.List;

public class MessageData implements Serializable {
    private String text = "";
    private List<MessageItem> items;
    private int type = 2;

    public MessageData() {
        super();
    }

    public MessageData(String value) {
        super();
        type = 1;
        text = value;
        items = null;
    }

    public MessageData(List<MessageItem> value) {
        super();
        type = 2;
        text = null;
        items = value;
    }

    public int getType() {
        return type;
    }

    public List<MessageItem> getItems() {
        return items;
    }

    public String getText() {
        return text;
    }

}
