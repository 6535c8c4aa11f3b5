/*
 * Central store of shared constants and a few global variables for the app's API client: integer
 * codes for response and internal messages, server result codes, HTTP settings, preference keys,
 * message-type strings, and server addresses. Code elsewhere reads these static members directly;
 * nothing here has to be initialised first. Several static fields are not final, so any code can
 * reassign them and every reader then sees the new value. The helper methods turn codes into
 * user-facing Chinese text: getErrorString(Message) prefers the server's own "msg" text and falls
 * back to getErrorString(int, int), which maps an HTTP status and API result code.
 */
package com.zalrerix.lelink2.api;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;

public class LVAPIConstant {

	/**
	 * Host, port and path with no scheme; GetCameraSnapshotURL adds HTTP_SecureScheme in front of
	 * it at call time.
	 */
	public static final String APIServer_Address = "api-server.example:443/v1";

	/**
	 * Holds the same text as HTTP_SecureScheme + APIServer_Address, but as a separate literal, so
	 * a host or port change must be made in both fields.
	 */
	public static final String APIServer_Address_All = "https://api-server.example:443/v1";

	/**
	 * Response codes run from 1001 upward, mostly one apart. A new code should take an unused
	 * value, because constants with equal values cannot both be case labels in one switch and
	 * cannot be told apart at run time.
	 */
	public static final int API_GetMobileCaptchaResponse				= 1001;
	
	public static final int API_RegUserWithMobileResponse			= 1002;
	
	
	
	public static final int API_LoginResponse 						= 1003;
	
	public static final int API_GetSelfCamerasResponse 				= 1004;
	
	public static final int API_GetPublicCamerasResponse 			= 1005;
	
	public static final int API_BindCameraResponse 					= 1006;
	
	
	
	public static final int API_DAMGetRealtimeStreamAddrResponse 	= 1007;
	
	public static final int API_GetMotionClipURLResponse 			= 1008;
	
	
	
	public static final int API_AcceptCameraShareResponse 			= 1009;
	
	public static final int API_RejectCameraShareResponse 			= 1010;
	
	
	
	public static final int API_GetOwnCamerasResponse 				= 1011;
	
	public static final int API_GetCameraClipsResponse 				= 1012;
	
	public static final int API_GetCameraInfoResponse 				= 1013;

	
	
	public static final int API_GetEventListResponse 				= 1014;
	
	public static final int API_DeleteCameraMemberResponse 			= 1015;

	public static final int API_InviteCameraMemberResponse 			= 1016;

	public static final int API_GetCameraShareStatusResponse 		= 1017;

	
	
	public static final int API_UnbindCameraResponse 				= 1018;
	
	public static final int API_LikePublicCameraResponse 			= 1019;
	
	
	
	public static final int API_QuitCameraShareResponse 			= 1020;
	
	public static final int API_DeleteEventsResponse 				= 1021;
	
	
	
	public static final int API_ModifyPasswordResponse 				= 1022;
	
	public static final int API_LogoutResponse 						= 1023;

	
	
	public static final int API_GetWeiboAccessTokenResponse 		= 1024;
	
	public static final int API_NewWeiboStatusResponse 				= 1025;
	
	public static final int API_CreateClipDirectLinkResponse 		= 1026;

	

	public static final int API_RegUserWithEmailResponse 			= 1027;
	
	
	
	public static final int Camera_GetAwareWifiInfoResponse 		= 1028;
	
	public static final int Camera_SetWifiNetworkResponse 			= 1029;
	
	
	
	public static final int API_validMobileCaptchaResponse 			= 1030;
	
	public static final int API_ResendActivateEmailResponse 		= 1031;
	
	public static final int API_GetMobileResetPasswordCaptchaResponse = 1032;
	
	public static final int API_SubmitFeedbackResponse				= 1033;
	
	public static final int API_validMobileResetCaptchaResponse		= 1034;
	
	public static final int API_DeleteClipResponse					= 1035;
	
	public static final int API_RestMobilePasswordResponse			= 1036;
	
	public static final int API_GetPasswordResetEmailResponse		= 1037;

	public static final int API_GetPublicCameraCatsResponse			= 1038;

	public static final int API_GetCientVersionResponse  			= 1039;
	
