// Stand-in for the old WeChat SDK's WXVideoObject (not served): a video link to share.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {

    public String videoUrl;
    public String videoLowBandUrl;
}
