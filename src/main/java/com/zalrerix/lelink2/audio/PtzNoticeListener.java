/*
 * Callback through which YuntaiWebSocket hands on the text of push notices whose code contains
 * 6001.
 */
package com.zalrerix.lelink2.audio;

 public  interface PtzNoticeListener{
    public void onNotice(String info);
}