	public static final int API_SetCameraPropertiesResponse  		= 1040;
	
	public static final int API_SendFeedbackResponse  				= 1041;
	
	
    public static final int API_AutoLoginResponse 					= 1042;
	
	public static final int API_GetMediaSnapshotPathResponse 		= 1043;
	
	public static final int API_GetSnapshotResponse 				= 1044;
	
	public static final int API_SetCameraMediaSourceParamsResponse	= 1045;
	
	public static final int API_SetCameraMediaSourceParamsAndDoMoreResponse	= 1046;
	
	
	public static final int API_GetCameraInfoForBindingResponse 	= 1047;
	
	public static final int API_GetClipLinksResponse				= 1048;
	
	public static final int API_DeleteClipLinkResponse				= 1049;
	
	public static final int API_GetDomainConfigResponse				= 1050;
	
	public static final int API_CheckCameraOnlineResponse			= 1051;
	
	
	
	public static final int API_VoiceRecordListResponse 			= 1052;
	
	public static final int API_VoiceAuditionResponse 				= 1053;
	
	public static final int API_DelateVoiceResponse					= 1054;
	
	public static final int API_DirectionRecognitionResponse		= 1055;
	
	/**
	 * Although its name says Internal, this value sits inside the consecutive response-code run
	 * rather than in the 3001–3025 internal range.
	 */
	public static final int Internal_LocalCameraPlayer   			= 1056;
	
	public static final int API_LocalCameraClipsResponse			= 1057;
	
	public static final int API_GetInfoCamerasResponse 				= 1058;
	
	public static final int API_GetFeatureCamerasResponse 			= 1059;
	
	public static final int API_GetDetectionFeatureCamerasResponse 	= 1060;
	
	public static final int API_GetFomattingTFResponse 				= 1061;
	
	public static final int API_DeleteLocalClipResponse 			= 1062;
	
	public static final int API_GetMobileCaptchaDateResponse 		= 1063;
	
	public static final int API_GetBindNumResponse 					= 1064;
	
	public static final int API_QueryBindStatus 					= 1065;
	
	/**
	 * Also sits in the response-code run, between 1065 and 1067, despite its Message_ prefix.
	 */
	public static final int Message_Wait_Refresh_Timer 				= 1066;

	public static final int API_LocalClipsDaysResponse				= 1067;
	
	public static final int API_LocalClipsByDayResponse				= 1068;
	
	public static final int API_GetLocalClipsDaysFromCloudResponse				= 1069;
	
	public static final int API_GetLocalClipsByDayFromCloudResponse				= 1070;
	
	public static final int API_GetMobileMediaStateResponse			= 1071;
	
	public static final int API_DeleteLocalClipFromCloudResponse	= 1072;
	
	public static final int API_CloudClipsDaysResponse				= 1073;
	
	public static final int API_GetCloudClipsByDayResponse			= 1074;
	
	public static final int API_GetCameraOnlineResponse				= 1075;
	
	public static final int API_GetCamerasAlarmSettingResponse				= 1076;
	
	public static final int API_GetAlarmsResponse			= 1077;
	
	public static final int API_GetNewEventListRequese			= 1078;
	
	public static final int API_SetCamerasAlarmSettingResponse			= 1079;
	
	public static final int API_GetCameraSnapshotResponse			= 1080;
	
	public static final int API_WXPaySelectResponse			= 1081;
	
	public static final int API_WXPayCreateOrderResponse		= 1082;
	
	public static final int API_WXPayCreatePayResponse			= 1083;
	
	public static final int API_WXBuySelectResponse				= 1084;
	
	public static final int API_WXBuyCreateOrderResponse		= 1085;
	
	public static final int API_WXObtainConsigneesAddrRequest	= 1086;
	
	public static final int API_WXBuyCreatePayResponse			= 1087;
	
	public static final int API_WXAddConsigneesAddrResponse		= 1088;
	
	public static final int API_WXAddDeleteAddrResponse			= 1089;
	
	public static final int API_WXBuyOrderListResponse			= 1090;
	
	public static final int API_WXQueryOrderRequest				= 1091;
	
	public static final int API_WXOrderCancelBuyRequest			= 1092;
	
