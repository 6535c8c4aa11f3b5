/*
 * Holds process-wide static settings for the REST client and maps server responses to user-facing
 * Chinese messages. The mutable fields (hosts, token, cookie, login flag, id lists) are shared by
 * every caller, and request classes such as LiveInitRequest and LocalMediaReadyRequest read the
 * hosts when they are constructed. getResultMessage reads a Message filled by ApiAsyncTask, where
 * arg1 is the HTTP status, arg2 the result code and obj an HttpResponse2, and falls back to
 * getErrorMessage when the server JSON carries no text.
 */
package com.zalrerix.lelink2.api;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ApiConfig {
	// statics for Rest APIs and Connectivity
	public static boolean enabled = false;
	public static String accessToken = "";
	public static String cookie = "";
	public static String deviceId = "";
	public static Boolean isLoggedIn = false;
	/**
	 * Unlike the other host fields, this one already includes the port.
	 */
	public static String messageHost = "message.service.example:443";
	/**
	 * Empty until set. LocalMediaReadyRequest reads it when it is constructed to build its full
	 * URL, so it must be set first.
	 */
	public static String serverHost = "";
	public static String twinkleHost = "relay.service.example";
	public static String shadowHost = "stream.service.example";
	public static String localAddress = "";
	public static String localName = "";
	/**
	 * The list reference is final but its contents are mutable and shared by all callers.
	 */
	public static final ArrayList<String> cameraIds = new ArrayList<String>();
	
	public static boolean cloudEnabled = false;
	public static final ArrayList<String> fileList = new ArrayList<String>();
	
	public static String extra = "";

	public static enum Operation {
		OPERATION_CLOUD, OPERATION_LOCAL, OPERATION_LOCALCLOUD
	}

	public static enum Theme {
		THEME_DEFAULT, THEME_PINK, THEME_RED
	}

	public static String getSignKey() {
		return "YOUR_SIGN_KEY";
	}

	public static String getCipherKey() {
		return "YOUR_CIPHER_KEY";
	}

	/**
	 * The uid is appended as given as the camera_id query value, without URL encoding.
	 */
	public static String getSnapshotUrl(String uid) {
		return "https://snapshot.service.example:443/v1/camera/newSnapshot?camera_id="
				+ uid;
	}

	/**
	 * A non-200 innRet always yields the network-unavailable message whatever errno is. Otherwise
	 * errno selects a fixed message: for example, (200, 4011) gives the wrong-username-or-password
	 * text and (200, 1234) falls to the unknown-error default. Codes 4017 and 4031 map to the same
	 * text.
	 */
	public static String getErrorMessage(int innRet, int errno) {
		String errMsg = "";

		if (innRet != 200) {
			errMsg = "目前无法访问看家宝后台服务,请检查您的网络连接是否可用";
		} else {
			switch (errno) {
			case 4000:
				errMsg = "请求参数错误";
				break;
			case 4009:
				errMsg = "访问令牌过期,请重新登录";
				break;
			case 4010:
				errMsg = "访问cookie错误,请重新登录";
				break;
			case 4011:
				errMsg = "用户名或密码错误";
				break;
			case 4012:
				errMsg = "该账号已经注册，请重新注册或直接登录";
				break;
			case 4013:
				errMsg = "该手机号不存在";
				break;
			case 4014:
				errMsg = "手机验证码错误,请核对再次输入或重新获取验证码";
				break;
			case 4015:
				errMsg = "该手机号码获取验证码过于频繁,请稍候再试";
				break;
			case 4016:
				errMsg = "该邮件地址未注册过,请先注册";
				break;
			case 4017:
				errMsg = "该邮件地址已经注册过";
				break;
			case 5023:
				errMsg = "设备执行失败";
				break;
			case 5021:
				errMsg = "设备正在转动";
				break;
			case 4019:
				errMsg = "获取验证码过于频繁，请您稍后重试！";
				break;
			case 4020:
				errMsg = "该摄像机已经绑定过,请选择新的摄像机进行Wi-Fi安装";
				break;
			case 4021:
				errMsg = "对不起,您无权操作该摄像机";
				break;
			case 4022:
				errMsg = "指定摄像机不存在对该用户的共享邀请";
				break;
			case 4023:
				errMsg = "无权操作指定的摄像机录像片段";
				break;
			case 4024:
				errMsg = "不存在指定的摄像机录像片段";
				break;
			case 4025:
				errMsg = "该摄像机已存在";
				break;
			case 4026:
				errMsg = "该摄像机产品序列号已经存在";
				break;
			case 4027:
				errMsg = "该摄像机Mac地址已经存在";
				break;
			case 4028:
				errMsg = "该摄像机产品序列号不存在";
				break;
			case 4029:
				errMsg = "该摄像机尚未入库";
				break;
			case 4030:
				errMsg = "该邮件还未激活";
				break;
			case 4031:
				errMsg = "该邮件地址已经注册过";
				break;
			case 4032:
				errMsg = "该邮件地址不存在";
				break;
			case 4033:
				errMsg = "该邮件地址已经激活,请通过邮箱密码找回重新设置密码";
				break;
			case 4040:
				errMsg = "摄像机码流尚未上传,请稍候再次重试";
				break;
			case 4050:
				errMsg = "摄像机不在线";
				break;
			case 4060:
				errMsg = "设置失败";
				break;
			case 5000:
				errMsg = "请稍后重试";
				break;
			case 5001:
				errMsg = "摄像机未响应码流上传请求,请稍候再重试";
				break;
			case 5002:
				errMsg = "请求超时";
				break;
			default:
				errMsg = "看家宝后台报告未知错误";
				break;
			}
		}
		return errMsg;
	}

	/**
	 * When arg1 is 200, msg.obj must be an HttpResponse2 or the cast throws. The server's "msg"
	 * field wins, and if it is empty the text comes from getErrorMessage with arg2. For example,
	 * arg1 = 500 returns the network message without touching obj.
	 */
	public static String getResultMessage(Message msg) {
		String ret = "";

		if (msg.arg1 != 200) {
			ret = "目前无法访问看家宝后台服务,请检查您的网络连接是否可用";
		} else {
			JSONObject json = ((HttpResponse2) msg.obj).getJson();
			if (json != null) {
				ret = json.optString("msg");
				// Because arg1 is 200 on this branch, getErrorMessage always takes its errno
				// switch here.
				if (TextUtils.isEmpty(ret)) {
					ret = getErrorMessage(msg.arg1, msg.arg2);
				}
			} else {
				// A missing JSON object yields a fixed message saying the jsonData parameter is
				// empty, rather than a lookup by code.
				ret = "参数jsonData为空";
			}
		}

		return ret;
	}
}
