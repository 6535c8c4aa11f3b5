// Stand-in for the old WeChat SDK's SendMessageToWX (not served): the request that shares a message.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