	public static final int API_WXOrderCancelBuyReponse			= 1093;
	
	public static final int API_WXOrderCancelPayRequest			= 1094;
	
	public static final int API_WXOrderCancelPayReponse			= 1095;
	
	public static final int API_GetMonthMemoryVideosRequese			= 1096;
	
	public static final int API_GetPermanentpreservationResponse			= 1097;
	
	public static final int API_GetADLinkResponse			= 1098;
	
	public static final int API_DeleteCloudVideo			= 1099;
    
    public static final int API_GetHelpInfo    	                 = 1100;
    
	public static final int API_GetHelpHistory    	             = 1101;
	
	public static final int API_BannerDetailStatistics    	     = 1102;
	
	public static final int API_SdCardStatusRespos    	         = 1103;
	
	public static final int API_WXAlipaySubmitResponse    	     = 1104;
	
	/**
	 * Has the same value, 1105, as API_GetWXAccessTokenResponse below, so a message carrying 1105
	 * matches both names.
	 */
	public static final int API_GetShoppingMallList		    	     = 1105;
	
	public static final int API_GetWXAccessTokenResponse    	 = 1105;
	
	public static final int API_GetWXUserInfoResponse	    	 = 1106;
	
	public static final int API_SendWXUserInfoResponse	    	 = 1107;
	
	public static final int API_GetRomVersionsResponse	    	 	= 1108;//获取romversion
	
	public static final int API_ClipsAddToCloudMemoryResponse	= 1109;
	
	public static final int API_GetClipsFromCloudMemoryRequest	= 1110;
	
	public static final int API_GetClipInfoForWebViewResponse	= 1111;
	
	public static final int API_GetVersionInfoResponse 			= 1112;//获取版本信息
	
	public static final int API_PostSettingRecordResponse 		= 1113;
	
	public static final int API_PostSettingMicSWResponse 		= 1114;
	
	public static final int API_GetCameraOtherInfoResponse 		= 1115;
	
	public static final int API_CategoryAllButtonChange 		= 1116;
	
	public static final int API_AlarmFormatDone 		= 1117;

	public static final int API_RebootCameraResponse 		= 1118;
	
    public static final int API_GetserProtectionResponse 		= 1119;

	public static final int API_GetserProtectionDeviceListResponse = 1120;
	
	public static final int API_GetfeedbackAccountProtectResponse 		= 1121;
	
	public static final int API_GetVideoDefinitionResponse 		= 1122;
	
	public static final int API_SendUserLogResponse 		= 1123;
	
	public static final int API_GetQAInfo 		= 1124;
	
	public static final int API_GetDeleteShareCameraResponse = 1125;	//获取分享的列表
	
	public static final int API_GetCountryCodeResponse = 1126;

	/**
	 * Numbering jumps from 1126 to 1130; this class declares no 1127–1129.
	 */
	public static final int API_GetLocalIPCClipsDaysFromCloudResponse = 1130;

	public static final int API_GetLocalIPCClipsByDayFromCloudResponse = 1131;

	/**
	 * Declared before 1132, so the run is not in source order at this point.
	 */
	public static final int API_DeviceLocalMediaReady = 1133;
	
	public static final int API_CheckCameraDetaiInfo = 1132;
	
	public static final int API_AddTestCameraResponse = 1201;
	
    /**
     * Codes from here on form separate five-digit groups (10501, 10811–10817, 10901) instead of
     * continuing the 11xx run.
     */
    public static final int API_GetBaseInfoConfigResponse = 10501;
	
	public static final int API_CodeActive_1_Response = 10811;
	
	public static final int API_CodeActive_2_Response = 10812;
	
	public static final int API_AddYuZhiDianParamsAndDoMoreResponse = 10813;
	
	public static final int API_QueryYuZhiDianParamsAndDoMoreResponse = 10814;
	
	public static final int API_DelYuZhiDianParamsAndDoMoreResponse = 10815;
	
	public static final int API_OpenXunhangParamsAndDoMoreResponse = 10816;
	
	public static final int API_HUIDAO_ORIGIN_ParamsAndDoMoreResponse = 10817;
	
	public static final int API_RechargeCodeListResponse = 10901;
    
    
	
	// 网络不是2XX返回的结果
	
