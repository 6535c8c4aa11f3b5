// Stand-in for the oldest WeChat SDK's SendMessageToWX (not served): the same request under its first package.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req {
    }
}
