// Stand-in for the oldest WeChat SDK's WXMediaMessage (not served): the same message under its first package.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage extends com.tencent.mm.sdk.modelmsg.WXMediaMessage {

    public WXMediaMessage(WXVideoObject mediaObject) {
        super(mediaObject);
    }
}