	public static final int HTTPCode_OK					    = 200;
    
	/**
	 * Negative, so it can never equal an HTTP status or any positive server result code in this
	 * class.
	 */
	public static final int ErrorCode_ResponseParseError	= -1;    
	
	/**
	 * getErrorString(int, int) has no case for 2000, so a success code passed there yields the
	 * default unknown-error text.
	 */
	public static final int ErrorCode_Success				= 2000;
	
	public static final int ErrorCode_ClientError			= 4000;

	public static final int ErrorCode_UserCookieError		= 4010;
	
	public static final int ErrorCode_WaitForClip			= 4040; //码流尚未上传,请稍后再重试
	
	/**
	 * Has the same value, 4040, as ErrorCode_WaitForClip, so getErrorString returns the
	 * clip-not-uploaded message for both names.
	 */
	public static final int ErrorCode_RealtimeWaiting		= 4040; //正在请求直播码流地址,请稍等…
	
    /**
     * getErrorString has no case for 4051, so with HTTP 200 it yields the default unknown-error
     * text.
     */
    public static final int ErrorCode_UNLICENSED		= 4051; //license过期
	
	/**
	 * BINDFAIL below uses the same value, 5000.
	 */
	public static final int ErrorCode_ServerError			= 5000;

	
	// 客户端逻辑执行失败的状态号,统一放到此处，不能和正常ErrorCode重复
	public static final int HTTPRequest_ExecuteFailed		= -10000;
	
	// 客户端逻辑执行被拒绝的状态号,统一放到此处，不能和正常ErrorCode重复
	public static final int HTTPRequest_ExecuteRejected		= -20000;
	
	// 客户端逻辑执行延迟的状态号,统一放到此处，不能和正常ErrorCode重复    (执行失败，但给上一层的代码返回1个状态，让上一层不再进行其他操作)
	public static final int HTTP_TaskExecuteDelayed			= 10005;
	
	// 客户端逻辑执行成功的状态号
	public static final int HTTPRequest_ExecuteSuccess		= 0;
	
	/**
	 * Internal notification codes run 3001–3025 with no gaps, separate from the response codes and
	 * the server error codes.
	 */
	public static final int Internal_CheckMotionClip			= 3001;		// 内部通知MainLE检测当前链接是否为移动侦测Clips列表
	public static final int Internal_HandleCameraShare		= 3002;		// 内部通知MainLE处理摄像头共享邀请
	public static final int Internal_CameraRealtimeVideo		= 3003;		// 内部通知实时视频
	public static final int Internal_DeleteCameraMember       = 3004;
	public static final int Internal_AddCameraMember          = 3005;
	public static final int Internal_UnbindCamera             = 3006;
	public static final int Internal_LikeCamera               = 3007;
	public static final int Internal_QuitCameraShare          = 3008;
	public static final int Internal_DeleteEvents             = 3009;
	public static final int Internal_DeleteLocalVideoByCameraIds = 3010;
	public static final int Internal_DeleteLocalVideoByUrls   = 3011;
	public static final int Internal_DAMGetRealtimeStreamAddr =  3012;
	public static final int Internal_VideoProgessUpdate       = 3013;
	public static final int Internal_DeleteLocalImageByCameraIds = 3014;
	public static final int Internal_DeleteLocalImageByFilepaths = 3015;
	public static final int Internal_PublicCameraCatSelected    = 3016;
	public static final int Internal_GetCameraInfoRequest 	  = 3017;
	public static final int Internal_CameraBindTimeout        = 3018;
	public static final int Internal_HideVideoPlayerControl   = 3019;
	public static final int Internal_WaitPlayerInited         = 3020;
	public static final int Internal_SeekCompleted            = 3021;
	public static final int Internal_GetBitRate               = 3022;
	public static final int Internal_CloudMemoryInfo          = 3023;
	public static final int Internal_GetHelpInfoRequest       = 3024;
	public static final int Internal_ChooseCountry 				= 3025;

	

	/**
	 * Charset name as a string, usable with APIs that take a charset name.
	 */
	public static final String DefaultCharset					= "UTF-8";
	
	public static final String HTTP_PlainScheme					= "http://";
	
	public static final String HTTP_SecureScheme				= "https://";

