// Stand-in for the oldest WeChat SDK's WXVideoObject (not served): the same video link under its first package.
package com.tencent.mm.sdk.openapi;

public class WXVideoObject extends com.tencent.mm.sdk.modelmsg.WXVideoObject {
}
