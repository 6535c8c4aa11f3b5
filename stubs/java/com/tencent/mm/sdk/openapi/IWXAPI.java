// Stand-in for the old WeChat SDK's IWXAPI (not served): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