	// HTTP返回的Content-Type
	public static final int HTTP_ContentJSON					= 1;

	/**
	 * The three content kinds are 1, 2 and 3, so 0 is free to mean that no kind has been set.
	 */
	public static final int HTTP_ContentBinary					= 2;
	
	public static final int HTTP_ContentText					= 3;
	
	
	// Camera Sharing status and message
	
	public static final int Camera_Share_Canceled				= -3;
	
	/**
	 * These five status values, -3 to 1, are the same numbers that getCameraShareInviteStatus
	 * switches on.
	 */
	public static final int Camera_Share_Expired				= -2;
	
	public static final int Camera_Share_Declined				= -1;
	
	public static final int Camera_Share_Not_Processed			= 0;
	
	public static final int Camera_Share_Accepted				= 1;
		
	// Camera for authroized and shared

	public static final int Camera_Self							= 1;
	
	/**
	 * Together with Camera_Self, this gives a two-value distinction: 1 for self, 2 for shared.
	 */
	public static final int Camera_Shared						= 2;
	
	
	// Message State 
	
	public static final String Message_Inform					= "inform";
	
	public static final String Message_Invite					= "invite";
	
	public static final String Message_Authorize				= "authorize";
	
	public static final String Message_Unbind					= "unbind";
	
	public static final String Message_Quit						= "quit";
	
	public static final String Message_Motion					= "moving";
	
	public static final String Message_Accept					= "accept";
	
	public static final String Message_Decline					= "decline";
	
	public static final String Message_Renew					= "renew";
	
	public static final String Message_Onlogin					= "onlogin";
	
	public static final String Message_Notice					= "notice";
	
	public static final String Message_Reboot                   = "reboot";
	
	public static final String Message_Drop                     = "drop";
	
	public static final String Message_Kick                     = "kick";
	
	public static final String Message_Online                   = "online";
	
	public static final String Message_Marketing				= "marketing";
	
	// Message Type
	
	public static final String Message_Event_Type					= "event_type";
	
	
	public static final String Snapshots_Path					= "snapshots_path";
	
	public static final String Download_Path					= "download_file_path";

	public static final String Last_Event_Create_At				= "last_event_create_time";

	public static final String Weibo_AccessToken				= "weibo_access_token";

	public static final String Weibo_AccessToken_Expire_At		= "weibo_access_token_expire_at";

	
	
	
	// http header for http request
	
	public static final String DEVICE_ID_HEADER = "x-lenovows-device-id";
	
	/**
	 * Standard HTTP header name, used alongside the custom device-id header above.
	 */
	public static final String AUTHORIZATION_HEADER = "Authorization";
	
	// http connection parameters : timeout
	
	public static final int HTTPConnection_Timeout  = 20000;  //20s
	

	// Setting Preferences 
	
	public static final String NetworkPreference     = "network_preference";
	
	/**
	 * Key name, kept next to NetworkPreference and Settings.
	 */
	public static final String VideoWifiOnly         = "videoWifiOnly";
	
	public static final String Settings              = "settings";
	
	
	// Default Message Server
	
	public static final String MESSAGE_SERVER = "messageServer";
	
	/**
	 * Not final, unlike most fields here: any code can reassign this address at run time, and
	 * every later reader sees the new value.
	 */
	public static String MessageServer_Address = "message-server.example:443";
	
	/**
	 * Starts as an empty string, so readers should treat empty as "no address assigned yet".
	 */
	public static String SiriusServer_Address = "";
	
	/**
	 * Mutable like MessageServer_Address; it holds a bare host with no port or scheme.
	 */
	public static String TwinkleServer_Address = "relay-server.example";
	
	public static String ShadowServer_Address = "sync-server.example";
	// Intent Actions
	
	public static final String Broadcast_Refresh				= "lelink2.refresh";

	/**
	 * Kept next to Broadcast_Refresh; both use the same "lelink2." prefix.
	 */
	public static final String Broadcast_MqttMsg				= "lelink2.mqtt_msg";	

	
	// Fragment Types
	
	public static final int Fragment_All			= 0;
	
	/**
	 * Fragment type codes run 0–5; Fragment_All takes 0 and each single fragment takes one of 1–5.
	 */
	public static final int Fragment_Main			= 1;
	
	public static final int Fragment_Cameras		= 2;
	
	public static final int Fragment_Clips			= 3;
	
	public static final int Fragment_Local			= 4;
	
	public static final int Fragment_Messages		= 5;	
	
	// Internal Result Code

	public static final int API_SocketCloseException = 2002;
	
	/**
	 * The 4001–4004 Wi-Fi message codes overlap the 4000-range server error codes in value, so the
	 * two groups must not be mixed in one switch.
	 */
	public static final int MSG_WIFI_STATE_CHANGED   = 4001;
	
	public static final int MSG_SCAN_RESULTS_AVAILABLE = 4002;
	
	public static final int MSG_WIFI_NETWORK_STATE_CHANGED = 4003;
	
	public static final int MSG_NETWORK_CONNECTIVITY_CHANGED = 4004;
	
	public static final String g_WXLoginState ="WXLogin";
	
	/**
	 * Cloud UI codes 5001–5005; 5001 also appears as a server result code inside getErrorString.
	 */
	public static final int    CLOUD_GET_LIST = 5001;
	
	public static final int    CLOUD_OPEN_LIST = 5002;
	
	public static final int    CLOUD_CLOSE_LIST = 5003;
	
	public static final int    CLOUD_CHANGE_BACKGROUND = 5004;
	
	public static final int    CLOUD_STRAT_ANIMATION = 5005;
	
	/**
	 * Same value as ErrorCode_ServerError, 5000.
	 */
	public static final int    BINDFAIL = 5000;
	
	/**
	 * ISBIND, VOICE_RESULT_OK and NotOnline take 4500–4502, inside the same 4xxx space as the
	 * server error codes.
	 */
	public static final int    ISBIND = 4500;
	
	public static final int    VOICE_RESULT_OK = 4501;
	
	public static final int    NotOnline = 4502;
	
	public static final int    API_OPEN_SOUND_MONITOR_STATUS = 2500;
	
	/**
	 * Mutable global flag shared by all readers; it starts false.
	 */
	public static boolean mainActivityStopped = false;
	
	/**
	 * Mutable globals holding the latest values; each starts as an empty string.
	 */
	public static String g_WXLoginOpenid = "";

	public static String g_WXLoginNickName = "";

	public static String g_WXLoginHeadImgUrl = "";
	
	/**
	 * Boxed Boolean rather than boolean, so if null is ever assigned, reading it as a plain
	 * boolean throws NullPointerException.
	 */
	public static Boolean g_WXShareResultOk = false;
	
	public static final String g_shiqu = "advertisement_banner";
	
	public static final String g_coderate           = "800p";
	
	/**
	 * Three operation kinds; switch code that uses it should cover all three constants.
	 */
	public static  enum OPERATION_TYPE {
		OPERATION_CLOUD,
		OPERATION_LOCAL,
		OPERATION_LOCALCLOUD
	}
	
	/**
	 * Three theme values, with THEME_DEFAULT declared first so its ordinal is 0.
	 */
	public enum THEME {
		THEME_DEFAULT,
		THEME_PINK,
		THEME_RED
	}
	
	public static String ClientVersion  = "";
	
	/**
	 * Bit-rate values in bits per second, with Min (100000) < Initial (512000) < Max (1024000), so
	 * the initial rate already lies inside the range.
	 */
	public static final int Initial_Bit_Rate  = 512000;
	
	public static final int Max_Bit_Rate 	  = 1024000;
	
	public static final int Min_Bit_Rate 	  = 100000;


	
	public static String getLenovoKey()
	{
		return "LENOVO_KEY_PLACEHOLDER";
	}
	
	public static String getLenovoData()
	{
		return "lenovokanjiabao";
	}
	
	/**
	 * The final keyword fixes only the reference; the list contents can still be changed.
	 * ArrayList does no locking, so callers on different threads must coordinate access.
	 */
	public final static ArrayList<String> noFormatTFList = new ArrayList<String>();
	
	public static boolean g_bShowADLinkModule            = false;
	
	/**
	 * Same as noFormatTFList: a fixed reference to a mutable list that does no synchronisation of
	 * its own.
	 */
	public final static ArrayList<String> g_showTFStatus = new ArrayList<String>();
	
	/**
	 * Mutable global; it starts empty.
	 */
	public static String g_strOrderNo = "";
	
    /**
     * Version thresholds declared out of order; sorted they are 7000, 7190, 8000, 8050 and 10000.
     */
    public static final int ipc_version_8000 = 8000;
	
	public static final int ipc_version_10000 = 10000;
	
	public static final int ipc_version_8050= 8050;
	
	public static final int ipc_version_7000= 7000;
	
	public static final int ipc_version_7190= 7190;
	
	public static String GetCameraSnapshotURL(String camera_id)
	{
		return LVAPIConstant.HTTP_SecureScheme + LVAPIConstant.APIServer_Address + "/camera/newSnapshot?camera_id=" + camera_id;
	}

	/**
	 * Maps a numeric share-invite status string to display text. For example, "-2" gives the
	 * expired text, "1" gives the accepted text, and "7" gives the unknown fallback.
	 */
	public static String getCameraShareInviteStatus(String invite_status)
	{
		// Integer.valueOf throws NumberFormatException for null, empty or non-numeric input, so
		// the caller must pass a decimal integer string.
		int nInt = Integer.valueOf(invite_status);
		// Values with no case below return this fallback text.
		String inviteStatus = "未知";
		
		switch (nInt) 
		{		
			case -3:
			    {
			        inviteStatus = "已取消";
			    }
				break;
				
			case -2:
			    {
			        inviteStatus = "已过期";
			    }
				break;
				
			case -1:
			    {
			        inviteStatus = "已拒绝";
			    }
				break;
				
			case 0:
			    {
			        inviteStatus = "未处理";
			    }
				break;
				
			case 1:
			    {
			        inviteStatus = "已接受";
			    }
				break;
			
		}
		
		return inviteStatus;
	}

	/**
	 * When HTTP is not 200, always returns the network-unreachable message and ignores
	 * api_result_code. Otherwise it maps the server result code: for example, (200, 4011) gives
	 * the wrong-credentials text, and (404, 4011) gives the network message.
	 */
	public static String getErrorString(int http_result_code, int api_result_code)
	{
		String errMsg = "";
		
		// Any status other than 200 fails here, including other 2xx codes such as 204.
		if (http_result_code != HTTPCode_OK)
		{
			errMsg = "目前无法访问看家宝后台服务,请检查您的网络连接是否可用";
		}
		else
		{
			switch (api_result_code) 
			{
			    case ErrorCode_ClientError:
			        {
			            errMsg = "请求参数错误";
			        }
				    break;
			    
			    case ErrorCode_UserCookieError:
			        {
			            errMsg = "访问cookie错误,请重新登录";
			        }
			    	break;
			    	
			    // Because ErrorCode_RealtimeWaiting equals this value, a live-stream wait code
			    // also gets the clip-upload message.
			    case ErrorCode_WaitForClip:
			        {
			            errMsg = "摄像头码流尚未上传,请稍候再次重试";
			        }
			    	break;
			    	
			    case ErrorCode_ServerError:
			        {
			            errMsg = "请稍后重试";
			        }
			    	break;
			    	
			    // From here, codes are written as bare numbers; only the messages next to them
			    // tell what each one covers.
			    case 4011:
			        {
			            errMsg = "用户名或密码错误";
			        }
			    	break;
			    	
			    case 4012:
			        {
			            errMsg = "该账号已经注册，请重新注册或直接登录";
			        }
			    	break;
			    	
			    case 4013:
			        {
			            errMsg = "该手机号不存在";
			        }
			    	break;
			    	
			    case 4014:
			        {
			            errMsg = "手机验证码错误,请核对再次输入或重新获取验证码";
			        }
			    	break;
			    	
			    case 4015:
			    	{
			    		errMsg = "该手机号码获取验证码过于频繁,请稍候再试";
			    	}
			        break;
			        
			    case 4016:
			        {
			            errMsg = "该邮件地址未注册过,请先注册";
			        }
			    	break;
			    	
			    case 4017:
			        {
			            errMsg = "该邮件地址已经注册过";
			        }
			    	break;
			    	
			    case 4019:
			        {
			            errMsg = "获取验证码过于频繁，请您稍后重试！";
			        }
			    	break;
			    	
			    case 4020:
			        {
			            errMsg = "该摄像头已经绑定过,请选择新的摄像头进行Wi-Fi安装";
			        }
			    	break;
			    	
			    case 4021:
			    	{
			    		errMsg = "对不起,您无权操作该摄像头";
			    	}
			    	break;
			    	
			    case 4022:
			    	{
			    		errMsg = "指定摄像头不存在对该用户的共享邀请";
			    	}
			    	break;
			    	
			    case 4023:
			    	{
			    		errMsg = "无权操作指定的摄像头录像片段";
			    	}
			    	break;
			    	
			    case 4024:
			    	{
			    		errMsg = "不存在指定的摄像头录像片段";
			    	}
			    	break;
			    	
			    case 4026:
			    	{
			    		errMsg = "该摄像头产品序列号已经存在";
			    	}
					break;

			    case 4027:
			    	{
			    		errMsg = "该摄像头Mac地址已经存在";
			    	}
					break;

			    case 4028:
			    	{
			    		errMsg = "该摄像头产品序列号不存在";
			    	}
					break;

			    case 4029:
			    	{
			    		errMsg = "该摄像头尚未入库";
			    	}
					break;
			    	
			    // Case order does not matter in a switch, so 4025 can follow 4029 without changing
			    // results.
			    case 4025:
			    	{
			    		errMsg = "该摄像头已存在";
			    	}
					break;

			    case 4030:
			    	{
			    		errMsg = "该邮件还未激活";
			    	}
					break;
					
			    case 4031:
			    	{
			    		errMsg = "该邮件地址已经注册过";
			    	}
					break;
					
			    case 4032:
			    	{
			    		errMsg = "该邮件地址不存在";
			    	}
					break;
					
			    case 4033:
			    	{
			    		errMsg = "该邮件地址已经激活,请通过邮箱密码找回重新设置密码";
			    	}
					break;
			
			    case 4050:
			    	{
			    		errMsg = "摄像头不在线";
			    	}
					break;
			    		
			    case 4060:
			    	{
			    		errMsg = "设置失败";
			    	}
					break;
			        
			    case 4009:
			    	{
			    		errMsg = "访问令牌过期,请重新登录";
			    	}
				    break;
				    
			    case 5021:
			    	{
			    		errMsg = "设备正在转动";
			    	}
				    break;
				    
			    case 5023:
			    	{
			    		errMsg = "设备执行失败";
			    	}
				    break;
			    	
				case 5001:
			    {
			        errMsg = "摄像头未响应码流上传请求,请稍候再重试";
			    }
				    break;
				    
				case 5002:
			    {
			        errMsg = "请求超时";
			    }
				    break;
				    
		    	// Catches every code without a case, including ErrorCode_Success (2000) and
		    	// ErrorCode_UNLICENSED (4051).
		    	default:
				    {
				    	errMsg = "看家宝后台报告未知错误";
				    }
		    }
		}
		
		return errMsg;
	}
	
	/**
	 * Reads arg1 as the HTTP status, arg2 as the API result code, and obj as the LVHttpResponse.
	 * The server's own "msg" text takes priority over the built-in table.
	 */
	public static String getErrorString(Message msg)
	{
		String errMsg = "";
		
		// The network message is returned without touching msg.obj, so obj does not need to hold a
		// response in this case.
		if (msg.arg1 != HTTPCode_OK)
		{
		    errMsg = "目前无法访问看家宝后台服务,请检查您的网络连接是否可用";
		}
		else
		{
			// The cast throws ClassCastException if obj is some other non-null type, so senders
			// must pass the response object here.
			LVHttpResponse httpResp = (LVHttpResponse)msg.obj;
			
			JSONObject jsonObject = httpResp.getJSONData();
			
			// optString returns "" when the "msg" key is absent, which sends control to the
			// fallback below.
			errMsg = jsonObject.optString("msg");
			
			if (TextUtils.isEmpty(errMsg))
			{
				// arg1 is known to be 200 at this point, so the overload skips its network branch
				// and maps arg2 through the switch.
				errMsg = getErrorString(msg.arg1, msg.arg2);
			}
		}

		return errMsg;
	}
}
